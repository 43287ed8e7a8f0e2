// Stand-in for Microsoft's sign-in service (login.microsoftonline.com, OAuth 2.0 /common/oauth2/v2.0) and
// the Microsoft Graph API (graph.microsoft.com /v1.0), neither of which can be had here. Sign-in grants at
// once; Graph serves one user and one drive whose files are the real files under the folder given.
package standin.onedrive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OneDriveServer extends NanoHTTPD {
    private static final long TOTAL = 5L << 30;
    private static final String USER_ID = "5f3a1c2b9d8e7f60", USER_NAME = "Stand-in User", MAIL = "standin.user@example.com";
    private static final Pattern DRIVE_PATH = Pattern.compile("/v1\\.0/me/drive/(?:root|items/([^/:]+))(?::/([^:]*):?)?/?(\\w*)");
    private final File root;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Set<String> codes = ConcurrentHashMap.newKeySet(), accessTokens = ConcurrentHashMap.newKeySet(), refreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    private static class Upload {
        File target, part;
        long received;
    }

    public OneDriveServer(File folder) {
        this(folder, 0);
    }

    /** Listens on the given port (tests: the one their settings name, as the app reads them once). */
    public OneDriveServer(File folder, int port) {
        super("127.0.0.1", port);
        root = folder;
        root.mkdirs();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession s) {
        String query = s.getParms().isEmpty() ? "" : " " + s.getParms();
        String length = s.getHeaders().get("content-length");
        Response r;
        try {
            r = route(s);
        } catch (Exception e) {
            r = error(Response.Status.INTERNAL_ERROR, "generalException", e.toString());
        }
        System.out.println("[OneDrive] " + s.getMethod() + " " + s.getUri() + query + (length == null ? "" : " (" + length + " bytes)")
                + " -> " + r.getStatus().getRequestStatus());
        return r;
    }

    private Response route(IHTTPSession s) throws Exception {
        String uri = s.getUri();
        if (uri.equals("/common/oauth2/v2.0/authorize")) {
            String redirect = s.getParms().get("redirect_uri"), state = s.getParms().get("state"), code = newToken(codes);
            if (redirect == null) return oauthError("invalid_request", "redirect_uri is missing");
            Response r = newFixedLengthResponse(Response.Status.FOUND, MIME_HTML, "");
            r.addHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null ? "" : "&state=" + URLEncoder.encode(state, "UTF-8")));
            return r;
        }
        if (uri.equals("/common/oauth2/v2.0/token") && s.getMethod() == Method.POST) {
            s.parseBody(new HashMap<>());
            String grant = s.getParms().get("grant_type");
            if (!("authorization_code".equals(grant) ? codes.remove(String.valueOf(s.getParms().get("code")))
                    : "refresh_token".equals(grant) && refreshTokens.contains(String.valueOf(s.getParms().get("refresh_token"))))) {
                return oauthError("invalid_grant", "The provided grant is invalid or expired.");
            }
            return json(Response.Status.OK, map("token_type", "Bearer", "expires_in", 3600,
                    "access_token", newToken(accessTokens), "refresh_token", newToken(refreshTokens)));
        }
        if (uri.startsWith("/upload/") && s.getMethod() == Method.PUT) return uploadChunk(s, uploads.get(uri.substring(8)));
        if (!uri.startsWith("/v1.0/")) return error(Response.Status.NOT_FOUND, "itemNotFound", uri);
        String auth = s.getHeaders().get("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7))) {
            return error(Response.Status.UNAUTHORIZED, "InvalidAuthenticationToken", "Access token is empty or invalid.");
        }
        if (uri.matches("/v1\\.0/me/?")) {
            return json(Response.Status.OK, map("id", USER_ID, "displayName", USER_NAME, "givenName", "Stand-in", "surname", "User",
                    "mail", MAIL, "userPrincipalName", MAIL, "businessPhones", new ArrayList<>()));
        }
        if (uri.matches("/v1\\.0/me/drive/?")) {
            long used = size(root);
            return json(Response.Status.OK, map("id", USER_ID, "driveType", "personal",
                    "owner", map("user", map("id", USER_ID, "displayName", USER_NAME)),
                    "quota", map("total", TOTAL, "used", used, "remaining", TOTAL - used, "deleted", 0,
                            "state", used >= TOTAL ? "exceeded" : used >= TOTAL * 99 / 100 ? "critical" : used >= TOTAL * 9 / 10 ? "nearing" : "normal")));
        }
        Matcher m = DRIVE_PATH.matcher(uri);
        if (!m.matches()) return error(Response.Status.NOT_FOUND, "itemNotFound", uri);
        // Item ids here are the base64url of the path relative to root, so an item's id changes
        // when it is moved or renamed, unlike Graph's ids, which stay the same across moves.
        File f = m.group(1) == null || m.group(1).equals("root") ? root
                : new File(root, new String(Base64.getUrlDecoder().decode(m.group(1)), StandardCharsets.UTF_8));
        if (m.group(2) != null) f = new File(f, m.group(2));
        String op = m.group(3), conflict = s.getParms().get("@microsoft.graph.conflictBehavior");
        switch (s.getMethod() + " " + op) {
            case "GET ":
                return f.exists() ? json(Response.Status.OK, item(f)) : error(Response.Status.NOT_FOUND, "itemNotFound", "Item does not exist");
            case "GET children":
                return f.isDirectory() ? children(s, f) : error(Response.Status.NOT_FOUND, "itemNotFound", "Item does not exist");
            case "POST children": {
                JsonObject body = gson.fromJson(new String(readBody(s), StandardCharsets.UTF_8), JsonObject.class);
                File dir = resolve(new File(f, body.get("name").getAsString()), body.has("@microsoft.graph.conflictBehavior")
                        ? body.get("@microsoft.graph.conflictBehavior").getAsString() : "fail");
                if (dir == null) return error(Response.Status.CONFLICT, "nameAlreadyExists", "The specified item name already exists.");
                dir.mkdirs();
                return json(Response.Status.CREATED, item(dir));
            }
            case "PUT content": {
                File target = resolve(f, conflict == null ? "replace" : conflict);
                if (target == null) return error(Response.Status.CONFLICT, "nameAlreadyExists", "The specified item name already exists.");
                boolean existed = target.exists();
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(s, out);
                }
                return json(existed ? Response.Status.OK : Response.Status.CREATED, item(target));
            }
            case "GET content":
                // Sends the bytes at once with 200 or 206, whereas Graph answers GET content with
                // a 302 redirect to a short-lived download URL.
                return f.isFile() ? download(s, f) : error(Response.Status.NOT_FOUND, "itemNotFound", "Item does not exist");
            case "POST createUploadSession": {
                JsonObject body = gson.fromJson(new String(readBody(s), StandardCharsets.UTF_8), JsonObject.class);
                JsonObject item = body != null && body.has("item") ? body.getAsJsonObject("item") : new JsonObject();
                Upload upload = new Upload();
                upload.target = resolve(f, item.has("@microsoft.graph.conflictBehavior") ? item.get("@microsoft.graph.conflictBehavior").getAsString() : "replace");
                if (upload.target == null) return error(Response.Status.CONFLICT, "nameAlreadyExists", "The specified item name already exists.");
                upload.part = File.createTempFile("onedrive-upload", ".part");
                String id = UUID.randomUUID().toString();
                uploads.put(id, upload);
                return json(Response.Status.OK, map("uploadUrl", getBaseUrl() + "/upload/" + id, "expirationDateTime", Instant.now().plusSeconds(86400).toString(),
                        "nextExpectedRanges", Arrays.asList("0-")));
            }
            default:
                return error(Response.Status.BAD_REQUEST, "invalidRequest", s.getMethod() + " " + uri);
        }
    }

    /** Takes one fragment "Content-Range: bytes a-b/total" of an upload session; the last one moves the file into place. */
    private Response uploadChunk(IHTTPSession s, Upload upload) throws IOException {
        if (upload == null) return error(Response.Status.NOT_FOUND, "itemNotFound", "The upload session was not found.");
        Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(s.getHeaders().get("content-range")));
        // Only checks that a fragment starts where the last one ended. Graph also requires every
        // fragment but the last to be a multiple of 320 KiB. This stub never lets a session
        // expire, despite the expirationDateTime it sends.
        if (!range.matches() || Long.parseLong(range.group(1)) != upload.received) {
            return error(Response.Status.RANGE_NOT_SATISFIABLE, "invalidRange", "The fragment doesn't start at " + upload.received);
        }
        try (OutputStream out = new FileOutputStream(upload.part, true)) {
            upload.received += copy(s, out);
        }
        long total = Long.parseLong(range.group(3));
        if (upload.received < total) {
            return json(Response.Status.ACCEPTED, map("expirationDateTime", Instant.now().plusSeconds(86400).toString(),
                    "nextExpectedRanges", Arrays.asList(upload.received + "-")));
        }
        uploads.values().remove(upload);
        boolean existed = upload.target.exists();
        upload.target.getParentFile().mkdirs();
        Files.move(upload.part.toPath(), upload.target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return json(existed ? Response.Status.OK : Response.Status.CREATED, item(upload.target));
    }

    /** Lists a folder by name in pages of $top (200 by default), continued through @odata.nextLink with $skiptoken. */
    private Response children(IHTTPSession s, File dir) {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        // $top and $skiptoken are the only query options read, and the skiptoken is a plain offset
        // into the sorted listing, whereas Graph's skiptokens are opaque and it also honours
        // options such as $select.
        int top = Integer.parseInt(s.getParms().getOrDefault("$top", "200")), skip = Integer.parseInt(s.getParms().getOrDefault("$skiptoken", "0"));
        List<Object> value = new ArrayList<>();
        for (int i = skip; i < Math.min(files.length, skip + top); i++) value.add(item(files[i]));
        Map<String, Object> page = map("value", value);
        if (skip + top < files.length) page.put("@odata.nextLink", getBaseUrl() + s.getUri() + "?$top=" + top + "&$skiptoken=" + (skip + top));
        return json(Response.Status.OK, page);
    }

    private Response download(IHTTPSession s, File f) throws IOException {
        String mime = mime(f);
        FileInputStream in = new FileInputStream(f);
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(s.getHeaders().get("range")));
        Response r;
        if (range.matches()) {
            long from = Long.parseLong(range.group(1)), to = range.group(2).isEmpty() ? f.length() - 1 : Math.min(Long.parseLong(range.group(2)), f.length() - 1);
            in.getChannel().position(from);
            r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, to - from + 1);
            r.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + f.length());
        } else {
            r = newFixedLengthResponse(Response.Status.OK, mime, in, f.length());
        }
        r.addHeader("Accept-Ranges", "bytes");
        return r;
    }

    /** Graph's driveItem: id, name, size, lastModifiedDateTime, parentReference, and file (mimeType, sha1Hash) or folder. */
    private Map<String, Object> item(File f) {
        Map<String, Object> item = map("id", id(f), "name", f.equals(root) ? "root" : f.getName(), "size", size(f),
                "lastModifiedDateTime", Instant.ofEpochSecond(f.lastModified() / 1000).toString());
        if (!f.equals(root)) {
            String parent = relative(f.getParentFile());
            item.put("parentReference", map("driveId", USER_ID, "driveType", "personal", "id", id(f.getParentFile()),
                    "path", "/drive/root:" + (parent.isEmpty() ? "" : "/" + parent)));
        }
        if (f.isDirectory()) {
            item.put("folder", map("childCount", f.list().length));
        } else {
            item.put("file", map("mimeType", mime(f), "hashes", map("sha1Hash", sha1(f))));
        }
        return item;
    }

    /** Applies @microsoft.graph.conflictBehavior: null for "fail" on an existing name, the next free "name N.ext" for "rename". */
    private static File resolve(File f, String behavior) {
        if (!f.exists() || behavior.equals("replace")) return f;
        if (!behavior.equals("rename")) return null;
        String name = f.getName();
        int dot = name.lastIndexOf('.') > 0 && f.isFile() ? name.lastIndexOf('.') : name.length();
        for (int n = 1; ; n++) {
            File other = new File(f.getParentFile(), name.substring(0, dot) + " " + n + name.substring(dot));
            if (!other.exists()) return other;
        }
    }

    private String relative(File f) {
        return root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private String id(File f) {
        return f.equals(root) ? "root" : Base64.getUrlEncoder().withoutPadding().encodeToString(relative(f).getBytes(StandardCharsets.UTF_8));
    }

    private static long size(File f) {
        long size = f.isFile() ? f.length() : 0;
        File[] files = f.listFiles();
        if (files != null) for (File child : files) size += size(child);
        return size;
    }

    private static String mime(File f) {
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        return mime == null ? "application/octet-stream" : mime;
    }

    private static String sha1(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken(Set<String> issued) {
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        issued.add(token);
        return token;
    }

    /** Copies the request body (Content-Length bytes) to out and returns its length. */
    private static long copy(IHTTPSession s, OutputStream out) throws IOException {
        long left = Long.parseLong(s.getHeaders().getOrDefault("content-length", "0")), total = left;
        byte[] buffer = new byte[65536];
        for (int n; left > 0 && (n = s.getInputStream().read(buffer, 0, (int) Math.min(buffer.length, left))) > 0; left -= n) out.write(buffer, 0, n);
        return total - left;
    }

    private static byte[] readBody(IHTTPSession s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(s, out);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private Response json(Response.IStatus status, Object body) {
        return newFixedLengthResponse(status, "application/json", gson.toJson(body));
    }

    private Response error(Response.IStatus status, String code, String message) {
        Response r = json(status, map("error", map("code", code, "message", message)));
        r.closeConnection(true);
        return r;
    }

    private Response oauthError(String error, String description) {
        Response r = json(Response.Status.BAD_REQUEST, map("error", error, "error_description", description));
        r.closeConnection(true);
        return r;
    }
}
