/*
 * Replacement of the in-house library com.application.library (not served by any registry).
 */
package com.application.library.widget.loadmore;

public interface LoadMoreHandler {

    /** The list reached its end; load the next page and then call loadMoreFinish. */
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
