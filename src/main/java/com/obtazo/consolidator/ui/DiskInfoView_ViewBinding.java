/*
 * ButterKnife-style binding that fills DiskInfoView's view fields from a layout and clears them
 * again.
 */
package com.obtazo.consolidator.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtazo.consolidator.R;

/**
 * Copies the views from the layout into the public fields of DiskInfoView. unbind nulls them
 * again.
 */
public class DiskInfoView_ViewBinding implements Unbinder {
    private DiskInfoView target;

    public DiskInfoView_ViewBinding(DiskInfoView target) {
        // Uses the target as its own source view, so the ids are searched inside the DiskInfoView
        // itself.
        this(target, target);
    }

    public DiskInfoView_ViewBinding(DiskInfoView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view is not a TextView, and
        // the quoted field name appears in that message.
        target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
        target.mStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        DiskInfoView target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mStatus = null;
    }
}
