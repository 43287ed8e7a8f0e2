/*
 * Drives the drive picker under Robolectric against a peer PC and against this phone, checking PIN
 * pairing, disk listing, the source limit, the single target, the file-type and app-folder
 * switches, and the denied Mac target. findPeer fills the peer and node fields that later steps
 * adjust, open builds the picker for one device id and role, switchOf finds a row's switch once
 * the main looper has run, and disks reduces the listed disks to one comparable string. Selections
 * are read back through the shared drives and TaskManagerHelper state, and dialogs through
 * dialog().
 */
package com.obtazo.consolidator;

import static com.obtazo.consolidator.SourceDeviceSelectActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obtazo.consolidator.common.AppSpecificFolder;
import com.obtazo.consolidator.common.Disk;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obtazo.consolidator.helper.SharedPreferencesManagerHelper;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.task.TaskManagerHelper;
import com.suke.widget.SwitchButton;

import java.time.Duration;

import standin.peer.PcPeer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drive picker: pairing by PIN, a PC's disks or this phone's, sources (at most 10) or the target, file types. */
@Config(qualifiers = "w360dp-h1400dp")
public class DriveSelectActivityTest extends AppTestSupport {
    /**
     * Set by findPeer; its PIN is the code the pairing dialog accepts.
     */
    private PcPeer peer;
    /**
     * The SSDP node for the peer; tests rewrite its location or device type to steer what the
     * picker sees.
     */
    private SSDPDeviceNode node;

    /** The peer, found over SSDP with its /info read. */
    private void findPeer() throws Exception {
        // The id "pc-1" must match the device_id each test passes to open, or the picker would
        // look up another device.
        peer = peer("pc-1", true);
        node = foundPeer();
    }

