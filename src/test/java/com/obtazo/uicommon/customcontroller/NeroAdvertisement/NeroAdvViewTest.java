/*
 * Exercises the advertisement carousel inside a plain Robolectric activity. The first test shows
 * three entries in two views, one styled through attributes and one with defaults. It checks the
 * dots, the text color, arrow paging and what a tap on a card launches. The second test uses the
 * cyclic pager alone with a counting adapter, choosing dots and auto-play before any adapter is
 * set. It checks the indicator width and auto-advance, then a data change after the pager is
 * detached and re-attached twice.
 */
package com.obtazo.uicommon.customcontroller.NeroAdvertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtazo.commonandroid.R;
import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.uicommon.activity.WebActivity;
import com.obtazo.uicommon.customcontroller.CyclicPagerAdapter;
import com.obtazo.uicommon.customcontroller.CyclicViewPager;
import com.obtazo.uicommon.customcontroller.DotIndicator;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity.UserCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NeroAdvViewTest extends AppTestSupport {
    /**
     * Scans the children the pager has laid out for the first card whose text equals the given
     * text. If none matches, it fails the test instead of returning null.
     */
    private static TextView card(View view, String text) {
        ViewGroup pager = view.findViewById(R.id.ad_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView tv = pager.getChildAt(i).findViewById(R.id.tv_ad);
            if (tv.getText().toString().equals(text)) return tv;
        }
        throw new AssertionError("no card shows " + text);
    }

    @Test
    public void theCarouselPagesWithItsArrowsAndATapOpensTheTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<NeroAdvEntity> ads = new ArrayList<>();
        for (UserCase userCase : List.of(UserCase.NSP_PlayToTV, UserCase.BIU_Backup_To_PC, UserCase.NERO_STREAM_STICK))
            ads.add(NeroAdvEntity.createNeroAdvertisement(activity, userCase, "Drive Span"));
        // The styled view gets its font color and dot flag from an attribute set and its entries
        // through the constructor. The plain view gets neither and receives the same entries
        // afterwards through setAdvertisements.
        NeroAdvView styled = new NeroAdvView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.fontColor, "@color/colorAccent")
                .addAttribute(R.attr.isShowDotIndicator, "true").build(), ads);
        NeroAdvView plain = new NeroAdvView(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(styled);
        screen.addView(plain);
        activity.setContentView(screen);
        plain.setAdvertisements(ads);
        CyclicViewPager pager = styled.findViewById(R.id.ad_view_pager);
        // Paging starts from item 0 without animation. Idling the main looper runs the queued
        // layout and paging work before the checks read the views.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, styled.findViewById(R.id.dot_indicator).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.dot_indicator).getVisibility());
        assertEquals(activity.getColor(R.color.colorAccent), card(styled, ads.get(0).getDescription()).getCurrentTextColor());
        assertEquals(Color.BLACK, card(plain, ads.get(0).getDescription()).getCurrentTextColor());

        // Traced from item 0, one next click leaves the pager at item 2, and one prev click then
        // leaves it at item 1.
        styled.findViewById(R.id.btn_ad_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        styled.findViewById(R.id.btn_ad_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        // A tap on the third entry starts the web screen with an address in its extras. A tap on
        // the second entry starts an activity whose data is a store page for that entry's package
        // name. Each getNextStartedActivity call takes the next recorded intent.
        card(styled, ads.get(2).getDescription()).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("KEY_NOTIFICATION_URL").contains("vendor-easystream"));
        card(styled, ads.get(1).getDescription()).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + ads.get(1).getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDotsAndAutoPlayFollowThePagesAlsoAfterTheCarouselLeavesTheScreenAndComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The page count sits in a one-element array so the anonymous adapter can read a value
        // that the test later lowers from 3 to 2.
        int[] pages = {3};
        CyclicPagerAdapter adapter = new CyclicPagerAdapter() {
            @Override
            public int getRealCount() {
                return pages[0];
            }

            @Override
            public Object instantiateRealItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        };
        CyclicViewPager pager = new CyclicViewPager(activity);
        DotIndicator dots = new DotIndicator(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.addView(pager, 300, 100);
        activity.setContentView(screen);
        assertEquals(0, measuredWidth(dots));

        // Dots and auto-play chosen before the pages arrive.
        pager.setDotIndicator(dots);
        pager.setEnableAutoPlay(true);
        pager.setAdapter(adapter);
        // Three pages make the indicator 5 dot heights wide, and two pages below make it 3. The
        // width follows 2 × pages − 1 heights.
        assertEquals(5 * dots.getMeasuredHeight(), measuredWidth(dots));
        // Auto-play was chosen before the adapter existed. Advancing the looper 3.1 seconds still
        // moves the pager to item 2, so the setting takes effect once pages arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, pager.getCurrentItem());

        // Two detach-and-attach rounds check that the dots stay tied to the adapter's data changes
        // across repeated window attachment.
        for (int i = 0; i < 2; i++) {
            screen.removeView(pager);
            screen.addView(pager);
        }
        pages[0] = 2;
        adapter.notifyDataSetChanged();
        assertEquals(3 * dots.getMeasuredHeight(), measuredWidth(dots));
    }
}
