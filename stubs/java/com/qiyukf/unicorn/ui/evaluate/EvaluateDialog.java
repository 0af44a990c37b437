/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the dialog in
 * which the user scores the service; the score goes into the attachment.
 */
package com.qiyukf.unicorn.ui.evaluate;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.e.a.d.EvaluateAttachment;

public class EvaluateDialog extends Dialog {

    private OnEvaluateListener evaluateListener;

    public EvaluateDialog(Context context, final EvaluateAttachment attachment) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(context);
        title.setText("请对本次服务进行评价");
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        for (int i = EvaluateAttachment.LEVELS.length; i >= 1; i--) {
            final int score = i;
            Button button = new Button(context);
            button.setText(EvaluateAttachment.LEVELS[score - 1]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachment.setScore(score);
                    if (evaluateListener != null) {
                        evaluateListener.onEvaluate(score);
                    } else {
                        dismiss();
                    }
                }
            });
            root.addView(button);
        }
        setContentView(root);
    }

    public void setEvaluateListener(OnEvaluateListener listener) {
        evaluateListener = listener;
    }

    public interface OnEvaluateListener {

        void onEvaluate(int score);
    }
}
