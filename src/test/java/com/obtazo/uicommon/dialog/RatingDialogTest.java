/*
 * Checks the rating dialog against the shared playback counter. Adding one millisecond more than
 * the configured limit makes the dialog due. No then hides the dialog and clears that need. Yes
 * hides it, marks the user as rated and opens the store page for the app's own package.
 */
package com.obtazo.uicommon.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.SharedData;
import com.obtazo.consolidator.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RatingDialogTest extends AppTestSupport {
    @Test
    public void noResetsThePlaybackTimeAndYesOpensTheStoreAndRecordsTheRating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedData data = SharedData.getInstance();
        data.AddStreamingDuration(Configuration.ContinuousPlaybackMillsWithoutRating + 1);
        assertTrue(data.getIsNeedShowRatingDialog());

        // This dialog passes a title and a null content, so its content view falls back to the
        // common rating string. The second dialog passes a null title and its own content.
        RatingDialog dialog = RatingDialog.createRatingDialog(activity, "Rate us", null);
        dialog.show();
        assertEquals("Rate us", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(activity.getString(R.string.common_rating_content), ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(data.getIsNeedShowRatingDialog());

        dialog = RatingDialog.createRatingDialog(activity, null, "Rate?");
        dialog.show();
        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(data.getIsUserRated());
        // Yes launches a view intent whose market details address is built from the activity's
        // package name.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
    }
}
