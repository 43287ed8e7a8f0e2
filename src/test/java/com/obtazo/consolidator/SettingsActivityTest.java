/*
 * Taps each settings row the way a user would and checks the intent it starts, the dialog it shows
 * or the preference it stores. Each test checks the intent started by the step just before it,
 * through next. The two answer helpers drive the Feedback dialogs: the first taps the row and
 * checks the first question, and both click a button and then run the main looper.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtazo.consolidator.helper.SharedPreferencesManagerHelper;
import com.obtazo.uicommon.feedback.FeedbackActivity;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings rows as a user taps them: About, Feedback, Share, KnowHow, Keep device awake, Back. */
public class SettingsActivityTest extends AppTestSupport {
    /**
     * Store page prefix; each check appends a package id to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void rowsStartTheirScreens() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        activity.toggleAbout.performClick();
        assertEquals(AboutActivity.class.getName(), next(activity).getComponent().getClassName());

        activity.toggleShare.performClick();
        // Share wraps its text intent in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = next(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Hi,\nI gather the files of all my devices onto one drive with DriveSpan. Try it:\n" + STORE
                + "com.obtazo.consolidator", share.getStringExtra(Intent.EXTRA_TEXT));

        // The know-how app is absent, so its row opens KnowHowActivity, whose image opens the store.
        activity.findViewById(R.id.toggleKnowHow).performClick();
        Intent knowHow = next(activity);
        assertEquals(KnowHowActivity.class.getName(), knowHow.getComponent().getClassName());
        // KnowHowActivity is built from the very intent the row started, so the extras it was
        // given reach it.
        KnowHowActivity knowHowActivity = Robolectric.buildActivity(KnowHowActivity.class, knowHow).setup().get();
        assertTrue(knowHowActivity.txtContent.getText().toString().contains("• Answers to frequently asked questions\n"));
        knowHowActivity.imgKnowHowLink.performClick();
        // The "&" after the package id shows that more query parameters follow it in the store
        // link.
        assertTrue(next(knowHowActivity).getDataString().startsWith(STORE + "com.obtazo.ngst.android&"));

        // Keep device awake starts on (the stored default) and a change is stored at once.
        SwitchButton keepAwake = activity.toggleKeepAwake.findViewById(R.id.switchEnable);
        assertTrue(keepAwake.isChecked());
        // toggle(false) flips the switch, and the new value is read back from preferences right
        // away, with no save step.
        keepAwake.toggle(false);
        assertFalse(SharedPreferencesManagerHelper.getInst().isKeepDeviceAwake());

        // The Back arrow closes the screen.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's back arrow has no id here, so it is found as the ImageButton among the
        // toolbar's children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackAsksFirst() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Yes, then Write a review: the store page.
        assertEquals("Great! Would you write a review, or tell us what to improve?", answer(activity, AlertDialog.BUTTON_POSITIVE));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE + "com.obtazo.consolidator", next(activity).getDataString());
        // Yes, then Feedback; and No: both the feedback form.
        answer(activity, AlertDialog.BUTTON_POSITIVE);
        // On the second dialog, the negative button leads to the feedback form rather than the
        // store page.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(FeedbackActivity.class.getName(), next(activity).getComponent().getClassName());
        // No on the first question goes straight to the feedback form.
        answer(activity, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(FeedbackActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /** Taps Feedback, checks the question, answers it and returns the next dialog's message. */
    private static String answer(SettingsActivity activity, int button) {
        activity.toggleFeedback.performClick();
        // The latest alert dialog at this point is the question the Feedback row just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you like DriveSpan?", shadowOf(dialog).getMessage().toString());
        answer(button);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Clicks post their work to the main looper, so it is idled to let the next dialog or
        // screen start before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(android.app.Activity activity) {
        // Takes the oldest started intent that has not been read yet; it is null once none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
