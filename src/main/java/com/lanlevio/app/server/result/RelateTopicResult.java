/*
 * Holds related topics as a plain list from res.arraylist, read as getRes().getArraylist(),
 * without any paging fields.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Topic;

import java.io.Serializable;
import java.util.List;

/**
 * Related topics: res.arraylist is a plain list.
 */
public class RelateTopicResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        /**
         * A list rather than a page; it stays null, not empty, when it is not set.
         */
        private List<Topic> arraylist;

        public List<Topic> getArraylist() {
            return arraylist;
        }
    }
}
