/*
 * Holds the albums, read as getRes().getArraylist(); unlike the paged results, arraylist here is
 * the list itself and has no page numbers.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;
import java.util.List;

/**
 * Photo albums: res.arraylist is a plain list.
 */
public class AlbumResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private List<Album> arraylist;

        public List<Album> getArraylist() {
            return arraylist;
        }

        /**
         * One album, with its id and the list of its image addresses; id reads 0 and imageUrl
         * stays null when they are not set.
         */
        public static class Album implements Serializable {
            private int id;
            private List<String> imageUrl;

            public int getId() {
                return id;
            }

            public List<String> getImageUrl() {
                return imageUrl;
            }
        }
    }
}
