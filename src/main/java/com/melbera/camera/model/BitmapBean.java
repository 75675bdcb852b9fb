/*
 * Carries a picked item between screens as a Parcelable and defines its identity by its file. All
 * fields are public and mutable. The Parcel constructor reads them in exactly the order
 * writeToParcel writes them, so a new field has to be added at the same place in both.
 */
package com.melbera.camera.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked photo, GIF or video, handed between the gallery, the collage and the preview screens.
 * type is a MediaType code; two beans are the same pick when they name the same file.
 */
public class BitmapBean implements Parcelable {
    public String path;
    public String originalPath;
    public String thumbnailPath;
    public Uri uri;
    public int type;
    public int degree;
    public int rotateDegree;
    public int orientation;
    /**
     * Starts at 1 rather than 0; a bean made with the empty constructor keeps 1 until it is set.
     */
    public int sampleSize = 1;
    public int width;
    public int height;
    public long duration;

    public BitmapBean() {
    }

    protected BitmapBean(Parcel in) {
        path = in.readString();
        originalPath = in.readString();
        thumbnailPath = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
        degree = in.readInt();
        rotateDegree = in.readInt();
        orientation = in.readInt();
        sampleSize = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(originalPath);
        dest.writeString(thumbnailPath);
        // A null uri is written as a null marker, and readParcelable reads it back as null.
        dest.writeParcelable(uri, flags);
        dest.writeInt(type);
        dest.writeInt(degree);
        dest.writeInt(rotateDegree);
        dest.writeInt(orientation);
        dest.writeInt(sampleSize);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BitmapBean> CREATOR = new Creator<BitmapBean>() {
        @Override
        public BitmapBean createFromParcel(Parcel in) {
            return new BitmapBean(in);
        }

        @Override
        public BitmapBean[] newArray(int size) {
            return new BitmapBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitmapBean)) {
            return false;
        }
        BitmapBean other = (BitmapBean) o;
        // path decides when this bean has one; only a bean without a path compares uris. Two beans
        // whose path and uri are both null are equal only when they are the same object.
        return path != null ? path.equals(other.path) : uri != null && uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals looks at first: path, else uri, else 0.
        return path != null ? path.hashCode() : uri != null ? uri.hashCode() : 0;
    }
}
