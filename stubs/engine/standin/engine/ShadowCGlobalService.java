// Stand-in for the native engine (libneroCommonNative): CGlobalService's natives, bound by a
// Robolectric shadow (listed in robolectric.properties, where loadLibrary is a no-op).
package standin.engine;

import com.obtazo.consolidator.nativeLayer.CGlobalService;
import com.obtazo.consolidator.nativeLayer.model.ValidityInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CGlobalService.class)
public class ShadowCGlobalService {
    @Implementation
    protected static boolean native_init() {
        return true;
    }

    @Implementation
    protected static void native_uninit() {
    }

    /** The engine's own enum ends, in ValidityInfo's order: COTType, TaskStatus, ErrorCode,
     * DeviceType, HashType, MediaType, DiskType, TaskType, HttpMethod. */
    @Implementation
    protected static ValidityInfo native_getValidityInfo() {
        return new ValidityInfo(10000, 10000, 10001, 10000, 10001, 10000, 10000, 10000, 10000);
    }
}
