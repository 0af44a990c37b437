/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a RecyclerView with header and footer views (added before or after setAdapter) and an empty
 * view shown as a row while the adapter has no items. Header rows report view type -1 and
 * footer rows -2 (further ones -3/-4, -5/-6, ...); the wrapped adapter sees its own positions.
 */
package com.application.library.widget.recycle;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class WrapRecyclerView extends RecyclerView {

    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    private View emptyView;
    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(Context context) {
        super(context);
    }

    public WrapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(wrapAdapter.observer);
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /** The adapter the RecyclerView really holds: the caller's adapter with the extra rows. */
    public Adapter getWarpAdapter() {
        return wrapAdapter;
    }

    public void addHeaderView(View view) {
        if (!headerViews.contains(view)) {
            headerViews.add(view);
            changed();
        }
    }

    public void addFootView(View view) {
        if (!footViews.contains(view)) {
            footViews.add(view);
            changed();
        }
    }

    /** Removes the footer added last. */
    public void removeFootView() {
        if (!footViews.isEmpty()) {
            footViews.remove(footViews.size() - 1);
            changed();
        }
    }

    public void setEmptyView(View view) {
        emptyView = view;
        changed();
    }

    private void changed() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                if (inner.getItemCount() > 0) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onItemRangeChanged(positionStart, itemCount, null);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            inner = adapter;
            inner.registerAdapterDataObserver(observer);
        }

        private int emptyRows() {
            return emptyView != null && inner.getItemCount() == 0 ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + emptyRows() + footViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            int headers = headerViews.size();
            if (position < headers) {
                return -(2 * position + 1);
            }
            int items = inner.getItemCount() + emptyRows();
            if (position >= headers + items) {
                return -(2 * (position - headers - items) + 2);
            }
            if (emptyRows() == 1) {
                return TYPE_EMPTY;
            }
            return inner.getItemViewType(position - headers);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= 0) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            View view;
            if (viewType == TYPE_EMPTY) {
                view = emptyView;
            } else if ((-viewType) % 2 == 1) {
                view = headerViews.get((-viewType - 1) / 2);
            } else {
                view = footViews.get((-viewType - 2) / 2);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LayoutManager layoutManager = getLayoutManager();
            if (view.getLayoutParams() == null && layoutManager != null && layoutManager.canScrollVertically()) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return new FixedViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }
    }
}
