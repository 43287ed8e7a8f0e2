/*
 * Drives the source picker under Robolectric: this phone's row, PCs found over SSDP appearing and
 * leaving, sections that fold and unfold, and the dialogs for an API mismatch or missing all-files
 * access. Rows are built directly from each list's adapter, and dialogs are read back as
 * MaterialDialogs. Each test checks the intent started by the tap just before it.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obtazo.consolidator.helper.DataConvertHelper;
import com.obtazo.consolidator.nativeLayer.CUtility;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;

import java.util.List;

import standin.peer.PcPeer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The source picker: this phone, peers found over SSDP as they come and go, folding sections, the version check. */
public class SourceDeviceSelectActivityTest extends AppTestSupport {
    static View row(ListView list, int position) {
        // The row view is built through the adapter, so no layout pass is needed before it can be
        // clicked.
        return list.getAdapter().getView(position, null, list);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.txtPcItemTitle)).getText().toString();
    }

    static MaterialDialog dialog() {
        // The cast fails if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePhoneAndPeersAreListedAsTheyComeAndGo() throws Exception {
        SourceDeviceSelectActivity activity = Robolectric.setupActivity(SourceDeviceSelectActivity.class);
        click(activity.viewDeviceMobile);
        assertEquals(LocalDevice.getLocalDevice().name + " (this phone)", title(row(activity.listviewMobileItems, 0)));
        // The phone-section tip stays visible while this phone is the only mobile device listed.
        assertEquals(View.VISIBLE, activity.layoutMobileTip.getVisibility());

        // No PC yet: the section unfolds to its tip, whose link opens the site.
        click(activity.viewDevicePC);
        assertEquals(View.VISIBLE, activity.txtPcTip.getVisibility());
        Spanned tip = (Spanned) activity.txtPcTip.getText();
        // The span's onClick is called directly because a click on the TextView does not reach its
        // spans.
        tip.getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(activity.txtPcTip);
        assertEquals("http://www.transfer-app.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        PcPeer peer = peer("pc-1", true);
        // Discovery happens off the test thread, so the PC list is waited on until it shows.
        waitFor(() -> activity.listviewPCItems.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.txtPcTip.getVisibility());
        View pc = row(activity.listviewPCItems, 0);
        assertEquals("Office PC", title(pc));
        pc.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriveSelectActivity.class.getName(), opened.getComponent().getClassName());
        // The PC row opens the drive picker for that device as a source, passing its id, its type
        // value and is_source.
        assertEquals("pc-1", opened.getStringExtra("device_id"));
        assertEquals(CEnumObject.DeviceType.PC.getValue(), opened.getIntExtra("device_type", -1));
        assertTrue(opened.getBooleanExtra("is_source", false));

        // Two taps on the PC header fold the list away and then bring it back.
        click(activity.viewDevicePC);
        assertEquals(View.GONE, activity.listviewPCItems.getVisibility());
        click(activity.viewDevicePC);
        assertEquals(View.VISIBLE, activity.listviewPCItems.getVisibility());

        peer.stop();
        // Once the peer stops, the list is emptied and the tip returns in place of the list.
        waitFor(() -> activity.txtPcTip.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.listviewPCItems.getVisibility());
    }

    @Test
    public void aPcOnAnotherApiGetsTheVersionDialog() throws Exception {
        peer("pc-1", true);
        SourceDeviceSelectActivity activity = Robolectric.setupActivity(SourceDeviceSelectActivity.class);
        waitFor(() -> activity.listDevicePcInfo.size() == 1);
        SSDPDeviceNode node = activity.listDevicePcInfo.get(0);
        int api = CUtility.getAPIVersion();

        // An API one below this app's gives the "too old" message for a PC; the same node typed as
        // a MAC gets an update prompt instead, and an API one above blames this app.
        node.deviceInfo.api = api - 1;
        activity.clickPcItem(node);
        assertEquals("The app on Office PC is too old. Please update it.", dialog().getContentView().getText().toString());
        node.deviceInfo.type = CEnumObject.DeviceType.MAC;
        activity.clickPcItem(node);
        assertTrue(dialog().getContentView().getText().toString().startsWith("Please update WiFi+Transfer on Office PC"));
        node.deviceInfo.api = api + 1;
        activity.clickPcItem(node);
        assertEquals("This app is too old for the selected device. Please update it.", dialog().getContentView().getText().toString());
        // An API mismatch opens no screen; only the dialog's positive button opens the store page
        // for this app.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=com.obtazo.consolidator"));
    }

    @Test
    public void thisPhoneOpensItsDrivesOnceAllFilesAreAllowedAndAnIPhoneTogglesItsFirstDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With all-files access left at MODE_DEFAULT, tapping this phone brings up a dialog whose
        // positive button opens the system settings page for that permission.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        SourceDeviceSelectActivity activity = Robolectric.setupActivity(SourceDeviceSelectActivity.class);
        row(activity.listviewMobileItems, 0).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
        // Once access is MODE_ALLOWED, the same tap opens the drive picker for this phone as an
        // Android device.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        row(activity.listviewMobileItems, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalDevice.getLocalDevice().id, opened.getStringExtra("device_id"));
        assertEquals(CEnumObject.DeviceType.Android.getValue(), opened.getIntExtra("device_type", -1));

        // An iPhone's row fetches its disks, then selects or drops the first one.
        PcPeer peer = peer("pc-1", false);
        // The iPhone node is built by hand and pointed at the peer's base URL, so its disk
        // requests go to that peer.
        SSDPDeviceNode phone = new SSDPDeviceNode();
        phone.location = peer.getBaseUrl();
        phone.deviceInfo = DataConvertHelper.convertToDevice(CFileItem.createDeviceFileItem("ios-1", "iPhone", peer.getBaseUrl(),
                CEnumObject.DeviceType.iOS, "", CUtility.getAPIVersion(), false));
        // Passing the node to deviceListChanged adds it to the list without a discovery round; the
        // mobile list then has two rows and the tip hides.
        activity.deviceListChanged(List.of(phone));
        waitFor(() -> activity.listviewMobileItems.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.layoutMobileTip.getVisibility());
        // The first tap fetches the disks in the background and selects the first one; a second
        // tap drops the device as a source.
        row(activity.listviewMobileItems, 1).performClick();
        waitFor(() -> drives.isSourceSelected("ios-1", "/Disk1/"));
        row(activity.listviewMobileItems, 1).performClick();
        assertFalse(drives.isDeviceSelectedAsSource("ios-1"));

        // The cloud section offers to add an account while OneDrive is signed out.
        click(activity.viewDeviceCloud);
        click(activity.viewAddCloudAccount);
        assertEquals(CloudDrviceSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
