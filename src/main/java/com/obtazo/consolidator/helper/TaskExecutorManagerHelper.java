/*
 * Tracks the native task executors the app starts: any number of disk scans keyed by task id, and
 * at most one consolidation. scanDisk and consolidate build a CTask, init and start a
 * CTaskExecutor, and register it only when both steps succeed, returning its task id or null. Scan
 * state is held in two maps that share task-id keys and are guarded by mScanLock; the
 * consolidation executor is a single field guarded by mConsolidateLock. The remove methods drop
 * the entry inside their synchronized block and call uninit after it.
 */
package com.obtazo.consolidator.helper;

import android.text.TextUtils;

import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.nativeLayer.CTaskExecutor;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CTarget;
import com.obtazo.consolidator.nativeLayer.model.CTask;
import com.obtazo.consolidator.task.TaskManagerHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskExecutorManagerHelper {
    /**
     * Task id to running scan executor; kept in step with mScanDriveItemMap, which uses the same
     * keys.
     */
    private Map<String, CTaskExecutor> mScanTaskExecutorMap;
    private Map<String, DriveDisplayItem> mScanDriveItemMap;
    /**
     * Non-null while a consolidation is registered; isConsolidating is only this null check, so it
     * must be removed before another consolidation can start.
     */
    private CTaskExecutor mConsolidateTask;
    private final Object mScanLock = new Object();
    private final Object mConsolidateLock = new Object();

    private static TaskExecutorManagerHelper s_inst = new TaskExecutorManagerHelper();

    public static TaskExecutorManagerHelper getInst() {
        return s_inst;
    }

    private TaskExecutorManagerHelper() {
        mScanTaskExecutorMap = new HashMap<String, CTaskExecutor>();
        mScanDriveItemMap = new HashMap<String, DriveDisplayItem>();
        mConsolidateTask = null;
    }

    /**
     * Looks the disk up through DriveStateManagerHelper; an unknown device and path pair gives
     * null, so no scan starts.
     */
    public String scanDisk(String deviceId, String diskPath, boolean isForceRescan) {
        DriveDisplayItem driveDisplayItem = DriveStateManagerHelper.getInstance().getSelectedDisk(deviceId,
                                                                                                  diskPath);

        return scanDisk(driveDisplayItem, isForceRescan);
    }

    /**
     * Returns null without registering anything when the disk is already being scanned, was
     * scanned and no rescan is forced, init fails or start fails. The do/while(false) lets each
     * check break out to the single return.
     */
    public String scanDisk(DriveDisplayItem driveDisplayItem, boolean isForceRescan) {
        String taskId = null;
        if (driveDisplayItem != null) {
            do {
                if (isScanning(driveDisplayItem)) {
                    break;
                }

                if (driveDisplayItem.isScanned() && !isForceRescan) {
                    break;
                }

                CTaskExecutor task = new CTaskExecutor(CEnumObject.COTType.Andriod_DriveSpan,
                                                       LocalDevice.getLocalDevice().id,
                                                       TaskManagerHelper.getInst()
                                                                        .getCallbackListener());
                CTask param = new CTask();
                param.Type = CEnumObject.TaskType.Scan;
                CTarget target = new CTarget();
                target.Device = driveDisplayItem.getDevice();
                target.Disk = driveDisplayItem.getDisk();
                // A scan task has exactly one target, the selected disk.
                param.Targets.add(target);

                if (!task.init(param)) {
                    break;
                }

                // Only an executor that started is registered. Any other outcome returns null and
                // the executor is released.
                if (task.startExecutor()) {
                    putScanTask(task, driveDisplayItem);
                    taskId = task.getTaskID();
                } else {
                    task.uninit();
                }

            } while (false);
        }

        return taskId;
    }

    public boolean isScanning(DriveDisplayItem driveDisplayItem) {
        if (driveDisplayItem != null) {
            return isScanning(driveDisplayItem.getDeviceId(), driveDisplayItem.getDiskPath());
        }

        return false;
    }

    /**
     * Searches the registered drives one by one; a disk counts as scanning from putScanTask until
     * removeScanTask, so a second scan request for it is refused.
     */
    public boolean isScanning(String deviceId, String diskPath) {
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(diskPath)) {
            synchronized (mScanLock) {
                Collection<DriveDisplayItem> values = mScanDriveItemMap.values();
                for (DriveDisplayItem itemTemp : values) {
                    if (itemTemp.isSame(deviceId, diskPath)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Also stamps the drive with the task id, which removeScanTask clears again; an id that is
     * already present is left unchanged.
     */
    private void putScanTask(CTaskExecutor taskExecutor, DriveDisplayItem driveDisplayItem) {
        String key = taskExecutor.getTaskID();
        synchronized (mScanLock) {
            if (!mScanTaskExecutorMap.containsKey(key)) {
                mScanTaskExecutorMap.put(key, taskExecutor);
                mScanDriveItemMap.put(key, driveDisplayItem);
                driveDisplayItem.setScanTaskId(key);
            }
        }
    }

    /**
     * Stops the executor, then unregisters and uninits it; removeScanTask takes mScanLock again,
     * which works because Java monitors are reentrant.
     */
    public void cancelScanTask(String scanTaskId) {
        if (!TextUtils.isEmpty(scanTaskId)) {
            synchronized (mScanLock) {
                CTaskExecutor task = mScanTaskExecutorMap.get(scanTaskId);

                if (task != null) {
                    task.stopExecutor();
                    removeScanTask(scanTaskId);
                }
            }
        }
    }

    /**
     * Both map entries are dropped under the lock, and uninit runs after this method's
     * synchronized block ends.
     */
    public void removeScanTask(String scanTaskId) {
        if (!TextUtils.isEmpty(scanTaskId)) {
            CTaskExecutor taskTemp = null;
            synchronized (mScanLock) {
                taskTemp = mScanTaskExecutorMap.get(scanTaskId);

                if (taskTemp != null) {
                    mScanTaskExecutorMap.remove(scanTaskId);
                    DriveDisplayItem itemTemp = mScanDriveItemMap.remove(scanTaskId);
                    itemTemp.setScanTaskId(null);
                }

            }

            if (taskTemp != null) {
                taskTemp.uninit();
            }
        }
    }

    public DriveDisplayItem getScanDriveDisplayItem(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            synchronized (mScanLock) {
                return mScanDriveItemMap.get(taskId);
            }
        }

        return null;

    }

    /**
     * The first target is the selected target drive, followed by the selected sources in list
     * order. A non-empty sourceTaskId becomes the task ID. Returns null if a consolidation is
     * already registered or if init or start fails.
     */
    public String consolidate(String sourceTaskId) {
        String taskId = null;
        do {
            if (isConsolidating()) {
                break;
            }

            CTaskExecutor task = new CTaskExecutor(CEnumObject.COTType.Andriod_DriveSpan,
                                                   LocalDevice.getLocalDevice().id,
                                                   TaskManagerHelper.getInst()
                                                                    .getCallbackListener());
            CTask param = new CTask();
            if (!TextUtils.isEmpty(sourceTaskId)) {
                param.ID = sourceTaskId;
            }
            param.Type = CEnumObject.TaskType.Consolidate;

            DriveDisplayItem targetDrive = DriveStateManagerHelper.getInstance().getSelectedTarget();
            CTarget target = new CTarget(targetDrive.getDevice(), targetDrive.getDisk());
            param.Targets.add(target);

            DriveStateManagerHelper stateManager = DriveStateManagerHelper.getInstance();
            List<DriveDisplayItem> sourceDrives = stateManager.getSelectedSources();
            for (DriveDisplayItem driveItem : sourceDrives) {
                CTarget targetTemp = new CTarget(driveItem.getDevice(), driveItem.getDisk());
                param.Targets.add(targetTemp);
            }

            if (!task.init(param)) {
                break;
            }

            if (task.startExecutor()) {
                setConsolidateTask(task);
                taskId = task.getTaskID();
            } else {
                task.uninit();
            }

        } while (false);

        return taskId;
    }

    /**
     * Starts the registered executor again without calling init; the result of startExecutor is
     * ignored.
     */
    public void restartConsolidate() {
        synchronized (mConsolidateLock) {
            if (mConsolidateTask != null) {
                mConsolidateTask.startExecutor();
            }
        }
    }

    /**
     * Only stops the executor, which stays registered, so isConsolidating stays true until
     * removeConsolidateTask runs.
     */
    public void cancelConsolidate() {
        synchronized (mConsolidateLock) {
            if (mConsolidateTask != null) {
                mConsolidateTask.stopExecutor();
            }
        }
    }

    public boolean isConsolidating() {
        synchronized (mConsolidateLock) {
            return mConsolidateTask != null;
        }
    }

    public CTaskExecutor getConsolidateTask() {
        synchronized (mConsolidateLock) {
            return mConsolidateTask;
        }
    }

    /**
     * Clears the field under the lock, then calls uninit outside it.
     */
    public void removeConsolidateTask() {
        CTaskExecutor taskTemp = null;
        synchronized (mConsolidateLock) {
            if (mConsolidateTask != null) {
                taskTemp = mConsolidateTask;
                mConsolidateTask = null;
            }
        }

        if (taskTemp != null) {
            taskTemp.uninit();
        }
    }

    /**
     * Task ids are compared ignoring case, so "AB12" matches "ab12"; an empty id gives false.
     */
    public boolean isConsolidateTask(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            synchronized (mConsolidateLock) {
                return mConsolidateTask != null
                       && mConsolidateTask.getTaskID().equalsIgnoreCase(taskId);
            }
        }

        return false;
    }

    private void setConsolidateTask(CTaskExecutor task) {
        synchronized (mConsolidateLock) {
            mConsolidateTask = task;
        }
    }
}
