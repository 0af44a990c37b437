/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a container around a RecyclerView (its child in the layout). When the user scrolls the list to
 * its end, it calls LoadMoreHandler.onLoadMore once; loadMoreFinish(emptyResult, hasMore) ends
 * that load and says whether another page may be asked for. Nothing is asked for before the
 * first loadMoreFinish(false, true).
 */
package com.application.library.widget.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.library.widget.recycle.WrapRecyclerView;

public class LoadMoreRecycleViewContainer extends FrameLayout implements LoadMoreContainer {

    private RecyclerView recyclerView;
    private TextView footer;
    private LoadMoreHandler handler;
    private boolean autoLoadMore = true;
    private boolean loading;
    private boolean hasMore;
    private final Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            loadMore();
        }
    };

    public LoadMoreRecycleViewContainer(Context context) {
        super(context);
    }

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findRecyclerView(this);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (dy > 0 && autoLoadMore && !view.canScrollVertically(1)) {
                        // Posted once, so the handler does not change the list inside a scroll callback.
                        removeCallbacks(loadMoreTask);
                        post(loadMoreTask);
                    }
                }
            });
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void loadMore() {
        if (loading || !hasMore || handler == null) {
            return;
        }
        loading = true;
        setFooterText("加载中...");
        handler.onLoadMore(this);
    }

    private void setFooterText(String text) {
        if (footer != null) {
            footer.setText(text);
        }
    }

    /** With VISIBLE, a footer row under the list shows the loading state; GONE shows none. */
    @Override
    public void useDefaultFooter(int visibility) {
        if (visibility != View.VISIBLE || footer != null || !(recyclerView instanceof WrapRecyclerView)) {
            return;
        }
        footer = new TextView(getContext());
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(0xFF999999);
        footer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        footer.setText("加载中...");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        ((WrapRecyclerView) recyclerView).addFootView(footer);
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        if (emptyResult) {
            setFooterText("暂无内容");
        } else {
            setFooterText(hasMore ? "上拉加载更多" : "没有更多了");
        }
    }
}
