/*
 * Exercises the target disk's info screen under Robolectric: a PC peer is found, its second target
 * disk is selected, and the main screen's target click yields the intent that starts the info
 * activity. The disk's size is first set to twice the real total, so the shown figures can only
 * match the real ones after a refresh. The first test ends by removing the target; the second
 * starts the screen with no intent data and checks that the refresh button ends stopped.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.ui.ProgressButton;
import com.obtazo.consolidator.utility.SpaceFormatUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The target disk's used and free space, refreshed from the PC, then removal. */
public class TargetDeviceInfoActivityTest extends AppTestSupport {
    @Test
    public void usedAndFreeAreShownRefreshReadsThePcAndRemoveClearsTheTarget() throws Exception {
        peer("pc-1", true);
        SSDPDeviceNode node = foundPeer();
        node.refreshDiskList();
        // Index 1 of the target list is Disk2, as the title assertion below expects.
        drives.setSelectedTarget(node.deviceInfo.fileItem, node.getDiskListForTarget().get(1).fileItem, CEnumObject.DeviceType.PC);
        DriveDisplayItem target = drives.getSelectedTarget();
        // The real total space of the folder that backs Disk2; the refreshed figures must match
        // it.
        long total = new File(tmp.getRoot(), "pc/Disk2").getTotalSpace();
        target.getDisk().Size = 2 * total; // stale figures, until the refresh reads the PC's

        // A click on the main screen's target opens its info.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.onTargetClick();
        Activity activity = Robolectric.buildActivity(TargetDeviceInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView usage = activity.findViewById(R.id.txtSpaceUsage);
        assertEquals("Disk2", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        // The leading used amount and its unit are cut off because they depend on the folder's
        // real usage; for example "1.5 GB used of 8.0 GB" leaves " used of 8.0 GB".
        assertEquals(" used of " + SpaceFormatUtil.toStringFloat(2 * total), usage.getText().toString().replaceFirst("^[^ ]+ [^ ]+", ""));
        activity.findViewById(R.id.imgRightIcon).performClick();
        // The refresh finishes off the main thread, so the text is awaited until the total reads
        // the real size.
        waitFor(() -> usage.getText().toString().endsWith(" used of " + SpaceFormatUtil.toStringFloat(total)));
        String free = ((TextView) activity.findViewById(R.id.freeSpaceItem).findViewById(R.id.txtSpaceUsed)).getText().toString();
        assertEquals(SpaceFormatUtil.toStringFloat(target.getDisk().getFreeSize()), free);

        activity.findViewById(R.id.btnRemove).performClick();
        // Removing must return RESULT_OK with the removed drive's identifier and must clear the
        // selected target.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(target.getIdentifier(), shadowOf(activity).getResultIntent().getStringExtra("key_removed_drive_identifier"));
        assertNull(drives.getSelectedTarget());
    }

    @Test
    public void withoutSpaceInfoRefreshIsIgnored() throws Exception {
        ProgressButton refresh = Robolectric.buildActivity(TargetDeviceInfoActivity.class).setup().get().findViewById(R.id.imgRightIcon);
        refresh.performClick();
        // The pause and the idle let any background refresh post its result before the button
        // state is read.
        Thread.sleep(500);
        idle();
        assertEquals(ProgressButton.STATE_STOP, refresh.state);
    }
}
