/*
 * Holds one page of articles: getRes().getArraylist() gives the page, and its getResult() gives
 * the articles.
 */
package com.lanlevio.app.server.result;

import com.lanlevio.app.server.entry.Article;

import java.io.Serializable;
import java.util.List;

/**
 * Paged articles: res.arraylist.result.
 */
public class ArticleListResult extends ResponseResult implements Serializable {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Res implements Serializable {
        private Data arraylist;

        public Data getArraylist() {
            return arraylist;
        }

        /**
         * Extends BasePageResult, so currentPageNo and totalPageCount are read next to result
         * inside arraylist; a page is the last one when the two are equal.
         */
        public static class Data extends BasePageResult implements Serializable {
            private List<Article> result;

            public List<Article> getResult() {
                return result;
            }
        }
    }
}
