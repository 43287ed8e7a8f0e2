/*
 * Drives the web screen through Robolectric. open builds the screen from an intent that carries an
 * address and a show-back flag, and back sends one full Back key press. The first test checks the
 * loaded address and the visible toolbar, then a progress dialog that is shown at 40 and hidden at
 * 100. It also checks that Back goes back once in the web history before it finishes the screen.
 * The second test checks that a file address loads nothing and that a false flag hides the
 * toolbar.
 */
package com.obtazo.uicommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obtazo.commonandroid.R;
import com.obtazo.consolidator.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;

/** Web page: loads the http(s) address of its extras with a progress dialog; Back steps through the page history first. */
public class WebActivityTest extends AppTestSupport {
    private static WebActivity open(String url, boolean showBack) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.KEY_NOTIFICATION_URL, url).putExtra(WebActivity.KEY_SHOW_BACK, showBack)).setup().get();
    }

    /**
     * Both a down and an up event are sent. An Activity's default Back handling acts on the up
     * that follows a tracked down, so a lone down would neither go back nor finish.
     */
    private static void back(WebActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsThePageWithProgressAndBackGoesThroughItsHistory() {
        WebActivity activity = open("https://www.example.com/a", true);
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("https://www.example.com/a", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        // The page, then a link followed from it.
        shadowOf(web).pushEntryToHistory("https://www.example.com/a");
        shadowOf(web).pushEntryToHistory("https://www.example.com/b");
        // With two entries in the history, the first Back is taken by the web view as one goBack
        // call, and the screen stays open. The second Back finishes the screen.
        back(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAddressThatIsNotHttpLoadsNothing() {
        WebActivity activity = open("file:///sdcard/page.html", false);
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
