/*
 * Runs the main screen of a drive consolidation app. The user picks source drives and one target
 * in a circle view, starts a consolidation task, and follows per-drive progress, remaining time
 * and errors. Task updates arrive through driveStateChanged, which sends consolidate-task updates
 * to dealWithConsolidateState and all others to dealWithScanState; both switch to the UI thread
 * before touching views. ConsolidateInfo holds the task id, start address and timing data and is
 * saved to preferences so a later launch can offer to resume. onConsolidateStarted and
 * onConsolidateFinished bracket a run and register and remove the listeners that can restart a
 * disconnected task.
 */
package com.obtazo.consolidator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.SystemUtil;
import com.obtazo.commonandroid.Utility;
import com.obtazo.consolidator.activity.ExploreNeroProductsActivity;
import com.obtazo.consolidator.billing.BillingHandlerActivity;
import com.obtazo.consolidator.common.AppSpecificFolder;
import com.obtazo.consolidator.common.ConsolidateInfo;
import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.common.ISSDPDeviceListener;
import com.obtazo.consolidator.common.ITaskStateChanged;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obtazo.consolidator.helper.DeviceHelper;
import com.obtazo.consolidator.helper.DriveStateManagerHelper;
import com.obtazo.consolidator.helper.SSDPDeviceManagerHelper;
import com.obtazo.consolidator.helper.SharedPreferencesManagerHelper;
import com.obtazo.consolidator.helper.TaskExecutorManagerHelper;
import com.obtazo.consolidator.nativeLayer.CTaskExecutor;
import com.obtazo.consolidator.nativeLayer.CUtility;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.StatusExtension;
import com.obtazo.consolidator.storage.LocalStorageManager;
import com.obtazo.consolidator.task.TaskManagerHelper;
import com.obtazo.consolidator.ui.CyclicPagerAdapter;
import com.obtazo.consolidator.ui.CyclicViewPager;
import com.obtazo.consolidator.ui.DotIndicator;
import com.obtazo.consolidator.ui.MainCircleView;
import com.obtazo.consolidator.utility.CommonUtility;
import com.obtazo.consolidator.utility.DateTime;
import com.obtazo.consolidator.utility.FileUtility;
import com.obtazo.consolidator.utility.OkHttpClientManager;
import com.obtazo.consolidator.utility.SpaceFormatUtil;
import com.pierfrancescosoffritti.youtubeplayer.ui.nero.TutorialActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Receives task status from TaskManagerHelper (registered in onCreate, removed in onDestroy) and
 * taps from the circle view's add, source and target items.
 */
public class MainActivity extends BillingHandlerActivity implements ITaskStateChanged, MainCircleView.onItemClickListener {

    private static Logger mLog4j = Logger.getLogger(MainActivity.class);

    @BindView(R.id.toolbar) Toolbar mTitleBar;

    @BindView(R.id.circle_view)
    MainCircleView mMainCircleView;

    @BindView(R.id.btn_reset)
    Button mBtnReset;

    /**
     * Bound to the same view id as clickConsolidateButton, so this container is the
     * consolidate/cancel button itself.
     */
    @BindView(R.id.btn_consolidate)
    RelativeLayout mRLConsolidateButtonContainer;

    /**
     * Label switches between the cancel text while a run is active and consolidate_now after it
     * ends; showPurchaseIcon also puts a cart drawable on its right side.
     */
    @BindView(R.id.tv_consolidate_button_name)
    TextView mConsolidateButtonName;

    /**
     * Shows the remaining-time estimate; set by showRemainingTime and cleared to null in
     * onConsolidateFinished.
     */
    @BindView(R.id.tv_time)
    TextView mTime;

    @BindView(R.id.text_container)
    RelativeLayout mRLTextViewContainer;

    /**
     * Pages through the current errors held by mErrorAdapter, with mDotIndicator showing which
     * page is visible.
     */
    @BindView(R.id.view_pager_error)
    CyclicViewPager mErrorViewPager;

    @BindView(R.id.dot_indicator)
    DotIndicator mDotIndicator;

    /**
     * Made visible or invisible by mErrorSetObserver, depending on whether any error is stored.
     */
    @BindView(R.id.error_container)
    View mErrorContainer;

    @BindView(R.id.container) FrameLayout mAdvcontainer;

    /**
     * Not cancelable by the user; shown when a run starts and again once every source sub status
     * reports done, and dismissed on every consolidate status update.
     */
    private ProgressDialog mProgressDialog;

    private ErrorAdapter mErrorAdapter;

    /**
     * Fixed keys let the battery and power-save warnings share the error map with per-drive errors
     * (keyed by drive identifier) and be removed on their own.
     */
    private final String ERROR_KEY_LOW_POWER = "error_key_low_power";

    private final String ERROR_KEY_POWER_SAVING_MODE = "error_key_power_saving_mode";

    /**
     * Battery percentage below which the low-power warning is posted during a run.
     */
    private final int LOW_POWER_LEVEL = 20;

    private DriveStateManagerHelper mDriveStateManagerHelper = DriveStateManagerHelper.getInstance();

    private TaskExecutorManagerHelper mTaskExecutorManagerHelper = TaskExecutorManagerHelper.getInst();

    /**
     * Null until onMainUIReady either loads a saved instance or creates a new one; every
     * consolidate path reads it after that.
     */
    private ConsolidateInfo mConsolidateInfo;

    /**
     * Last main status from a consolidate update, or null after a run ends; the retry link, Wi-Fi
     * receiver and SSDP listener act only when it equals disconnect.
     */
    private CEnumObject.TaskStatus mConsolidateStatus;

    /**
     * Upper bound, in seconds, on the delay between countdown ticks, and the amount the countdown
     * subtracts per tick when the network address has changed.
     */
    private final int REMAINING_TIME_INTERVAL_SECOND = 60;

    /**
     * Created during construction on the main thread, so posted runnables (tutorial launch,
     * countdown) run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Milliseconds during which the main progress did not move; subtracted from elapsed copy time
     * so stalls do not inflate the estimate.
     */
    private double timeWasted;

    /**
     * Start time of the current stall in milliseconds, or 0 when progress is moving or no stall is
     * being timed.
     */
    private long timeWastedBegin;

    /**
     * Time of the last remaining-time refresh; 0 means none yet, which makes the first qualifying
     * update refresh at once.
     */
    private long previousRefreshTime;

    /**
     * The four request codes are matched in onActivityResult to tell which picker or info screen
     * returned.
     */
    private final int REQUEST_CODE_SOURCE_INFO = 1;

    private final int REQUEST_CODE_TARGET_INFO = 2;

    private final int REQUEST_CODE_SOURCE = 3;

    private final int REQUEST_CODE_TARGET = 4;

    /**
     * Result extra that the info screens may set; onActivityResult uses its value to drop that
     * drive's error entry.
     */
    public static final String KEY_REMOVED_DRIVE_IDENTIFIER = "key_removed_drive_identifier";

    /**
     * True while the circle view shows delete buttons; most taps and back presses leave this mode
     * before doing anything else.
     */
    private boolean mIsDeleteMode = false;

    /**
     * Keeps onConsolidateStarted and onConsolidateFinished from running their bodies twice, so
     * receivers are registered once and unregistered once per run.
     */
    private boolean mIsConsolidateStarted = false;

    /**
     * Last main progress in 0..1, compared with each update to tell real progress from a stall.
     */
    private float mLastMainProgress = 0;

    /**
     * Set by the exit dialog so the next onBackPressed skips the checks and leaves the activity.
     */
    private boolean mShouldExit = false;

    /**
     * Seconds between remaining-time refreshes, picked once per run as 5 or 10; 0 means not picked
     * yet.
     */
    private int refreshFrequency = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated layout
        // uses it.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setWindowStatusBarColor(MainActivity.this,R.color.status_bar_color);
        setContentView(R.layout.activity_main);
        // Binds the annotated fields and the @OnClick handlers; it has to follow setContentView
        // because it looks the views up in the inflated layout.
        ButterKnife.bind(this);
        obtainPermission();

