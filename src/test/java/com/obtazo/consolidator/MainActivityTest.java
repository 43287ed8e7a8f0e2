/*
 * Drives MainActivity under Robolectric through start, the circle of source and target tiles, and
 * whole consolidation runs. Selections go straight into the shared drives state, and runs are
 * played either against a peer PC that copies for real or against a silent PC socket, with
 * statuses fed to driveStateChanged by report and sub. open must run before report, text or the
 * view helpers, since they all read main; answer clicks the newest dialog and returns its text.
 * The silent socket is created lazily and closed after each test.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obtazo.consolidator.activity.ExploreNeroProductsActivity;
import com.obtazo.consolidator.billing.InAppBillingStateManager;
import com.obtazo.consolidator.common.ConsolidateInfo;
import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.helper.SharedPreferencesManagerHelper;
import com.obtazo.consolidator.nativeLayer.CUtility;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DeviceType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DiskType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.ErrorCode;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.TaskStatus;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.StatusExtension;
import com.obtazo.consolidator.task.TaskManagerHelper;
import com.obtazo.consolidator.ui.DiskInfoView;
import com.obtazo.consolidator.ui.MainDiskView;
import com.obtazo.consolidator.utility.FileUtility;
import com.pierfrancescosoffritti.youtubeplayer.ui.nero.TutorialActivity;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: start, the circle of disks, and a consolidation run from start to summary. */
public class MainActivityTest extends AppTestSupport {
    /**
     * Set by each open; helpers read the latest activity through it.
     */
    private MainActivity main;
    /** A PC that takes the engine's connection and never answers, so the test plays its statuses. */
    private ServerSocket silentPc;

    /**
     * Releases the silent PC's port after each test that made it.
     */
    @After
    public void closeSilentPc() throws IOException {
        if (silentPc != null)
            silentPc.close();
    }

    /**
     * Advances the main looper by whole seconds so delayed posts run.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup before the test looks at the screen.
        idle();
        return main;
    }

    private CFileItem phoneDisk() {
        // A phone disk under the temp folder: 4 GiB (1L << 32) in all, 2 GiB (1L << 31) free.
        return CFileItem.createDiskFileItem("Storage", tmp.getRoot() + "/phone", DiskType.Internal, 1L << 32, 1L << 31, false);
    }

    private byte[] write(String path, byte[] bytes) throws IOException {
        // Writes relative to the phone disk and creates parent folders; returns the bytes so
        // callers can compare them later.
        File f = new File(phoneDisk().Path, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return bytes;
    }

    private void selectPhone() {
        thePhonesDiskIs(tmp.getRoot());
        // Makes the temp folder the phone's disk, then picks it as the one source.
        drives.addSelectedSource(LocalDevice.getLocalDevice().fileItem, phoneDisk(), DeviceType.Android);
    }

    private CFileItem silentPc() throws IOException {
        // Port 0 lets the system choose a free port; the socket is reused within a test, so every
        // call gives the same device URL.
        if (silentPc == null)
            silentPc = new ServerSocket(0);
        return CFileItem.createDeviceFileItem("pc-1", "Office PC", "http://127.0.0.1:" + silentPc.getLocalPort(), DeviceType.PC, "", 1, false);
    }

    private static CFileItem pcDisk(String name, long free) {
        // A PC disk at "/name/" with 4 GiB in all and the given free bytes.
        return CFileItem.createDiskFileItem(name, "/" + name + "/", DiskType.Internal, 1L << 32, free, false);
    }

    /** Starts a paid run from this phone to the silent PC's Disk1 (1000 bytes free); gives its task id. */
    private String startSilentRun() throws IOException {
        selectPhone();
        drives.setSelectedTarget(silentPc(), pcDisk("Disk1", 1000), DeviceType.PC);
        // Marks the PC purchase as made so starting a run is not stopped for payment.
        InAppBillingStateManager.getInstance().setPCAlreadyBought(true);
        open().findViewById(R.id.btn_consolidate).performClick();
        return tasks.getConsolidateTask().getTaskID();
    }

