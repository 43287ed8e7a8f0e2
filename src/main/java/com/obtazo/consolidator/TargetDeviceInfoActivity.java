/*
 * Screen showing how much space the selected target drive uses, with two actions: remove that
 * target, or refresh its figures. The SpaceUsedInfo arrives as a Parcelable intent extra, is kept
 * in mSpaceUsedInfo, and setSpaceInfo draws the bar, the two size items, the styled usage text and
 * the title from it. Refresh runs the device query on a plain background thread, then hands the
 * new drive state back to the UI thread. The listeners use the views found in initView, so
 * initView has to run before initViewListener.
 */
package com.obtazo.consolidator;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtazo.consolidator.activity.ToolbarActivity;
import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.common.OneDriveDevice;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obtazo.consolidator.helper.DriveStateManagerHelper;
import com.obtazo.consolidator.helper.SSDPDeviceManagerHelper;
import com.obtazo.consolidator.helper.TaskExecutorManagerHelper;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.ui.ProgressButton;
import com.obtazo.consolidator.ui.SpaceUsedBar;
import com.obtazo.consolidator.ui.SpaceUsedItem;
import com.obtazo.consolidator.utility.SpaceFormatUtil;

public class TargetDeviceInfoActivity extends ToolbarActivity {

    /**
     * Extra key under which the starting component must put the SpaceUsedInfo; without it the
     * screen stays blank and both buttons do nothing.
     */
    public static String INTENT_EXTRA_SPACE_INFO = "INTENT_EXTRA_SPACE_INFO";

