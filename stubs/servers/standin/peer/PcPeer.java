// Stand-in for the PC/Mac program that the phone finds on the LAN (SSDP), pairs with by PIN and
// consolidates to or from. An HTTP server on 127.0.0.1 (a free port) over a folder; its disks are
// the folders DiskN in it (a PC makes Disk1 and Disk2, a Mac only shares those it finds), named by
// the peer as "/Disk1/"... (paths on another machine mean nothing to the phone), with the real sizes
// of the folder's file system.
//   GET /info       its device as CJsonHelper.parseInfoJson reads it: Type = PC or MAC, Path = the PIN,
//                   Index = its API version (the engine's unless given), Error = 1 (it may not
//                   consolidate for free: the purchase check holds)
//   POST /auth      {"name": phone}: shows its PIN on the console, as the PC program shows its user
//   GET /disks      its disks as parseDisksJson reads them (Size = total, Mdate = free)
//   GET /file       the file at the "location" header (URL-encoded path), Range honoured
//   /task           as this phone's HttpServer answers it (see ShadowCTaskHandler): a scan of a disk
//                   here; or a consolidation that the engine hands it when one of its disks is the
//                   target: it takes each source's files itself (a phone's or PC's through their
//                   /task and /file, OneDrive's through Graph), skips what it holds already, writes
//                   the overview page into DriveSpan, and gives status and result (one outcome a file)
//                   for the engine; DELETE /task/<id> stops it, POST again with the id resumes it.
// The JSON is the engine's (standin.engine.Wire): the PC program links the same common library.
package standin.peer;

import com.google.gson.JsonObject;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CResult;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.CTask;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;

import fi.iki.elonen.NanoHTTPD;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.engine.Consolidation;
import standin.engine.Wire;

public class PcPeer extends NanoHTTPD {
    private static final String[] DISKS = {"Disk1", "Disk2"};
    private final String name, id, pin;
    private final File folder;
    private final CEnumObject.DeviceType type;
    private final int api;
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, List<CFileItem>> scans = new ConcurrentHashMap<>();
    private SsdpResponder ssdp;

    public PcPeer(String name, String id, File folder) {
        this(name, id, folder, CEnumObject.DeviceType.PC, Wire.API_VERSION);
    }

    public PcPeer(String name, String id, File folder, CEnumObject.DeviceType type, int api) {
        super("127.0.0.1", 0);
        this.name = name;
        this.id = id;
        this.folder = folder;
        this.type = type;
        this.api = api;
        pin = String.format("%04d", new SecureRandom().nextInt(10000));
        if (type == CEnumObject.DeviceType.PC)
            for (String disk : DISKS)
                new File(folder, disk).mkdirs();
    }

    @Override
    public void start() throws IOException {
        super.start(SOCKET_READ_TIMEOUT, true);
        ssdp = new SsdpResponder(id, name, getBaseUrl());
        ssdp.start();
    }

    @Override
    public void stop() {
        if (ssdp != null)
            ssdp.stop();
        super.stop();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public String getPin() {
        return pin;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            byte[] body = new byte[Integer.parseInt(session.getHeaders().getOrDefault("content-length", "0"))];
            new DataInputStream(session.getInputStream()).readFully(body);
            if (uri.equals("/info"))
                return json(Wire.json(CFileItem.createDeviceFileItem(id, name, getBaseUrl(), type, pin, api, false)));
            if (uri.equals("/auth")) {
                JsonObject o = Wire.parse(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                System.out.println("[PC peer " + name + "] " + (o != null && o.has("name") ? o.get("name").getAsString() : "A phone")
                        + " asks for access. PIN: " + pin);
                return json("");
            }
            if (uri.equals("/disks")) {
                List<CFileItem> disks = new ArrayList<>();
                File[] found = folder.listFiles(f -> f.isDirectory() && f.getName().matches("Disk\\d+"));
                for (File f : found == null ? new File[0] : found)
                    disks.add(CFileItem.createDiskFileItem(f.getName(), "/" + f.getName() + "/", CEnumObject.DiskType.Internal, f.getTotalSpace(), f.getUsableSpace(), false));
                disks.sort(Comparator.comparingInt(d -> Integer.parseInt(d.Name.substring(4))));
                return json(Wire.json(disks));
            }
            if (uri.equals("/file"))
                return file(session.getHeaders().get("location"), session.getHeaders().get("range"));
            if (uri.startsWith("/task"))
                return task(session.getMethod(), uri.split("/"), new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
    }

    private static Response json(String text) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", text);
    }

    private Response file(String location, String range) throws IOException {
        File f = location == null ? null : new File(folder, Wire.decode(location, false));
        if (f == null || !f.isFile())
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
        long length = f.length(), start = 0, end = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            start = r[0].isEmpty() ? length - Long.parseLong(r[1]) : Long.parseLong(r[0]);
            if (!r[0].isEmpty() && !r[1].isEmpty())
                end = Math.min(end, Long.parseLong(r[1]));
        }
        InputStream in = new FileInputStream(f);
        in.skip(start);
        Response r = newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
                getMimeTypeForFile(f.getName()), in, end - start + 1);
        if (range != null)
            r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        return r;
    }