    /** The engine's status of the run: the whole, then the target, then each source. */
    private void report(String taskId, float progress, TaskStatus status, ErrorCode code, CStatus... subs) {
        // Builds the whole run's status with the selected target as its target, the given
        // sub-statuses as its children and the task id in the extension.
        main.driveStateChanged(new CStatus(new CTarget(drives.getSelectedTarget().getDevice(), drives.getSelectedTarget().getDisk()),
                progress, status.getValue(), new ArrayList<>(Arrays.asList(subs)), code.getValue()), new StatusExtension(null, taskId));
        idle();
    }

    private static CStatus sub(DriveDisplayItem drive, float progress, TaskStatus status) {
        // A sub-status with no children and error code 0.
        return new CStatus(new CTarget(drive.getDevice(), drive.getDisk()), progress, status.getValue(), null, 0);
    }

    private MainDiskView sourceView(int i) {
        // Child 0 of the container is the add tile that opens the source picker, so source i sits
        // at i + 1.
        return (MainDiskView) main.mMainCircleView.mDiskViewContainer.getChildAt(i + 1);
    }

    private MainDiskView targetView() {
        // The target tile is child 4 of the circle view.
        return (MainDiskView) main.mMainCircleView.getChildAt(4);
    }

    /** Answers the open dialog; gives what it said. */
    private static String answer(DialogAction action) {
        // The last shown dialog is the one answered; idle() lets the click's effects run.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        MaterialDialog dialog = (MaterialDialog) shown.get(shown.size() - 1);
        String content = dialog.getContentView().getText().toString();
        dialog.getActionButton(action).performClick();
        idle();
        return content;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The texts of the error pager's pages. */
    private List<String> errors() {
        List<String> texts = new ArrayList<>();
        ViewGroup pager = main.mErrorViewPager;
        for (int i = 0; i < pager.getChildCount(); i++)
            texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_error)).getText().toString());
        return texts;
    }

    @Test
    public void theSplashOpensTheMainScreenAfterTwoSecondsAndTheTutorialOpensOnce() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1.9 s nothing has started; by 2.0 s the splash has started MainActivity and is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        open();
        // The first open starts the tutorial a second later with a key_linker extra; the second
        // open starts nothing, so it is shown once.
        pass(1);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertNotNull(tutorial.getSerializableExtra("key_linker"));
        open();
        pass(1);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anInterruptedRunIsOfferedAgainYesResumesItWithItsEstimateNoDropsIt() throws IOException {
        drives.setSelectedTarget(silentPc(), pcDisk("Disk1", 1000), DeviceType.PC);
        write("DCIM/a.jpg", new byte[10]);
        selectPhone();
        ConsolidateInfo saved = new ConsolidateInfo();
        saved.mTaskId = "run-1";
        // A saved run with 600 s left, sampled at 0.1 progress two hours (7,200,000 ms) ago.
        saved.mRemainingTimeSecond = 600;
        saved.mCopyStartProgress = 0.1f;
        saved.mCopyStartTime = System.currentTimeMillis() - 7_200_000;
        SharedPreferencesManagerHelper.getInst().putConsolidateInfo(saved);
        open();
        // Yes resumes the saved task id, the button turns to cancel, and the saved 600 s shows as
        // about 10 minutes.
        assertEquals(main.getString(R.string.tip_recover_consolidate), answer(DialogAction.POSITIVE));
        assertEquals("run-1", tasks.getConsolidateTask().getTaskID());
        assertEquals(main.getString(R.string.button_cancel), text(R.id.tv_consolidate_button_name));
        assertEquals("About 10m remaining", text(R.id.tv_time));
        // 0.2 done in the 2 h since the saved sample: the 0.7 to go take 7 h.
        report("run-1", 0.3f, TaskStatus.in_progress, ErrorCode.success);
        assertTrue(text(R.id.tv_time), text(R.id.tv_time).startsWith("About 7h "));

        // Stops the first activity from getting statuses and drops its task before the second
        // open.
        TaskManagerHelper.getInst().removeStateChangeListener(main);
        tasks.removeConsolidateTask();
        SharedPreferencesManagerHelper.getInst().putConsolidateInfo(saved);
        open();
        // No deletes the saved run and clears the selection.
        answer(DialogAction.NEGATIVE);
        assertNull(SharedPreferencesManagerHelper.getInst().getConsolidateInfo());
        assertFalse(drives.hasSelectedSource() || drives.hasSelectedTarget() || tasks.isConsolidating());
    }

    @Test
    public void chosenSourcesAreScannedByTypeAndEachDiskOpensItsPickerOrItsInfo() throws Exception {
        // Scan sizes by type: 1000 bytes of images, 40 of audio, 3 of documents.
        write("DCIM/a.jpg", new byte[1000]);
        write("Music/s.mp3", new byte[40]);
        write("doc.pdf", new byte[3]);
        open();
        main.mMainCircleView.mDiskViewContainer.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SourceDeviceSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Request code 3 is the source picker; the cancelled result still makes the screen pick up
        // what drives now holds.
        assertEquals(3, picker.requestCode);
        selectPhone();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        DriveDisplayItem source = drives.getSelectedSources().get(0);
        // Scanning runs off the main thread, so the test waits until the source reports it done.
        waitFor(source::isScanned);
        assertEquals(1000, source.getScanInfo().imageSize);
        assertEquals(40, source.getScanInfo().audioSize);
        assertEquals(3, source.getScanInfo().documentSize);
        assertEquals("Storage", ((TextView) sourceView(0).getDiskInfoView().findViewById(R.id.tv_name)).getText());
        sourceView(0).performClick();
        ShadowActivity.IntentForResult info = shadowOf(main).getNextStartedActivityForResult();
        // A scanned source opens its info screen with request code 1, passing the scan sizes.
        assertEquals(1, info.requestCode);
        assertEquals(1000, ((SpaceUsedInfo) info.intent.getParcelableExtra(SourceDeviceInfoActivity.INTENT_EXTRA_SPACE_INFO)).getImageSize());

        targetView().performClick();
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TargetDeviceSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The target tile opens its picker with code 4 and, once a target is set, its info screen
        // with code 2.
        assertEquals(4, picker.requestCode);
        drives.setSelectedTarget(silentPc(), pcDisk("Disk1", 1000), DeviceType.PC);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Disk1", ((TextView) targetView().getDiskInfoView().findViewById(R.id.tv_name)).getText());
        targetView().performClick();
        info = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TargetDeviceInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(2, info.requestCode);
    }

    @Test
    public void aLongPressShowsTheBadgesThatRemoveASourceOrTheTarget() throws IOException {
        selectPhone();
        drives.setSelectedTarget(silentPc(), pcDisk("Disk1", 1000), DeviceType.PC);
        open();
        // A long press shows delete badges on both the source and the target.
        assertTrue(sourceView(0).performLongClick());
        assertEquals(View.VISIBLE, sourceView(0).mDelete.getVisibility());
        assertEquals(View.VISIBLE, targetView().mDelete.getVisibility());
        sourceView(0).mDelete.performClick();
        assertFalse(drives.hasSelectedSource());
        // With the source removed only the add tile remains.
        assertEquals(1, main.mMainCircleView.mDiskViewContainer.getChildCount());
        targetView().mDelete.performClick();
        assertFalse(drives.hasSelectedTarget());
        assertEquals(View.INVISIBLE, targetView().mDelete.getVisibility());
        // Without a target its badge hides and the tile shows the placeholder title again.
        assertEquals(main.getString(R.string.target), ((TextView) targetView().getDiskInfoView().findViewById(R.id.tv_name)).getText());
    }

    @Test
    public void aRunToAPcPeerCopiesWhatItLacksFetchesTheOverviewAndOpensTheSummary() throws Exception {
        // This run copies from the phone for real, so the test needs the phone's HTTP server port.
        ownTheHttpServerPort();
        InAppBillingStateManager.getInstance().setPCAlreadyBought(true);
        open().findViewById(R.id.btn_consolidate).performClick();
        // With nothing chosen the button first asks for a source, then, with a source, for a
        // target.
        assertEquals(main.getString(R.string.tip_add_source), answer(DialogAction.POSITIVE));
        selectPhone();
        main.findViewById(R.id.btn_consolidate).performClick();
        assertEquals(main.getString(R.string.tip_add_target), answer(DialogAction.POSITIVE));

        // The peer's disk at index 1; the summary later names it Disk2.
        selectTarget(peer("pc-1", false), 1);
        byte[] video = new byte[300_000];
        // A fixed seed gives the same 300,000 bytes on each run.
        new Random(3).nextBytes(video);
        write("DCIM/clip.mp4", video);
        write("Documents/cv.pdf", "cv".getBytes());
        byte[] photo = write("DCIM/a.jpg", "a photo".getBytes());
        // Disk2 already holds the photo's bytes under another folder, so the photo counts as a
        // duplicate and is not copied.
        File held = new File(tmp.getRoot(), "pc/Disk2/DriveSpan/Photos/older/same.jpg");
        held.getParentFile().mkdirs();
        Files.write(held.toPath(), photo);
        main.findViewById(R.id.btn_consolidate).performClick();
        assertEquals(main.getString(R.string.button_cancel), text(R.id.tv_consolidate_button_name));

        Intent summary = awaitStarted(SummaryActivity.class);
        SummaryInfo info = summary.getParcelableExtra(SummaryActivity.EXTRA_SUMMARY_INFO);
        // Copied: the video plus the 2 bytes of "cv", 300,002 bytes.
        assertEquals(video.length + 2, info.getConsolidatedSize());
        assertEquals(photo.length, info.getDuplicateSize());
        assertEquals(1, info.getDeviceCount());
        assertEquals("Disk2", info.getTargetName());
        assertTrue(info.isSucceed());
        // The video lands under Videos while keeping its DCIM folder.
        assertArrayEquals(video, Files.readAllBytes(new File(tmp.getRoot(), "pc/Disk2/DriveSpan/Videos/DCIM/clip.mp4").toPath()));
        File overview = new File(FileUtility.getSortedViewFolder(main), CUtility.getOverviewPage());
        assertTrue(new String(Files.readAllBytes(overview.toPath())).contains("clip.mp4"));
        // After the summary the button reads consolidate again and the selection is cleared.
        assertEquals(main.getString(R.string.consolidate_now), text(R.id.tv_consolidate_button_name));
        assertFalse(drives.hasSelectedSource() || drives.hasSelectedTarget() || tasks.isConsolidating());
    }

    @Test
    public void aRunShowsEachDiskAndTheBatteryAndPowerWarnings() throws IOException {
        String id = startSilentRun();
        // With no warnings the dot indicator has no width.
        assertEquals(0, measuredWidth(main.mDotIndicator));
        DriveDisplayItem target = drives.getSelectedTarget(), source = drives.getSelectedSources().get(0);
        // Target in progress at 0, source copying at 0.5, which shows as "50.00%".
        report(id, 0.1f, TaskStatus.in_progress, ErrorCode.success, sub(target, 0, TaskStatus.in_progress), sub(source, 0.5f, TaskStatus.copying));
        DiskInfoView sourceInfo = sourceView(0).getDiskInfoView();
        assertEquals("50.00%", sourceInfo.mStatus.getText().toString());
        assertEquals(main.getString(R.string.remaining_time_about_processing), text(R.id.tv_time));

        // Level 15 of scale 100 is 15%, which raises the low-battery warning; turning power saving
        // on raises the second one.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(main.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        main.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        assertTrue(errors().contains(main.getString(R.string.error_lower_power)));
        assertTrue(errors().contains(main.getString(R.string.warning_power_saving_mode)));
        assertEquals(View.VISIBLE, main.mErrorContainer.getVisibility());
        // With two warnings the indicator is three times as wide as it is tall.
        assertEquals(3 * main.mDotIndicator.getMeasuredHeight(), measuredWidth(main.mDotIndicator));

        // Taken off the screen and put back twice, the pager still follows its warnings.
        ViewGroup box = (ViewGroup) main.mErrorViewPager.getParent();
        // Detaching and re-attaching the pager twice must not stop it from following later warning
        // changes.
        for (int i = 0; i < 2; i++) {
            box.removeView(main.mErrorViewPager);
            box.addView(main.mErrorViewPager, 0);
        }
        // Turning power saving off leaves one warning, and the indicator shrinks to its own
        // height.
        shadowOf(main.getSystemService(PowerManager.class)).setIsPowerSaveMode(false);
        main.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        assertEquals(main.mDotIndicator.getMeasuredHeight(), measuredWidth(main.mDotIndicator));
    }

    @Test
    public void errorsOfARunAreShownAndOfferToRetryOrToEndIt() throws IOException {
        String id = startSilentRun();
        // A peer that does not answer shows an error page, yet the run goes on.
        report(id, 0.3f, TaskStatus.disconnect, ErrorCode.no_respond);
        assertTrue(errors().get(0).startsWith("Disk1 on Office PC does not respond."));
        assertTrue(tasks.isConsolidating());

        // The engine names the bytes it needs in the target's size.
        CStatus full = new CStatus(new CTarget(silentPc(), pcDisk("Disk1", 1000)), 0, TaskStatus.error.getValue(), null, ErrorCode.not_enough_space.getValue());
        // The target's Size carries the bytes needed: 5000 B is about 4.9 KB against the 1000 B
        // free.
        full.Target.Device.Size = 5000;
        report(id, 0, TaskStatus.error, ErrorCode.not_enough_space, full);
        // Not enough space ends the run and asks to be acknowledged.
        assertFalse(tasks.isConsolidating());
        assertEquals("Not enough free space: Disk1 has 1000 B free, but 4.9 KB are needed.", answer(DialogAction.POSITIVE));

        main.findViewById(R.id.btn_consolidate).performClick();
        // A failed start shows the no-status dialog while the run still counts as consolidating.
        report(tasks.getConsolidateTask().getTaskID(), 0, TaskStatus.error, ErrorCode.cot_error_start);
        assertEquals(main.getString(R.string.no_consolidation_status), answer(DialogAction.POSITIVE));
        assertTrue(tasks.isConsolidating());
    }

    @Test
    public void resetAsksFirstAndARunIsCancelledOrLeftOnlyAfterConfirming() throws IOException {
        CFileItem pc = silentPc();
        Runnable select = () -> {
            // One PC serves as both source (Disk2) and target (Disk1).
            drives.addSelectedSource(pc, pcDisk("Disk2", 1000), DeviceType.PC);
            drives.setSelectedTarget(pc, pcDisk("Disk1", 1000), DeviceType.PC);
        };
        select.run();
        InAppBillingStateManager.getInstance().setPCAlreadyBought(true);
        open().mTitleBar.getMenu().performIdentifierAction(R.id.action_reset, 0);
        // Declining the reset keeps the selection; confirming clears it and disables both the
        // button and the menu item.
        assertEquals(main.getString(R.string.tip_reset), answer(DialogAction.NEGATIVE));
        assertTrue(drives.hasSelectedSource());
        main.findViewById(R.id.btn_reset).performClick();
        answer(DialogAction.POSITIVE);
        assertFalse(drives.hasSelectedSource() || drives.hasSelectedTarget());
        assertFalse(main.findViewById(R.id.btn_reset).isEnabled() || main.mTitleBar.getMenu().findItem(R.id.action_reset).isEnabled());

        select.run();
        main.findViewById(R.id.btn_consolidate).performClick();
        idle();
        // The second click during the run asks to cancel; No keeps it running, Yes ends it and
        // drops the target.
        main.findViewById(R.id.btn_consolidate).performClick();
        assertEquals(main.getString(R.string.tip_cancel_confirm), answer(DialogAction.NEGATIVE));
        assertTrue(tasks.isConsolidating());
        main.findViewById(R.id.btn_consolidate).performClick();
        answer(DialogAction.POSITIVE);
        assertFalse(tasks.isConsolidating() || drives.hasSelectedTarget());

        select.run();
        main.findViewById(R.id.btn_consolidate).performClick();
        // Back during a run asks first; the activity finishes only after Yes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.tip_exit_confirm), answer(DialogAction.NEGATIVE));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMenuOpensItsScreens() {
        open();
        // Each menu item id is paired with the screen it must start; performIdentifierAction
        // returns true when the item was handled.
        Object[][] items = {{R.id.action_settings, SettingsActivity.class}, {R.id.action_play_video, TutorialActivity.class},
                {R.id.action_purchase, PurchaseActivity.class}, {R.id.action_explore_nero_products, ExploreNeroProductsActivity.class},
                {R.id.action_feedback, com.obtazo.uicommon.feedback.FeedbackActivity.class}};
        for (Object[] item : items) {
            assertTrue(main.mTitleBar.getMenu().performIdentifierAction((Integer) item[0], 0));
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
