// Stand-in for the native engine (libneroCommonNative): CHashHelper's natives, bound by a
// Robolectric shadow: MD5 and SHA1 over MessageDigest; another or no type gives no context (-1).
package standin.engine;

import com.obtazo.consolidator.nativeLayer.CHashHelper;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.HashType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CHashHelper.class)
public class ShadowCHashHelper {
    private MessageDigest digest;

    @Implementation
    protected long native_create(HashType hashType) throws NoSuchAlgorithmException {
        if (hashType != HashType.MD5 && hashType != HashType.SHA1)
            return -1;
        digest = MessageDigest.getInstance(hashType == HashType.MD5 ? "MD5" : "SHA-1");
        return 1;
    }

    @Implementation
    protected void native_destory() {
        digest = null;
    }

    @Implementation
    protected boolean native_put(byte[] data, int len) {
        if (digest == null)
            return false;
        digest.update(data, 0, len);
        return true;
    }

    @Implementation
    protected String native_getHash() {
        return digest == null ? "" : Wire.hex(digest.digest());
    }
}
