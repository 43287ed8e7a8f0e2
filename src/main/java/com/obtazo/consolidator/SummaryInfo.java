/*
 * Holds the figures of one consolidation run and turns them into display rows. fromSummaryMap
 * fills an instance from a key/value map; isSucceed and hasSummary answer quick questions about
 * it; toSummaryItems builds the labelled rows shown to the user. The instance also travels between
 * components as a Parcelable: the Parcel constructor and writeToParcel must keep the same field
 * order and types, or every field after the first mismatch is read wrong.
 */
package com.obtazo.consolidator;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obtazo.consolidator.utility.DateTime;
import com.obtazo.consolidator.utility.SpaceFormatUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Mutable value object; the list getters return the stored lists themselves, so a caller changing
 * them changes this object.
 */
public class SummaryInfo implements Parcelable {

    private long consolidatedSize;
    private long notConsolidatedSize;
    private String targetName;
    private long durationTime;
    private int deviceCount;
    private long duplicateSize;
    private long totalSize;
    private ArrayList<String> errorDevices;
    private ArrayList<String> overViews;
    private String url;

    public SummaryInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * breaks unparcelling.
     */
    protected SummaryInfo(Parcel in) {
        consolidatedSize = in.readLong();
        notConsolidatedSize = in.readLong();
        targetName = in.readString();
        durationTime = in.readLong();
        deviceCount = in.readInt();
        duplicateSize = in.readLong();
        totalSize = in.readLong();
        errorDevices = in.createStringArrayList();
        overViews = in.createStringArrayList();
        url = in.readString();
    }

    public static final Creator<SummaryInfo> CREATOR = new Creator<SummaryInfo>() {
        @Override
        public SummaryInfo createFromParcel(Parcel in) {
            return new SummaryInfo(in);
        }

        @Override
        public SummaryInfo[] newArray(int size) {
            return new SummaryInfo[size];
        }
    };

    public ArrayList<String> getOverViews() {
        return overViews;
    }

    public void setOverViews(ArrayList<String> overViews) {
        this.overViews = overViews;
    }

    public long getConsolidatedSize() {
        return consolidatedSize;
    }

    public void setConsolidatedSize(long consolidatedSize) {
        this.consolidatedSize = consolidatedSize;
    }

    public long getNotConsolidatedSize() {
        return notConsolidatedSize;
    }

