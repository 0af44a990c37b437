/*
 * Holds one page of users who can be invited to answer: getRes().getArraylist() gives the page,
 * and getResult() gives the users.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Friend;

import java.io.Serializable;
import java.util.List;

/**
 * Paged users to invite: res.arraylist.result.
 */
public class InviteToAnswerResult extends ResponseResult implements Serializable {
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
            private List<Friend> result;

            public List<Friend> getResult() {
                return result;
            }
        }
    }
}
