/*
 * Runs a consolidation from a phone folder to a PC peer's first disk and follows its state through
 * a listener that pushes each status and extension pair into a blocking queue. end() reads that
 * queue until the given task reaches a status other than in_progress, which lets the test wait
 * across threads first for a stop and then for a finish. Once the task is removed, its executor is
 * expected to refuse to start. The second test calls the scan and upload callbacks directly with
 * an empty file and a folder, against a local NanoHTTPD server that counts requests.
 */
package com.obtazo.consolidator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.nativeLayer.CTaskExecutor;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;
import com.obtazo.consolidator.nativeLayer.model.StatusExtension;
import com.obtazo.consolidator.task.CallbackHandler;
import com.obtazo.consolidator.task.TaskManagerHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;

/** A run stopped and started again (the restart after a lost connection), as the engine stand-in runs it; what the
 * engine asks of the app for files it can't read. */
public class TaskExecutorManagerHelperTest extends AppTestSupport {
    /**
     * Filled from the listener's thread and drained on the test thread, hence a thread-safe queue.
     */
    private final BlockingQueue<Object[]> statuses = new LinkedBlockingQueue<>();

    /** The status that ends task id. */
    private CEnumObject.TaskStatus end(String id) throws InterruptedException {
        // Statuses of other tasks and in_progress updates are skipped; each poll waits up to 30
        // seconds.
        while (true) {
            Object[] s = statuses.poll(30, TimeUnit.SECONDS);
            CEnumObject.TaskStatus st = ((CStatus) s[0]).TaskStatus_2;
            if (((StatusExtension) s[1]).getTaskID().equals(id) && st != CEnumObject.TaskStatus.in_progress)
                return st;
        }
    }

    @Test
    public void cancelStopsTheRunAndRestartFinishesIt() throws Exception {
        ownTheHttpServerPort();
        thePhonesDiskIs(tmp.getRoot());
        CFileItem phone = CFileItem.createDiskFileItem("Storage", tmp.getRoot() + "/phone", CEnumObject.DiskType.Internal, 1L << 32, 1L << 31, false);
        new File(phone.Path, "DCIM").mkdirs();
        Files.write(new File(phone.Path, "DCIM/clip.mp4").toPath(), new byte[100_000]);
        drives.addSelectedSource(LocalDevice.getLocalDevice().fileItem, phone, CEnumObject.DeviceType.Android);
        selectTarget(peer("pc-1", false), 0);
        TaskManagerHelper.getInst().addStateChangeListener((status, ext) -> statuses.add(new Object[]{status, ext}));
        // Cancelled right after starting, so the first status that ends the task is expected to be
        // stopped.
        String id = tasks.consolidate(null);
        tasks.cancelConsolidate();

        // The clip is expected under a Videos folder of the target disk's app folder, with its
        // DCIM subpath kept.
        File copied = new File(tmp.getRoot(), "pc/Disk1/DriveSpan/Videos/DCIM/clip.mp4");
        assertEquals(CEnumObject.TaskStatus.stopped, end(id));
        assertFalse(copied.exists());
        // Restarting reuses the same task id and must copy all 100 000 bytes.
        tasks.restartConsolidate();
        assertEquals(CEnumObject.TaskStatus.done, end(id));
        assertEquals(100_000, copied.length());

        CTaskExecutor run = tasks.getConsolidateTask();
        tasks.removeConsolidateTask();
        // The executor held from before the removal must refuse to start once its task has been
        // removed.
        assertFalse(run.startExecutor());
    }

    @Test
    public void whatTheEngineCannotReadIsNeitherScannedNorUploaded() throws Exception {
        File plain = tmp.newFile("plain.jpg");
        // newFile creates an empty file, and the scan callback answers 0 for it.
        assertEquals(0, TaskManagerHelper.getInst().getCallbackListener().onScanCallback(plain.getPath(), 0));

        int[] puts = new int[1];
        // Port 0 lets the server choose a free port; every request it gets is counted in puts.
        NanoHTTPD onedrive = started(new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                puts[0]++;
                return newFixedLengthResponse("");
            }
        });
        File unreadable = tmp.newFolder("unreadable");
        // The path is a folder, so the upload must report 400 without sending any request.
        HttpResult r = CallbackHandler.upload(null, "http://127.0.0.1:" + onedrive.getListeningPort() + "/upload", "",
                unreadable.getPath(), 0, unreadable.length());
        assertEquals(400, r.HttpStatusCode);
        assertEquals(0, puts[0]);
    }
}
