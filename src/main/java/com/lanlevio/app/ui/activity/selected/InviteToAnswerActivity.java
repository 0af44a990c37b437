/*
 * Shows two tabs that each hold an InviteToAnswerFragment for the same problem, and lets the user
 * swipe or tap between them. The problem id comes from the launch intent and is passed to both
 * fragments in their argument bundles along with a type value. The first tab (inviteRecommand
 * title) gets type 1 and the second (inviteFriend title) gets type 2. The activity loads no data
 * itself, and on destroy it cancels requests tagged with its class name.
 */
package com.lanlevio.app.ui.activity.selected;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.application.library.widget.smarttab.SmartTabLayout;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.selceted.InviteToAnswerFragment;

public class InviteToAnswerActivity extends BaseActivity {
    private static final String TAG = InviteToAnswerActivity.class.getSimpleName();
    private ImageButton ibBack;
    private SmartTabLayout tab_layout;
    private ViewPager vpInviteToAnswer;
    private TabAdapter pagerAdapter;
    InviteToAnswerFragment inviteFriendToAnswerFragment, inviteRecommandToAnswerFragment;
    private String problemId;

    public static void start(Context context, String problemId) {
        Intent intent = new Intent(context, InviteToAnswerActivity.class);
        intent.putExtra("problemId", problemId);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_to_answer;
    }

    @Override
    public void initView() {
        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpInviteToAnswer = (ViewPager) findViewById(R.id.vpInviteToAnswer);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        // Must be read before the bundles below are built, because both fragments copy it.
        problemId = getIntent().getStringExtra("problemId");
        pagerAdapter = new TabAdapter(getSupportFragmentManager());
        inviteFriendToAnswerFragment = new InviteToAnswerFragment();
        inviteRecommandToAnswerFragment = new InviteToAnswerFragment();
        Bundle friendBundle = new Bundle();
        friendBundle.putString("problemId", problemId);
        friendBundle.putInt("type", 2);
        inviteFriendToAnswerFragment.setArguments(friendBundle);
        Bundle recommendBundle = new Bundle();
        recommendBundle.putString("problemId", problemId);
        recommendBundle.putInt("type", 1);
        inviteRecommandToAnswerFragment.setArguments(recommendBundle);
        // Tab order comes from the order of addFragment calls, so the type 1 fragment is page 0
        // and the one selected by setCurrentItem(0).
        pagerAdapter.addFragment(inviteRecommandToAnswerFragment, getString(R.string.inviteRecommand));
        pagerAdapter.addFragment(inviteFriendToAnswerFragment, getString(R.string.inviteFriend));
        // A limit of 2 is more than one neighbour page, so both fragments stay alive while the
        // user switches tabs.
        vpInviteToAnswer.setOffscreenPageLimit(2);
        vpInviteToAnswer.setAdapter(pagerAdapter);
        vpInviteToAnswer.setCurrentItem(0);
        // Attached after the adapter is set, so the tab strip takes its titles from the filled
        // pager.
        tab_layout.setViewPager(vpInviteToAnswer);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this class's simple name.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
