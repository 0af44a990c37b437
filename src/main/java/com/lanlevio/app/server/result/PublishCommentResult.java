/*
 * Holds the comment the server returns after one is published, reached as getRes().getComment().
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Comment;

import java.io.Serializable;

/**
 * res.comment.
 */
public class PublishCommentResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading the comment.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Comment comment;

        public Comment getComment() {
            return comment;
        }
    }
}
