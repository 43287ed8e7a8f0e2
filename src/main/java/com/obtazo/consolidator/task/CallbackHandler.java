package com.obtazo.consolidator.task;

import com.obtazo.consolidator.nativeLayer.model.HttpResult;
import com.obtazo.consolidator.utility.CommonUtility;
import com.obtazo.consolidator.utility.FileUtility;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.Logger;

/**
 * Sends one block of a local file as an HTTP PUT body.
 */
public class CallbackHandler {
    private static Logger Log4j = Logger.getLogger(CallbackHandler.class);
    /**
     * Shared default with 15-second connect, read and write timeouts, used whenever the caller
     * passes null.
     */
    private static final OkHttpClient mClient = new OkHttpClient()
            .newBuilder()
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .writeTimeout(15L, TimeUnit.SECONDS)
            .build();

    private static Request buildPutRequest(String url, Headers requestHeaders, RequestBody requestBody) {
        return  new Request.Builder()
                .headers(requestHeaders)
                .url(url)
                .put(requestBody)
                .build();
    }

    /**
     * @param client client instance, or null for the default client.
     * @param url url; if empty, only the file size is returned
     * @param headers optional payload for Http headers
     * @param filepath source file path
     * @param blockOffset block offset
     * @param blockSize block size
     * @return HttpResult object
     */
    public static HttpResult upload(OkHttpClient client, String url, String headers, String filepath, long blockOffset, long blockSize) {
        // Returned unchanged, with status 400, when nothing is sent: the offset is at or past the
        // end of a non-empty file, the file is empty but blockSize is not zero, or the block
        // can't be read.
        HttpResult result = new HttpResult(400, "");

        if (client == null) {
            client = mClient;
        }

        Map<String, String> map = CommonUtility.getHeaders(headers);
        String contentType;

        // The lookup is case-sensitive. Without an exact "Content-Type" key, the body is sent as
        // application/octet-stream.
        if (map.containsKey("Content-Type")) {
            contentType = map.get("Content-Type");
        } else {
            contentType = "application/octet-stream";
        }

        Headers.Builder builder = new Headers.Builder();

        if (!map.isEmpty()) {
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry)iterator.next();
                System.out.println("Key = " + pair.getKey());
                builder.add((String)pair.getKey(), (String)pair.getValue());
            }
        }

        File srcFile = new File(filepath);
        if (!srcFile.exists()) {
            return new HttpResult(HttpURLConnection.HTTP_NOT_FOUND, "");
        }

        long filesize = srcFile.length();
        // url must not be null. An empty url returns the size with status 200 and makes no
        // request.
        if (url.isEmpty()) {
            // this is just for getting file size
            return HttpResult.createGetFileSizeResult(HttpURLConnection.HTTP_OK, filesize);
        }

        // The last block is trimmed. For example, filesize 10000, blockOffset 8192 and blockSize
        // 4096 give 1808 bytes. An empty file is uploaded only when blockSize is 0.
        if (blockOffset < filesize || (filesize == 0 && blockSize == 0)) {
            long nRealBlockSize = (filesize - blockOffset) < blockSize ? filesize - blockOffset : blockSize;
            RequestBody requestBody;
            if (filesize == 0) {
                byte empty[] = {};
                requestBody = RequestBody.create(MediaType.parse(contentType), empty);
                Request request = buildPutRequest(url, builder.build(), requestBody);
                try {
                    Response response = client.newCall(request).execute();
                    result.HttpStatusCode = response.code();
                    result.ResponseBody = response.body().string();
                    if (!result.isSuccessful()) {
                        Log4j.debug(String.format(Locale.getDefault(), "upload file %s failed with error %d", filepath, result.HttpStatusCode));
                    }
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // -1 marks a transport failure, with the exception message as the body.
                    result.HttpStatusCode = -1;
                    result.ResponseBody = e.getMessage();
                }
            } else {
                // The block length is cast to int, so it must fit in an int.
                byte[] block = FileUtility.getBlock(blockOffset, srcFile, (int) nRealBlockSize);
                // A block that can't be read aborts the upload with the 400 result; nothing is sent.
                if (block == null) {
                    return result;
                }
                requestBody = RequestBody.create(MediaType.parse(contentType), block);
                Request request = buildPutRequest(url, builder.build(), requestBody);
                try {
                    Response response = client.newCall(request).execute();
                    result.HttpStatusCode = response.code();
                    result.ResponseBody = response.body().string();
                    if (!result.isSuccessful()) {
                        Log4j.debug(String.format(Locale.getDefault(), "upload file %s failed with error %d", filepath, result.HttpStatusCode));
                    }
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result.HttpStatusCode = -1;
                    result.ResponseBody = e.getMessage();
                }
            }
        }

        return result;
    }
}
