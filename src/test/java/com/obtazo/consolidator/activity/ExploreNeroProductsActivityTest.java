/*
 * Checks the product list screen under Robolectric: the open helper starts the activity, drains
 * the main looper and returns the RecyclerView that sits first in the container. On the default
 * configuration each adapter item holds one card, while the sw600dp qualifier switches to a tablet
 * adapter with two cards per item. card() finds a card by its left or right title, so the same
 * lookup serves both layouts. A tap opens the app when the package manager knows a launcher
 * activity for it, and a store page otherwise; the tablet test also binds a holder by hand to
 * check row reuse.
 */
package com.obtazo.consolidator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.consolidator.R;
import com.obtazo.uicommon.adapter.NeroProductsTabletAdapter;
import com.obtazo.uicommon.customcontroller.NeroAdvertisement.NeroAdvEntity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Explore products: the eight cards, one a row on a phone and two a row on a tablet; a tap opens the app or its store page. */
public class ExploreNeroProductsActivityTest extends AppTestSupport {
    /**
     * The array is an out parameter, so callers get the activity as well as the list; the cast
     * throws if the first child is not a RecyclerView.
     */
    private static RecyclerView open(ExploreNeroProductsActivity[] activity) {
        activity[0] = Robolectric.setupActivity(ExploreNeroProductsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) ((ViewGroup) activity[0].findViewById(R.id.container)).getChildAt(0);
    }

    /**
     * Only children that are currently laid out are searched, and the title's parent is returned
     * because that is the view that takes the click.
     */
    private static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : new int[] {R.id.tv_title, R.id.tv_title_right})
                if (list.getChildAt(i).findViewById(id) instanceof TextView
                        && text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString()))
                    return (View) list.getChildAt(i).findViewById(id).getParent();
        throw new AssertionError("no card shows " + text);
    }

    @Test
    public void showsTheCardsAndATapOpensTheInstalledApp() {
        // Registering a launcher activity for the package makes the app look installed, so the tap
        // below launches it rather than a store page.
        ComponentName main = new ComponentName("com.obtazo.android.kwiksync", "com.obtazo.android.kwiksync.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        ExploreNeroProductsActivity[] activity = new ExploreNeroProductsActivity[1];
        RecyclerView list = open(activity);

        assertEquals("More apps", ((TextView) activity[0].findViewById(R.id.txtTitle)).getText().toString());
        // Eight items on a phone, one card each.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Make your TV smarter", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        card(list, "Gather the files of your mobile devices on your PC").performClick();
        assertEquals(main, shadowOf(activity[0]).getNextStartedActivity().getComponent());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletShowsTwoCardsARowAndShowsTheRightOneAgainWhenARowIsReused() {
        ExploreNeroProductsActivity[] activity = new ExploreNeroProductsActivity[1];
        RecyclerView list = open(activity);
        // The same eight cards at two per row give four items.
        assertEquals(4, list.getAdapter().getItemCount());
        // No launcher activity is registered in this test, so the tap falls back to the store page
        // URL.
        card(list, "Gather the files of your mobile devices on your PC").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.obtazo.android.kwiksync&referrer=utm_source=DriveSpanAdZone&utm_campaign=WiFiTransfer",
                shadowOf(activity[0]).getNextStartedActivity().getDataString());

        // Three cards: row 1 holds one; a holder reused for the full row 0 shows its right card again.
        NeroProductsTabletAdapter adapter = (NeroProductsTabletAdapter) list.getAdapter();
        adapter.setContent(List.of(NeroAdvEntity.createNeroAdvertisement(activity[0], NeroAdvEntity.UserCase.NSP_PlayToTV, "DriveSpan"),
                NeroAdvEntity.createNeroAdvertisement(activity[0], NeroAdvEntity.UserCase.BIU_Backup_To_PC, "DriveSpan"),
                NeroAdvEntity.createNeroAdvertisement(activity[0], NeroAdvEntity.UserCase.AirBurn_BurnOnPC, "DriveSpan")));
        // The holder is created and bound directly, outside layout, so that one holder can be
        // rebound to another position.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 1);
        // Three cards make two rows and row 1 holds only the third, so its right half is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.ll_right).getVisibility());
        adapter.onBindViewHolder(holder, 0);
        // Rebinding to the full row 0 must turn the right half back on with the second card's
        // title.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ll_right).getVisibility());
        assertEquals("Back up your phone to your PC", ((TextView) holder.itemView.findViewById(R.id.tv_title_right)).getText().toString());
    }
}
