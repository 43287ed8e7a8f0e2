/*
 * Checks the run-summary screen by starting activities under Robolectric with a summary built from
 * a key-value map, then reading every visible text under the window's decor view. The open helper
 * builds the intent, takes the activity through setup and drains the main looper so that posted
 * work has finished before any assertion. The first test fills the map with totals, two failures
 * and the overview page's details, then checks the formatted figures, the grid height and that
 * both click paths start the sorted view, which then loads the page written to its folder. The
 * second test covers a missing summary and an empty one.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtazo.consolidator.activity.SortedViewActivity;
import com.obtazo.consolidator.nativeLayer.CUtility;
import com.obtazo.consolidator.utility.CommonUtility;
import com.obtazo.consolidator.utility.FileUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The summary of a run, as the engine's summary map gives it, and its link to the overview page. */
public class SummaryActivityTest extends AppTestSupport {
    /**
     * Starts an activity of the given type with the summary as an intent extra, leaving the extra
     * out when info is null so that a missing summary can be tested. setup() takes the activity
     * through create, start and resume, and idling the main looper runs any work it posted.
     */
    private static Activity open(Class<? extends Activity> type, SummaryInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (info != null)
            intent.putExtra(SummaryActivity.EXTRA_SUMMARY_INFO, info);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Walks the view tree depth first and appends the text of each TextView that isShown reports
     * visible, so hidden rows never match; the loop condition ends at leaves, which are not
     * ViewGroups.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees only
     * the next start.
     */
    private static String opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSummaryShowsTheRunsTotalsAndFailuresAndLinksToTheOverview() throws Exception {
        IdentityHashMap<String, String> summary = new IdentityHashMap<>();
        summary.put("totalcot", "2048");
        summary.put("totaldup", "1024");
        summary.put("totalfail", "512");
        summary.put("totalsize", "3584");
        summary.put("costtime", "65");
        // IdentityHashMap compares keys by reference, so two distinct String objects let both
        // failures sit under the same key; a HashMap would keep only the second.
        summary.put(new String("faildev"), "Office PC: Disk1");
        summary.put(new String("faildev"), "My phone: SD card");
        summary.put("htmlFiles", "/Disk2/DriveSpan/overview.html");
        summary.put("htmlurl", "http://127.0.0.1:9");
        Activity activity = open(SummaryActivity.class, SummaryInfo.fromSummaryMap(summary, 3, "Disk2"));

        String shown = String.join("|", texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        // Figures are formatted from bytes and seconds: 2048 gives 2.0 KB, 3584 / 1024 gives 3.5
        // KB and 65 seconds gives 1m5s; the 3 passed to fromSummaryMap becomes 3 devices.
        assertTrue(shown, shown.contains("2.0 KB were gathered on Disk2 in 1m5s.|From|3 devices|To|Disk2|Total|3.5 KB|Duplicates|1.0 KB|Consolidated|2.0 KB|Duration|1m5s|Errors|"));
        assertTrue(shown, shown.contains("|Not consolidated|512 B|"));
        assertTrue(shown.contains("Office PC: Disk1") && shown.contains("My phone: SD card") && !shown.contains("Congratulations"));
        // Four rows of 80 dp, and 25 dp for each line of the two failures (16 and 17 characters: 2 lines each).
        assertEquals(CommonUtility.dp2px(activity, 4 * 25) + CommonUtility.dp2px(activity, 80) * 4,
                activity.findViewById(R.id.gridview).getLayoutParams().height);

        TextView link = activity.findViewById(R.id.txtOverView);
        // The plain click on the view and the click span inside its text must each start the
        // sorted view.
        link.performClick();
        assertEquals(SortedViewActivity.class.getName(), opened(activity));
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        assertEquals(SortedViewActivity.class.getName(), opened(activity));

        // Opened with no extras, the sorted view is expected to load the overview page from its
        // folder as a file URL, so the page is written there first.
        File page = new File(FileUtility.getSortedViewFolder(activity), CUtility.getOverviewPage());
        Files.write(page.toPath(), "<html></html>".getBytes());
        WebView web = open(SortedViewActivity.class, null).findViewById(R.id.webView);
        assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutASummaryTheScreenSaysNothingIsKnown() {
        // A null info means no extra at all, while the empty map still carries the disk name,
        // which is the only difference in the headline; both must show the unknown text and hide
        // the grid.
        for (SummaryInfo info : new SummaryInfo[] {null, SummaryInfo.fromSummaryMap(new IdentityHashMap<>(), 1, "Disk2")}) {
            Activity activity = open(SummaryActivity.class, info);
            assertEquals(info == null ? "0KB were gathered on  in 0s." : "0KB were gathered on Disk2 in 0s.",
                    ((TextView) activity.findViewById(R.id.txtSummaryDetail)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txtUnknown).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());
        }
    }
}
