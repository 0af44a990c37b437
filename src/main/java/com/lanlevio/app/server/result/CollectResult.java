/*
 * Reads the id of a newly created collection record from res.collent, with one static nested class
 * for each level of keys.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * A new collection record: res.collent.id.
 */
public class CollectResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Collent collent;

        public Collent getCollent() {
            return collent;
        }

        public static class Collent implements Serializable {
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
