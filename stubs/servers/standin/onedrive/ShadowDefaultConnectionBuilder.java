// Stands in, under Robolectric, for AppAuth's DefaultConnectionBuilder, which opens https addresses only:
// the same connection (same timeouts, no redirects followed), but it also reaches the sign-in stand-in
// (OneDriveServer), which answers plain http on 127.0.0.1.
package standin.onedrive;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DefaultConnectionBuilder.class)
public class ShadowDefaultConnectionBuilder {
    @Implementation
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(10000);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }
}
