/*
 * Holds the reply shared by login, register and the phone check. getRes().getHashmap() gives the
 * user, the access token and phoneState.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.User;

import java.io.Serializable;

/**
 * Login, register and phone check: res.hashmap {user, accessToken, phoneState}.
 */
public class LoginResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Data hashmap;

        public Data getHashmap() {
            return hashmap;
        }

        public static class Data implements Serializable {
            private User user;
            private String accessToken;
            /**
             * An int, so phoneState reads 0 when it is not set, while user and accessToken stay
             * null.
             */
            private int phoneState;

            public User getUser() {
                return user;
            }

            public String getAccessToken() {
                return accessToken;
            }

            public int getPhoneState() {
                return phoneState;
            }
        }
    }
}
