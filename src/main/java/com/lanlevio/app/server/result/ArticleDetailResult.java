/*
 * Holds the reply for a single article, reached as getRes().getPublish(); the article sits under
 * the key publish.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Article;

import java.io.Serializable;

/**
 * res.publish.
 */
public class ArticleDetailResult extends ResponseResult implements Serializable {
    /**
     * Null until set from the body's res, so check it before reading publish.
     */
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Article publish;

        public Article getPublish() {
            return publish;
        }
    }
}
