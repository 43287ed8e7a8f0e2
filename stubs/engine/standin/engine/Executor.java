// Stand-in for the native engine (libneroCommonNative): a task executor behind a handle, as
// CTaskExecutor and CTaskHandler drive it. A scan lists a disk (this phone's through onScanCallback,
// the app adding each file with addFileItem; OneDrive's through Graph; a peer's through its /task
// answers) and sums its bytes by media type. A consolidation to OneDrive pushes this phone's files in
// blocks (onUploadCallback), and a peer's files, each fetched from its /file into a temporary file
// first; one to a PC/Mac hands the task to that peer, which takes each source's files itself, and
// relays the peer's status and result. Everything else said to a peer or to OneDrive goes through
// onHttpCallback.
package standin.engine;

import com.google.gson.JsonObject;
import com.obtazo.consolidator.nativeLayer.Interface.ITaskExecutorCallbackListener;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DeviceType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.ErrorCode;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.HashType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.MediaType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.TaskStatus;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.TaskType;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CResult;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.CTask;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;
import com.obtazo.consolidator.nativeLayer.model.StatusExtension;
import com.obtazo.consolidator.nativeLayer.model.TaskExecutorHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class Executor implements Runnable {
    private static final Map<Long, Executor> ALL = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong();
    private static final int BLOCK = 10 * 320 * 1024;

    public final long handle = NEXT.incrementAndGet();
    public final String id;
    public final CTask task;
    public volatile CStatus status;
    public volatile IdentityHashMap<String, String> summary = new IdentityHashMap<>();
    private final String devID;
    private final ITaskExecutorCallbackListener cb;
    private final Wire.Http http;
    /** A scan for a peer: reports no status (the peer polls it) and gives each file's SHA-1. */
    private final boolean forPeer;
    private final List<CFileItem> files = new CopyOnWriteArrayList<>();
    private List<String> pages = new ArrayList<>();
    private volatile boolean stopping;
    private Thread thread;
    private Consolidation push;
    private Consumer<Float> scanned;
    private long began, bytes, used, lastReport;

    private static final class Handle extends TaskExecutorHandler {
        Handle(long handle) {
            setNativeHandle(handle);
        }
    }

    private Executor(CTask task, String devID, ITaskExecutorCallbackListener cb, boolean forPeer) {
        this.task = task;
        this.id = task.ID == null || task.ID.isEmpty() ? Wire.id(16) : task.ID;
        this.devID = devID;
        this.cb = cb;
        this.http = cb::onHttpCallback;
        this.forPeer = forPeer;
        status = Wire.status(task.Targets.get(0), 0, TaskStatus.not_start, null, null);
    }

    /** null when the task can't run: no type or no target disk. */
    public static Executor create(CTask task, String devID, ITaskExecutorCallbackListener cb, boolean forPeer) {
        if (task == null || task.Type == null || task.Targets.isEmpty() || task.Targets.get(0) == null
                || task.Targets.get(0).Device == null || task.Targets.get(0).Disk == null)
            return null;
        Executor e = new Executor(task, devID, cb, forPeer);
        ALL.put(e.handle, e);
        return e;
    }

    public static Executor get(long handle) {
        return ALL.get(handle);
    }

    /** Runs the task, or resumes it after a stop or a disconnect (a run that is ending is let end first). */
    public synchronized void start() {
        TaskStatus s = status.TaskStatus_2;
        if (running() && !stopping && (s == TaskStatus.not_start || s == TaskStatus.in_progress))
            return;
        try {
            if (thread != null)
                thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        stopping = false;
        thread = new Thread(this, "engine-" + id);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized boolean running() {
        return thread != null && thread.isAlive();
    }

    public void stop() {
        stopping = true;
        if (push != null)
            push.stopping = true;
    }

    public void destroy() {
        stop();
        ALL.remove(handle);
    }

    /** Takes a file that the app accepted during onScanCallback. */
    public boolean add(CFileItem item) {
        if (stopping)
            return false;
        files.add(item);
        bytes += item.Size;
        if (scanned != null && used > 0)
            scanned.accept(Math.min(0.99f, (float) bytes / used));
        return true;
    }

    public CResult result(int index, int count) {
        List<CFileItem> all = new ArrayList<>(files);
        int from = Math.min(Math.max(index, 0), all.size());
        return new CResult(new ArrayList<>(pages), new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(count, 0)))));
    }

    @Override
    public void run() {
        // The native engine reports from its own timer: the first report comes a tick after start()
        // has returned and its caller has registered the task.
        sleep(200);
        if (began == 0)
            began = System.currentTimeMillis();
        CTarget target = task.Targets.get(0);
        if (task.Type != TaskType.Consolidate)
            scan(target);
        else if (target.Device.Type == DeviceType.OneDrive.getValue())
            pushToOneDrive();
        else
            viaPeer(target);
    }

    private void scan(CTarget t) {
        report(Wire.status(t, 0, TaskStatus.in_progress, null, null));
        try {
            List<CFileItem> list = list(t, p -> tick(Wire.status(t, p, TaskStatus.in_progress, null, null)), forPeer);
            if (stopping)
                throw new Wire.Failure(ErrorCode.success, false);
            long[] sizes = new long[MediaType.Other.getValue() + 1];
            for (CFileItem f : list)
                sizes[f.Type >= 0 && f.Type < sizes.length ? f.Type : MediaType.Other.getValue()] += f.Size;
            IdentityHashMap<String, String> m = new IdentityHashMap<>();
            for (int i = 0; i < sizes.length; i++)
                m.put(MediaType.from(i).name(), Long.toString(sizes[i]));
            files.clear();
            files.addAll(list);
            summary = m;
            report(Wire.status(t, 1, TaskStatus.done, null, null));
        } catch (Wire.Failure f) {
            report(Wire.status(t, status.Progress, stopping ? TaskStatus.stopped
                    : f.code == ErrorCode.no_respond ? TaskStatus.disconnect : TaskStatus.error, null, stopping ? null : f.code));
        }
    }

    /** A peer's file fetched from its /file into a temporary file; f.Name becomes its SHA-1 (a peer's scan gives none). */
    private static File fetch(CTarget s, CFileItem f) throws Wire.Failure {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(s.Device.Url + "/file").openConnection();
            c.setRequestProperty("location", Wire.encode(f.Path));
            if (c.getResponseCode() != 200)
                throw new Wire.Failure(Wire.code(c.getResponseCode()), false);
            File copy = File.createTempFile("relay", null);
            f.Name = Wire.save(c.getInputStream(), copy);
            return copy;
        } catch (IOException e) {
            throw new Wire.Failure(ErrorCode.no_respond, false);
        }
    }

    private boolean local(CTarget t) {
        return devID != null && devID.equalsIgnoreCase(t.Device.ID);
    }

    /** The files of a disk; a local file's Name is its SHA-1 (onHashCallback) when hashed. */
    private List<CFileItem> list(CTarget t, Consumer<Float> progress, boolean hashed) throws Wire.Failure {
        if (t.Device.Type == DeviceType.OneDrive.getValue())
            return Wire.listOneDrive(http, Wire.graph(), t.Disk.ID, "");
        if (!local(t))
            return Wire.listViaTask(http, t, () -> stopping, progress);
        if (!new File(t.Disk.Path).isDirectory())
            throw new Wire.Failure(ErrorCode.source_disk_not_exist, false);
        files.clear();
        bytes = 0;
        used = t.Disk.Size - t.Disk.Mdate;
        scanned = progress;
        cb.onScanCallback(t.Disk.Path, handle);
        scanned = null;
        List<CFileItem> list = new ArrayList<>(files);
        long total = 0, done = 0;
        for (CFileItem f : list)
            total += f.Size;
        for (CFileItem f : list) {
            if (!hashed || stopping)
                break;
            HttpResult r = cb.onHashCallback(f.Path, HashType.SHA1.getValue());
            f.Name = r.isSuccessful() ? r.ResponseBody : null;
            done += f.Size;
            progress.accept(total == 0 ? 1 : (float) done / total);
        }
        return list;
    }

    private void pushToOneDrive() {
        if (push == null)
            push = new Consolidation(task) {
                final String token = task.Targets.get(0).Disk.ID;
                final Set<String> names = new HashSet<>();

                @Override
                protected void prepare() throws Wire.Failure {
                    try {
                        for (CFileItem f : Wire.listOneDrive(http, Wire.graph(), token, Wire.TARGET)) {
                            names.add(f.Path.toLowerCase(Locale.ROOT));
                            hashes.add(f.Name);
                        }
                    } catch (Wire.Failure f) {
                        throw new Wire.Failure(f.code, true);
                    }
                }

                @Override
                protected List<CFileItem> list(int i, Consumer<Float> progress) throws Wire.Failure {
                    // OneDrive fetches nothing itself: this phone's files and a peer's go through this phone.
                    CTarget s = task.Targets.get(i);
                    if (local(s))
                        return Executor.this.list(s, progress, true);
                    if (s.Device.Type == DeviceType.OneDrive.getValue())
                        throw new Wire.Failure(ErrorCode.cot_error_start, false);
                    return Wire.listViaTask(http, s, () -> stopping, progress);
                }

                @Override
                protected boolean store(int i, CFileItem f, String rel) throws Wire.Failure {
                    String path = Wire.graphPath(Wire.graph(), Wire.TARGET + "/" + rel), auth = "Authorization:Bearer " + token;
                    File copy = local(task.Targets.get(i)) ? null : fetch(task.Targets.get(i), f);
                    try {
                        if (copy != null && !hashes.add(f.Name))
                            return false;
                        String from = copy == null ? f.Path : copy.getPath();
                        if (f.Size == 0) {
                            Wire.check(cb.onUploadCallback(path + "/content", auth, from, 0, 0));
                        } else {
                            String url = Wire.GSON.fromJson(Wire.check(http.call(path + "/createUploadSession", 1, auth, "{}")).ResponseBody,
                                    JsonObject.class).get("uploadUrl").getAsString();
                            for (long at = 0; at < f.Size; at += BLOCK)
                                Wire.check(cb.onUploadCallback(url, "Content-Range:bytes " + at + "-" + (Math.min(f.Size, at + BLOCK) - 1)
                                        + "/" + f.Size, from, at, BLOCK));
                        }
                    } catch (Wire.Failure x) {
                        throw new Wire.Failure(x.code, x.code == ErrorCode.no_respond);
                    } finally {
                        if (copy != null)
                            copy.delete();
                    }
                    names.add((Wire.ONEDRIVE_ROOT + Wire.TARGET + "/" + rel).toLowerCase(Locale.ROOT));
                    return true;
                }

                @Override
                protected long free() {
                    return task.Targets.get(0).Disk.Mdate;
                }

                @Override
                protected boolean taken(String rel) {
                    return names.contains((Wire.ONEDRIVE_ROOT + Wire.TARGET + "/" + rel).toLowerCase(Locale.ROOT));
                }

                @Override
                protected List<String> overview(String html) {
                    HttpResult r = cb.onWriteCallback(Wire.OVERVIEW_TEMP + "/" + Wire.OVERVIEW_PAGE, html);
                    return r.isSuccessful() ? List.of(r.ResponseBody) : List.of();
                }

                @Override
                protected void report(CStatus s) {
                    status = s;
                    if (s.TaskStatus_2 == TaskStatus.done)
                        summarize(outcomes.values(), pages, s.SubStatus, Wire.graph());
                    Executor.this.report(s);
                }
            };
        push.stopping = false;
        push.run();
    }

    /** The peer takes the task (the same id again resumes it), then is asked for its status until it ends. */
    private void viaPeer(CTarget t) {
        String base = t.Device.Url + "/task";
        CTask out = Wire.copy(task);
        out.ID = id;
        for (CTarget s : out.Targets)
            if (s.Device.Type == DeviceType.OneDrive.getValue())
                s.Device.Url = Wire.graph();
        try {
            Wire.check(http.call(base, 1, "", Wire.json(out)));
            for (CStatus s; ; sleep(300)) {
                if (stopping)
                    http.call(base + "/" + id, 3, "", "");
                s = Wire.parse(Wire.check(http.call(base + "/" + id + "/status", 0, "", "")).ResponseBody, CStatus.class);
                if (s.TaskStatus_2 == TaskStatus.not_start)
                    continue;
                if (s.TaskStatus_2 == TaskStatus.done) {
                    List<CFileItem> all = new ArrayList<>();
                    CResult r;
                    do {
                        r = Wire.parse(Wire.check(http.call(base + "/" + id + "/result/" + all.size() + "/500", 0, "", "")).ResponseBody, CResult.class);
                        all.addAll(r.Files);
                    } while (r.Files.size() == 500);
                    summarize(all, r.Paths, s.SubStatus, t.Device.Url);
                }
                report(s);
                if (s.TaskStatus_2 != TaskStatus.in_progress)
                    return;
            }
        } catch (Wire.Failure f) {
            report(Wire.status(t, status.Progress, stopping ? TaskStatus.stopped
                    : f.code == ErrorCode.no_respond ? TaskStatus.disconnect : TaskStatus.error, status.SubStatus, stopping ? null : f.code));
        }
    }

    private void summarize(Collection<CFileItem> outcomes, List<String> pages, List<CStatus> subs, String url) {
        long cot = 0, fail = 0, dup = 0, total = 0;
        Set<Integer> failed = new LinkedHashSet<>();
        for (CFileItem o : outcomes) {
            total += o.Size;
            if (o.Error != 0) {
                fail += o.Size;
                failed.add(o.Index);
            } else if (o.Link == 0)
                dup += o.Size;
            else
                cot += o.Size;
        }
        for (int i = 1; i < subs.size(); i++)
            if (subs.get(i).TaskStatus_2 == TaskStatus.error || subs.get(i).TaskStatus_2 == TaskStatus.disconnect)
                failed.add(i);
        IdentityHashMap<String, String> m = new IdentityHashMap<>();
        m.put("totalcot", Long.toString(cot));
        m.put("totalfail", Long.toString(fail));
        m.put("totaldup", Long.toString(dup));
        m.put("totalsize", Long.toString(total));
        m.put("costtime", Long.toString((System.currentTimeMillis() - began) / 1000));
        for (int i : failed)
            m.put(new String("faildev"), task.Targets.get(i).Device.Name + ": " + task.Targets.get(i).Disk.Name);
        for (String page : pages)
            m.put(new String("htmlFiles"), page);
        m.put("htmlurl", url);
        files.clear();
        files.addAll(outcomes);
        this.pages = pages;
        summary = m;
    }

    private void tick(CStatus s) {
        if (System.currentTimeMillis() - lastReport >= 250)
            report(s);
    }

    private void report(CStatus s) {
        status = s;
        lastReport = System.currentTimeMillis();
        if (!forPeer)
            cb.onStatusCallback(s, new StatusExtension(new Handle(handle), id));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
