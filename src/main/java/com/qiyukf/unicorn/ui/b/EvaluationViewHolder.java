/*
 * Shows an evaluation item whose look depends on whether its EvaluateAttachment is already
 * evaluated. d() supplies the layout, e() finds the views and applies optional tip styling, and
 * f() binds the attachment, so f() depends on e() having run first. An unevaluated attachment gets
 * a button that opens EvaluateDialog; an evaluated one shows only the label with its tip text.
 */
package com.qiyukf.unicorn.ui.b;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.Unicorn;
import com.qiyukf.unicorn.e.a.d.EvaluateAttachment;
import com.qiyukf.unicorn.ui.evaluate.EvaluateDialog;

public class EvaluationViewHolder extends com.qiyukf.nim.uikit.session.viewholder.e {

	private LinearLayout evaluationLayout;
	private Button evaluationButton;

	boolean evaluated = false;

	@Override
	protected final int d() {
		return R.layout.ysf_message_item_evaluation;
	}

	@Override
	protected final void e() {

		e_4 = (TextView) b_3.findViewById(R.id.message_item_notification_label);
		evaluationLayout = (LinearLayout) b_3.findViewById(R.id.message_item_evaluation);
		evaluationButton = (Button) b_3.findViewById(R.id.ysf_btn_message_item_evaluation);

		// A null customization, a size of 0 or less, or a colour of 0 keeps the layout's own
		// style, so 0 cannot be used as a custom colour.
		UICustomization uiCustomization = Unicorn.getInstance().uiCustomization;
		if (uiCustomization != null) {
			if (uiCustomization.tipsTextSize > 0) {
				e_4.setTextSize(uiCustomization.tipsTextSize);
			}
			if (uiCustomization.tipsTextColor != 0) {
				e_4.setTextColor(uiCustomization.tipsTextColor);
			}
		}
	}

	@Override
	protected final void f() {
		EvaluateAttachment attachment = (EvaluateAttachment) f_3.getAttachment();
		boolean isEvaluated = attachment.isEvaluated();
		e_4.setVisibility(isEvaluated ? View.VISIBLE : View.GONE);
		evaluationLayout.setVisibility(!isEvaluated ? View.VISIBLE : View.GONE);
		if (!isEvaluated) {
			evaluationButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public final void onClick(View v) {
					EvaluateDialog evaluateDialog = new EvaluateDialog(a_3, (EvaluateAttachment) f_3.getAttachment());
					evaluateDialog.setCanceledOnTouchOutside(false);
					evaluateDialog.setEvaluateListener(new EvaluateListener(EvaluationViewHolder.this, evaluateDialog));
					evaluateDialog.show();
				}
			});

		} else {
			e_4.setText(attachment.getTipText(a_3));
			// LinkMovementMethod makes link spans in the tip text respond to taps; without it the
			// links would display but not be clickable.
			e_4.setMovementMethod(LinkMovementMethod.getInstance());
		}


	}

}