    /**
     * Null until initData reads the extra; it is replaced after each successful refresh and gates
     * both click handlers.
     */
    private SpaceUsedInfo mSpaceUsedInfo = null;
    private SpaceUsedBar mSpaceUsedBar;
    private SpaceUsedItem mFreeSpaceItem;
    private SpaceUsedItem mUsedSpaceItem;
    private TextView mTxtSpaceUsage;
    private Button mBtnRemove;
    private ProgressButton mBtnProgress;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setContentLayout(R.layout.activity_target_device_info);
        setRightIcon(R.mipmap.refresh);
        mSpaceUsedBar = findViewById(R.id.spaceUsedBar);
        mFreeSpaceItem = findViewById(R.id.freeSpaceItem);
        mUsedSpaceItem = findViewById(R.id.usedSpaceItem);
        mTxtSpaceUsage = findViewById(R.id.txtSpaceUsage);
        mBtnRemove = findViewById(R.id.btnRemove);
        mBtnProgress = getProgressButton();
    }

    @Override
    protected void initViewListener() {
        mBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // initData sets the button's enabled state only once, so consolidation is checked
                // again at click time. The target is read before removeSelectedTarget so its
                // identifier can be returned under "key_removed_drive_identifier" with RESULT_OK.
                if (mSpaceUsedInfo != null && !TaskExecutorManagerHelper.getInst().isConsolidating()) {
                    DriveDisplayItem target = DriveStateManagerHelper.getInstance().getSelectedTarget();
                    DriveStateManagerHelper.getInstance().removeSelectedTarget();
                    Intent intent = new Intent();
                    intent.putExtra("key_removed_drive_identifier", target.getIdentifier());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mBtnProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh, like removal, is ignored while no space info is loaded.
                if (mSpaceUsedInfo == null) {
                    return;
                }
                mBtnProgress.play();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasResult = false;
                        // The device type picks the refresh path: OneDrive devices refresh through
                        // their singleton, others through the SSDP node found by device id. A
                        // missing node leaves hasResult false.
                        if (mSpaceUsedInfo.getDeviceType() == CEnumObject.DeviceType.OneDrive.getValue()) {
                            hasResult = OneDriveDevice.getInst().refresh();
                        } else {
                            SSDPDeviceNode node = SSDPDeviceManagerHelper.getInst().getSSDPDeviceNode(mSpaceUsedInfo.getDeviceId());
                            if (node != null) {
                                hasResult = node.refreshDiskList();
                            }
                        }

                        // Skips the UI update once the activity is destroyed. The drive is read on
                        // this worker thread, and only the final view work is posted.
                        if (!isDestroyed()) {
                            final DriveDisplayItem targetDrive = hasResult ?
                                    DriveStateManagerHelper.getInstance().getSelectedTarget() : null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed refresh keeps the current figures, but the progress
                                    // animation is stopped either way.
                                    if (targetDrive != null) {
                                        mSpaceUsedInfo = SpaceUsedInfo.fromDrive(targetDrive);
                                        setSpaceInfo(mSpaceUsedInfo);
                                    }
                                    mBtnProgress.stop();
                                }
                            });
                        }

                    }
                }).start();
            }
        });
    }

    @Override
    protected void initData() {
        // Enabled state is sampled once when the screen opens.
        mBtnRemove.setEnabled(!TaskExecutorManagerHelper.getInst().isConsolidating());
        mSpaceUsedInfo = getIntent().getParcelableExtra(INTENT_EXTRA_SPACE_INFO);
        setSpaceInfo(mSpaceUsedInfo);
    }


    /**
     * Does nothing for a null info or a total size of 0 or less, so nothing is drawn for empty
     * input. Used space is total minus free: a total of 100 with 30 free gives 70 used.
     */
    private void setSpaceInfo(SpaceUsedInfo spaceUsedInfo) {
        if (spaceUsedInfo != null && spaceUsedInfo.getTotalSize() > 0) {
            long usedSize = spaceUsedInfo.getTotalSize() - spaceUsedInfo.getFreeSize();
            mSpaceUsedBar.setUsedSpace(usedSize);
            mSpaceUsedBar.setMaxValue(spaceUsedInfo.getTotalSize());
            mUsedSpaceItem.setSize(usedSize);
            mFreeSpaceItem.setSize(spaceUsedInfo.getFreeSize());
            // label_used must contain both "[ used size ]" and "[ total size ]" placeholders; the
            // span positions below assume both formatted values are found in the text.
            String txt = getString(R.string.label_used).replace("[ used size ]", SpaceFormatUtil.toStringFloat(usedSize));
            txt = txt.replace("[ total size ]", SpaceFormatUtil.toStringFloat(spaceUsedInfo.getTotalSize()));

            // indexOf finds the first occurrence, so when used and total format to the same text,
            // both span ranges land on the first one.
            int usedStartIndex = txt.indexOf(SpaceFormatUtil.toStringFloat(usedSize));
            int usedEndIndex = usedStartIndex + SpaceFormatUtil.toStringFloat(usedSize).length();
            int totalStartIndex = txt.indexOf(SpaceFormatUtil.toStringFloat(spaceUsedInfo.getTotalSize()));
            int totalEndIndex = totalStartIndex + SpaceFormatUtil.toStringFloat(spaceUsedInfo.getTotalSize()).length();
            int partStartIndex = txt.indexOf("/");
            int partEndIndex = partStartIndex + 1;

            // Every range gets its own span object, because attaching one span instance a second
            // time moves it instead of copying it. The "/" separator is styled only if the text
            // contains one.
            SpannableString spannableString = new SpannableString(txt);
            ForegroundColorSpan greenFcs = new ForegroundColorSpan(Color.parseColor("#333333"));
            spannableString.setSpan(greenFcs, usedStartIndex, usedEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            ForegroundColorSpan greenFcs1 = new ForegroundColorSpan(Color.parseColor("#333333"));
            spannableString.setSpan(greenFcs1, totalStartIndex, totalEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (partStartIndex != -1) {
                ForegroundColorSpan greenFcs2 = new ForegroundColorSpan(Color.parseColor("#333333"));
                spannableString.setSpan(greenFcs2, partStartIndex, partEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // Enlarges the two values and the separator by 1.6 times, in the same color and bold
            // as each other.
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.6f);
            spannableString.setSpan(relativeSizeSpan, usedStartIndex, usedEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            RelativeSizeSpan relativeSizeSpan1 = new RelativeSizeSpan(1.6f);
            spannableString.setSpan(relativeSizeSpan1, totalStartIndex, totalEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (partStartIndex != -1) {
                RelativeSizeSpan relativeSizeSpan2 = new RelativeSizeSpan(1.6f);
                spannableString.setSpan(relativeSizeSpan2, partStartIndex, partEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, usedStartIndex, usedEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan1, totalStartIndex, totalEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            if (partStartIndex != -1) {
                StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(styleSpan2, partStartIndex, partEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            mTxtSpaceUsage.setText(spannableString);

            // Shows the disk name as the title only after the figures have been drawn.
            setTitle(spaceUsedInfo.getDiskName());
        }
    }

}
