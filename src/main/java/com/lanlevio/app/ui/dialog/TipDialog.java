/*
 * Dialog without a title bar that shows an optional prompt title, a description and two text
 * buttons. Callers set the texts and listeners, then call show. Each listener receives the dialog
 * and must dismiss it, because a tap does not close the dialog by itself.
 */
package com.lanlevio.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanlevio.app.R;

/**
 * 两个按钮的确认对话框
 */
public class TipDialog extends Dialog {

    public interface DialogButtonOnClickListener {
        void onClick(View button, TipDialog dialog);
    }

    private final TextView tvPromptTitle;
    private final TextView tvTextDes;
    private final TextView tvButton1;
    private final TextView tvButton2;

    public TipDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView. Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        tvPromptTitle = (TextView) findViewById(R.id.tvPromptTitle);
        tvTextDes = (TextView) findViewById(R.id.tvTextDes);
        tvButton1 = (TextView) findViewById(R.id.tvButton1);
        tvButton2 = (TextView) findViewById(R.id.tvButton2);
    }

    public void setPromptTitle(String title) {
        tvPromptTitle.setText(title);
        // A null or empty title hides the title view instead of leaving a blank line.
        tvPromptTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTextDes(String des) {
        tvTextDes.setText(des);
    }

    public void setButton1(String text, DialogButtonOnClickListener listener) {
        setButton(tvButton1, text, listener);
    }

    public void setButton2(String text, DialogButtonOnClickListener listener) {
        setButton(tvButton2, text, listener);
    }

    /**
     * Wraps the caller's listener so it receives both the clicked view and this dialog.
     */
    private void setButton(TextView button, String text, final DialogButtonOnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, TipDialog.this);
            }
        });
    }
}
