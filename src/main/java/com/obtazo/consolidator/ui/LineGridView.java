package com.obtazo.consolidator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The summary screen's grid, placed in activity_summary.
 */
public class LineGridView extends GridView {

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
