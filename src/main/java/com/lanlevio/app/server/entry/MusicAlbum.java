/*
 * Album item extending BaseObject with a name, an introduction, an int isOffice flag, and music
 * and play counts, all read-only after filling.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class MusicAlbum extends BaseObject implements Serializable {
    private String name;
    private String introduce;
    private int isOffice;
    private int musicCount;
    private int playCount;

    public String getName() {
        return name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIsOffice() {
        return isOffice;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public int getPlayCount() {
        return playCount;
    }
}
