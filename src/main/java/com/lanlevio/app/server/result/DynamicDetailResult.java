/*
 * Holds the reply for a single dynamic post, reached as getRes().getPublish() under the key
 * publish.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Dynamic;

import java.io.Serializable;

/**
 * res.publish.
 */
public class DynamicDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading publish.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Dynamic publish;

        public Dynamic getPublish() {
            return publish;
        }
    }
}
