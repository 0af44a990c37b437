/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a view that asks its LoadMoreHandler for the next page when its list reaches the end.
 */
package com.application.library.widget.loadmore;

public interface LoadMoreContainer {

    void useDefaultFooter(int visibility);

    void setAutoLoadMore(boolean autoLoadMore);

    void setLoadMoreHandler(LoadMoreHandler handler);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
