/*
 * Selects two source disks and a target disk on a PC device item, then passes updateSelectedDevice
 * an item with the same device id at a different URL. Every selected drive, sources and target
 * alike, must afterwards refer to the new item itself, which assertSame checks by reference.
 */
package com.obtazo.consolidator.helper;

import static org.junit.Assert.assertSame;

import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.consolidator.common.DriveDisplayItem;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DeviceType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DiskType;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;

import org.junit.Test;

/** The selected disks follow their device when it answers anew (SSDP, Wi-Fi back). */
public class DriveStateManagerHelperTest extends AppTestSupport {
    @Test
    public void aDeviceAnsweringAtANewAddressIsUsedForEachOfItsDisks() {
        // Both device items share the id pc-1 and differ only in the port of their URL, so the
        // update has to match the disks by device and not by address.
        CFileItem old = CFileItem.createDeviceFileItem("pc-1", "Office PC", "http://127.0.0.1:1", DeviceType.PC, "", 1, false);
        for (String disk : new String[] {"/Disk1/", "/Disk2/"})
            drives.addSelectedSource(old, CFileItem.createDiskFileItem(disk, disk, DiskType.Internal, 2, 1, false), DeviceType.PC);
        drives.setSelectedTarget(old, CFileItem.createDiskFileItem("/Disk3/", "/Disk3/", DiskType.Internal, 2, 1, false), DeviceType.PC);

        CFileItem now = CFileItem.createDeviceFileItem("pc-1", "Office PC", "http://127.0.0.1:2", DeviceType.PC, "", 1, false);
        drives.updateSelectedDevice(now);
        for (DriveDisplayItem drive : drives.getSelectedSources())
            assertSame(now, drive.getDevice());
        assertSame(now, drives.getSelectedTarget().getDevice());
    }
}
