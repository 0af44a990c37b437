/*
 * Holds the relation to a single user, read as getRes().getFriend().getFriendType().
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * Relation to a user: res.friend.friendType.
 */
public class UserRelationStatedResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Friend friend;

        public Friend getFriend() {
            return friend;
        }

        public static class Friend implements Serializable {
            /**
             * An int, so it reads 0 when it is not set; the meaning of its values is not defined
             * in this class.
             */
            private int friendType;

            public int getFriendType() {
                return friendType;
            }
        }
    }
}
