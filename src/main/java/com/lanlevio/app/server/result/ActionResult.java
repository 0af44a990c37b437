/*
 * Reads the id of an action the server has just created from res.action.id, with one static nested
 * class for each level of keys.
 */
package com.lanlevio.app.server.result;

import java.io.Serializable;

/**
 * A new action (agree, oppose, invitation): res.action.id.
 */
public class ActionResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Action action;

        public Action getAction() {
            return action;
        }

        public static class Action implements Serializable {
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
