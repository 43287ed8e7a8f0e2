/*
 * Builds one attachment row in code and keeps its uri so AttachmentListView.getAttachments can
 * collect it. The row does not add itself to the list; the caller must add it to the same parent
 * it passed in.
 */
package com.obtazo.uicommon.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Utility;

/**
 * One attachment row: thumbnail, file name and, when removable, a button that takes it out of
 * its AttachmentListView.
 */
public class AttachmentView extends LinearLayout {

    private final Uri mAttachmentUri;

    public AttachmentView(Context context, final AttachmentListView parent, Uri attachmentUri, boolean removable) {
        super(context);
        mAttachmentUri = attachmentUri;
        setGravity(Gravity.CENTER_VERTICAL);

        // The same value is used for width and height, so the thumbnail is square and CENTER_CROP
        // fills it.
        int size = Utility.dp2px(context, 48);
        ImageView thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setImageURI(attachmentUri);
        addView(thumbnail, new LayoutParams(size, size));

        TextView name = new TextView(context);
        String fileName = Utility.getFileNameByUri(context, attachmentUri);
        name.setText(TextUtils.isEmpty(fileName) ? attachmentUri.getLastPathSegment() : fileName);
        // Zero width with weight 1 lets the name take the remaining width, which pushes the remove
        // button to the row's end.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (removable) {
            Button remove = new Button(context);
            remove.setText(R.string.common_feedback_remove_attachment);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the row makes the parent's onViewRemoved report false to its
                    // listener, and the uri drops out of getAttachments.
                    parent.removeView(AttachmentView.this);
                }
            });
            addView(remove);
        }
    }

    public Uri getAttachmentUri() {
        return mAttachmentUri;
    }
}
