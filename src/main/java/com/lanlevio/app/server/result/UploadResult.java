/*
 * Holds the address of an uploaded file, read as getRes().getHashmap().getImgurl().
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * Uploaded file: res.hashmap.imgurl.
 */
public class UploadResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Data hashmap;

        public Data getHashmap() {
            return hashmap;
        }

        /**
         * Data declares only imgurl, the single value this result exposes from hashmap; it stays
         * null when it is not set.
         */
        public static class Data implements Serializable {
            private String imgurl;

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}
