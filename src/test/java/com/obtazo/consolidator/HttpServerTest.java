/*
 * Calls the phone's HTTP server over loopback the way a PC would, first letting Wire run a /task
 * scan through call, then fetching /file whole and by byte range. call builds OkHttp requests from
 * a method index and "name: value" header lines and folds any Content-Range into the body text;
 * file adds the encoded location and range headers. A second test writes raw HTTP with a body
 * shorter than its Content-Length and expects a status line back.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.engine.Wire;

import org.junit.Before;
import org.junit.Test;

/** The phone's HTTP server as a PC calls it when it consolidates from this phone: /task, then /file. */
public class HttpServerTest extends AppTestSupport {
    private static final String BASE = "http://127.0.0.1:" + LocalDevice.LocalDevicePort;
    private final OkHttpClient client = new OkHttpClient();

    /** The PC's side of one exchange (method 0 GET, 1 POST, 3 DELETE). */
    private HttpResult call(String url, int method, String headers, String body) {
        // The index picks from GET, POST, PUT, DELETE, so 2 would be PUT; GET sends no body
        // because OkHttp rejects a body on GET, and create(null, body) sends the body with no
        // media type.
        Request.Builder b = new Request.Builder().url(url).method(new String[]{"GET", "POST", "PUT", "DELETE"}[method],
                method == 0 ? null : RequestBody.create(null, body));
        // Each "name: value" line becomes a header with the value trimmed; lines without a colon,
        // or starting with one, are dropped, so "" sends none.
        for (String h : headers.split("\n"))
            if (h.indexOf(':') > 0) b.header(h.substring(0, h.indexOf(':')), h.substring(h.indexOf(':') + 1).trim());
        try (Response r = client.newCall(b.build()).execute()) {
            // A ranged answer reads as body, space, Content-Range, for example "2345 bytes
            // 2-5/10".
            return new HttpResult(r.code(), r.body().string() + (r.header("Content-Range") == null ? "" : " " + r.header("Content-Range")));
        } catch (Exception e) {
            // Any I/O failure fails the test instead of being returned as a result.
            throw new AssertionError(e);
        }
    }

    @Before
    public void ownThePort() throws Exception {
        ownTheHttpServerPort();
    }

    private String file(String location, String range) {
        // A null location sends no headers, and the range is sent only together with a location;
        // the result reads "status body".
        HttpResult r = call(BASE + "/file", 0, location == null ? "" : "location: " + Wire.encode(location) + (range == null ? "" : "\nrange: " + range), "");
        return r.HttpStatusCode + " " + r.ResponseBody;
    }

    @Test
    public void aPeerScansThroughTheEngineThenFetchesFilesWholeOrByRange() throws Exception {
        thePhonesDiskIs(tmp.getRoot());
        File disk = tmp.newFolder("phone");
        Files.write(new File(disk, "a.jpg").toPath(), "0123456789".getBytes());
        CTarget phone = new CTarget(LocalDevice.getLocalDevice().fileItem,
                CFileItem.createDiskFileItem("Storage", disk.getPath(), CEnumObject.DiskType.Internal, 1L << 30, 1L << 29, false));
        // Uses call as the transport, never cancels, and ignores progress.
        List<CFileItem> files = Wire.listViaTask(this::call, phone, () -> false, p -> { });
        assertEquals(1, files.size());
        String path = files.get(0).Path;
        assertTrue(path.endsWith("a.jpg"));

        assertEquals("200 0123456789", file(path, null));
        // For the 10-byte file: 2-5 gives 4 bytes; "-3" is the last three, 7-9; "7-" runs to the
        // end; 4-99 is clipped to 4-9.
        assertEquals("206 2345 bytes 2-5/10", file(path, "bytes=2-5"));
        assertEquals("206 789 bytes 7-9/10", file(path, "bytes=-3"));
        assertEquals("206 789 bytes 7-9/10", file(path, "bytes=7-"));
        assertEquals("206 456789 bytes 4-9/10", file(path, "bytes=4-99"));
        // A start at 12 lies past the 10-byte length, so 416.
        assertEquals(416, Integer.parseInt(file(path, "bytes=12-").split(" ")[0]));
        assertEquals(404, Integer.parseInt(file(path + ".gone", null).split(" ")[0]));
        assertEquals(404, Integer.parseInt(file(null, null).split(" ")[0]));
        // An empty JSON object is not a valid task: 400.
        assertEquals(400, call(BASE + "/task", 1, "", "{}").HttpStatusCode);
    }

    @Test
    public void aBodyShorterThanItsLengthStillGetsAnAnswer() throws Exception {
        // An empty body and a cut JSON prefix, each shorter than the declared 50 bytes.
        for (String body : new String[]{"", "{\"Ty"}) {
            try (Socket s = new Socket("127.0.0.1", LocalDevice.LocalDevicePort)) {
                // A 20 s read timeout makes a missing answer fail the test rather than hang it.
                s.setSoTimeout(20000);
                s.getOutputStream().write(("POST /task HTTP/1.1\r\nHost: phone\r\nContent-Length: 50\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                // Half-closes the socket, so the server reaches end of stream before the 50 bytes
                // arrive.
                s.shutdownOutput();
                assertTrue(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().startsWith("HTTP/1.1 "));
            }
        }
    }
}
