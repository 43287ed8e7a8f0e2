package com.obtazo.consolidator.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate sets the layout from getContentView (none when it is 0) and
 * then calls initView, initViewListener, initData and process in that order.
 */
public class ActivityBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContentView() != 0) {
            setContentView(getContentView());
        }
        initView(savedInstanceState);
        initViewListener();
        initData();
        process();
    }

    protected int getContentView() {
        return 0;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void initViewListener() {
    }

    protected void initData() {
    }

    protected void process() {
    }

    public void setWindowStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
