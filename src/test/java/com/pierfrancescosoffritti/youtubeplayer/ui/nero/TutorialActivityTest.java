/*
 * Opens the tutorial screen with a German default locale and the app's YouTube linker in its
 * extras, then checks which video the player shows. It rotates to landscape to enter full screen,
 * leaves full screen with Back, and closes the screen with Skip.
 */
package com.pierfrancescosoffritti.youtubeplayer.ui.nero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.consolidator.utility.CommonUtility;
import com.pierfrancescosoffritti.youtubeplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The tutorial video as the main screen opens it: the video by language, full screen, Back, Skip. */
public class TutorialActivityTest extends AppTestSupport {
    @Test
    public void playsLinkedVideoFullScreenAndSkips() {
        // The default locale decides which video the linker picks, so it is set before the screen
        // is built.
        Locale.setDefault(Locale.GERMANY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("key_linker", CommonUtility.getYouTubeLinker());
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        TutorialActivity activity = controller.get();
        ViewGroup player = activity.findViewById(R.id.youtube_player_view);
        View videoText = activity.findViewById(R.id.videotext);
        // The player's first child shows text naming the video, which is how the chosen video is
        // read here.
        assertEquals("YouTube video QOWo7K7Uyz8", ((TextView) player.getChildAt(0)).getText().toString());

        // Turning the phone enters full screen; Back leaves it and keeps the screen open.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange hands the landscape configuration to the running activity. The
        // activity then hides the video text, sets the fullscreen UI flag and requests portrait
        // orientation.
        controller.configurationChange(landscape);
        assertEquals(View.GONE, videoText.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // In full screen, Back only leaves full screen. The text shows again and only the
        // layout-stable flag remains.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, videoText.getVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(activity.isFinishing());

        // Skip closes the screen, which Back did not.
        activity.findViewById(R.id.btnSkip).performClick();
        assertTrue(activity.isFinishing());
    }
}
