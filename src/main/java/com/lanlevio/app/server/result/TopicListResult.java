/*
 * Holds one page of topics: getRes().getArraylist() gives the page, and its getResult() gives the
 * topics.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Topic;

import java.io.Serializable;
import java.util.List;

/**
 * Paged topics: res.arraylist.result.
 */
public class TopicListResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Data arraylist;

        public Data getArraylist() {
            return arraylist;
        }

        /**
         * Extends BasePageResult, so currentPageNo and totalPageCount are read next to result
         * inside arraylist, which lets the caller tell whether more pages follow.
         */
        public static class Data extends BasePageResult implements Serializable {
            private List<Topic> result;

            public List<Topic> getResult() {
                return result;
            }
        }
    }
}
