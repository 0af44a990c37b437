/*
 * Shows a scrollable list of help messages fetched from the server, and lets the user open one as
 * an article or start an in-app support chat through the Unicorn SDK. initView builds the list,
 * its header and an EmptyLayout, and binds dataList to the adapter. initData sends the request,
 * and refreshCallback refills that same dataList, then switches EmptyLayout between the empty,
 * content and error states. Taps on the back icon, the feedback text and list rows reach onClick
 * and onItemClick. Before each chat opens, initOptions rebuilds the chat options and, when a user
 * is logged in, sends their profile.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.HelpMessageListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.adapter.personal.HelpMessageAdapter;
import com.lanlevio.app.ui.view.HelpCenterHeadView;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    private TextView tvFeedback;

    private static final String TAG = "HelpCenterActivity";

    private EmptyLayout emptyLayout;

    private WrapRecyclerView wrvHelpMessage;

    private HelpCenterHeadView headView;

    /**
     * Shared by the adapter and refreshCallback: the callback clears and refills this same list,
     * so the adapter sees new rows without being replaced.
     */
    private List<HelpMessageListResult.Res.Data> dataList;

    private HelpMessageAdapter adapter;

    private ImageView ivBack;

    public static void start(Context context) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_center;
    }
    @Override
    public void initView() {
        tvFeedback = findViewById(R.id.tvFeedback);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        wrvHelpMessage = findViewById(R.id.wrvHelpMessage);
        wrvHelpMessage.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // EmptyLayout wraps the recycler view and stays in the loading state until refreshCallback
        // picks the empty, content or error state.
        emptyLayout = new EmptyLayout(this, wrvHelpMessage);
        emptyLayout.setEmptyButtonShow(false);
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_friend);


        // Inflated with a null parent, then added as the list header so it scrolls above the help
        // rows.
        headView = (HelpCenterHeadView) LayoutInflater.from(this).inflate(R.layout.help_center_head_view, null);
        wrvHelpMessage.addHeaderView(headView);

        // Created only if absent, so the adapter built below holds the same instance that
        // refreshCallback later fills.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        wrvHelpMessage.setLayoutManager(layoutManager);

        adapter = new HelpMessageAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvHelpMessage.setAdapter(adapter);

        emptyLayout.setEmptyText("还没有任何帮助信息","");

        tvFeedback.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // TAG goes with the request, and the result arrives in refreshCallback.
        API_User.ins().getHelpMessage(TAG, refreshCallback);
    }

    /**
     * Set as a field initializer, so it exists before initData runs; it uses dataList, adapter and
     * emptyLayout, which initView must have set before a response arrives.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Only errCode 10000 with a non-null body is parsed. Any other code goes to the else
            // branch, which shows the empty-or-error view for that code and toasts errMsg.
            if (errCode == 10000 && resultValue != null) {
                HelpMessageListResult result = new Gson().fromJson(resultValue, HelpMessageListResult.class);
                // Cleared before the parsed result is checked, so a missing res or arraylist
                // leaves the list empty instead of showing old rows.
                dataList.clear();
                if (result == null || result.getRes() == null || result.getRes().getArraylist() == null){
                    emptyLayout.showEmpty();

                }else {
                    if (result.getRes().getArraylist() != null) {
                        dataList.addAll(result.getRes().getArraylist());
                        adapter.notifyDataSetChanged();

                    }
                    // An arraylist that is present but empty still ends in the empty view; for
                    // example, 0 items leads to showEmpty and 3 items lead to showContent.
                    if (dataList.size() == 0){
                        emptyLayout.showEmpty();
                    }else{
                        emptyLayout.showContent();
                    }
                }
            } else {
                emptyLayout.showEmptyOrError( errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvFeedback:
                String title="茉莉";
                // The source carries the title and a fixed custom string, and the same title names
                // the chat screen.
                ConsultSource source = new ConsultSource("", title, "custom information string");
                // Options are rebuilt on every tap, so the current login state and avatar apply
                // before the chat opens.
                Unicorn.updateOptions(initOptions());
                Unicorn.openServiceActivity(this, title, source);
                break;
        }
    }
    /**
     * 顾客平台反馈
     */

    private YSFOptions initOptions() {
        // Each call builds new notification, power-saving and UI settings; nothing is kept between
        // chats.
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.savePowerConfig = new SavePowerConfig();
        UICustomization uiCustomization = new UICustomization();
        //输入框按键的控制
        uiCustomization.hideKeyboardOnEnterConsult = true;
        uiCustomization.inputTextSize = 15f;
        uiCustomization.hideAudio = true;
        uiCustomization.hideEmoji = true;
        uiCustomization.msgBackgroundColor = Color.parseColor("#F9F9F9");      //会话窗
        uiCustomization.titleBackgroundColor = Color.parseColor("#FFFFFF");       //标题栏背景
        uiCustomization.topTipBarTextColor = Color.parseColor("#454C57");
        uiCustomization.msgItemBackgroundLeft = R.drawable.ic_left_chat_bg;
        uiCustomization.msgItemBackgroundRight = R.drawable.ic_right_chat_bg;
        uiCustomization.textMsgSize = 14f;
        uiCustomization.textMsgColorLeft = Color.parseColor("#454C57");
        uiCustomization.textMsgColorRight = Color.parseColor("#454C57");
        // This second inputTextSize assignment replaces the 15f set above, so the input box uses
        // 14f.
        uiCustomization.inputTextSize = 14f;
        uiCustomization.inputTextColor = Color.parseColor("#454C57");


        // The left avatar is fixed. The right avatar and the user info are set only for a
        // logged-in user and are otherwise left unset here.
        uiCustomization.leftAvatar = "http://assets.example/user/msg_img_001.png";

        if (UserManager.ins().isLogin()) {
            uiCustomization.rightAvatar = UserManager.ins().getLoginUser().getImage();
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = UserManager.ins().getUserId();
            // values are JSON-escaped so user data cannot break the structure
            Gson gson = new Gson();
            // Each value goes through String.valueOf and then gson.toJson, which gives a quoted
            // JSON string. For example, the name Ann yields {"key":"real_name", "value": "Ann"},
            // and a null phone yields the string "null".
            userInfo.data = "[ {\"key\":\"real_name\", \"value\": " + gson.toJson(String.valueOf(UserManager.ins().getLoginUser().getName())) +
                    "},  {\"key\":\"mobile_phone\", \"hidden\":false,\"value\":" + gson.toJson(String.valueOf(UserManager.ins().getLoginUser().getPhone())) +
                    "}, {\"key\":\"avatar\", \"value\": " + gson.toJson(String.valueOf(UserManager.ins().getLoginUser().getImage())) + "}]";
            // This runs inside initOptions, before onClick calls openServiceActivity, so the chat
            // starts with this identity.
            Unicorn.setUserInfo(userInfo);
        }
        options.uiCustomization = uiCustomization;
        return options;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // position indexes dataList directly. The row's url value, turned into a string, becomes
        // the article id, so a null url gives the id "null".
        String articleId = String.valueOf(dataList.get(position).getUrl());
        Article article = new Article();
        article.setId(articleId);
        ArticleDetailActivity.start(this, article, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
