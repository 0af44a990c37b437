/*
 * Reads the id of a newly created follow from res.concern.id, with one static nested class for
 * each level of keys.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * A new follow: res.concern.id.
 */
public class FollowResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Concern concern;

        public Concern getConcern() {
            return concern;
        }

        public static class Concern implements Serializable {
            /**
             * Integer rather than int, so an id that is never set stays null instead of reading as
             * 0.
             */
            private Integer id;

            public Integer getId() {
                return id;
            }
        }
    }
}
