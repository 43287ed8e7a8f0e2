/*
 * Checks the screen that shows a PC source disk's space by file type, using the engine's scan of
 * files the test writes to that disk. The main screen scans the disk when it is first added.
 * Enabling photos and music and adding a file then makes the info screen show the old figures
 * before it rescans on its own. A refresh tap rescans again, and Remove returns the disk's
 * identifier and deselects it.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.task.TaskManagerHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A source disk's space by type, from the engine's scan of a PC's disk: rescans, then removal. */
public class SourceDeviceInfoActivityTest extends AppTestSupport {
    /** The size a row shows, or "" while it is hidden (size 0). */
    private static String size(Activity activity, int item) {
        // A hidden row stands for size 0, so "" lets a test assert that a type has no files.
        View row = activity.findViewById(item);
        return row.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.txtSpaceUsed)).getText().toString() : "";
    }

    @Test
    public void theScanShowsSpaceByTypeRefreshRescansAndRemoveHandsBackTheDisk() throws Exception {
        peer("pc-1", true);
        File disk1 = new File(tmp.getRoot(), "pc/Disk1");
        Files.write(new File(disk1, "a.jpg").toPath(), new byte[1024]);
        Files.write(new File(disk1, "s.mp3").toPath(), new byte[2048]);
        SSDPDeviceNode node = foundPeer();
        // The disk list is refreshed before it is read, so get(0) is the disk that holds the
        // written files.
        node.refreshDiskList();
        drives.addSelectedSource(node.deviceInfo.fileItem, node.getDiskListForSource().get(0).fileItem, CEnumObject.DeviceType.PC);
        DriveDisplayItem source = drives.getSelectedSource("pc-1", "/Disk1/");
        // The main screen scans the new source; a click on it then opens the info screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onSourceClick(source);
        // The scan runs in the background, so the test waits until the source reports itself
        // scanned.
        waitFor(source::isScanned);
        // File types changed (photos and music on) since: the screen shows the scan, then rescans on its own.
        Files.write(new File(disk1, "b.jpg").toPath(), new byte[1024]);
        // Changing the file types after the scan makes the stored figures stale, which is what
        // makes the info screen rescan by itself.
        TaskManagerHelper.getInst().addFileType(CEnumObject.MediaType.Image);
        TaskManagerHelper.getInst().addFileType(CEnumObject.MediaType.Audio);
        shadowOf(main).clearNextStartedActivities();
        main.onSourceClick(source);
        Activity activity = Robolectric.buildActivity(SourceDeviceInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The first figure comes from the earlier scan, a.jpg alone (1024 bytes); after the rescan
        // b.jpg is counted too, making 2.0 KB.
        assertEquals("1.0 KB", size(activity, R.id.photoSpaceItem));
        waitFor(() -> size(activity, R.id.photoSpaceItem).equals("2.0 KB"));
        assertEquals("2.0 KB", size(activity, R.id.musicSpaceItem));
        assertEquals("", size(activity, R.id.videoSpaceItem));
        // 1024 + 1024 for the photos plus 2048 for s.mp3 gives 4096 bytes, shown as 4.0 KB; videos
        // add nothing.
        assertEquals("4.0 KB", ((TextView) activity.findViewById(R.id.textSpaceSelected)).getText().toString());

        Files.write(new File(disk1, "c.jpg").toPath(), new byte[1024]);
        // The right toolbar icon rescans, which picks up c.jpg: 3 × 1024 bytes of photos.
        activity.findViewById(R.id.imgRightIcon).performClick();
        waitFor(() -> size(activity, R.id.photoSpaceItem).equals("3.0 KB"));

        activity.findViewById(R.id.btnRemove).performClick();
        // Remove ends the screen with RESULT_OK and the identifier of the removed disk, and the
        // disk is deselected as a source.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(source.getIdentifier(), shadowOf(activity).getResultIntent().getStringExtra("key_removed_drive_identifier"));
        assertFalse(drives.isSourceSelected("pc-1", "/Disk1/"));
    }
}
