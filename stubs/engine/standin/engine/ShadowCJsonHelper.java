// Stand-in for the native engine (libneroCommonNative): CJsonHelper's natives, bound by a Robolectric
// shadow. The JSON is the model classes under their field names (Wire), as the PC peer stand-in
// speaks it; a parse of other text gives null.
package standin.engine;

import com.obtazo.consolidator.nativeLayer.CJsonHelper;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CResult;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.CTask;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CJsonHelper.class)
public class ShadowCJsonHelper {
    @Implementation
    protected static String createTaskIdJson(String taskId) {
        return Wire.taskId(taskId);
    }

    @Implementation
    protected static CTask parseTaskJson(String taskDetail) {
        return Wire.parse(taskDetail, CTask.class);
    }

    @Implementation
    protected static CFileItem parseFileJson(String taskDetail) {
        return Wire.parse(taskDetail, CFileItem.class);
    }

    @Implementation
    protected static CFileItem parseInfoJson(String taskDetail) {
        return Wire.parse(taskDetail, CFileItem.class);
    }

    @Implementation
    protected static String parseAuthJson(String taskDetail) {
        JsonObject o = Wire.parse(taskDetail, JsonObject.class);
        return o == null || !o.has("name") ? null : o.get("name").getAsString();
    }

    @Implementation
    protected static ArrayList<CFileItem> parseDisksJson(String taskDetail) {
        CFileItem[] items = Wire.parse(taskDetail, CFileItem[].class);
        return items == null ? null : new ArrayList<>(Arrays.asList(items));
    }

    @Implementation
    protected static String createTaskJson(CTask task) {
        return Wire.json(task);
    }

    @Implementation
    protected static String createFileJson(CFileItem item) {
        return Wire.json(item);
    }

    @Implementation
    protected static String createInfoJson(CFileItem item) {
        return Wire.json(item);
    }

    @Implementation
    protected static String createAuthJson(String host) {
        return Wire.json(Collections.singletonMap("name", host));
    }

    @Implementation
    protected static String createDisksJson(ArrayList<CFileItem> item) {
        return Wire.json(item);
    }

    @Implementation
    protected static CStatus parseStatusJson(String status) {
        return Wire.parse(status, CStatus.class);
    }

    @Implementation
    protected static CResult parseResultJson(String result) {
        return Wire.parse(result, CResult.class);
    }

    @Implementation
    protected static String createStatusJson(CStatus status) {
        return Wire.json(status);
    }

    @Implementation
    protected static String createResultJson(CResult result) {
        return Wire.json(result);
    }
}
