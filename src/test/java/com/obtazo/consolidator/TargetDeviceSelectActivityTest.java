/*
 * Drives the target picker under Robolectric with one PC peer: opening the PC section lists it,
 * and a tap on its row starts drive selection for that device as a target. A disk chosen through
 * the selection holder then appears on the row and stays selected after signing out of the cloud
 * account. The cloud section finally offers adding an account, which starts the cloud drive
 * picker.
 */
package com.obtazo.consolidator;

import static com.obtazo.consolidator.SourceDeviceSelectActivityTest.row;
import static com.obtazo.consolidator.SourceDeviceSelectActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obtazo.consolidator.common.SSDPDeviceNode;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The target picker: PCs found over SSDP open their drives as targets; OneDrive beside them. */
public class TargetDeviceSelectActivityTest extends AppTestSupport {
    @Test
    public void aPcOpensItsDrivesAsTargetAndSigningOutOfOneDriveKeepsItsDisk() throws Exception {
        peer("pc-1", true);
        TargetDeviceSelectActivity activity = Robolectric.setupActivity(TargetDeviceSelectActivity.class);
        click(activity.viewDevicePC);
        // The PC list fills asynchronously, so the test waits for it to show before reading rows.
        waitFor(() -> activity.listviewPCItems.getVisibility() == View.VISIBLE);
        assertEquals("Office PC", title(row(activity.listviewPCItems, 0)));
        row(activity.listviewPCItems, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriveSelectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pc-1", intent.getStringExtra("device_id"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(intent.getBooleanExtra("is_source", true));

        // Disk2 chosen there is shown on the PC's row, and stays the target when OneDrive signs out.
        SSDPDeviceNode node = activity.listDevicePcInfo.get(0);
        node.refreshDiskList();
        // Index 1 of the PC's target disks is Disk2, which the row must then name.
        drives.setSelectedTarget(node.deviceInfo.fileItem, node.getDiskListForTarget().get(1).fileItem, node.getType());
        assertEquals("Disk2", ((TextView) row(activity.listviewPCItems, 0).findViewById(R.id.txtPcDisks)).getText().toString());
        click(activity.btnSignOutOneDrive);
        // Targets are identified by device id and by a disk path with a slash at both ends.
        assertTrue(drives.isTargetSelected("pc-1", "/Disk2/"));

        click(activity.viewDeviceCloud);
        assertEquals(View.VISIBLE, activity.viewAddCloudAccount.getVisibility());
        click(activity.viewAddCloudAccount);
        assertEquals(CloudDrviceSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
