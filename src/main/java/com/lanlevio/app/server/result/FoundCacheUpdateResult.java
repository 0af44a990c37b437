/*
 * Carries four int counters, reached as res.hashmap, whose names refer to explore album,
 * every-music, special and banner sections. The outer class and Res only give the path to Data,
 * where the values live. The explicit serialVersionUID keeps the serialized class id fixed instead
 * of letting it be computed from the class shape, so edits that keep the fields compatible still
 * read old streams.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

public class FoundCacheUpdateResult extends ResponseResult implements Serializable {
    private static final long serialVersionUID = -6787650464251166958L;
    private Res res;

    public Res getRes() {
        return res;
    }

    public void setRes(Res res) {
        this.res = res;
    }

    public static class Res implements Serializable {
        private Data hashmap;

        public Data getHashmap() {
            return hashmap;
        }

        public void setHashmap(Data hashmap) {
            this.hashmap = hashmap;
        }

        public static class Data implements Serializable {
            /**
             * These counters are public and also have getters and setters, so direct field writes
             * and setter calls change the same value. Each one starts at 0, the same as the int
             * default, when no setter runs.
             */
            public int exploreAlbum = 0;
            public int exploreEveryMusic = 0;
            public int exploreSpecial = 0;
            public int exploreBanner = 0;

            public int getExploreAlbum() {
                return exploreAlbum;
            }

            public void setExploreAlbum(int exploreAlbum) {
                this.exploreAlbum = exploreAlbum;
            }

            public int getExploreEveryMusic() {
                return exploreEveryMusic;
            }

            public void setExploreEveryMusic(int exploreEveryMusic) {
                this.exploreEveryMusic = exploreEveryMusic;
            }

            public int getExploreSpecial() {
                return exploreSpecial;
            }

            public void setExploreSpecial(int exploreSpecial) {
                this.exploreSpecial = exploreSpecial;
            }

            public int getExploreBanner() {
                return exploreBanner;
            }

            public void setExploreBanner(int exploreBanner) {
                this.exploreBanner = exploreBanner;
            }
        }
    }
}
