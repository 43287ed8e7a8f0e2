// Stand-in for the native engine (libneroCommonNative), the part that its peers share: the JSON of
// the model classes under their field names, which the engine, this phone's /task answers and the PC
// peer stand-in exchange; how a disk is listed over /task or Graph; and the rules of a consolidation
// (media types by extension, where a file lands under DriveSpan, the overview page).
package standin.engine;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.ErrorCode;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.MediaType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.TaskStatus;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.TaskType;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CResult;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.CTask;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class Wire {
    public static final int API_VERSION = 3;
    public static final String TARGET = "DriveSpan", OVERVIEW_PAGE = "overview.html",
            OVERVIEW_TEMP = "/overview_temp", ONEDRIVE_ROOT = "/drive/root:/";
    public static final Gson GSON = new Gson();
    private static final int PAGE = 500;
    private static final SecureRandom RANDOM = new SecureRandom();
    // Indexed by MediaType value: Image, Audio, Video, Document, Other.
    private static final String[][] EXTS = {
            {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "tif", "tiff", "dng"},
            {"mp3", "m4a", "aac", "wav", "flac", "ogg", "wma", "amr", "opus", "mid"},
            {"mp4", "m4v", "mov", "avi", "mkv", "3gp", "wmv", "flv", "webm", "mpg", "mpeg"},
            {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv", "epub"},
            {"zip", "rar", "7z", "gz", "tar", "apk"}};
    private static final String[] FOLDERS = {"Photos", "Music", "Videos", "Documents", "Others"};

    /** What one side of an exchange reports: code is what the engine shows; no_respond means that
     * side could not be reached. target tells a failure of the target from one of a source. */
    public static class Failure extends Exception {
        public final ErrorCode code;
        public final boolean target;

        public Failure(ErrorCode code, boolean target) {
            super(String.valueOf(code));
            this.code = code;
            this.target = target;
        }
    }

    /** An HTTP exchange, in the form of ITaskExecutorCallbackListener.onHttpCallback(url, method, header lines, body). */
    public interface Http {
        HttpResult call(String url, int method, String headers, String body);
    }

    public static String json(Object o) {
        return GSON.toJson(o);
    }

    /** null when the text is not JSON of that shape. */
    public static <T> T parse(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String taskId(String id) {
        return json(Collections.singletonMap("ID", id));
    }

    public static String id(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++)
            b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(36)));
        return b.toString();
    }

    public static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes)
            b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Copies the stream into the file (replacing it) and gives the SHA-1 of what it copied. */
    public static String save(InputStream in, File to) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream digested = new DigestInputStream(in, md)) {
            Files.copy(digested, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return hex(md.digest());
    }

    public static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** '+' stands for a space only in a form. */
    public static String decode(String s, boolean form) {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static String encodePath(String path) {
        StringBuilder b = new StringBuilder();
        for (String part : path.split("/"))
            b.append(b.length() == 0 ? "" : "/").append(encode(part));
        return b.toString();
    }

    public static String graph() {
        return System.getProperty("onedrive.graph.url", "https://graph.microsoft.com") + "/v1.0/me/drive/";
    }

    /** Graph's address of a path below the OneDrive root, e.g. .../root:/DriveSpan/a.jpg: */
    public static String graphPath(String graph, String path) {
        return graph + "root:/" + encodePath(path) + ":";
    }

    public static List<String> exts(MediaType type) {
        return new ArrayList<>(type.getValue() < EXTS.length ? Arrays.asList(EXTS[type.getValue()]) : List.of());
    }

    public static int typeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (int i = 0; i < EXTS.length; i++)
            if (Arrays.asList(EXTS[i]).contains(ext))
                return i;
        return MediaType.Other.getValue();
    }

    public static CStatus status(CTarget target, float progress, TaskStatus status, List<CStatus> subs, ErrorCode code) {
        return new CStatus(target, Float.isNaN(progress) ? 0 : progress, status.getValue(),
                subs == null ? null : new ArrayList<>(subs), code == null ? 0 : code.getValue());
    }

    public static <T> T copy(T o) {
        return GSON.fromJson(GSON.toJson(o), (Class<T>) o.getClass());
    }

    public static ErrorCode code(int httpStatus) {
        return ErrorCode.from((int) new HttpResult(httpStatus, "").getResult());
    }

    public static HttpResult check(HttpResult r) throws Failure {
        if (!r.isSuccessful())
            throw new Failure(r.HttpStatusCode < 0 ? ErrorCode.no_respond : code(r.HttpStatusCode), false);
        return r;
    }

    /** Where a source file lands below the target's DriveSpan folder: its type's folder, then its
     * path below the source disk. */
    public static String rel(CFileItem f, String diskPath) {
        String p = f.Path.startsWith(diskPath) ? f.Path.substring(diskPath.length()) : f.Path.substring(f.Path.lastIndexOf('/') + 1);
        return FOLDERS[f.Type >= 0 && f.Type < FOLDERS.length ? f.Type : MediaType.Other.getValue()] + "/" + p.replaceAll("^/+", "");
    }

    /** rel, or "name (n).ext" when rel is taken by other content. */
    public static String unique(String rel, Predicate<String> taken) {
        int dot = rel.lastIndexOf('.') > rel.lastIndexOf('/') ? rel.lastIndexOf('.') : rel.length();
        String r = rel;
        for (int n = 1; taken.test(r); n++)
            r = rel.substring(0, dot) + " (" + n + ")" + rel.substring(dot);
        return r;
    }

    /** The overview of a run: the files it copied, by type; "" when it copied none. */
    public static String overview(Collection<CFileItem> outcomes) {
        StringBuilder b = new StringBuilder();
        for (String folder : FOLDERS) {
            List<String> names = new ArrayList<>();
            for (CFileItem o : outcomes)
                if (o.Name != null && o.Name.startsWith(folder + "/"))
                    names.add(o.Name.substring(folder.length() + 1).replace("&", "&amp;").replace("<", "&lt;"));
            Collections.sort(names);
            if (!names.isEmpty())
                b.append("<h2>").append(folder).append(" (").append(names.size()).append(")</h2><ul><li>")
                        .append(String.join("</li><li>", names)).append("</li></ul>");
        }
        return b.length() == 0 ? "" : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + TARGET
                + "</title></head><body><h1>" + TARGET + "</h1>" + b + "</body></html>";
    }

    /** The files of a phone's or PC's disk through its /task answers: a scan task, its status until
     * done, then its file list page by page (Name = SHA-1 where the lister knows it). */
    public static List<CFileItem> listViaTask(Http http, CTarget disk, BooleanSupplier stop, Consumer<Float> progress) throws Failure {
        String base = disk.Device.Url + "/task/";
        CTask scan = new CTask();
        scan.Type = TaskType.Scan;
        scan.Targets.add(disk);
        String id = parse(check(http.call(disk.Device.Url + "/task", 1, "", json(scan))).ResponseBody, CTask.class).ID;
        try {
            for (CStatus s = null; s == null || s.TaskStatus_2 != TaskStatus.done; progress.accept(s.Progress)) {
                Thread.sleep(300);
                s = parse(check(http.call(base + id + "/status", 0, "", "")).ResponseBody, CStatus.class);
                if (stop.getAsBoolean() || s.TaskStatus_2 == TaskStatus.error || s.TaskStatus_2 == TaskStatus.stopped
                        || s.TaskStatus_2 == TaskStatus.disconnect)
                    throw new Failure(s.getErrorCode() == ErrorCode.success ? ErrorCode.cot_error_start : s.getErrorCode(), false);
            }
            List<CFileItem> files = new ArrayList<>();
            for (int i = 0; files.size() == i; i += PAGE)
                files.addAll(parse(check(http.call(base + id + "/result/" + i + "/" + PAGE, 0, "", "")).ResponseBody, CResult.class).Files);
            return files;
        } catch (InterruptedException e) {
            throw new Failure(ErrorCode.cot_error_start, false);
        } finally {
            http.call(base + id, 3, "", "");
        }
    }

    /** The files below a OneDrive folder ("" for the whole drive, whose DriveSpan folder is left
     * out) through Graph (graph = Wire.graph() where the engine runs): Path below ONEDRIVE_ROOT,
     * Url = its content, Name = its SHA-1. */
    public static List<CFileItem> listOneDrive(Http http, String graph, String token, String folder) throws Failure {
        List<CFileItem> files = new ArrayList<>();
        Deque<String[]> todo = new ArrayDeque<>();
        todo.add(new String[]{(folder.isEmpty() ? graph + "root" : graphPath(graph, folder)) + "/children", folder});
        while (!todo.isEmpty()) {
            String[] next = todo.poll();
            HttpResult r = http.call(next[0], 0, "Authorization:Bearer " + token, "");
            if (r.HttpStatusCode == 404)
                continue;
            JsonObject page = GSON.fromJson(check(r).ResponseBody, JsonObject.class);
            for (JsonElement e : page.getAsJsonArray("value")) {
                JsonObject o = e.getAsJsonObject();
                String id = o.get("id").getAsString(), name = o.get("name").getAsString(),
                        path = next[1].isEmpty() ? name : next[1] + "/" + name;
                if (o.has("folder") && !path.equals(TARGET))
                    todo.add(new String[]{graph + "items/" + id + "/children", path});
                else if (o.has("file"))
                    files.add(CFileItem.createOneDriveItem(id, ONEDRIVE_ROOT + path, graph + "items/" + id + "/content", 0,
                            o.get("size").getAsLong(), MediaType.from(typeOf(name)),
                            o.getAsJsonObject("file").getAsJsonObject("hashes").get("sha1Hash").getAsString().toLowerCase(Locale.ROOT)));
            }
            if (page.has("@odata.nextLink"))
                todo.addFirst(new String[]{page.get("@odata.nextLink").getAsString(), next[1]});
        }
        return files;
    }
}
