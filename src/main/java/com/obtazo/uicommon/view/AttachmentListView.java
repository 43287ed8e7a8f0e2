/*
 * Turns its children into the list of attachment uris and reports changes in the child count to
 * its listener.
 */
package com.obtazo.uicommon.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Holds one AttachmentView per attached file and tells its listener when one is added or removed.
 */
public class AttachmentListView extends LinearLayout {

    private ChildViewChangedListener mChildViewChangedListener;

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are stacked vertically, one attachment row per line.
        setOrientation(VERTICAL);
    }

    /**
     * Returns a new list in child order, so the caller may change it without affecting the view.
     */
    public ArrayList<Uri> getAttachments() {
        ArrayList<Uri> attachments = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to AttachmentView, so any other child type added here makes this
            // throw ClassCastException.
            attachments.add(((AttachmentView) getChildAt(i)).getAttachmentUri());
        }
        return attachments;
    }

    public void setChildViewChangedListener(ChildViewChangedListener listener) {
        // Adds or removals that happen before this is set are not reported later.
        mChildViewChangedListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Runs after the child is attached, so getAttachments already includes it.
        if (mChildViewChangedListener != null)
            mChildViewChangedListener.onChildViewChanged(true);
    }

    @Override
    public void onViewRemoved(View child) {
        // Also runs once per child when ViewGroup.removeAllViews clears the list, so the listener
        // can receive several false calls in a row.
        super.onViewRemoved(child);
        if (mChildViewChangedListener != null)
            mChildViewChangedListener.onChildViewChanged(false);
    }

    public interface ChildViewChangedListener {
        void onChildViewChanged(boolean isAdded);
    }
}