    private Response task(Method method, String[] p, String body) throws Exception {
        if (method == Method.POST && p.length == 2) {
            CTask t = Wire.parse(body, CTask.class);
            if (t.Type == CEnumObject.TaskType.Scan) {
                String disk = t.Targets.get(0).Disk.Path, scan = Wire.id(16);
                Path root = new File(folder, disk).toPath();
                if (!Files.isDirectory(root))
                    return newFixedLengthResponse(Response.Status.GONE, "text/plain", "");
                try (Stream<Path> walk = Files.walk(root)) {
                    scans.put(scan, walk.filter(Files::isRegularFile).filter(x -> !x.startsWith(root.resolve(Wire.TARGET)))
                            .map(x -> CFileItem.createFileItem("", disk + root.relativize(x), x.toFile().lastModified(), x.toFile().length(),
                                    CEnumObject.MediaType.from(Wire.typeOf(x.getFileName().toString())))).collect(Collectors.toList()));
                }
                return json(Wire.taskId(scan));
            }
            jobs.computeIfAbsent(t.ID, k -> new Job(t)).start();
            return json(Wire.taskId(t.ID));
        }
        String tid = p.length > 2 ? p[2] : "";
        Job job = jobs.get(tid);
        List<CFileItem> scan = scans.get(tid);
        if (job == null && scan == null)
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
        if (method == Method.DELETE) {
            scans.remove(tid);
            if (job != null)
                job.halt();
            return json("");
        }
        if (p.length == 4 && p[3].equals("status"))
            return json(Wire.json(job != null ? job.status : Wire.status(null, 1, CEnumObject.TaskStatus.done, null, null)));
        if (p.length == 6 && p[3].equals("result")) {
            List<CFileItem> all = job != null ? new ArrayList<>(job.outcomes.values()) : scan;
            int from = Math.min(Integer.parseInt(p[4]), all.size());
            return json(Wire.json(new CResult(new ArrayList<>(job != null ? job.pages : List.of()),
                    new ArrayList<>(all.subList(from, Math.min(all.size(), from + Integer.parseInt(p[5])))))));
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
    }

    /** The engine's side of an exchange, as onHttpCallback makes it on the phone. */
    private HttpResult call(String url, int method, String headers, String body) {
        Request.Builder b = new Request.Builder().url(url).method(new String[]{"GET", "POST", "PUT", "DELETE"}[method],
                method == 0 ? null : RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), body));
        for (String h : headers.split("\n"))
            if (h.indexOf(':') > 0)
                b.header(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
        try (okhttp3.Response r = client.newCall(b.build()).execute()) {
            return new HttpResult(r.code(), r.body().string());
        } catch (IOException e) {
            return new HttpResult(-1, String.valueOf(e.getMessage()));
        }
    }

    /** A consolidation to one of its disks. */
    private class Job extends Consolidation {
        private final File root;
        private Thread thread;

        Job(CTask task) {
            super(task);
            root = new File(new File(folder, task.Targets.get(0).Disk.Path), Wire.TARGET);
        }

        synchronized void start() {
            if (thread == null || !thread.isAlive()) {
                stopping = false;
                status = Wire.status(null, 0, CEnumObject.TaskStatus.not_start, null, null);
                thread = new Thread(this, "peer-" + task.ID);
                thread.setDaemon(true);
                thread.start();
            }
        }

        void halt() throws InterruptedException {
            stopping = true;
            Thread t = thread;
            if (t != null)
                t.join(10000);
        }

        @Override
        protected void prepare() throws Wire.Failure {
            root.mkdirs();
            try (Stream<Path> walk = Files.walk(root.toPath())) {
                for (Path x : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    hashes.add(Wire.hex(md.digest(Files.readAllBytes(x))));
                }
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new Wire.Failure(CEnumObject.ErrorCode.file_read_error, true);
            }
        }

        @Override
        protected List<CFileItem> list(int i, Consumer<Float> progress) throws Wire.Failure {
            CTarget s = task.Targets.get(i);
            return s.Device.Type == CEnumObject.DeviceType.OneDrive.getValue() ? Wire.listOneDrive(PcPeer.this::call, s.Device.Url, s.Disk.ID, "")
                    : Wire.listViaTask(PcPeer.this::call, s, () -> stopping, progress);
        }

        @Override
        protected boolean store(int i, CFileItem f, String rel) throws Wire.Failure {
            CTarget s = task.Targets.get(i);
            Request.Builder b = s.Device.Type == CEnumObject.DeviceType.OneDrive.getValue()
                    ? new Request.Builder().url(f.Url).header("Authorization", "Bearer " + s.Disk.ID)
                    : new Request.Builder().url(s.Device.Url + "/file").header("location", Wire.encode(f.Path));
            File part = new File(root, ".part"), dest = new File(root, rel);
            try (okhttp3.Response r = client.newCall(b.build()).execute()) {
                if (!r.isSuccessful())
                    throw new Wire.Failure(Wire.code(r.code()), false);
                if (!hashes.add(Wire.save(r.body().byteStream(), part))) {
                    part.delete();
                    return false;
                }
                dest.getParentFile().mkdirs();
                Files.move(part.toPath(), dest.toPath());
                return true;
            } catch (IOException e) {
                throw new Wire.Failure(CEnumObject.ErrorCode.no_respond, false);
            }
        }

        @Override
        protected long free() {
            return root.getUsableSpace();
        }

        @Override
        protected boolean taken(String rel) {
            return new File(root, rel).exists();
        }

        @Override
        protected List<String> overview(String html) {
            try {
                Files.write(new File(root, Wire.OVERVIEW_PAGE).toPath(),
                        (html.isEmpty() ? "<p>No new files were copied.</p>" : html).getBytes(StandardCharsets.UTF_8));
                return List.of(task.Targets.get(0).Disk.Path + Wire.TARGET + "/" + Wire.OVERVIEW_PAGE);
            } catch (IOException e) {
                return List.of();
            }
        }
    }
}
