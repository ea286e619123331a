/*
 * Holds one listed file's path, name, APK path, size in bytes and icon as plain fields with
 * getters and setters. Nothing is checked or derived, so each field stays null or zero until its
 * setter runs.
 */
package com.fileshare.app.model;

import android.graphics.Bitmap;

/** One file found in the storage folder, as the history lists show it. */
public class FileItem {

    private String path, name, apkPath;
    private long size;
    private Bitmap icon;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
