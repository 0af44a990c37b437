/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): closes the
 * evaluation dialog and shows the chosen score in the evaluation item.
 */
package com.qiyukf.unicorn.ui.b;

import com.qiyukf.unicorn.ui.evaluate.EvaluateDialog;

public class EvaluateListener implements EvaluateDialog.OnEvaluateListener {

    private final EvaluationViewHolder holder;
    private final EvaluateDialog dialog;

    public EvaluateListener(EvaluationViewHolder holder, EvaluateDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onEvaluate(int score) {
        dialog.dismiss();
        holder.f();
    }
}
