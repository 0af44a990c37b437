/*
 * Stand-in for NetEase's IM UI kit (com.netease.nim, not served by any registry): a plain chat
 * screen, built in code, that names the peer and lists what the user types.
 */
package com.netease.nim.session;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class P2PMessageActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_NAME = "name";

    private LinearLayout messageList;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        String name = getIntent().getStringExtra(EXTRA_NAME);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(name) ? getIntent().getStringExtra(EXTRA_ACCOUNT) : name);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        root.addView(title);

        ScrollView scrollView = new ScrollView(this);
        messageList = new LinearLayout(this);
        messageList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(messageList);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setHint("说点什么吧");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the NIM kit's chat screen, this stub sends nothing: typed text is only
                // added to the screen, and no messages arrive.
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    TextView message = new TextView(P2PMessageActivity.this);
                    message.setText(text);
                    message.setGravity(Gravity.END);
                    message.setPadding(24, 12, 24, 12);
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
