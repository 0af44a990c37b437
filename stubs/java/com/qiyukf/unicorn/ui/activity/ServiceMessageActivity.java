/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): a plain
 * service screen, built in code, where the user types messages and, on ending the session, gets
 * an evaluation item.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyukf.nim.uikit.session.viewholder.e;
import com.qiyukf.unicorn.Unicorn;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.e.a.d.EvaluateAttachment;
import com.qiyukf.unicorn.ui.b.EvaluationViewHolder;

public class ServiceMessageActivity extends Activity {

    public static final String EXTRA_TITLE = "title";

    private LinearLayout messageList;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UICustomization ui = Unicorn.getInstance().uiCustomization;
        if (ui == null) {
            ui = new UICustomization();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        if (ui.titleBackgroundColor != 0) {
            titleBar.setBackgroundColor(ui.titleBackgroundColor);
        }
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(24, 24, 24, 24);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        final Button end = new Button(this);
        end.setText("结束会话");
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end.setVisibility(View.GONE);
                messageList.addView(new EvaluationViewHolder().bind(messageList, new e.Message(new EvaluateAttachment())));
            }
        });
        titleBar.addView(end);
        root.addView(titleBar);

        ScrollView scrollView = new ScrollView(this);
        if (ui.msgBackgroundColor != 0) {
            scrollView.setBackgroundColor(ui.msgBackgroundColor);
        }
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setHint("请输入您要咨询的问题");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        final UICustomization custom = ui;
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    TextView message = new TextView(ServiceMessageActivity.this);
                    message.setText(text);
                    message.setGravity(Gravity.END);
                    message.setPadding(24, 12, 24, 12);
                    if (custom.textMsgSize > 0) {
                        message.setTextSize(custom.textMsgSize);
                    }
                    if (custom.textMsgColorRight != 0) {
                        message.setTextColor(custom.textMsgColorRight);
                    }
                    messageList.addView(message);
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
    }
}
