package com.obtazo.consolidator.utility;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches files from a peer's GET /file, which takes the file's path in a "location" header.
 */
public class OkHttpClientManager {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GETs baseUrl with the header line ("name: value") and writes the body to destDir/fileName,
     * replacing any file there. fileName already carries the extension; ext is the file's type.
     * False when the peer answers with an error status or the file can't be made.
     */
    public static boolean download(String baseUrl, String header, String destDir, String fileName, String ext) throws IOException {
        int colon = header.indexOf(':');
        Request request = new Request.Builder().url(baseUrl)
                .header(header.substring(0, colon).trim(), header.substring(colon + 1).trim()).build();
        try (Response response = client.newCall(request).execute()) {
            File file = response.isSuccessful() ? FileUtility.createNewFile(destDir, fileName) : null;
            if (file == null) {
                return false;
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return true;
        }
    }
}
