/*
 * Holds the reply the server returns for a reply to a comment, reached as getRes().getReply().
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.ReplyComment;

import java.io.Serializable;

/**
 * res.reply.
 */
public class ReplyResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the reply.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private ReplyComment reply;

        public ReplyComment getReply() {
            return reply;
        }
    }
}
