/*
 * Sends blocking JSON POSTs through one OkHttpClient for the whole process, so connections are
 * pooled and reused.
 */
package com.obtazo.commonandroid;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpClientManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * POSTs a JSON body and blocks until the answer comes. headers may be null.
     */
    public static Response postSync(String url, Map<String, String> headers, String body) throws IOException {
        // The body string is encoded as UTF-8, as the charset in the media type says.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body));
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        // Blocks the calling thread, so Android rejects it on the main thread. The caller must
        // close the Response, as Translator does with try-with-resources.
        return sClient.newCall(builder.build()).execute();
    }
}
