/*
 * Gson-mapped manual for one device and language, carrying its pages and images. Of all its
 * fields, only contentUpToDate can be changed after parsing, through its setter.
 */
package com.gallatia.support.bo;

import com.google.gson.annotations.SerializedName;

public class DeviceManual {

    public static final int ROOT_TYPE_ID_MY_DEVICE = 1;
    public static final int ROOT_TYPE_ID_MANUAL = 2;
    public static final int ROOT_TYPE_ID_TROUBLESHOOT = 3;

    private String id;

    @SerializedName("device_id")
    private String deviceId;

    private String language;

    /**
     * Concrete list type, so Gson can fill it from the JSON array without separate type
     * information.
     */
    private Page.PagesList contents;

    private Image.ImageList images;

    /**
     * Has no SerializedName, so Gson reads it from a JSON key spelled like the field; it stays
     * false when that key is absent.
     */
    private boolean contentUpToDate;

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLanguage() {
        return language;
    }

    public Page.PagesList getContents() {
        return contents;
    }

    public Image.ImageList getImages() {
        return images;
    }

    public boolean isContentUpToDate() {
        return contentUpToDate;
    }

    public void setContentUpToDate(boolean contentUpToDate) {
        this.contentUpToDate = contentUpToDate;
    }
}
