// Stand-in for the native engine (libneroCommonNative): CFileItem's natives, bound by a Robolectric
// shadow; they read the fields the factories put them in.
package standin.engine;

import com.obtazo.consolidator.nativeLayer.model.CFileItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CFileItem.class)
public class ShadowCFileItem {
    @RealObject
    private CFileItem real;

    @Implementation
    protected String native_getAccessCode() {
        return real.Path;
    }

    @Implementation
    protected boolean native_getCanCOT() {
        return real.Error == 0;
    }

    @Implementation
    protected long native_getFreeSize() {
        return real.Mdate;
    }

    @Implementation
    protected int native_getAPIVersion() {
        return real.Index;
    }
}
