/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * puts a frame in the place of the given view and shows over it one of the states loading,
 * empty (picture, title, hint, button) or error (tap to retry); showContent shows the view.
 * A view without a parent (a layout's root) must be a FrameLayout: the states then go inside it.
 */
package com.application.library.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EmptyLayout {

    private final List<View> covered = new ArrayList<>();
    private final View loadingView;
    private final LinearLayout emptyView;
    private final TextView errorView;
    private final ImageView emptyImage;
    private final TextView emptyTitle;
    private final TextView emptySubtitle;
    private final Button emptyButton;
    private boolean emptyButtonShow = true;
    private View.OnClickListener buttonListener;

    public EmptyLayout(Context context, View content) {
        ViewGroup parent = (ViewGroup) content.getParent();
        FrameLayout frame;
        if (parent == null && content instanceof FrameLayout) {
            frame = (FrameLayout) content;
            for (int i = 0; i < frame.getChildCount(); i++) {
                covered.add(frame.getChildAt(i));
            }
        } else {
            frame = new FrameLayout(context);
            if (parent != null) {
                int index = parent.indexOfChild(content);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                parent.removeViewAt(index);
                parent.addView(frame, index, params);
            }
            frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            covered.add(content);
        }
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.setClickable(true);
        loading.addView(new ProgressBar(context));
        TextView loadingText = text(context, "加载中...", 14, 0xFF999999);
        loadingText.setPadding(0, padding / 2, 0, 0);
        loading.addView(loadingText);
        loadingView = loading;

        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setClickable(true);
        emptyImage = new ImageView(context);
        emptyView.addView(emptyImage);
        emptyTitle = text(context, "暂无内容", 15, 0xFF666666);
        emptyTitle.setPadding(0, padding, 0, 0);
        emptyView.addView(emptyTitle);
        emptySubtitle = text(context, "", 13, 0xFF999999);
        emptySubtitle.setPadding(0, padding / 2, 0, 0);
        emptySubtitle.setVisibility(View.GONE);
        emptyView.addView(emptySubtitle);
        emptyButton = new Button(context);
        emptyButton.setText("重新加载");
        emptyButton.setVisibility(View.GONE);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding;
        emptyView.addView(emptyButton, buttonParams);

        errorView = text(context, "加载失败，点击重试", 15, 0xFF666666);
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onClick(v);
                }
            }
        });

        for (View state : new View[]{loadingView, emptyView, errorView}) {
            state.setVisibility(View.GONE);
            frame.addView(state, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static TextView text(Context context, String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        return view;
    }

    private void show(View state) {
        for (View view : covered) {
            view.setVisibility(state == null ? View.VISIBLE : View.INVISIBLE);
        }
        loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        emptyButton.setVisibility(emptyButtonShow && buttonListener != null ? View.VISIBLE : View.GONE);
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /** 10000 (success, nothing found) shows the empty state; any other code the error state. */
    public void showEmptyOrError(int errCode) {
        if (errCode == 10000) {
            showEmpty();
        } else {
            showError();
        }
    }

    public void setEmptyDrawable(int drawableRes) {
        emptyImage.setImageResource(drawableRes);
    }

    public void setEmptyText(String title, String subtitle) {
        emptyTitle.setText(title);
        emptySubtitle.setText(subtitle);
        emptySubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setEmptyButtonShow(boolean show) {
        emptyButtonShow = show;
    }

    /** Called by the empty state's button and by a tap on the error state. */
    public void setEmptyButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
    }
}
