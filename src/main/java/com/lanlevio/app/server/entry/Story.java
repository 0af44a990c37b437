/*
 * Story item extending BaseObject with text, an audio url, a time string, a view count and a share
 * url. Parceling writes the whole object as one Serializable, and CREATOR reads it back and casts
 * it. Every field, including inherited ones and the nested User and ActionStateMsg, must therefore
 * stay serializable.
 */
package com.lanlevio.app.server.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable for the story lists in intents (its parcel carries the serialized object),
 * Serializable for the play list handed to MusicService.
 */
public class Story extends BaseObject implements Serializable, Parcelable {
    private String content;
    private String audioUrl;
    private String time;
    private int pvCount;
    private String shareUrl;

    public String getContent() {
        return content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getTime() {
        return time;
    }

    public int getPvCount() {
        return pvCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel source) {
            // The cast relies on the parcel having been written by writeToParcel above.
            return (Story) source.readSerializable();
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };
}
