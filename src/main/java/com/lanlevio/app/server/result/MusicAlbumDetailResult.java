/*
 * Holds the reply for a single music album, reached as getRes().getAlbum(), with total inherited
 * from ResponseResult.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.MusicAlbum;

import java.io.Serializable;

/**
 * res.album.
 */
public class MusicAlbumDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the album.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private MusicAlbum album;

        public MusicAlbum getAlbum() {
            return album;
        }
    }
}
