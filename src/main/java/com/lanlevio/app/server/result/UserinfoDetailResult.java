/*
 * Holds the reply for a single user's profile, reached as getRes().getUser().
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.User;

import java.io.Serializable;

/**
 * res.user.
 */
public class UserinfoDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the user.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private User user;

        public User getUser() {
            return user;
        }
    }
}
