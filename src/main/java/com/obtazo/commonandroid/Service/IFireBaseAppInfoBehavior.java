package com.obtazo.commonandroid.Service;

/**
 * The host app's notification icons and title, as resource ids.
 */
public interface IFireBaseAppInfoBehavior {
    int getSmallIconRes();

    int getLargeIconRes();

    int getTitleRes();
}
