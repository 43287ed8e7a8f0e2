/*
 * Reads everything behind a content uri into one byte array.
 */
package com.obtazo.commonandroid;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtility {

    /**
     * Reads the whole content behind the uri.
     */
    public static byte[] getBytes(Context context, Uri uri) throws IOException {
        // The stream is closed by try-with-resources even when a read throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB chunks until read returns -1, so a 20 000-byte file takes three reads
            // (8192, 8192, 3616) and is held whole in memory.
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
