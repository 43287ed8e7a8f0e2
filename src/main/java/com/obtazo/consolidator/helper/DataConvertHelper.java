package com.obtazo.consolidator.helper;

import com.obtazo.consolidator.common.Device;
import com.obtazo.consolidator.common.Disk;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;

import fi.iki.elonen.NanoHTTPD;

/**
 * Turns the engine's CFileItem records into Disk and Device, reading the fields as the
 * CFileItem factories fill them, and engine status codes into NanoHTTPD statuses.
 */
public class DataConvertHelper {

    /**
     * From a createDiskFileItem record: Size is the total and Mdate the free size. Null for a
     * null item.
     */
    public static Disk convertToDisk(String deviceId, CFileItem fileItem) {
        if (fileItem == null) {
            return null;
        }
        Disk disk = new Disk(deviceId);
        disk.type = CEnumObject.DiskType.from(fileItem.Type);
        disk.name = fileItem.Name;
        disk.path = fileItem.Path;
        disk.totalSize = fileItem.Size;
        disk.freeSize = fileItem.Mdate;
        disk.fileItem = fileItem;
        return disk;
    }

    /**
     * From a createDeviceFileItem record: Path is the access code, Index the API version and
     * Error 0 when the device may consolidate. Null for a null item.
     */
    public static Device convertToDevice(CFileItem fileItem) {
        if (fileItem == null) {
            return null;
        }
        Device device = new Device();
        device.id = fileItem.ID;
        device.name = fileItem.Name;
        device.url = fileItem.Url;
        device.type = CEnumObject.DeviceType.from(fileItem.Type);
        device.code = fileItem.Path;
        device.api = fileItem.Index;
        device.cot = fileItem.Error == 0;
        device.fileItem = fileItem;
        return device;
    }

    /**
     * NanoHTTPD's own status where it has one; any other code is sent as it is.
     */
    public static NanoHTTPD.Response.IStatus convertHttpState(final int code) {
        NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.lookup(code);
        if (status != null) {
            return status;
        }
        return new NanoHTTPD.Response.IStatus() {
            @Override
            public String getDescription() {
                return String.valueOf(code);
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }
}
