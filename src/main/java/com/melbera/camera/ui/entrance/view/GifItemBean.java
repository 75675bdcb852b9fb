/*
 * List item that holds a gif id and a list of TenorResult objects. getData exposes the results,
 * and the item type is 9. It travels through a Parcel by writing the results and then the id, and
 * reading them back in the same order.
 */
package com.melbera.camera.ui.entrance.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbera.camera.gif.bean.TenorResult;

import defaultpackage.ListItem;

import java.util.List;

public class GifItemBean implements Parcelable,ListItem {

    private List<TenorResult> results;
    private String gifId;

    @Override
    public Object getData() {
        return getResults();
    }

    /**
     * The read order must match writeToParcel, with results first and the id second.
     */
    protected GifItemBean(Parcel in) {
        results = in.createTypedArrayList(TenorResult.CREATOR);
        gifId = in.readString();
    }

    public static final Creator<GifItemBean> CREATOR = new Creator<GifItemBean>() {
        @Override
        public GifItemBean createFromParcel(Parcel in) {
            return new GifItemBean(in);
        }

        @Override
        public GifItemBean[] newArray(int size) {
            return new GifItemBean[size];
        }
    };

    public String getGifId() {
        return gifId;
    }

    /**
     * Results stay null until setResults is called.
     */
    public GifItemBean(String gifId) {
        this.gifId = gifId;
    }

    public List<TenorResult> getResults() {
        return results;
    }

    public void setResults(List<TenorResult> results) {
        this.results = results;
    }

    @Override
    public int getItemType() {
        return 9;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(results);
        dest.writeString(gifId);
    }
}
