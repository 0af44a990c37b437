/*
 * Holds one page of related users, where each item is a user under userMsg together with a
 * friendType. The overall count is getTotal() from ResponseResult, not a field of the page.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.User;

import java.io.Serializable;
import java.util.List;

/**
 * Paged friends, fans, follows or black list: res.arraylist.result[] {userMsg, friendType}; total at the top.
 */
public class UserFollowResult extends ResponseResult implements Serializable {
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
         * Paging numbers come from BasePageResult and sit next to result.
         */
        public static class Data extends BasePageResult implements Serializable {
            private List<FollowUser> result;

            public List<FollowUser> getResult() {
                return result;
            }

            /**
             * Wrapper for one entry; the user sits under userMsg rather than directly in the list,
             * and friendType describes the relation to that user.
             */
            public static class FollowUser implements Serializable {
                private User userMsg;
                private int friendType;

                public User getUserMsg() {
                    return userMsg;
                }

                public int getFriendType() {
                    return friendType;
                }

                /**
                 * This is the one field in these result classes with a setter, so friendType can
                 * be updated in place after the page is read, without reloading it.
                 */
                public void setFriendType(int friendType) {
                    this.friendType = friendType;
                }
            }
        }
    }
}
