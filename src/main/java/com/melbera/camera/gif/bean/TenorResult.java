/*
 * Builds one GIF result from a JSON object or from a Parcel, and writes it back to a Parcel so
 * that results can be passed between screens; all four fields are final and have only getters.
 */
package com.melbera.camera.gif.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One GIF of a search answer: its id, title, the GIF's URL and a small preview's URL.
 */
public class TenorResult implements Parcelable {

    private final String id;
    private final String title;
    private final String url;
    private final String previewUrl;

    public TenorResult(JSONObject json) {
        // optString gives an empty string, not null, for a missing key.
        id = json.optString("id");
        title = json.optString("title");
        url = json.optString("url");
        // Without a "preview" key, the preview reuses the GIF's own url.
        previewUrl = json.optString("preview", url);
    }

    private TenorResult(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
        previewUrl = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them, so the two must change together.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(previewUrl);
    }

    public static final Parcelable.Creator<TenorResult> CREATOR = new Parcelable.Creator<TenorResult>() {
        @Override
        public TenorResult createFromParcel(Parcel in) {
            return new TenorResult(in);
        }

        @Override
        public TenorResult[] newArray(int size) {
            return new TenorResult[size];
        }
    };
}