    /**
     * The extras choose the device (id and the enum's integer type) and whether a pick is a source
     * or the target; setup() runs the lifecycle through resume, so the list starts loading at
     * once.
     */
    private DriveSelectActivity open(String id, CEnumObject.DeviceType type, boolean source) {
        return Robolectric.buildActivity(DriveSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), DriveSelectActivity.class)
                .putExtra("device_id", id).putExtra("device_type", type.getValue()).putExtra("is_source", source)).setup().get();
    }

    /** The switch of the list row titled so, as on screen once switches and layout have settled. */
    private static SwitchButton switchOf(DriveSelectActivity activity, String title) throws Exception {
        // Lets 500 ms of main-looper time pass so posted work such as switch animation and layout
        // runs before the rows are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A one-element array because the lambda may only capture effectively final locals.
        View[] found = new View[1];
        waitFor(() -> {
            // Only rows laid out as children are searched; the tall screen qualifier on the class
            // leaves room for the rows to be laid out.
            for (int i = 0; i < activity.listviewDrive.getChildCount(); i++) {
                TextView t = activity.listviewDrive.getChildAt(i).findViewById(R.id.item_title);
                // Rows without an item_title view are skipped; if titles repeat, the last matching
                // row wins.
                if (t != null && t.getText().toString().equals(title)) found[0] = activity.listviewDrive.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0].findViewById(R.id.btnSelect);
    }

    /**
     * Joins the adapter's disk names, each followed by ';': Disk1 and Disk2 give "Disk1;Disk2;",
     * an empty list gives "".
     */
    private static String disks(DriveSelectActivity activity) {
        StringBuilder names = new StringBuilder();
        for (DriveSelectActivity.DiskItemForSelect item : activity.listDiskItems) names.append(item.disk.name).append(';');
        return names.toString();
    }

    @Test
    public void aPcIsPairedByItsPinOnceThenListsItsDisks() throws Exception {
        findPeer();
        DriveSelectActivity activity = open("pc-1", CEnumObject.DeviceType.PC, true);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("Please enter the access code shown on Office PC.", dialog().getContentView().getText().toString());
        // Picks a code that differs from the real PIN either way: "1111" when the PIN is "0000",
        // otherwise "0000".
        dialog().getInputEditText().setText("0000".equals(peer.getPin()) ? "1111" : "0000");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("The access code is wrong.", dialog().getContentView().getText().toString());
        // dialog() is read again after this click, so the next steps type into whichever dialog
        // now shows an input field.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        dialog().getInputEditText().setText(peer.getPin());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> disks(activity).equals("Disk1;Disk2;"));

        // The PIN is kept: the next visit lists the disks without asking.
        MaterialDialog asked = dialog();
        DriveSelectActivity again = open("pc-1", CEnumObject.DeviceType.PC, true);
        waitFor(() -> disks(again).equals("Disk1;Disk2;"));
        // The same dialog object means the second visit opened no new one, so the stored PIN was
        // used.
        assertSame(asked, dialog());
    }

    @Test
    public void aPcThatCannotBeReachedForPairingShowsANetworkProblem() throws Exception {
        findPeer();
        // Points the node at a local port the test expects to refuse connections, so the pairing
        // request fails.
        node.location = "http://127.0.0.1:1/";
        open("pc-1", CEnumObject.DeviceType.PC, true);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("The device cannot be reached. Please check the network.", dialog().getContentView().getText().toString());
    }

    @Test
    public void atMostTenSourcesAndOneTargetAcrossDevices() throws Exception {
        findPeer();
        // Storing the PIN up front lets the picker list disks without the pairing dialog.
        SharedPreferencesManagerHelper.getInst().putAuthCode("pc-1", peer.getPin());
        // Nine sources from other devices; one more from this PC makes ten, the limit.
        for (int i = 0; i < 9; i++)
            drives.addSelectedSource(CFileItem.createDeviceFileItem("other-" + i, "Other", "", CEnumObject.DeviceType.PC, "", 3, false),
                    CFileItem.createDiskFileItem("D", "/Disk1/", CEnumObject.DiskType.Internal, 100, 50, false), CEnumObject.DeviceType.PC);
        DriveSelectActivity activity = open("pc-1", CEnumObject.DeviceType.PC, true);
        // toggle(false) flips the switch without animation, as a tap would.
        switchOf(activity, "Disk1").toggle(false);
        assertTrue(drives.isSourceSelected("pc-1", "/Disk1/"));
        SwitchButton disk2 = switchOf(activity, "Disk2");
        // The eleventh source is refused: a toast, the switch falls back to off and the count
        // stays at 10.
        disk2.toggle(false);
        assertEquals("You can select at most 10 source drives.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !disk2.isChecked());
        assertEquals(10, drives.getSelectedSourceCount());

        // Another PC's disk at the same path is the target: choosing this Disk2 replaces it and stays on.
        drives.removeAllSource();
        drives.setSelectedTarget(CFileItem.createDeviceFileItem("other-pc", "Other", "", CEnumObject.DeviceType.PC, "", 3, false),
                CFileItem.createDiskFileItem("Disk2", "/Disk2/", CEnumObject.DiskType.Internal, 100, 50, false), CEnumObject.DeviceType.PC);
        // is_source false opens the same picker to choose the target.
        DriveSelectActivity target = open("pc-1", CEnumObject.DeviceType.PC, false);
        SwitchButton targetDisk2 = switchOf(target, "Disk2");
        targetDisk2.toggle(false);
        // The other PC's /Disk2/ does not block this PC's /Disk2/: the target is replaced, so the
        // match goes by device as well as path.
        assertTrue(drives.isTargetSelected("pc-1", "/Disk2/"));
        assertTrue(targetDisk2.isChecked());
        // There is only one target: choosing Disk1 replaces Disk2, and Disk2's row, found again,
        // shows off.
        switchOf(target, "Disk1").toggle(false);
        assertTrue(drives.isTargetSelected("pc-1", "/Disk1/"));
        assertFalse(switchOf(target, "Disk2").isChecked());
    }

    @Test
    public void thisPhoneListsItsStorageFileTypesAndAppFolders() throws Exception {
        thePhonesDiskIs(storage);
        // A second external directory, so the phone lists an SD card after internal storage.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        // Installs a package in the Robolectric package manager and hands that manager to
        // AppSpecificFolder, so the app-folder list gets a row for it.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        AppSpecificFolder.setPackageManager(app.getPackageManager());
        TaskManagerHelper types = TaskManagerHelper.getInst();

        DriveSelectActivity activity = open(LocalDevice.getLocalDevice().id, CEnumObject.DeviceType.Android, true);
        waitFor(() -> disks(activity).equals("Internal storage;SD card;"));
        switchOf(activity, "Internal storage").toggle(false);
        assertTrue(drives.isSourceSelected(LocalDevice.getLocalDevice().id, storage.getAbsolutePath()));

        // Photos starts on; turning it off deselects Image and marks the file types as changed.
        switchOf(activity, "Photos").toggle(false);
        assertFalse(types.isFileTypeSelected(CEnumObject.MediaType.Image));
        assertTrue(types.isFileTypeChanged());
        // All files turns every type back on, Image and Other included, and says so in a toast.
        switchOf(activity, "All files").toggle(false);
        assertEquals("All file types are selected.", ShadowToast.getTextOfLatestToast());
        assertTrue(types.isFileTypeSelected(CEnumObject.MediaType.Image) && types.isFileTypeSelected(CEnumObject.MediaType.Other));
        // Turning Videos off also turns All files off, and Other is then no longer selected.
        switchOf(activity, "Videos").toggle(false);
        assertFalse(switchOf(activity, "All files").isChecked());
        assertFalse(types.isFileTypeSelected(CEnumObject.MediaType.Other));
        switchOf(activity, "Videos").toggle(false);
        assertTrue(types.isFileTypeSelected(CEnumObject.MediaType.Video));
        // The app's row selects the first app-specific folder.
        switchOf(activity, "WhatsApp").toggle(false);
        assertTrue(AppSpecificFolder.getAppSpecifFolders().get(0).isSelected());
    }

    @Test
    public void aMacWithoutDisksIsDeniedUntilAPullRefreshesIt() throws Exception {
        findPeer();
        SharedPreferencesManagerHelper.getInst().putAuthCode("pc-1", peer.getPin());
        // Turns the peer into a Mac and rebuilds its disk list for that type.
        node.deviceInfo.type = CEnumObject.DeviceType.MAC;
        node.refreshDiskList();
        // With all of the Mac's disks already chosen as sources, opening it as target shows the
        // deny text.
        for (Disk disk : node.getDiskListForTarget())
            drives.addSelectedSource(node.deviceInfo.fileItem, disk.fileItem, CEnumObject.DeviceType.MAC);
        DriveSelectActivity activity = open("pc-1", CEnumObject.DeviceType.MAC, false);
        waitFor(() -> activity.txtMacDeny.getVisibility() == View.VISIBLE);
        assertEquals("Office PC cannot be used as a target here. Please use WiFi+Transfer on Office PC.", activity.txtMacDeny.getText().toString());

        // With the sources gone, a drag from near the top down by the list's full height over 300
        // ms is the pull that refreshes: the disks come back and the deny text hides.
        drives.removeAllSource();
        long t = SystemClock.uptimeMillis();
        activity.listviewDrive.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        activity.listviewDrive.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 10 + activity.listviewDrive.getHeight(), 0));
        waitFor(() -> disks(activity).equals("Disk1;Disk2;"));
        assertEquals(View.GONE, activity.txtMacDeny.getVisibility());
    }
}