        LocalStorageManager.getInst().initWithContext(MainActivity.this);
        // The listener is removed in onDestroy; until then every task status reaches
        // driveStateChanged.
        TaskManagerHelper.getInst().addStateChangeListener(this);
        mMainCircleView.setOnItemClickListener(this);
        // initCircleView may fail before the view has a size, so this retries on each layout pass;
        // on the first success the listener removes itself and onMainUIReady runs once.
        mMainCircleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mMainCircleView.initCircleView()) {
                    mMainCircleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onMainUIReady();
                }
            }
        });

        mTime.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The observer is registered before the adapter is attached, so the error container's
        // visibility follows every later change to the error map.
        mErrorAdapter = new ErrorAdapter();
        mErrorAdapter.registerDataSetObserver(mErrorSetObserver);

        mErrorViewPager.setAdapter(mErrorAdapter);
        mErrorViewPager.setDotIndicator(mDotIndicator);

        // Not cancelable by touch or back, so the user waits for the next status update, which
        // dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);

        initToolBar();

        //Pop video activity if it is the first launch.
        if (SharedPreferencesManagerHelper.getInst().getIsFirstLaunch()) {
            // The first-launch flag is cleared inside the delayed runnable, at the moment the
            // tutorial starts 1000 ms later, not when it is scheduled.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesManagerHelper.getInst().putIsFirstLaunch(false);

                    Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_linker", CommonUtility.getYouTubeLinker());
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }, 1000);
        }
        // Gives AppSpecificFolder the package manager it uses in other code paths.
        AppSpecificFolder.setPackageManager(getPackageManager());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Uses the same rule as checkReset: with one source and no target, 1 + 0 = 1 > 0, so Reset
        // is enabled unless a consolidation is running.
        MenuItem menuItem = menu.findItem(R.id.action_reset);
        if ((mDriveStateManagerHelper.getSelectedSourceCount() + (mDriveStateManagerHelper.hasSelectedTarget() ? 1 : 0)) > 0) {
            if (mTaskExecutorManagerHelper.isConsolidating()) {
                menuItem.setEnabled(false);
                menuItem.setIcon(R.mipmap.more_reset_disable);
            } else {
                menuItem.setEnabled(true);
                menuItem.setIcon(R.mipmap.more_reset);
            }
        } else {
            menuItem.setEnabled(false);
            menuItem.setIcon(R.mipmap.more_reset_disable);
        }

        return true;
    }

    private void initToolBar() {
        setSupportActionBar(mTitleBar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Throws right away if setSupportActionBar left no action bar, rather than failing on the
        // next line.
        Objects.requireNonNull(ab);
        ab.setDisplayShowTitleEnabled(false);

        // Handles the toolbar menu items; Reset goes through reset(), which asks for confirmation
        // first, and every branch reports the click as handled.
        mTitleBar.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.action_reset) {
                reset();
            } else if (itemId == R.id.action_settings) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
            } else if (itemId == R.id.action_play_video) {
                Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_linker", CommonUtility.getYouTubeLinker());
                intent.putExtras(bundle);

                startActivity(intent);

            } else if (itemId == R.id.action_purchase) {
                Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
                startActivity(intent);

            } else if (itemId == R.id.action_explore_nero_products) {
                Intent intent = new Intent(MainActivity.this, ExploreNeroProductsActivity.class);
                startActivity(intent);

            } else if (itemId == R.id.action_feedback) {
                CommonUtility.showFeedbackActivity(MainActivity.this);
            }

            return true;
        });
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Calls the hidden setOptionalIconsVisible through reflection so overflow menu items show
        // their icons; a failure is only printed and the menu opens without icons.
        if (menu != null && menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Runs after the circle view is laid out, so drive items can be drawn before any resume prompt
     * appears.
     */
    private void onMainUIReady() {
        updateSourceDriveInfo();
        updateTargetDriveInfo();

        // A non-null saved info means an earlier run was persisted and not cleared by
        // onConsolidateFinished, so the user may resume it.
        mConsolidateInfo = SharedPreferencesManagerHelper.getInst().getConsolidateInfo();
        if (mConsolidateInfo != null) {
            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(getString(R.string.tip_recover_consolidate))
                    .positiveText(R.string.button_yes)
                    .negativeText(R.string.button_no)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Resuming rescans the sources, refreshes the cart icon and continues
                            // the saved task id instead of creating a new task.
                            scanSources();

                            showPurchaseIcon();

                            consolidate(mConsolidateInfo.mTaskId);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Declining persists the drive state, wipes the saved info so the
                            // prompt does not return, and empties the selection.
                            mDriveStateManagerHelper.saveDriveState(true);
                            mConsolidateInfo.reset();
                            saveConsolidateInfo(null);
                            clearAllSourceAndTarget();
                        }
                    })
                    .show();
        } else {
            // With nothing saved, starts from a fresh info object.
            mConsolidateInfo = new ConsolidateInfo();
        }
    }


    /**
     * Returns true when a purchase is needed first: a PC or MAC target whose
     * canConsolidate(isConsolidate) is false and whose platform flag is not purchased. For
     * example, a PC target that cannot consolidate with consolidatePCPurchased false gives true.
     * Any other device type, or no target device, gives false.
     */
    @Override
    public boolean shouldHandleBilling(boolean isConsolidate) {
        DriveDisplayItem display = mDriveStateManagerHelper.getSelectedTarget();
        if (display != null && display.getDevice() != null) {
            if (display.getDeviceType() == CEnumObject.DeviceType.PC || display.getDeviceType() == CEnumObject.DeviceType.MAC) {
                if (display.canConsolidate(isConsolidate)) {
                    return false;
                }
            }

            if (display.getDeviceType() == CEnumObject.DeviceType.PC) {
                return !CommonUtility.consolidatePCPurchased;
            } else if (display.getDeviceType() == CEnumObject.DeviceType.MAC) {
                return !CommonUtility.consolidateMACPurchased;
            }
        }
        return false;
    }

    public void buyConsolidate() {
        Intent intent = new Intent(MainActivity.this, PurchaseActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a cart drawable on the right of the consolidate label while shouldHandleBilling(true)
     * holds, and removes it otherwise.
     */
    private void showPurchaseIcon() {
        if (shouldHandleBilling(true)) {
            mConsolidateButtonName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.carts), null);
        } else {
            mConsolidateButtonName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Called when a purchase completes; the cart icon is re-evaluated against the new purchase
     * flags.
     */
    @Override
    public void purchasedFinished() {
        showPurchaseIcon();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the status listener and the error observer before the activity goes away,
        // then ends the process with System.exit.
        TaskManagerHelper.getInst().removeStateChangeListener(MainActivity.this);
        mErrorAdapter.unregisterDataSetObserver(mErrorSetObserver);
        super.onDestroy();
        System.exit(0);
    }

    /**
     * Asks only on API 23 to 29, and only when write access is not yet granted; code 2909 is the
     * one matched in onRequestPermissionsResult.
     */
    private void obtainPermission() {
        /* Ask permission for access storage on Android 6.0 or above. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
        }
    }

    /**
     * Only logs the outcome; a denial changes nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if(grantResults.length == 0){
            return;
        }

        // Reading grantResults[0] is safe here because the empty-array case has already returned.
        mLog4j.debug("requestCode = "+requestCode+"; grantResults[0] = "+grantResults[0]);

        switch (requestCode) {
            case 2909: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLog4j.debug("Storage Permission Granted");
                }
                break;
            }
            case 2910: {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLog4j.debug("Granted");
                }
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the cart icon on every return to the screen, for example after the purchase
        // screen closes.
        showPurchaseIcon();
    }

    /**
     * Pushes the selected sources into the circle view, then refreshes the Reset button and menu
     * state.
     */
    private void updateSourceDriveInfo() {
        mMainCircleView.setSourceItem(mDriveStateManagerHelper.getSelectedSources());
        checkReset();
    }

    /**
     * Pushes the selected target (possibly null) into the circle view, then refreshes Reset.
     */
    private void updateTargetDriveInfo() {
        mMainCircleView.setTargetItem(mDriveStateManagerHelper.getSelectedTarget());
        checkReset();
    }

    /**
     * Reset is enabled only when something is selected and no consolidation runs; with no
     * selection it stays disabled whatever the task state.
     */
    private void checkReset() {
        if ((mDriveStateManagerHelper.getSelectedSourceCount() + (mDriveStateManagerHelper.hasSelectedTarget() ? 1 : 0)) > 0) {
            if (mTaskExecutorManagerHelper.isConsolidating()) {
                mBtnReset.setEnabled(false);
            } else {
                mBtnReset.setEnabled(true);
            }
        }
        else
        {
            mBtnReset.setEnabled(false);
        }
        // The menu's Reset is prepared again to the same state.
        invalidateOptionsMenu();
    }

    /**
     * Starts a scan task for each selected source; their updates come back through
     * dealWithScanState.
     */
    private void scanSources() {
        Collection<DriveDisplayItem> sources = mDriveStateManagerHelper.getSelectedSources();
        for (DriveDisplayItem display : sources) {
            mTaskExecutorManagerHelper.scanDisk(display, false);
        }
    }

    /**
     * Downloads the overview page files of a finished run into the sorted-view folder; it does
     * nothing unless there is at least one overview path and a base url.
     */
    private void saveOverView(SummaryInfo summaryInfo) {
        if (summaryInfo != null
                && summaryInfo.getOverViews() != null
                && summaryInfo.getOverViews().size() != 0
                && !TextUtils.isEmpty(summaryInfo.getUrl())) {
            String path = "";
            // Both branches take the first overview entry ending with CUtility.getOverviewPage();
            // the stream form needs API 24.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (String item : summaryInfo.getOverViews()) {
                    if (item.endsWith(CUtility.getOverviewPage())) {
                        path = item;
                        break;
                    }
                }
            } else {
                Optional<String> optionalPath = summaryInfo.getOverViews().stream().filter(p -> p.endsWith(CUtility.getOverviewPage())).findFirst();
                if (optionalPath.isPresent()) {
                    path = optionalPath.get();
                } else {
                    return;
                }
            }
            // If the page's parent directory already exists on this device, nothing is downloaded.
            String parent = FileUtility.getParent(path);
            File parentIsExist = new File(parent);
            if (parentIsExist.exists()) {
                return;
            }

            // Only entries under that parent are fetched, each mapped to the same relative path in
            // the sorted folder: with parent /a/b, the entry /a/b/img/x.png goes to
            // <sorted>/img/x.png.
            for (String item : summaryInfo.getOverViews()) {
                if (item.isEmpty() || !item.startsWith(parent)) {
                    continue;
                }
                try {
                    String dest = item.replace(parent, FileUtility.getSortedViewFolder(getApplicationContext()).getPath());
                    String location = "location: " + item;
                    String ext = "";
                    // The extension is the text after the last dot, and only when something
                    // follows it: x.png gives png, while x. and x both give an empty extension.
                    int index = item.lastIndexOf('.');
                    if (index > -1 && index < item.length() - 1) {
                        ext = item.substring(index + 1);
                    }
                    // A trailing slash is added when missing, so "file" is always appended as its
                    // own path segment.
                    String baseUrl = summaryInfo.getUrl();
                    if (!baseUrl.endsWith("/")) {
                        baseUrl += "/";
                    }
                    baseUrl += "file";
                    String fileName = FileUtility.getFileName(dest);
                    String parentPath = FileUtility.getParent(dest);
                    boolean result = OkHttpClientManager.download(baseUrl, location, parentPath, fileName, ext);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLog4j.debug("saveOverView exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * A null or empty task id starts a new run with cleared timing; a saved id resumes that task
     * with its stored timing.
     */
    private void consolidate(String taskId) {
        if (mIsDeleteMode) {
            showDeleteMode(false);
        }

        if(TextUtils.isEmpty(taskId)){
            mConsolidateInfo.reset();
        }

        // The UI switches to the running state before the executor is asked, so a failed start can
        // be undone by onConsolidateFinished.
        onConsolidateStarted();

        // The executor returns the id of the started task; an empty result means nothing started,
        // and the UI is reset.
        taskId = mTaskExecutorManagerHelper.consolidate(taskId);
        if (!TextUtils.isEmpty(taskId)) {
            mConsolidateInfo.mTaskId = taskId;
            // Notify user about if power saving mode is on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Power-save mode is checked once at start; later changes are handled by the
                // broadcast receiver registered in startMonitor.
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && powerManager.isPowerSaveMode()) {
                    mErrorAdapter.putError(ERROR_KEY_POWER_SAVING_MODE, getString(R.string.warning_power_saving_mode));
                }
            }
        } else {
            onConsolidateFinished();
        }
    }

    /**
     * Puts the UI into the running state once per run: progress dialog, cleared errors, Cancel
     * label, reset drive indicators, monitors and the countdown.
     */
    private void onConsolidateStarted() {
        mLog4j.debug("onConsolidateStarted-Begin");
        if (!mIsConsolidateStarted) {
            mIsConsolidateStarted = true;
            mLastMainProgress = 0;
            mProgressDialog.show();
            mErrorAdapter.clearError();
            mConsolidateButtonName.setText(R.string.button_cancel);

            // The address is recorded only once per info object, so a resumed run keeps the
            // address it started with; disconnect handling compares it with the current address.
            if (mConsolidateInfo.mConsolidateStartAddress == null) {
                mConsolidateInfo.mConsolidateStartAddress = SystemUtil.getLocalIpv4Address(MainActivity.this);
            }

            DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
            if (!CommonUtility.isNull(target)) {
                target.showDisconnectedStatus(false);
                target.showIndicator(false);
            }

            for (DriveDisplayItem item : mDriveStateManagerHelper.getSelectedSources()) {
                if (CommonUtility.isNull(item)) {
                    continue;
                }

                item.showDisconnectedStatus(false);
                item.showConsolidatingStatus(CEnumObject.TaskStatus.scanning, 0);
            }

            // Saves drive state with false here, while onConsolidateFinished and the resume
            // decline pass true.
            mDriveStateManagerHelper.saveDriveState(false);

            // Pairs with stopMonitor in onConsolidateFinished; the mIsConsolidateStarted guard
            // keeps the receiver from being registered twice.
            startMonitor();

            // Shows the stored estimate at once; a fresh run has the value reset left, a resumed
            // run the saved one.
            showRemainingTime(mConsolidateInfo.mRemainingTimeSecond);

            if(SharedPreferencesManagerHelper.getInst().isKeepDeviceAwake()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        mLog4j.debug("onConsolidateStarted-End");
    }

    /**
     * Undoes onConsolidateStarted once per run, clears the saved info so no resume prompt appears,
     * and restores the idle UI.
     */
    private void onConsolidateFinished() {
        mLog4j.debug("onConsolidateFinished-Begin");
        if (mIsConsolidateStarted) {
            mIsConsolidateStarted = false;
            stopMonitor();
            mProgressDialog.dismiss();
            // Stops the pending countdown tick so it cannot rewrite the time text after it is
            // cleared.
            mHandler.removeCallbacks(mRemainingTimeRunnable);
            mTaskExecutorManagerHelper.removeConsolidateTask();
            mConsolidateStatus = null;
            mConsolidateInfo.reset();
            saveConsolidateInfo(null);
            mDriveStateManagerHelper.saveDriveState(true);
            mConsolidateButtonName.setText(R.string.consolidate_now);
            mErrorAdapter.removeError(ERROR_KEY_LOW_POWER);
            mErrorAdapter.removeError(ERROR_KEY_POWER_SAVING_MODE);
            mTime.setText(null);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            checkReset();
        }
        // Stall and refresh timing are reset even when no run was active, so the next run starts
        // from zero.
        timeWasted = 0;
        timeWastedBegin = 0;
        previousRefreshTime = 0;
        refreshFrequency = 0;
        mLog4j.debug("onConsolidateFinished-End");
    }

    /**
     * Handles one status of the consolidate task. When it is done, the summary is read and the
     * overview files are saved before switching to the UI thread; everything else runs in the
     * posted runnable.
     */
    private void dealWithConsolidateState(final CStatus status, final StatusExtension statusExtension) {

        IdentityHashMap<String, String> summary = status.TaskStatus_2 == CEnumObject.TaskStatus.done ?
                CTaskExecutor.getSummary(statusExtension.getTaskExecutorHandler()) : null;
        if(summary != null) {
            //save summary info
            DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
            // Falls back to the literal "Unknown" when no target is selected.
            String targetName = CommonUtility.isNull(target) ? "Unknown" : target.getDiskName();
            SummaryInfo summaryInfo = SummaryInfo.fromSummaryMap(summary,
                    mDriveStateManagerHelper.getSelectedSourceCount(), targetName);
            if (summaryInfo != null) {
                saveOverView(summaryInfo);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLog4j.debug("Consolidate main status:"+status.TaskStatus_2+" error:"+status.getErrorCode()+" progress:"+status.Progress);
                // Any status update ends the waiting state started by onConsolidateStarted or by
                // all copies finishing.
                mProgressDialog.dismiss();

                mConsolidateStatus = status.TaskStatus_2;

                DriveDisplayItem selectedTarget = mDriveStateManagerHelper.getSelectedTarget();
                // With no target selected there is nothing to draw against, so the update is
                // dropped after recording the status.
                if (CommonUtility.isNull(selectedTarget)) {
                    mLog4j.debug("SelectedTarget is NULL, do nothing!");
                    return;
                }

                if (status.TaskStatus_2 != CEnumObject.TaskStatus.disconnect) {
                    selectedTarget.showDisconnectedStatus(false);
                }

                if(status.TaskStatus_2 == CEnumObject.TaskStatus.in_progress) {
                    // Clears any earlier target error before the sub statuses are read; a target
                    // failure among them puts it back.
                    putError(null, selectedTarget, CEnumObject.ErrorCode.success);

                    if (status.SubStatus != null && !status.SubStatus.isEmpty()) {
                        CEnumObject.ErrorCode consolidateTargetError = null;

                        boolean copyFinished = true;
                        for (int i = 0; i < status.SubStatus.size(); i++) {

                            CStatus subStatus = status.SubStatus.get(i);

                            CEnumObject.ErrorCode errorCode = subStatus.getErrorCode();

                            // The first sub status belongs to the target
                            if (i == 0) {
                                // The target's sub status mapping is disconnect to no_respond;
                                // error also marks the target failed; other states pass the error
                                // code through.
                                mLog4j.debug("Consolidate target status:" + subStatus.TaskStatus_2 + " name:" + selectedTarget.getDiskName()
                                        + " progress:" + subStatus.Progress + " error:" + subStatus.getErrorCode());
                                if (subStatus.TaskStatus_2 != CEnumObject.TaskStatus.disconnect) {
                                    selectedTarget.showDisconnectedStatus(false);
                                }

                                CEnumObject.ErrorCode targetErrorCode;
                                switch (subStatus.TaskStatus_2) {
                                    case error:
                                        selectedTarget.showConsolidateFailedStatus(false);
                                        targetErrorCode = errorCode;
                                        break;
                                    case disconnect:
                                        targetErrorCode = CEnumObject.ErrorCode.no_respond;
                                        break;
                                    default:
                                        targetErrorCode = errorCode;
                                        break;
                                }

                                putError(null, selectedTarget, targetErrorCode);

                                // Kept so later source entries can hide their progress animation
                                // when the target is missing or not responding.
                                consolidateTargetError = targetErrorCode;
                                continue;
                            }

                            // Sub statuses without a drive, or for a drive that is no longer
                            // selected, are skipped and do not affect copyFinished.
                            if (subStatus.Target == null) {
                                continue;
                            }

                            DriveDisplayItem display = mDriveStateManagerHelper.getSelectedSource(subStatus.Target.Device, subStatus.Target.Disk);
                            if (display == null) {
                                continue;
                            }

                            mLog4j.debug("Consolidate sub status:" + subStatus.TaskStatus_2 + " name:" + display.getDiskName()
                                    + " progress:" + subStatus.Progress + " error:" + subStatus.getErrorCode());

                            // Scan progress is drawn from the consolidate status only when no
                            // separate scan task owns this drive.
                            if (!mTaskExecutorManagerHelper.isScanning(display)) {
                                if (subStatus.TaskStatus_2 == CEnumObject.TaskStatus.scanning) {
                                    display.showScanningStatus((int) (subStatus.Progress * 100));
                                } else {
                                    display.showScanFinishedStatus();
                                }
                            }

                            // Stays true only if every matched source reports done; the target's
                            // entry at index 0 does not count.
                            if (subStatus.TaskStatus_2 != CEnumObject.TaskStatus.done) {
                                copyFinished = false;
                            }


                            if (subStatus.TaskStatus_2 != CEnumObject.TaskStatus.disconnect) {
                                display.showDisconnectedStatus(false);
                            }

                            switch (subStatus.TaskStatus_2) {
                                case error:
                                    display.showConsolidateFailedStatus(false);
                                    break;
                                case disconnect:
                                    // A disconnect normally becomes no_respond, but an Android
                                    // source whose URL contains this device's own IP is treated as
                                    // success, so no error is posted for it.
                                    errorCode = CEnumObject.ErrorCode.no_respond;
                                    if(display.getDeviceType() == CEnumObject.DeviceType.Android
                                            && display.getDevice() != null
                                            && Utility.urlContainsSelfIP(display.getDevice().Url)){
                                        errorCode = CEnumObject.ErrorCode.success;
                                    }
                                    break;
                                case scanning:
                                    if (CEnumObject.ErrorCode.source_disk_not_exist != errorCode) {
                                        display.showConsolidatingStatus(CEnumObject.TaskStatus.scanning, 0);
                                    }
                                    break;
                                case comparing:
                                case copying:
                                    if (CEnumObject.ErrorCode.source_disk_not_exist != errorCode) {
                                        // Copy progress uses a 0..10000 scale, unlike the 0..100
                                        // scan scale: 0.2534 becomes 2534. A progress of 0 shows
                                        // comparing, anything above shows copying.
                                        display.showConsolidatingStatus(subStatus.Progress > 0 ? CEnumObject.TaskStatus.copying : CEnumObject.TaskStatus.comparing, (int) (subStatus.Progress * 10000));
                                    }
                                    break;
                                case done:
                                    display.showConsolidateSuccessfulStatus();
                                    break;
                                case stopped:
                                    display.showConsolidateCancelledStatus();
                                    break;
                                default:
                                    break;
                            }

                            putError(display, selectedTarget, errorCode);

                            // When the target is gone or not responding, each source stops its dot
                            // animation even if its own code is different.
                            if (CEnumObject.ErrorCode.target_disk_not_exist == errorCode
                                    || CEnumObject.ErrorCode.target_disk_not_exist == consolidateTargetError
                                    || CEnumObject.ErrorCode.no_respond == consolidateTargetError) {
                                display.hideDotProgressAnimation();
                            }
                        }

                        // All sources finished copying, so the dialog waits for the main done
                        // status.
                        if (copyFinished) {
                            mProgressDialog.show();
                        }
                    }

                    // Only a new progress strictly between 0 and 1 updates the estimate; a
                    // repeated value counts as a stall in the next branch.
                    if (status.Progress > 0 && status.Progress < 1 && status.Progress != mLastMainProgress) {
                        //In case we continue consolidation recorded time after pausing consolidation, we record temp began time when progress doesn't update
                        //Reset temp began time to 0 in timer in case progress doesn't update when disks reconnected.
                        timeWastedBegin = 0;

                        // The first moving update of a run only records the starting time and
                        // progress; estimates begin with the following one.
                        mLastMainProgress = status.Progress;

                        long currentTime = System.currentTimeMillis();
                        if (mConsolidateInfo.mCopyStartTime < 0) {
                            mConsolidateInfo.mCopyStartTime = currentTime;
                            mConsolidateInfo.mCopyStartProgress = status.Progress;
                        } else {
                            long copyWasted = currentTime - mConsolidateInfo.mCopyStartTime;
                            float progressCopied = status.Progress - mConsolidateInfo.mCopyStartProgress;
                            // Estimate = remaining fraction / copied fraction × (elapsed −
                            // stalled) ms. Example: start 0.10, now 0.30 after 120000 ms with
                            // 20000 ms stalled gives (0.7 / 0.2) × 100000 / 1000 = 350 seconds.
                            long remainingTimeSecond = (long) (((1 - status.Progress) / progressCopied) * (copyWasted - timeWasted) / 1000.0);
                            // The estimate is used only after more than 1.5 points of progress or
                            // 15 seconds since the copy start, so early noisy values are not
                            // shown.
                            if(status.Progress - mConsolidateInfo.mCopyStartProgress > 0.015 || copyWasted > 15000){
                                // Picked once per run: 10 seconds if the first qualifying update
                                // came at 15 seconds or later, 5 seconds otherwise.
                                if(refreshFrequency == 0){
                                    if(copyWasted >= 15000){
                                        refreshFrequency = 10;
                                    }else{
                                        refreshFrequency = 5;
                                    }
                                }
                                // With no earlier refresh, the elapsed time defaults to the
                                // interval itself, so the first qualifying estimate is applied at
                                // once.
                                long timeElapsedSinceLastRefresh = refreshFrequency;
                                if(previousRefreshTime != 0){
                                    timeElapsedSinceLastRefresh = (currentTime - previousRefreshTime) / 1000;
                                }

                                if(timeElapsedSinceLastRefresh >= refreshFrequency) {
                                    if(mConsolidateInfo.mRemainingTimeSecond > 0) {
                                        mConsolidateInfo.mRemainingTimeSecond = remainingTimeSecond;
                                        mConsolidateInfo.mRecordTime = currentTime;
                                    }else{
                                        mConsolidateInfo.mRemainingTimeSecond = remainingTimeSecond;
                                        mConsolidateInfo.mRecordTime = currentTime;
                                    }
                                    previousRefreshTime = currentTime;
                                }
                            }
                        }
                    }else if(status.Progress > 0 && status.Progress == mLastMainProgress){
                        if(timeWastedBegin != 0){
                            long wastedTime = System.currentTimeMillis() - timeWastedBegin;
                            timeWasted += wastedTime;
                        }
                        timeWastedBegin = System.currentTimeMillis();
                    }else{
                        timeWastedBegin = 0;
                    }
                    // Saved after every in-progress update so a restart can resume with the latest
                    // task id and timing.
                    saveConsolidateInfo(mConsolidateInfo);
                    showRemainingTime(mConsolidateInfo.mRemainingTimeSecond);
                } else if (status.TaskStatus_2 == CEnumObject.TaskStatus.done
                        || status.TaskStatus_2 == CEnumObject.TaskStatus.stopped
                        || status.TaskStatus_2 == CEnumObject.TaskStatus.error) {
                    // Terminal states show their outcome, then fall through to posting the error
                    // and finishing the run.
                    switch (status.TaskStatus_2)
                    {
                        case stopped:
                            for (DriveDisplayItem item : mDriveStateManagerHelper.getSelectedSources()) {
                                if (CommonUtility.isNull(item)) {
                                    continue;
                                }
                                item.showConsolidateCancelledStatus();
                            }
                            break;
                        case done:
                            int sourceCount = mDriveStateManagerHelper.getSelectedSourceCount();
                            // selectedTarget was checked above, so the target here is not null;
                            // its name is passed to the summary screen before the selection is
                            // cleared.
                            String targetName = mDriveStateManagerHelper.getSelectedTarget().getDiskName();
                            toSummaryActivity(summary, sourceCount, targetName);
                            clearAllSourceAndTarget();
                            break;
                        case error:
                            selectedTarget.showConsolidateFailedStatus(false);
                            // Only not_enough_space with a device on the first sub status goes to
                            // showNotEnoughSpace, passing that device's size; every other error
                            // offers Retry, which starts a new run, or Cancel, which clears the
                            // selection.
                            boolean canContinueConsolidateOnFullStorage = false;
                            long freeSize = 0;
                            if(status.getErrorCode() == CEnumObject.ErrorCode.not_enough_space){
                                if(status.SubStatus.size() > 0){
                                    CStatus subStatus = status.SubStatus.get(0);
                                    if(subStatus != null && subStatus.Target != null && subStatus.Target.Device != null){
                                        canContinueConsolidateOnFullStorage = true;
                                        freeSize = subStatus.Target.Device.Size;
                                    }
                                }
                            }

                            if(canContinueConsolidateOnFullStorage){
                                //target is full
                                showNotEnoughSpace(freeSize);
                            }else {
                                new MaterialDialog.Builder(MainActivity.this)
                                        .title(R.string.app_name)
                                        .content(getString(R.string.no_consolidation_status))
                                        .positiveText(R.string.button_retry)
                                        .negativeText(R.string.button_cancel)
                                        .canceledOnTouchOutside(false)
                                        .cancelable(false)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                consolidate(null);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                clearAllSourceAndTarget();
                                            }
                                        })
                                        .show();
                            }
                            break;
                    }

                    // onConsolidateFinished runs right after the dialogs are shown, so a later
                    // Retry starts from a fully reset state.
                    putError(null, selectedTarget, status.getErrorCode());
                    onConsolidateFinished();
                } else if (status.TaskStatus_2 == CEnumObject.TaskStatus.disconnect) {
                    // If this device's address has not changed since the run started, the target
                    // is the one not responding.
                    String currentAddress = SystemUtil.getLocalIpv4Address(MainActivity.this);
                    if(mConsolidateInfo.mConsolidateStartAddress != null
                            && currentAddress != null
                            && mConsolidateInfo.mConsolidateStartAddress.equalsIgnoreCase(currentAddress)){
                        if(selectedTarget != null) {
                            putError(null, selectedTarget, CEnumObject.ErrorCode.no_respond);
                        }
                    }else {
                        // If the address changed, the seconds since the last record are compared
                        // with the estimate: 600 remaining recorded 200 s ago leaves 400 > 0,
                        // giving the retry message; otherwise the run may be over and the estimate
                        // is set to 0.
                        long timeInterval = System.currentTimeMillis() - mConsolidateInfo.mRecordTime;
                        long remainingSecond = timeInterval / 1000;

                        if (mConsolidateInfo.mRemainingTimeSecond - remainingSecond > 0) {
                            String message = getString(R.string.cannot_get_latest_consolidation_time)
                                    .replace("[TIME]", DateTime.secondToConsolidateTime(mConsolidateInfo.mRemainingTimeSecond))
                                    .replace("[MASTER_DEVICE]", DeviceHelper.GetLocalDeviceName());
                            SpannableString spannableString = appendRetry(message);
                            // The message carries a clickable Retry that restarts the task while
                            // the status is still disconnect.
                            putError(selectedTarget, spannableString);
                        }else {
                            if(selectedTarget != null) {
                                putError(selectedTarget, getString(R.string.consolidate_may_finished).replace("[target folder]", selectedTarget.getDiskPath() + "DriveSpan"));
                            }
                            mConsolidateInfo.mRemainingTimeSecond = 0;
                            saveConsolidateInfo(mConsolidateInfo);
                        }
                    }

                    showRemainingTime(mConsolidateInfo.mRemainingTimeSecond);

                    for (DriveDisplayItem item : mDriveStateManagerHelper.getSelectedSources()) {
                        if (CommonUtility.isNull(item)) {
                            continue;
                        }
                        item.hideDotProgressAnimation();
                    }

                    // The target shows the disconnected state after the messages are posted,
                    // whichever branch ran.
                    selectedTarget.showDisconnectedStatus(true);
                }
            }
        });
    }

    /**
     * Handles a scan task's status; the task id finds the drive item, and updates for unknown ids
     * are ignored.
     */
    private void dealWithScanState(final CStatus status, final StatusExtension statusExtension) {
        IdentityHashMap<String, String> summary = status.TaskStatus_2 == CEnumObject.TaskStatus.done ?
                CTaskExecutor.getSummary(statusExtension.getTaskExecutorHandler()) : null;
        final String taskId = statusExtension.getTaskID();
        final DriveDisplayItem display = mTaskExecutorManagerHelper.getScanDriveDisplayItem(taskId);

        if (display != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CEnumObject.ErrorCode errorCode = status.getErrorCode();
                    switch (status.TaskStatus_2) {
                        case error:
                        case disconnect:
                            // Both error and disconnect end the scan and drop the task, with
                            // disconnect reported as no_respond.
                            if (status.TaskStatus_2 == CEnumObject.TaskStatus.disconnect) {
                                errorCode = CEnumObject.ErrorCode.no_respond;
                            }

                            display.showScanFinishedStatus();
                            mTaskExecutorManagerHelper.removeScanTask(taskId);
                            break;
                        case in_progress:
                            display.showScanningStatus((int) (status.Progress * 100));
                            break;
                        case done:
                            if (summary != null) {
                                // Each category defaults to "0" when the summary has no entry for
                                // it; keys are matched ignoring case.
                                String image = "0";
                                String video = "0";
                                String music = "0";
                                String document = "0";
                                String other = "0";
                                for (Map.Entry<String, String> s : summary.entrySet()) {
                                    if (s.getKey().equalsIgnoreCase("Image")) {
                                        image = s.getValue();
                                    }
                                    if (s.getKey().equalsIgnoreCase("Video")) {
                                        video = s.getValue();
                                    }
                                    if (s.getKey().equalsIgnoreCase("Audio")) {
                                        music = s.getValue();
                                    }
                                    if (s.getKey().equalsIgnoreCase("Document")) {
                                        document = s.getValue();
                                    }
                                    if (s.getKey().equalsIgnoreCase("Other")) {
                                        other = s.getValue();
                                    }
                                }

                                display.setScanInfo(image, video, music, document, other);
                            }

                            display.showScanFinishedStatus();
                            mTaskExecutorManagerHelper.removeScanTask(taskId);
                            break;
                        default:
                            break;
                    }
                    // Called with no target, so a success code clears this drive's error and any
                    // failure posts a source error.
                    putError(display, null, errorCode);
                }
            });
        }
    }

    /**
     * Appends the retry label to the message and makes only that appended part clickable and
     * underlined.
     */
    private SpannableString appendRetry(String srcString) {
        String content = getString(R.string.button_retry);
        final SpannableString spannableString = new SpannableString(srcString + content);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // The click restarts the task only if the last main status is still disconnect; a
                // stale link does nothing.
                if(mConsolidateStatus == CEnumObject.TaskStatus.disconnect) {
                    mTaskExecutorManagerHelper.restartConsolidate();
                }
            }
        };

        // The span starts where the original text ends, so it covers only the appended label.
        spannableString.setSpan(clickableSpan, srcString.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * Returns true when no selected source reports isConsolidating, including when no source is
     * selected.
     */
    private boolean isAllSourceOffline() {
        boolean isAllSourceOffline = true;
        Collection<DriveDisplayItem> sources = mDriveStateManagerHelper.getSelectedSources();
        for(DriveDisplayItem display : sources){
            if(display.isConsolidating()){
                isAllSourceOffline = false;
                break;
            }
        }

        return isAllSourceOffline;
    }

    /**
     * Draws the remaining-time text and schedules the next countdown tick. The "offline" wording
     * is used when the target is selected and the last status is disconnect, or when no source is
     * consolidating.
     */
    private void showRemainingTime(long remainingTimeSecond) {
        boolean isTargetOFfline = false;
        DriveDisplayItem item = mDriveStateManagerHelper.getSelectedTarget();
        if (item != null) {
            if (mConsolidateStatus == CEnumObject.TaskStatus.disconnect) {
                isTargetOFfline = true;
            }
        }

        if (!isTargetOFfline) {
            isTargetOFfline = isAllSourceOffline();
        }

        // A negative value shows the processing text; 1 to 59 seconds shows the under-a-minute
        // text; 0 or 60 and above shows the formatted time.
        if (remainingTimeSecond < 0) {
            mTime.setText(getString(R.string.remaining_time_about_processing));
        } else if(remainingTimeSecond > 0 && remainingTimeSecond < 60){
            if (isTargetOFfline) {
                mTime.setText(getString(R.string.remaining_time_about_less_than_zero_offline));
            } else {
                mTime.setText(getString(R.string.remaining_time_about_less_than_zero));
            }
        }else {
            if (isTargetOFfline) {
                mTime.setText(getString(R.string.remaining_time_about_offline).replace("[remaining_time]", DateTime.secondToConsolidateTime(remainingTimeSecond)));
            } else {
                mTime.setText(getString(R.string.time_remaining_about).replace("[remaining time]", DateTime.secondToConsolidateTime(remainingTimeSecond)));
            }
        }

        if (remainingTimeSecond > 0) {
            // Any pending tick is removed before posting, so at most one is queued: 45 seconds
            // waits 45 s, 300 seconds waits 60 s, and 0 posts nothing.
            mHandler.removeCallbacks(mRemainingTimeRunnable);
            //In case that remainingTimeSecond less than 60, we update with real seconds added up rather than one minute.
            mHandler.postDelayed(mRemainingTimeRunnable, Math.min(remainingTimeSecond, REMAINING_TIME_INTERVAL_SECOND) * 1000);
        }
    }

    /**
     * Countdown tick that only acts while a consolidation runs and the target is consolidating.
     */
    private Runnable mRemainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTaskExecutorManagerHelper.isConsolidating()) {
                DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
                if (target == null) {
                    return;
                }

                if(target.isConsolidating()) {
                    String currentAddress = SystemUtil.getLocalIpv4Address(MainActivity.this);
                    long curRemainingTime = mConsolidateInfo.mRemainingTimeSecond;
                    // Counts down 60 seconds per tick only when the start address is unknown or
                    // has changed; on the same address the value from status updates is kept as
                    // is.
                    if (mConsolidateInfo.mConsolidateStartAddress == null
                            || currentAddress == null
                            || !mConsolidateInfo.mConsolidateStartAddress.equalsIgnoreCase(currentAddress)) {
                        curRemainingTime = mConsolidateInfo.mRemainingTimeSecond - REMAINING_TIME_INTERVAL_SECOND;
                    }
                    // Clamped at zero: 45 seconds minus 60 gives 0.
                    if (curRemainingTime < 0) {
                        curRemainingTime = 0;
                    }
                    mConsolidateInfo.mRemainingTimeSecond = curRemainingTime;
                    mConsolidateInfo.mRecordTime = System.currentTimeMillis();

                    // This self-post is cancelled by the removeCallbacks in showRemainingTime,
                    // which posts its own tick, so only one tick stays queued.
                    if (curRemainingTime > 0) {
                        mHandler.postDelayed(this, Math.min(curRemainingTime, REMAINING_TIME_INTERVAL_SECOND) * 1000);
                    }
                    saveConsolidateInfo(mConsolidateInfo);
                    showRemainingTime(mConsolidateInfo.mRemainingTimeSecond);
                }else{
                    // When the target is not consolidating, only the text is redrawn;
                    // showRemainingTime reposts the tick if time remains.
                    showRemainingTime(mConsolidateInfo.mRemainingTimeSecond);
                }

            }
        }
    };

    /**
     * Watches battery, power-save and Wi-Fi changes plus SSDP device lists during a run; called
     * only from onConsolidateStarted.
     */
    private void startMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        }
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        SSDPDeviceManagerHelper.getInst().addDeviceListener(mISSDPDeviceListener);
    }

    /**
     * Undoes startMonitor; unregisterReceiver throws if the receiver is not registered, which the
     * mIsConsolidateStarted guard prevents.
     */
    private void stopMonitor() {
        unregisterReceiver(mBroadcastReceiver);
        SSDPDeviceManagerHelper.getInst().removeDeviceListener(mISSDPDeviceListener);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                if (mTaskExecutorManagerHelper.isConsolidating()) {
                    // While charging, the low-power warning is removed whatever the level.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mErrorAdapter.removeError(ERROR_KEY_LOW_POWER);
                        return;
                    }

                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    // Level 15 with scale 100 gives 15, below 20, so the warning is posted; level
                    // 50 with scale 200 gives 25 and clears it. If both extras are missing, 0 / 0f
                    // is NaN, which casts to 0 and posts the warning.
                    int batteryPercent = (int) (level / (float) scale * 100);
                    if (batteryPercent < LOW_POWER_LEVEL) {
                        mErrorAdapter.putError(ERROR_KEY_LOW_POWER, getString(R.string.error_lower_power));
                    } else {
                        mErrorAdapter.removeError(ERROR_KEY_LOW_POWER);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                if (mTaskExecutorManagerHelper.isConsolidating()) {
                    // The intent does not carry the new mode, so the power manager is queried
                    // again.
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (pm != null && pm.isPowerSaveMode()) {
                        mErrorAdapter.putError(ERROR_KEY_POWER_SAVING_MODE, getString(R.string.warning_power_saving_mode));
                    } else {
                        mErrorAdapter.removeError(ERROR_KEY_POWER_SAVING_MODE);
                    }
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // A Wi-Fi reconnect restarts the task only when the last main status is
                // disconnect.
                if (mConsolidateStatus == CEnumObject.TaskStatus.disconnect) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info.isConnected()) {
                        mTaskExecutorManagerHelper.restartConsolidate();
                    }
                }
            }
        }
    };

    private ISSDPDeviceListener mISSDPDeviceListener = new ISSDPDeviceListener() {
        @Override
        public void deviceListChanged(List<SSDPDeviceNode> clients) {
            // While disconnected, each alive node whose device id matches the target's triggers a
            // restart call.
            if (mConsolidateStatus == CEnumObject.TaskStatus.disconnect) {
                if(clients != null && !clients.isEmpty()) {
                    DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
                    if (target != null) {
                        for (SSDPDeviceNode client : clients) {
                            if (client.alive && client.deviceId.equals(target.getDeviceId())) {
                                mTaskExecutorManagerHelper.restartConsolidate();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Appends a checklist to the message: the Wi-Fi item always, and, for a non-cloud target, a
     * second item with the source device name filled in.
     */
    private String appendDetails(String prefix, String source, boolean isTargetCloud){

        prefix += "\n";
        prefix += getString(R.string.checklist);
        prefix += "\n- ";
        prefix += getString(R.string.wifi_connection_working);

        if(!isTargetCloud){
            prefix += "\n- ";
            String s = getString(R.string.wifi_transfer_running);
            s = s.replace("[source_device]", source);
            String importantKeyword = "WiFi+Transfer";
            s = s.replace("[WiFi+Transfer]", importantKeyword);
            prefix += s;
        }

        return prefix;
    }

    /**
     * iOS devices use the device name in the disk placeholder, others the disk name; a OneDrive
     * target counts as cloud and gets the shorter checklist. A null display gives an empty string.
     */
    private String noResponseErrorMessage(DriveDisplayItem display){
        if(display != null && display.getDeviceType() == CEnumObject.DeviceType.iOS){
            String noResponseError = getString(R.string.no_respond_ios).replace("[disk_name]", display.getDeviceName());
            return appendDetails(noResponseError, display.getDeviceName(), false);
        }else {
            if(display != null){
                boolean isCloudTarget = !display.isSource() && display.getDeviceType() == CEnumObject.DeviceType.OneDrive;
                String noResponseError = getString(R.string.no_respond);
                noResponseError = noResponseError.replace("[disk_name]", display.getDiskName());
                String deviceName = display.getDeviceName();
                noResponseError = noResponseError.replace("[source_device]", deviceName);
                return appendDetails(noResponseError, deviceName, isCloudTarget);
            }
        }
        return "";
    }

    /**
     * Posts the error for a non-success code under the drive's identifier and marks the drive
     * disconnected where that applies. no_respond and access_denied prefer the source and fall
     * back to the target, source_disk_not_exist needs a source, target_disk_not_exist needs a
     * target and adds a retry link, and other codes post nothing.
     */
    private void putError(DriveDisplayItem source, DriveDisplayItem target, CEnumObject.ErrorCode code) {
        if (code != null && CEnumObject.ErrorCode.success != code) {
            switch(code){
                case no_respond:
                    if(source != null){
                        String noResponseError = noResponseErrorMessage(source);
                        mErrorAdapter.putError(source.getIdentifier(), noResponseError);
                        source.showDisconnectedStatus(true);
                    }else if(target != null){
                        String noResponseError = noResponseErrorMessage(target);
                        mErrorAdapter.putError(target.getIdentifier(), noResponseError);
                        target.showDisconnectedStatus(true);
                    }
                    break;
                case access_denied:
                    if(source != null || target != null){
                        DriveDisplayItem display = source != null ? source : target;
                        String errString = getString(R.string.error_8008)
                                .replace("[Cloud service]", display.getDeviceTypeName(MainActivity.this))
                                .replace("[Device]", display.getDeviceName());
                        mErrorAdapter.putError(display.getIdentifier(), errString);
                    }
                    break;
                case source_disk_not_exist:
                    if(source != null){
                        // iOS sources show the device name in the disk placeholder, since their
                        // disk name is not shown to the user.
                        String checkSampleDriveID = source.getDeviceType() == CEnumObject.DeviceType.iOS ?
                                getString(R.string.please_check_source_device)
                                        .replace("[disk_name]", source.getDeviceName())
                                        .replace("[source_device]", source.getDeviceName())
                                        .replace("[DriveSpan]", "DriveSpan") :
                                getString(R.string.please_check_source_device)
                                        .replace("[disk_name]", source.getDiskName())
                                        .replace("[source_device]", source.getDeviceName())
                                        .replace("[DriveSpan]", "DriveSpan");
                        mErrorAdapter.putError(source.getIdentifier(), checkSampleDriveID);
                        source.showDisconnectedStatus(true);
                    }
                    break;
                case target_disk_not_exist:
                    if(target != null){
                        String checkSampleDriveID = getString(R.string.please_check_source_device)
                                .replace("[disk_name]", target.getDiskName())
                                .replace("[source_device]", target.getDeviceName())
                                .replace("[DriveSpan]", "DriveSpan");
                        SpannableString checkSampleDriveIDSpan = appendRetry(checkSampleDriveID);
                        mErrorAdapter.putError(target.getIdentifier(), checkSampleDriveIDSpan);
                        target.showDisconnectedStatus(true);
                    }
                    break;
                default:
                    break;
            }

        }
        else if(source != null)

        {
            // On success or a null code, only the source's error is cleared when a source is
            // given; the target is cleared only when no source is passed.
            source.showDisconnectedStatus(false);
            mErrorAdapter.removeError(source.getIdentifier());
        }
        else if(target != null)

        {
            target.showDisconnectedStatus(false);
            mErrorAdapter.removeError(target.getIdentifier());
        }

    }

    /**
     * An empty message removes the drive's error; the display must not be null because its
     * identifier is read in both branches.
     */
    private void putError(DriveDisplayItem display, CharSequence errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            mErrorAdapter.putError(display.getIdentifier(), errorMsg);
        } else {
            mErrorAdapter.removeError(display.getIdentifier());
        }
    }

    private void toSummaryActivity(IdentityHashMap<String, String> summary, int sourceCount, String target) {
        // The summary is wrapped with the source count and target name and passed to the summary
        // screen as an extra.
        SummaryInfo summaryInfo = SummaryInfo.fromSummaryMap(summary, sourceCount, target);
        Intent intent = new Intent(MainActivity.this, SummaryActivity.class);
        intent.putExtra("extra_summary_info", summaryInfo);
        startActivity(intent);
    }

    private void showMessageDialog(String message) {
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(message)
                .positiveText(R.string.button_ok)
                .show();
    }

    private void showDeleteMode(boolean isShow) {
        mIsDeleteMode = isShow;
        mMainCircleView.showDeleteMode(isShow);
    }

    /**
     * Passing null clears the saved info, so onMainUIReady finds nothing to resume.
     */
    private void saveConsolidateInfo(ConsolidateInfo info) {
        SharedPreferencesManagerHelper.getInst().putConsolidateInfo(info);
    }

    @Override
    public void driveStateChanged(CStatus status, StatusExtension statusExtension) {
        // The task id decides the handler: the consolidate task goes to the consolidate path, and
        // any other id is treated as a scan.
        String taskId = statusExtension.getTaskID();
        if (mTaskExecutorManagerHelper.isConsolidateTask(taskId)) {
            dealWithConsolidateState(status, statusExtension);
        } else {
            dealWithScanState(status, statusExtension);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String removedIdentifier = null;
        switch (requestCode) {
            // Returning from target selection always redraws the target, whatever the result code.
            case REQUEST_CODE_TARGET:
                updateTargetDriveInfo();
                break;
            case REQUEST_CODE_SOURCE_INFO:
                // Info screens count only when they return OK; then the drive they removed, if
                // any, loses its error entry.
                if (Activity.RESULT_OK == resultCode) {
                    updateSourceDriveInfo();
                    if (data != null) {
                        removedIdentifier = data.getStringExtra(KEY_REMOVED_DRIVE_IDENTIFIER);
                    }
                    if (!TextUtils.isEmpty(removedIdentifier)) {
                        mErrorAdapter.removeError(removedIdentifier);
                    }
                }
                break;
            case REQUEST_CODE_TARGET_INFO:
                if (Activity.RESULT_OK == resultCode) {
                    updateTargetDriveInfo();
                    if (data != null) {
                        removedIdentifier = data.getStringExtra(KEY_REMOVED_DRIVE_IDENTIFIER);
                    }
                    if (!TextUtils.isEmpty(removedIdentifier)) {
                        mErrorAdapter.removeError(removedIdentifier);
                    }
                }
                break;
            case REQUEST_CODE_SOURCE:
                // After source selection the sources are redrawn and rescanned, and a toast
                // appears once no more sources can be added.
                updateSourceDriveInfo();
                if (mDriveStateManagerHelper.hasSelectedSource()) {
                    scanSources();
                }
                if (!mDriveStateManagerHelper.canSelectMoreSource()) {
                    Toast.makeText(this, getString(R.string.tip_selected_max_source), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release that no child view consumed leaves delete mode.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mIsDeleteMode) {
                mMainCircleView.showDeleteMode(false);
                mIsDeleteMode = false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode; after the exit dialog sets mShouldExit it leaves the
        // activity; otherwise a local disk that is consolidating asks about cancelling, and a
        // running task asks about exiting.
        if (mIsDeleteMode) {
            mMainCircleView.showDeleteMode(false);
            mIsDeleteMode = false;
        } else if (mShouldExit) {
            super.onBackPressed();
        } else {
            if (LocalDevice.getLocalDevice().isAnyDiskConsolidating()) {
                showCancelConsolidateDialog();
            } else if (TaskExecutorManagerHelper.getInst().isConsolidating()) {
                showExitConsolidateDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onAddClick() {
        // Adding sources is blocked during a run; in delete mode the tap only leaves that mode.
        if (!mIsDeleteMode) {
            if (!mTaskExecutorManagerHelper.isConsolidating()) {
                startActivityForResult(new Intent(MainActivity.this, SourceDeviceSelectActivity.class), REQUEST_CODE_SOURCE);
            }
        } else {
            mMainCircleView.showDeleteMode(false);
            mIsDeleteMode = false;
        }
    }

    @Override
    public void onSourceClick(DriveDisplayItem display) {
        if (!mIsDeleteMode) {
            // A scanned source opens its info screen; an unscanned one starts a new scan.
            if (display.isScanned()) {
                Intent intent = new Intent(MainActivity.this, SourceDeviceInfoActivity.class);
                SpaceUsedInfo info = SpaceUsedInfo.fromDrive(display);
                intent.putExtra(SourceDeviceInfoActivity.INTENT_EXTRA_SPACE_INFO, info);
                startActivityForResult(intent, REQUEST_CODE_SOURCE_INFO);

            } else {
                mTaskExecutorManagerHelper.scanDisk(display, false);
            }
        } else {
            mMainCircleView.showDeleteMode(false);
            mIsDeleteMode = false;
        }
    }

    @Override
    public void onSourceLongClick(DriveDisplayItem display) {
        // Delete mode can be entered only while no consolidation runs.
        if (!mIsDeleteMode) {
            if (!mTaskExecutorManagerHelper.isConsolidating()) {
                showDeleteMode(true);
            }
        }
    }

    @Override
    public void onSourceDeleteClick(DriveDisplayItem display) {
        // The drive's error is removed with it, and delete mode stays on while any source or
        // target remains.
        mDriveStateManagerHelper.removeSelectedSource(display);
        mErrorAdapter.removeError(display.getIdentifier());
        updateSourceDriveInfo();

        if (mDriveStateManagerHelper.hasSelectedSource() || mDriveStateManagerHelper.hasSelectedTarget()) {
            showDeleteMode(true);
        } else {
            showDeleteMode(false);
        }
    }

    @Override
    public void onTargetClick() {
        if (!mIsDeleteMode) {
            DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
            if (target == null) {
                startActivityForResult(new Intent(MainActivity.this, TargetDeviceSelectActivity.class), REQUEST_CODE_TARGET);
            } else {
                Intent intent = new Intent(MainActivity.this, TargetDeviceInfoActivity.class);
                SpaceUsedInfo info = SpaceUsedInfo.fromDrive(target);
                intent.putExtra(TargetDeviceInfoActivity.INTENT_EXTRA_SPACE_INFO, info);
                startActivityForResult(intent, REQUEST_CODE_TARGET_INFO);
            }
        } else {
            mMainCircleView.showDeleteMode(false);
            mIsDeleteMode = false;
        }
    }

    @Override
    public void onTargetLongClick() {
        if (!mIsDeleteMode) {
            if (!mTaskExecutorManagerHelper.isConsolidating()) {
                showDeleteMode(true);
            }
        }
    }

    @Override
    public void onTargetDeleteClick() {
        // The target is read before removal so its error entry can still be found by identifier.
        DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
        mDriveStateManagerHelper.removeSelectedTarget();
        if (!CommonUtility.isNull(target)) {
            mErrorAdapter.removeError(target.getIdentifier());
        }
        updateTargetDriveInfo();

        // The target was just removed, so only the sources decide whether delete mode stays on.
        if (mDriveStateManagerHelper.hasSelectedSource()) {
            showDeleteMode(true);
        } else {
            showDeleteMode(false);
        }
    }

    private DataSetObserver mErrorSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // INVISIBLE rather than GONE keeps the container's space in the layout when there are
            // no errors.
            mErrorContainer.setVisibility(mErrorAdapter.getRealCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    /**
     * Holds errors in insertion order, keyed by drive identifier or by the fixed warning keys, and
     * shows the newest first.
     */
    private class ErrorAdapter extends CyclicPagerAdapter {

        private LinkedHashMap<String, CharSequence> mErrorMap = new LinkedHashMap<>();

        /**
         * Removing an existing key before putting it again moves the error to the end, making it
         * the newest; an empty message is ignored and does not remove anything.
         */
        public void putError(String identifier, CharSequence error) {
            if (!TextUtils.isEmpty(error)) {
                if (mErrorMap.containsKey(identifier)) {
                    mErrorMap.remove(identifier);
                }
                mErrorMap.put(identifier, error);
                notifyDataSetChanged();
            }
        }

        /**
         * Notifies only when something was actually removed.
         */
        public void removeError(String identifier) {
            if (mErrorMap.containsKey(identifier)) {
                mErrorMap.remove(identifier);
                notifyDataSetChanged();
            }
        }

        public void clearError() {
            mErrorMap.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getRealCount() {
            return mErrorMap.size();
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            // With errors stored as A, B, C, position 0 shows C and position 2 shows A.
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_view_pager_error, container, false);
            TextView errorContent = view.findViewById(R.id.tv_error);
            // Link movement is needed for the retry span from appendRetry to respond to taps.
            errorContent.setMovementMethod(LinkMovementMethod.getInstance());
            // Newest error is shown first
            errorContent.setText((CharSequence) mErrorMap.values().toArray()[getRealCount() - 1 - position]);
            container.addView(view);
            return view;
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on each change, since the
         * position-to-error mapping shifts with each insert.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Needs a source, then a target; if a run is active it asks to cancel, otherwise billing is
     * checked unless in debug mode, and Reset is disabled before the run starts.
     */
    @OnClick(R.id.btn_consolidate)
    public void clickConsolidateButton(View view) {
        if (mDriveStateManagerHelper.hasSelectedSource()) {
            if (mDriveStateManagerHelper.hasSelectedTarget()) {
                if (!mTaskExecutorManagerHelper.isConsolidating()) {
                    if (!Configuration.IsDebugMode && shouldHandleBilling(true)) {
                        buyConsolidate();
                    } else {
                        mBtnReset.setEnabled(false);
                        consolidate(null);
                    }
                } else {
                    showCancelConsolidateDialog();
                }
            } else {
                showMessageDialog(getString(R.string.tip_add_target));
            }
        } else {
            showMessageDialog(getString(R.string.tip_add_source));
        }
    }

    /**
     * Each entry pairs an image resource with a label and a string that CommonUtility.openApp
     * receives when the page or its label is tapped.
     */
    private class ADAdapter extends CyclicPagerAdapter {

        private ArrayList<Pair<Integer, Pair<String, String>>> mADList = new ArrayList<>();

        ADAdapter() {
            mADList.add(new Pair<>(R.mipmap.ms_adv_nsp1, new Pair<>(getString(R.string.ad_play_to_tv), "com.obtazo.streamingplayer&referrer=utm_source=DriveSpanAdZone&utm_campaign=NSP")));
            mADList.add(new Pair<>(R.mipmap.ms_adv_nsp2, new Pair<>(getString(R.string.ad_play_to_tv_from_pc), "com.obtazo.streamingplayer&referrer=utm_source=DriveSpanAdZone&utm_campaign=NSP")));
            mADList.add(new Pair<>(R.mipmap.ms_adv_wifi_transfer, new Pair<>(getString(R.string.ad_transfer_to_mobile_devices), "com.obtazo.android.kwiksync&referrer=utm_source=DriveSpanAdZone&utm_campaign=WiFiTransfer")));
            mADList.add(new Pair<>(R.mipmap.ms_adv_wifi_transfer, new Pair<>(getString(R.string.ad_transfer_to_pc), "com.obtazo.android.kwiksync&referrer=utm_source=DriveSpanAdZone&utm_campaign=WiFiTransfer")));
            mADList.add(new Pair<>(R.mipmap.ms_adv_biu, new Pair<>(getString(R.string.ad_back_to_pc), "com.obtazo.android.biu&referrer=utm_source=DriveSpanAdZone&utm_campaign=BIU")));
            mADList.add(new Pair<>(R.mipmap.ms_adv_airburn, new Pair<>(getString(R.string.ad_burn_on_pc), "com.obtazo.airburn&referrer=utm_source=DriveSpanAdZone&utm_campaign=AirBurn")));
        }

        @Override
        public int getRealCount() {
            return mADList.size();
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(MainActivity.this).inflate(getItemLayout(position), container, false);
            ImageView imageView = view.findViewById(R.id.iv_ad);
            imageView.setImageResource(mADList.get(position).first);
            TextView textView = view.findViewById(R.id.tv_ad);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(mADList.get(position).second.first);


            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtility.openApp(MainActivity.this, mADList.get(position).second.second);
                }
            };

            view.setOnClickListener(clickListener);

            textView.setOnClickListener(clickListener);

            container.addView(view);
            return view;
        }

        /**
         * One image resource uses the image-right layout; every other entry uses image-left.
         */
        private int getItemLayout(int position) {
            if (mADList.get(position).first != R.mipmap.ms_adv_airburn) {
                return R.layout.item_ad_image_left;
            } else {
                return R.layout.item_ad_image_right;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @OnClick(R.id.btn_reset)
    public void clickResetButton(View view) {
        reset();
    }

    /**
     * Asks for confirmation only when idle and something is selected; confirming clears the
     * selection and the SSDP device list.
     */
    private void reset() {
        if (!mTaskExecutorManagerHelper.isConsolidating()
                && (mDriveStateManagerHelper.hasSelectedSource() || mDriveStateManagerHelper.hasSelectedTarget())) {
            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(R.string.tip_reset)
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.button_no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            showDeleteMode(false);
                            clearAllSourceAndTarget();
                            SSDPDeviceManagerHelper.getInst().clear();
                        }
                    })
                    .show();
        }
    }

    /**
     * Errors are cleared first; the two update calls then redraw the circle view and refresh the
     * Reset state.
     */
    private void clearAllSourceAndTarget() {
        mErrorAdapter.clearError();
        mDriveStateManagerHelper.removeAllSource();
        mDriveStateManagerHelper.removeSelectedTarget();
        updateSourceDriveInfo();
        updateTargetDriveInfo();
    }

    /**
     * The dialog appears only when the target disk's free space is at most the given size: 2 GB
     * free against 3 GB shows it, while 4 GB free shows nothing. OK cancels the run.
     */
    private void showNotEnoughSpace(long usedSize) {
        DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
        long freeBytes = (target != null && target.getDisk() != null ? target.getDisk().getFreeSize() : 0);
        if (freeBytes <= usedSize) {
            String content = getString(R.string.free_space_not_enough_new)
                    .replace("[free_bytes]", SpaceFormatUtil.toStringFloat(freeBytes))
                    .replace("[target_device]", target.getDiskName())
                    .replace("[used_bytes]", SpaceFormatUtil.toStringFloat(usedSize));

            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(content)
                    .positiveText(R.string.button_ok)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            cancelConsolidation();
                        }
                    })
                    .show();
        }
    }

    /**
     * Cancels the task and marks every source and the target cancelled; sources without their own
     * scan task also leave the scanning state. The run then finishes.
     */
    private void cancelConsolidation() {
        mErrorAdapter.clearError();
        mTaskExecutorManagerHelper.cancelConsolidate();

        for (DriveDisplayItem item : mDriveStateManagerHelper.getSelectedSources()) {
            if (CommonUtility.isNull(item)) {
                continue;
            }
            item.showConsolidateCancelledStatus();
            if (!mTaskExecutorManagerHelper.isScanning(item)) {
                item.showScanFinishedStatus();
            }
        }

        DriveDisplayItem target = mDriveStateManagerHelper.getSelectedTarget();
        if (!CommonUtility.isNull(target)) {
            target.showConsolidateCancelledStatus();
        }
        onConsolidateFinished();
    }

    /**
     * Confirming cancels the run and also empties the whole selection.
     */
    private void showCancelConsolidateDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(R.string.tip_cancel_confirm)
                .positiveText(R.string.button_yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        cancelConsolidation();
                        clearAllSourceAndTarget();
                    }
                })
                .negativeText(R.string.button_no)
                .show();
    }

    /**
     * Confirming sets mShouldExit and calls onBackPressed again, which then leaves the activity
     * without cancelling the task.
     */
    private void showExitConsolidateDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(R.string.tip_exit_confirm)
                .positiveText(R.string.button_yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        mShouldExit = true;
                        onBackPressed();
                    }
                })
                .negativeText(R.string.button_no)
                .show();
    }

    /**
     * Opens the settings screen, like the toolbar settings item.
     */
    @OnClick(R.id.btn_setting)
    public void clickSettingButton(View view) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
    }
}
