/*
 * Shows a two-row contact list at the top of a messages screen: an official-notice entry carrying
 * an unread count and a customer-service entry. onFinishInflate builds the list and adapter and
 * fills both rows; updateUnreadOfficialMessageCount refreshes the count later. Tapping the second
 * row configures the Unicorn chat library with styling and, for a logged-in user, that user's
 * profile, then opens its chat screen; any other row opens the official notice screen.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.SavePowerConfig;
import com.qiyukf.unicorn.api.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Service;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.OfficialNoticeActivity;
import com.lanlevio.app.ui.adapter.message.ServiceAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MessageHeadView extends LinearLayout implements BaseRecyclerAdapter.OnItemClickListener {


    private WrapRecyclerView wrvOfficialContacts;
    private ServiceAdapter adapter;

    private List<Service> dataList;


    /**
     * Both Service objects are created in the constructor and kept for the view's life, so later
     * updates change these same objects.
     */
    Service official;
    Service service;


    public MessageHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        official = new Service();
        service = new Service();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wrvOfficialContacts = (WrapRecyclerView) findViewById(R.id.wrvOfficialContacts);

        dataList = new ArrayList<>();
        adapter = new ServiceAdapter(getContext(), dataList);
        wrvOfficialContacts.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvOfficialContacts.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(this);


        // Rows are filled only after the adapter is attached, so the notifyDataSetChanged in
        // setData reaches it.
        setData();

    }

    /**
     * Each call appends both entries without clearing, so dataList holds exactly two rows only
     * while this runs once, as onFinishInflate does.
     */
    public void setData() {

        official.setName("茉莉官方");
        official.setDesc("点我查看官方最新活动及社区指南~");
        official.setId(1);
        official.setUnReadCount(UserManager.ins().getUnreadOfficialMessageCount());

        service.setName("小茉莉");
        service.setDesc("有任何疑问或建议，都可以找我哦~");
        service.setId(2);

        dataList.add(official);
        dataList.add(service);

        adapter.notifyDataSetChanged();
    }

    public void updateUnreadOfficialMessageCount() {
        // Requires setData to have run: index 0 holds official, and set on an empty list would
        // throw IndexOutOfBoundsException.
        official.setUnReadCount(UserManager.ins().getUnreadOfficialMessageCount());
        dataList.set(0, official);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Position 1 is the service row, since setData adds official first and service second.
        if (position == 1) {
            String title = "茉莉";
            ConsultSource source = new ConsultSource("", title, "custom information string");
            // Options are rebuilt on every tap, so the login state and profile at that moment are
            // what the chat screen gets.
            Unicorn.updateOptions(initOptions());
            Unicorn.openServiceActivity(getContext(), title, source);
        } else {
            OfficialNoticeActivity.start(getContext(), false);
        }
    }


    /**
     * Builds fresh options on each call: fixed colors, text sizes and bubble drawables for the
     * chat screen, with audio and emoji input hidden.
     */
    private YSFOptions initOptions() {

        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.savePowerConfig = new SavePowerConfig();

        UICustomization customization = new UICustomization();
        customization.hideKeyboardOnEnterConsult = true;
        customization.inputTextSize = 15;
        customization.hideAudio = true;
        customization.hideEmoji = true;
        customization.msgBackgroundColor = Color.parseColor("#F9F9F9");
        customization.titleBackgroundColor = Color.parseColor("#FFFFFF");
        customization.topTipBarTextColor = Color.parseColor("#454C57");
        customization.msgItemBackgroundLeft = R.drawable.ic_left_chat_bg;
        customization.msgItemBackgroundRight = R.drawable.ic_right_chat_bg;
        customization.textMsgSize = 14;
        customization.textMsgColorLeft = Color.parseColor("#454C57");
        customization.textMsgColorRight = Color.parseColor("#454C57");
        customization.inputTextSize = 14;
        customization.inputTextColor = Color.parseColor("#454C57");


        customization.leftAvatar = "http://assets.example/user/msg_img_001.png";//小茉莉头像

        // Only a logged-in user gets a right-hand avatar and user info; otherwise setUserInfo is
        // not called here.
        if (UserManager.ins().isLogin()) {
            customization.rightAvatar = UserManager.ins().getLoginUser().getImage();//用户头像
            YSFUserInfo userInfo = new YSFUserInfo();
            userInfo.userId = UserManager.ins().getUserId();
            // JSONObject.quote escapes and wraps each profile value, so names or numbers
            // containing quotes or backslashes keep the array valid JSON.
            userInfo.data = "[ " +
                    "{\"key\":\"real_name\", \"value\": " + JSONObject.quote(UserManager.ins().getLoginUser().getName()) + "}, " +
                    " {\"key\":\"mobile_phone\", \"hidden\":false,\"value\":" + JSONObject.quote(UserManager.ins().getLoginUser().getPhone()) + "}," +
                    " {\"key\":\"avatar\", \"value\": " + JSONObject.quote(UserManager.ins().getLoginUser().getImage()) + "}" +
                    "]";
            Unicorn.setUserInfo(userInfo);
        }


        options.uiCustomization = customization;


        return options;
    }
}
