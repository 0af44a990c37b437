/*
 * Holds the help entries as a plain list, read as getRes().getArraylist(), where each entry has a
 * question text and an address.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;
import java.util.List;

/**
 * Help entries: res.arraylist is a plain list of {problem, url}.
 */
public class HelpMessageListResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        /**
         * A list rather than a page, so no page numbers come with it; it stays null, not empty,
         * when it is not set.
         */
        private List<Data> arraylist;

        public List<Data> getArraylist() {
            return arraylist;
        }

        /**
         * Both fields are plain strings and stay null when they are not set.
         */
        public static class Data implements Serializable {
            private String problem;
            private String url;

            public String getProblem() {
                return problem;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
