/*
 * Mirrors the nesting of a paged user-list response: ResponseResult supplies total beside res, and
 * the innermost Data carries the users while inheriting currentPageNo and totalPageCount from
 * BasePageResult.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.User;

import java.io.Serializable;
import java.util.List;

/**
 * Paged users: res.arraylist.result.
 */
public class UserListResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Data arraylist;

        public Data getArraylist() {
            return arraylist;
        }

        public static class Data extends BasePageResult implements Serializable {
            private List<User> result;

            public List<User> getResult() {
                return result;
            }
        }
    }
}
