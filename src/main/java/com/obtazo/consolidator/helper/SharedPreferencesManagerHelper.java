/*
 * Keeps small pieces of app state in Android SharedPreferences through one shared instance: auth
 * codes, the local device id, the chosen consolidation sources and target, consolidation info, the
 * list of consolidated device ids, and two boolean settings. Each value lives in one of four named
 * preference files, and each accessor opens its file by name on every call. initContext must be
 * called before any other method; until then every write is skipped and every read returns its
 * fallback ("", null or false). Object values are stored as JSON text through JsonConvert, and an
 * empty string means nothing is stored, so a cleared value and one never set read the same.
 */
package com.obtazo.consolidator.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtazo.consolidator.common.ConsolidateInfo;
import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.utility.JsonConvert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SharedPreferencesManagerHelper {
    /**
     * Names of the preference files; the same key used in two different files refers to two
     * separate values.
     */
    public static final String PrefFileAuthKeyAndCode = "auth";
    public static final String PrefFileLocalDeviceInfo = "LocalDeviceInfo";
    public static final String PrefFileConsolidate = "Consolidate";
    public static final String PrefGeneralSettings = "GeneralSettings";

    /**
     * Keys used inside the LocalDeviceInfo and Consolidate files.
     */
    public static final String KeyLocalDeviceId = "LocalDeviceId";
    public static final String KeySelectedSources = "SelectedSources";
    public static final String KeySelectedTarget = "SelectedTarget";
    public static final String KeyConsolidateInfo = "ConsolidateInfo";
    public static final String KeyConsolidatedDevices = "ConsolidatedDevices";

    /**
     * Keys used inside the GeneralSettings file.
     */
    public static final String KeepDeviceAwake = "KeepDeviceAwake";
    public static final String IsFirstLaunch = "IsFirstLaunch";
    /**
     * Set by initContext; every method checks it for null before touching storage.
     */
    private Context mContext;

    /**
     * Created eagerly, and with the constructor private getInst is the only way in, so all callers
     * share one mContext.
     */
    private static SharedPreferencesManagerHelper s_inst = new SharedPreferencesManagerHelper();

    public static SharedPreferencesManagerHelper getInst() {
        return s_inst;
    }

    private SharedPreferencesManagerHelper() {
    }

    /**
     * A later call replaces the Context for every caller of the singleton.
     */
    public void initContext(Context context) {
        mContext = context;
    }

    /**
     * The caller's key is used unchanged inside the auth file, so several codes can sit side by
     * side under different keys.
     */
    public void putAuthCode(String key, String authCode) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileAuthKeyAndCode,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, authCode);
            // commit writes synchronously, so a read made right after this call sees the new
            // value.
            editor.commit();
        }
    }

    public String getAuthCode(String key) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileAuthKeyAndCode,
                                                                       Activity.MODE_PRIVATE);
            if (settings != null) {
                // A missing key reads as "", the same as having no Context at all.
                return settings.getString(key, "");
            }
        }
        return "";
    }

    public void putLocalDeviceId(String localDeviceId) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileLocalDeviceInfo,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KeyLocalDeviceId, localDeviceId);
            editor.commit();
        }
    }

    public String getLocalDeviceId() {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileLocalDeviceInfo,
                                                                       Activity.MODE_PRIVATE);
            if (settings != null) {
                return settings.getString(KeyLocalDeviceId, "");
            }
        }

        return "";
    }

    public void putSelectedSources(Collection<DriveDisplayItem> driveDisplayItems) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // A null or empty collection is stored as "" rather than an empty JSON array, so
            // getSelectedSources returns null for both instead of an empty list.
            if (driveDisplayItems != null && !driveDisplayItems.isEmpty()) {
                editor.putString(KeySelectedSources, JsonConvert.toJsonArray(driveDisplayItems));
            } else {
                editor.putString(KeySelectedSources, "");
            }
            editor.commit();
        }
    }

    public List<DriveDisplayItem> getSelectedSources() {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                       Activity.MODE_PRIVATE);
            if (settings != null) {
                String jsonText = settings.getString(KeySelectedSources, "");
                // JSON is parsed only when text is present; cleared or never set falls through to
                // null.
                if (!TextUtils.isEmpty(jsonText)) {
                    return JsonConvert.fromJsonArray(jsonText, DriveDisplayItem.class);
                }
            }
        }

        return null;
    }

    /**
     * Passing null clears the target by storing "", after which getSelectedTarget returns null.
     */
    public void putSelectedTarget(DriveDisplayItem item) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (item != null) {
                editor.putString(KeySelectedTarget, JsonConvert.toJson(item));
            } else {
                editor.putString(KeySelectedTarget, "");
            }
            editor.commit();
        }
    }

    public DriveDisplayItem getSelectedTarget() {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                       Activity.MODE_PRIVATE);
            if (settings != null) {
                String jsonText = settings.getString(KeySelectedTarget, "");
                if (!TextUtils.isEmpty(jsonText)) {
                    return JsonConvert.fromJson(jsonText, DriveDisplayItem.class);
                }
            }
        }

        return null;
    }

    /**
     * Null clears the stored info in the same way as a null target does.
     */
    public void putConsolidateInfo(ConsolidateInfo info) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            if (info != null) {
                editor.putString(KeyConsolidateInfo, JsonConvert.toJson(info));
            } else {
                editor.putString(KeyConsolidateInfo, "");
            }
            editor.commit();
        }
    }

    public ConsolidateInfo getConsolidateInfo() {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                       Activity.MODE_PRIVATE);
            if (settings != null) {
                String jsonText = settings.getString(KeyConsolidateInfo, "");
                if (!TextUtils.isEmpty(jsonText)) {
                    return JsonConvert.fromJson(jsonText, ConsolidateInfo.class);
                }
            }
        }

        return null;
    }

    /**
     * Parses the stored JSON array of ids and checks membership with String.equals, so the match
     * is case-sensitive. Example: with ["a1","b2"] stored, "b2" gives true and "B2" gives false;
     * an empty Id or nothing stored gives false.
     */
    public boolean isConsolidatedDevice(String Id) {
        if (mContext != null) {
            if (!TextUtils.isEmpty(Id)) {
                SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                           Activity.MODE_PRIVATE);
                if (settings != null) {
                    String jsonText = settings.getString(KeyConsolidatedDevices, "");
                    if (!TextUtils.isEmpty(jsonText)) {
                        List<String> data = JsonConvert.fromJsonArray(jsonText, String.class);
                        if (data != null && !data.isEmpty()) {
                            return data.contains(Id);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Read, modify and write back of the id list: parse it, append the id if it is absent, then
     * save the whole array again. Adding "a1" twice leaves one entry, and the second call writes
     * nothing.
     */
    public void addConsolidatedDevice(String Id) {
        if (mContext != null) {
            if (!TextUtils.isEmpty(Id)) {
                SharedPreferences settings = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                           Activity.MODE_PRIVATE);
                if (settings != null) {
                    String jsonText = settings.getString(KeyConsolidatedDevices, "");
                    // Unlike isConsolidatedDevice, the text goes to JsonConvert even when it is
                    // empty; a null result starts a new list.
                    List<String> data = JsonConvert.fromJsonArray(jsonText, String.class);
                    if (data == null) {
                        data = new ArrayList<String>();
                    }

                    if (!data.contains(Id)) {
                        data.add(Id);
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(PrefFileConsolidate,
                                                                                        Activity.MODE_PRIVATE)
                                                                  .edit();
                        editor.putString(KeyConsolidatedDevices, JsonConvert.toJsonArray(data));
                        editor.commit();
                    }
                }
            }
        }
    }

    public void putKeepDeviceAwake(boolean isKeepAwake) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefGeneralSettings,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KeepDeviceAwake, isKeepAwake);
            editor.commit();
        }
    }

    public boolean isKeepDeviceAwake() {

        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefGeneralSettings,
                                                                       Activity.MODE_PRIVATE);

            if (settings != null) {
                // With a Context but no stored value, keeping the device awake defaults to true;
                // the false below applies only when there is no Context.
                return settings.getBoolean(KeepDeviceAwake, true);
            }
        }
        return false;
    }

    public boolean getIsFirstLaunch() {

        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefGeneralSettings,
                                                                       Activity.MODE_PRIVATE);

            if (settings != null) {
                // Reads true until putIsFirstLaunch(false) has been stored; without a Context it
                // reads false.
                return settings.getBoolean(IsFirstLaunch, true);
            }
        }
        return false;
    }

    public void putIsFirstLaunch(boolean isFirstLaunch) {
        if (mContext != null) {
            SharedPreferences settings = mContext.getSharedPreferences(PrefGeneralSettings,
                                                                       Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(IsFirstLaunch, isFirstLaunch);
            editor.commit();
        }
    }

}
