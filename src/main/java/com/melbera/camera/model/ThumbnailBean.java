package com.melbera.camera.model;

import android.net.Uri;

import java.io.File;

/**
 * One photo, GIF or video of the device's media store as the gallery grid shows it. type is a
 * MediaType code; selectCount is how often it was added to a collage selection. Two beans are the
 * same item when they name the same file.
 */
public class ThumbnailBean {
    private String path;
    private String thumbnailPath;
    private String originalPath;
    private long duration;
    private int type;
    private Uri uri;
    private int degree;
    private long dateTaken;
    private boolean checked;
    private int selectCount;

    public ThumbnailBean() {
    }

    public ThumbnailBean(String thumbnailPath, String originalPath, boolean checked, String path,
                         long duration, int type) {
        this.thumbnailPath = thumbnailPath;
        this.originalPath = originalPath;
        this.checked = checked;
        this.path = path;
        this.duration = duration;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The media store's uri of the item, or a file uri when it came without one. */
    public Uri getUri() {
        return uri != null || path == null ? uri : Uri.fromFile(new File(path));
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ThumbnailBean && path != null && path.equals(((ThumbnailBean) o).path);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}
