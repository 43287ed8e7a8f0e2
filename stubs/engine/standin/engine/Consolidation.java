// Stand-in for the native engine (libneroCommonNative): one consolidation run, as the engine does it
// for a OneDrive target and as the PC peer stand-in does it for its own disks.
// Targets = [target, sources...]: every source is listed, a file whose content the target already
// holds (same SHA-1) is skipped and counted as a duplicate, the others go to the target under
// DriveSpan/<type>/<path>. It keeps the status in the shape the app reads (SubStatus[0] the target,
// then one per source) and one outcome per file (Error, Link = 0 for a duplicate, Index = its
// source, Name = where it landed) for the summary. run() again after a stop or a disconnect resumes:
// what is done stays done.
package standin.engine;

import com.obtazo.consolidator.nativeLayer.model.CEnumObject.ErrorCode;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.TaskStatus;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.CTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public abstract class Consolidation implements Runnable {
    public final CTask task;
    public volatile boolean stopping;
    public volatile CStatus status;
    public final Map<String, CFileItem> outcomes = Collections.synchronizedMap(new LinkedHashMap<>());
    public List<String> pages = new ArrayList<>();
    /** SHA-1 (lower case) of the content the target holds. */
    protected final Set<String> hashes = ConcurrentHashMap.newKeySet();
    private List<CStatus> subs;
    private float progress;
    private long lastReport;

    protected Consolidation(CTask task) {
        this.task = task;
        status = Wire.status(null, 0, TaskStatus.not_start, null, null);
    }

    /** Reads what the target holds into hashes. */
    protected abstract void prepare() throws Wire.Failure;

    /** The files of source i, Name = SHA-1 where known; progress 0..1 while it is listed. */
    protected abstract List<CFileItem> list(int i, Consumer<Float> progress) throws Wire.Failure;

    /** Puts f at DriveSpan/rel on the target; false when its content turns out to be there already. */
    protected abstract boolean store(int i, CFileItem f, String rel) throws Wire.Failure;

    protected abstract long free();

    protected abstract boolean taken(String rel);

    /** Writes the overview page; gives its paths on the target. */
    protected abstract List<String> overview(String html);

    protected void report(CStatus s) {
        status = s;
    }

    @Override
    public void run() {
        List<CTarget> t = task.Targets;
        subs = new ArrayList<>();
        for (int i = 0; i < t.size(); i++)
            subs.add(Wire.status(t.get(i), 0, i == 0 ? TaskStatus.in_progress : TaskStatus.scanning, null, null));
        progress = 0;
        end(TaskStatus.in_progress, null);
        try {
            prepare();
            List<List<CFileItem>> lists = new ArrayList<>();
            long total = 0, need = 0;
            for (int i = 1; i < t.size(); i++) {
                int n = i;
                List<CFileItem> list = new ArrayList<>();
                try {
                    list = list(i, p -> {
                        subs.set(n, Wire.status(t.get(n), p, TaskStatus.scanning, null, null));
                        tick();
                    });
                    sub(i, TaskStatus.comparing, 0, null);
                } catch (Wire.Failure f) {
                    if (stopping)
                        throw f;
                    sub(i, f.code == ErrorCode.no_respond ? TaskStatus.disconnect : TaskStatus.error, 0, f.code);
                }
                lists.add(list);
                for (CFileItem f : list) {
                    total += f.Size;
                    CFileItem o = outcomes.get(i + ":" + f.Path);
                    if ((o == null || o.Error != 0) && (f.Name == null || !hashes.contains(f.Name.toLowerCase(Locale.ROOT))))
                        need += f.Size;
                }
                if (stopping)
                    throw new Wire.Failure(ErrorCode.success, true);
            }
            if (need > free()) {
                CTarget full = Wire.copy(t.get(0));
                full.Device.Size = need;
                subs.set(0, Wire.status(full, 0, TaskStatus.error, null, ErrorCode.not_enough_space));
                end(TaskStatus.error, ErrorCode.not_enough_space);
                return;
            }
            long done = 0;
            for (int i = 1; i < t.size(); i++) {
                long mine = 0, all = 0;
                for (CFileItem f : lists.get(i - 1))
                    all += f.Size;
                for (CFileItem f : lists.get(i - 1)) {
                    if (stopping)
                        throw new Wire.Failure(ErrorCode.success, true);
                    copy(i, f);
                    done += f.Size;
                    mine += f.Size;
                    if (subs.get(i).TaskStatus_2 != TaskStatus.disconnect)
                        sub(i, TaskStatus.copying, (float) mine / all, null);
                    progress = (float) done / total;
                    tick();
                }
                if (subs.get(i).TaskStatus_2 == TaskStatus.comparing || subs.get(i).TaskStatus_2 == TaskStatus.copying)
                    sub(i, TaskStatus.done, 1, null);
            }
            pages = overview(Wire.overview(outcomes.values()));
            sub(0, TaskStatus.done, 1, null);
            progress = 1;
            end(TaskStatus.done, null);
        } catch (Wire.Failure f) {
            if (stopping) {
                for (int i = 1; i < subs.size(); i++)
                    if (subs.get(i).TaskStatus_2 != TaskStatus.done && subs.get(i).TaskStatus_2 != TaskStatus.error)
                        sub(i, TaskStatus.stopped, subs.get(i).Progress, null);
                end(TaskStatus.stopped, null);
            } else {
                TaskStatus s = f.code == ErrorCode.no_respond ? TaskStatus.disconnect : TaskStatus.error;
                sub(0, s, 0, f.code);
                end(s, f.code);
            }
        }
    }

    private void copy(int i, CFileItem f) throws Wire.Failure {
        String key = i + ":" + f.Path, hash = f.Name == null || f.Name.isEmpty() ? null : f.Name.toLowerCase(Locale.ROOT);
        CFileItem o = outcomes.get(key);
        if (o != null && o.Error == 0)
            return;
        o = new CFileItem("", null, f.Path, null, 0, f.Size, i, f.Type, 0);
        if (subs.get(i).TaskStatus_2 == TaskStatus.disconnect)
            o.Error = ErrorCode.no_respond.getValue();
        else if (hash != null && hashes.contains(hash))
            o.Link = 0;
        else {
            try {
                String rel = Wire.unique(Wire.rel(f, task.Targets.get(i).Disk.Path), this::taken);
                if (store(i, f, rel))
                    o.Name = rel;
                else
                    o.Link = 0;
                if (hash != null)
                    hashes.add(hash);
            } catch (Wire.Failure x) {
                if (x.target)
                    throw x;
                o.Error = x.code.getValue();
                if (x.code == ErrorCode.no_respond)
                    sub(i, TaskStatus.disconnect, subs.get(i).Progress, x.code);
            }
        }
        outcomes.put(key, o);
    }

    private void sub(int i, TaskStatus s, float p, ErrorCode code) {
        subs.set(i, Wire.status(task.Targets.get(i), p, s, null, code));
    }

    private void tick() {
        if (System.currentTimeMillis() - lastReport >= 250)
            end(TaskStatus.in_progress, null);
    }

    private void end(TaskStatus s, ErrorCode code) {
        lastReport = System.currentTimeMillis();
        report(Wire.status(task.Targets.get(0), progress, s, subs, code));
    }
}
