// Stand-in for the native engine (libneroCommonNative): CTaskExecutor's natives, bound by a
// Robolectric shadow to an Executor behind a handle. create sets the task id (a fresh one, or the
// task's own when it resumes a run).
package standin.engine;

import com.obtazo.consolidator.nativeLayer.CTaskExecutor;
import com.obtazo.consolidator.nativeLayer.Interface.ITaskExecutorCallbackListener;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CResult;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.CTask;

import java.util.IdentityHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(CTaskExecutor.class)
public class ShadowCTaskExecutor {
    @RealObject
    private CTaskExecutor real;

    @Implementation
    protected long create(CEnumObject.COTType type, String devID, CTask task, ITaskExecutorCallbackListener listener) {
        Executor e = Executor.create(task, devID, listener, false);
        if (e == null)
            return -1;
        ReflectionHelpers.setField(real, "taskID", e.id);
        return e.handle;
    }

    @Implementation
    protected void destory() {
        Executor e = Executor.get(real.getNativeHandle());
        if (e != null)
            e.destroy();
    }

    /** A status's handle only names a live executor; that goes away with destory alone. */
    @Implementation
    protected static void deleteHandler(long handle) {
    }

    @Implementation
    protected void start() {
        Executor e = Executor.get(real.getNativeHandle());
        if (e != null)
            e.start();
    }

    @Implementation
    protected void stop() {
        Executor e = Executor.get(real.getNativeHandle());
        if (e != null)
            e.stop();
    }

    @Implementation
    protected CStatus getStatus() {
        Executor e = Executor.get(real.getNativeHandle());
        return e == null ? new CStatus() : e.status;
    }

    @Implementation
    protected CResult getResult(int index, int count) {
        Executor e = Executor.get(real.getNativeHandle());
        return e == null ? new CResult() : e.result(index, count);
    }

    @Implementation
    protected static IdentityHashMap<String, String> getSummary(long handle) {
        Executor e = Executor.get(handle);
        return e == null ? new IdentityHashMap<>() : new IdentityHashMap<>(e.summary);
    }

    @Implementation
    protected static boolean addFileItem(long handle, CFileItem fileItem) {
        Executor e = Executor.get(handle);
        return e != null && e.add(fileItem);
    }
}
