// Stand-in for the native engine (libneroCommonNative): CTaskHandler's natives, bound by a
// Robolectric shadow. It answers a peer's /task requests to this phone's HttpServer:
//   POST /task (a scan task's JSON)        -> {"ID": id}; the scan runs here and hashes each file
//   GET /task/<id>/status                  -> the scan's status
//   GET /task/<id>/result/<index>/<count>  -> a page of its files (then GET /file with location)
//   DELETE /task/<id>                      -> stops and forgets it
package standin.engine;

import com.obtazo.consolidator.nativeLayer.CTaskHandler;
import com.obtazo.consolidator.nativeLayer.Interface.ITaskExecutorCallbackListener;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CTask;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CTaskHandler.class)
public class ShadowCTaskHandler {
    private final Map<String, Executor> tasks = new ConcurrentHashMap<>();
    private String devID;
    private ITaskExecutorCallbackListener listener;

    @Implementation
    protected long create(CEnumObject.COTType type, String devID, ITaskExecutorCallbackListener callbackListener) {
        this.devID = devID;
        this.listener = callbackListener;
        return 1;
    }

    @Implementation
    protected void destory() {
        for (Executor e : tasks.values())
            e.destroy();
        tasks.clear();
    }

    @Implementation
    protected HttpResult handleTask(CEnumObject.HttpMethod method, String url, String param) {
        String[] p = url.split("/");
        if (method == CEnumObject.HttpMethod.POST && p.length == 2) {
            CTask task = Wire.parse(param, CTask.class);
            Executor e = task == null || task.Type != CEnumObject.TaskType.Scan ? null : Executor.create(task, devID, listener, true);
            if (e == null)
                return new HttpResult(400, "");
            tasks.put(e.id, e);
            e.start();
            return new HttpResult(200, Wire.taskId(e.id));
        }
        Executor e = p.length > 2 ? tasks.get(p[2]) : null;
        if (e == null)
            return new HttpResult(404, "");
        if (method == CEnumObject.HttpMethod.DELETE) {
            tasks.remove(e.id);
            e.destroy();
            return new HttpResult(200, "");
        }
        if (p.length == 4 && p[3].equals("status"))
            return new HttpResult(200, Wire.json(e.status));
        if (p.length == 6 && p[3].equals("result"))
            return new HttpResult(200, Wire.json(e.result(Integer.parseInt(p[4]), Integer.parseInt(p[5]))));
        return new HttpResult(404, "");
    }

    @Implementation
    protected boolean isRunning() {
        return tasks.values().stream().anyMatch(Executor::running);
    }
}
