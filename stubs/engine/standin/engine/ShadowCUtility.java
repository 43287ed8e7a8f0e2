// Stand-in for the native engine (libneroCommonNative): CUtility's natives, bound by a Robolectric
// shadow.
package standin.engine;

import com.obtazo.consolidator.nativeLayer.CUtility;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CUtility.class)
public class ShadowCUtility {
    @Implementation
    protected static String native_createId(int stringLength) {
        return Wire.id(stringLength);
    }

    @Implementation
    protected static String native_getOneDriveRoot() {
        return Wire.ONEDRIVE_ROOT;
    }

    @Implementation
    protected static String native_getTargetPathName() {
        return Wire.TARGET;
    }

    @Implementation
    protected static int native_getAPIVersion() {
        return Wire.API_VERSION;
    }

    @Implementation
    protected static String native_urlDecode(String request_components, boolean is_form_url_encoded) {
        return Wire.decode(request_components, is_form_url_encoded);
    }

    @Implementation
    protected static String native_urlEncode(String request_components) {
        return Wire.encode(request_components);
    }

    @Implementation
    protected static List<String> native_getMediaExts(CEnumObject.MediaType mediaType) {
        return Wire.exts(mediaType);
    }

    @Implementation
    protected static String native_getOverviewPage() {
        return Wire.OVERVIEW_PAGE;
    }

    @Implementation
    protected static String native_getOverviewTemp() {
        return Wire.OVERVIEW_TEMP;
    }
}
