package com.obtazo.consolidator.common;

import com.obtazo.consolidator.helper.DriveStateManagerHelper;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;

/**
 * Plain field holder. LocalDevice builds fileItem from these same fields.
 */
public class Device {
    public String id;
    public String name;
    public String code;
    public int    api;
    public boolean cot;
    public CEnumObject.DeviceType type;
    public String url;

    public CFileItem fileItem;

    // A device is chosen through one disk, getDisk(). Here it has none (its disks are chosen one
    // by one), so the selection calls do nothing and report false; OneDriveDevice overrides them.
    public boolean selectAsSource() {
        return DriveStateManagerHelper.getInstance().addSelectedSource(getDevice(), getDisk(), type);
    }

    public void removeFromSource() {
        DriveStateManagerHelper.getInstance().removeSelectedSource(getDevice(), getDisk());
    }

    public boolean isSelectedAsSource() {
        return DriveStateManagerHelper.getInstance().isSourceSelected(getDevice(), getDisk());
    }

    public void selectAsTarget(boolean selected) {
        if (selected) {
            DriveStateManagerHelper.getInstance().setSelectedTarget(getDevice(), getDisk(), type);
        } else if (isSelectedAsTarget()) {
            DriveStateManagerHelper.getInstance().removeSelectedTarget();
        }
    }

    public boolean isSelectedAsTarget() {
        return DriveStateManagerHelper.getInstance().isTargetSelected(getDevice(), getDisk());
    }

    /**
     * Only a cloud account signs in; other devices count as signed in.
     */
    public boolean isLogin() {
        return true;
    }

    public CFileItem getDisk() {
        return null;
    }

    public CFileItem getDevice() {
        return fileItem;
    }

    public String getDeviceName() {
        return name;
    }

    /**
     * The fields are fixed when the device is built, so there is nothing to fetch again.
     */
    public boolean refresh() {
        return true;
    }

    public String getDisplayName() {
        return name;
    }
}