    public void setNotConsolidatedSize(long notConsolidatedSize) {
        this.notConsolidatedSize = notConsolidatedSize;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public long getDurationTime() {
        return durationTime;
    }

    /**
     * Formats durationTime with DateTime.secondToTime, the same formatting the duration row in
     * toSummaryItems uses.
     */
    public String getDurationStringTime() {
        return DateTime.secondToTime(durationTime);
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public long getDuplicateSize() {
        return duplicateSize;
    }

    public void setDuplicateSize(long duplicateSize) {
        this.duplicateSize = duplicateSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public ArrayList<String> getErrorDevices() {
        return errorDevices;
    }

    public void setErrorDevices(ArrayList<String> errorDevices) {
        this.errorDevices = errorDevices;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Success means no failed-device entries: a null list (never set, or built from a null or
     * empty map) counts the same as an empty one.
     */
    public boolean isSucceed() {
        if (null == errorDevices || 0 == errorDevices.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds rows in a fixed order: device count, target, total, duplicate, consolidated and
     * duration, plus an error row and a not-consolidated row only when errorDevices has entries.
     * Labels come from the application-wide resources, so MainApplication's instance must exist
     * before this is called.
     */
    public ArrayList<SummaryItemInfo> toSummaryItems() {
        Resources resources = MainApplication.getInstance().getApplicationContext().getResources();
        ArrayList<SummaryItemInfo> items = new ArrayList<>();
        SummaryItemInfo item;
        // The resource text is split on "/" into a singular form at index 0 and a plural form at
        // index 1.
        String[] source = resources.getString(R.string.device_or_devices).split("/");

        {//DeviceCount
            item = new SummaryItemInfo();
            String title = resources.getString(R.string.from);
            item.setTitle(title);
            // Counts of 0 or 1 take the singular form, so 0 and 1 both read as singular while 2
            // reads as plural; with no "/" the single part is used for every count, and an empty
            // split array leaves the content unset.
            if (deviceCount <= 1) {
                if (source.length > 0) {
                    item.setContent(deviceCount + " " +source[0]);
                }
            } else {
                if (source.length > 1) {
                    item.setContent(deviceCount + " " +source[1]);
                } else if ( source.length > 0 ) {
                    item.setContent(deviceCount + " " +source[0]);
                }
            }
            items.add(item);
        }

        {//Target Name
            item = new SummaryItemInfo();
            String title = resources.getString(R.string.to);
            item.setTitle(title);
            item.setContent(targetName);
            items.add(item);
        }

        {//Total size
            item = new SummaryItemInfo();
            String title = resources.getString(R.string.total);
            item.setTitle(title);
            item.setContent(SpaceFormatUtil.toStringFloat(totalSize));
            items.add(item);
        }

        {//Total Duplicate
            item = new SummaryItemInfo();
            String title = resources.getString(R.string.duplicate);
            item.setTitle(title);
            item.setContent(SpaceFormatUtil.toStringFloat(duplicateSize));
            items.add(item);
        }

        {//Consolidated size
            item = new SummaryItemInfo();
            String title = resources.getString(R.string.consolidated);
            item.setTitle(title);
            item.setContent(SpaceFormatUtil.toStringFloat(consolidatedSize));
            items.add(item);
        }

        {//Duration
            item = new SummaryItemInfo();
            String title = resources.getString(R.string.duration);
            item.setTitle(title);
            item.setContent(DateTime.secondToTime(durationTime));
            items.add(item);
        }

        // The not-consolidated row is nested here, so it appears only together with the error row.
        if (null != errorDevices && 0 < errorDevices.size()) {
            int errorCount = 0;

            item = new SummaryItemInfo();
            String title = resources.getString(R.string.error_in_device);
            item.setTitle(title);
            String content = null;

            for (String error : errorDevices) {
                // One line per started 10 characters: an entry 23 characters long adds 2 + 1 = 3.
                errorCount += error.length() / 10 + (error.length() % 10 > 0 ? 1 : 0);
                // Joins the entries with newlines and adds no separator before the first; the
                // count computed above travels with the row through setErrorCount.
                if (null == content) {
                    content = error;
                } else {
                    content += "\n" + error;
                }
            }
            item.setErrorCount(errorCount);
            item.setContent(content);
            item.setShowError(true);
            items.add(item);

            {//Not Consolidated size
                item = new SummaryItemInfo();
                title = resources.getString(R.string.not_consolidated);
                item.setTitle(title);
                item.setContent(SpaceFormatUtil.toStringFloat(notConsolidatedSize));
                item.setShowError(true);
                items.add(item);
            }
        }

        return items;
    }

    /**
     * A run whose total size is 0 counts as having nothing to summarise; a map without a
     * "totalsize" key leaves it at 0.
     */
    public boolean hasSummary() {
        return 0 != totalSize;
    }
    /**
     * The map is an IdentityHashMap, so it can hold several entries whose keys have equal text but
     * are different String objects. TextUtils.equals compares text, so every "faildev" and
     * "htmlFiles" entry is collected into its list. For a repeated scalar key, the value visited
     * last wins, and identity-map iteration order is unspecified. Numeric values go through
     * Long.valueOf, which throws NumberFormatException on non-numeric or null text. Unknown keys
     * are ignored.
     */
    public static SummaryInfo fromSummaryMap(IdentityHashMap<String, String> summaryMap, int deviceCount, String targetName) {
        SummaryInfo summaryInfo = new SummaryInfo();
        summaryInfo.setTargetName(targetName);
        // With a null or empty map, only targetName is set: both lists stay null and deviceCount
        // stays 0, so isSucceed returns true and hasSummary returns false.
        if (summaryMap != null && summaryMap.size() > 0) {
            ArrayList<String> errorDevices = new ArrayList<>();
            ArrayList<String> overViews = new ArrayList<>();
            for (String key : summaryMap.keySet()) {
                if (TextUtils.equals(key, "totalcot")) {
                    summaryInfo.setConsolidatedSize(Long.valueOf(summaryMap.get(key)));
                } else if (TextUtils.equals(key, "totalfail")) {
                    summaryInfo.setNotConsolidatedSize(Long.valueOf(summaryMap.get(key)));
                } else if (TextUtils.equals(key, "totaldup")) {
                    summaryInfo.setDuplicateSize(Long.valueOf(summaryMap.get(key)));
                } else if (TextUtils.equals(key, "totalsize")) {
                    summaryInfo.setTotalSize(Long.valueOf(summaryMap.get(key)));
                } else if (TextUtils.equals(key, "costtime")) {
                    summaryInfo.setDurationTime(Long.valueOf(summaryMap.get(key)));
                } else if (TextUtils.equals(key, "faildev")) {
                    errorDevices.add(summaryMap.get(key));
                } else if (TextUtils.equals(key, "htmlFiles")) {
                    overViews.add(summaryMap.get(key));
                } else if (TextUtils.equals(key, "htmlurl")) {
                    summaryInfo.setUrl(summaryMap.get(key));
                }
            }
            // The lists are set even when empty, so after a non-empty map they are never null.
            summaryInfo.setErrorDevices(errorDevices);
            summaryInfo.setOverViews(overViews);
            summaryInfo.setDeviceCount(deviceCount);
        }
        return summaryInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(consolidatedSize);
        dest.writeLong(notConsolidatedSize);
        dest.writeString(targetName);
        dest.writeLong(durationTime);
        dest.writeInt(deviceCount);
        dest.writeLong(duplicateSize);
        dest.writeLong(totalSize);
        dest.writeStringList(errorDevices);
        dest.writeStringList(overViews);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
