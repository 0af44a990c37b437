/*
 * Shows the logged-in user's friends, followed accounts and fans as three swipeable tabs, and
 * keeps the title bar showing the count for the tab in view. The title is set along two paths that
 * share currentIndex. When a page is selected, the count is read straight from that tab's
 * fragment. When one of three load-completed events arrives, the title changes only if its tab is
 * the current one. initView registers the event listener, and onDestroy removes it.
 */
package com.lanlevio.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.smarttab.SmartTabLayout;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.friend.ConcernedFragment;
import com.lanlevio.app.ui.fragment.friend.FansFragment;
import com.lanlevio.app.ui.fragment.friend.FriendFragment;

public class UserFriendActivity extends BaseActivity {
    private static final String TAG = "UserFriendActivity";


    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivAddFriend;
    /** 标签栏 */
    private SmartTabLayout tab_layout;
    private ViewPager vpFriend;
    private TabAdapter pageAdapter;

    FriendFragment friendFragment;
    ConcernedFragment concernedFragment;
    FansFragment fansFragment;

    /**
     * Index of the visible tab. It starts at 0 to match setCurrentItem(0), so friend-count events
     * update the title before any swipe happens.
     */
    private int currentIndex;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_friend;
    }

    @Override
    public void initView() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivAddFriend = (ImageView)findViewById(R.id.ivAddFriend);
        ivBack.setOnClickListener(this);
        ivAddFriend.setOnClickListener(this);

        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpFriend = (ViewPager) findViewById(R.id.vpFriend);

        // Tab order here fixes the positions 0, 1 and 2 that onPageSelected and the event handler
        // test, so reordering these calls means changing both switches.
        pageAdapter = new TabAdapter(getSupportFragmentManager());
        friendFragment = new FriendFragment();
        concernedFragment = concernedFragment.newInstance(UserManager.ins().getLoginUser());
        fansFragment = FansFragment.newInstance(UserManager.ins().getLoginUser());
        pageAdapter.addFragment(friendFragment, "好友");
        pageAdapter.addFragment(concernedFragment, getString(R.string.follow));
        pageAdapter.addFragment(fansFragment, getString(R.string.fans));

        // A limit of 2 on each side with three pages keeps every fragment created, so each can
        // load its count even while another tab is shown.
        vpFriend.setOffscreenPageLimit(2);
        vpFriend.setAdapter(pageAdapter);
        vpFriend.setCurrentItem(0);
        tab_layout.setViewPager(vpFriend);

        // 好友数、关注数、粉丝数变化事件
        EventManager.ins().registListener(EventTag.ON_FRIEND_LOAD_COMPLETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_FANS_TITLT_LOAD_COMPLETED, eventListener);

        // Called on each tab change. It rebuilds the title from the fragment's stored count,
        // because events for a hidden tab were ignored when they arrived.
        vpFriend.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // A count above zero fills the format string, so 5 friends gives friendCount with
                // "5". A count of 0 or less falls back to the bare tab label "好友".
                if(position == 0) {
                    if(friendFragment.getFriendCount()>0)
                        tvTitle.setText(getString(R.string.friendCount, String.valueOf(friendFragment.getFriendCount())));
                    else
                        tvTitle.setText("好友");
                }
                else if(position == 1) {
                    if(concernedFragment.getFollowCount()>0)
                        tvTitle.setText(getString(R.string.followCount, String.valueOf(concernedFragment.getFollowCount())));
                    else
                        tvTitle.setText("关注");
                }
                else if(position == 2) {
                    if(fansFragment.getFansCount()>0)
                        tvTitle.setText(getString(R.string.fansCount, String.valueOf(fansFragment.getFansCount())));
                    else
                        tvTitle.setText("粉丝");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here, and it closes the activity.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Created as a field initializer, so it already exists when initView registers it. The same
     * instance is passed to removeListener so the registrations match.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int eventtype, int startId, int flags, Object dataobj) {
            switch (eventtype) {
                case EventTag.ON_FRIEND_LOAD_COMPLETED: {
                    // The event payload must be an Integer holding the count. A null or
                    // non-Integer payload makes this cast throw.
                    int count = (int)dataobj;
                    // Events for a tab that is not shown change nothing here. The count is picked
                    // up again from the fragment in onPageSelected.
                    if(currentIndex == 0) {
                        if(count>0)
                            tvTitle.setText(getString(R.string.friendCount, String.valueOf(count)));
                        else
                            tvTitle.setText("好友");
                    }
                } break;
                case EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED: {
                    int followCount = (int)dataobj;
                    if(currentIndex == 1) {
                        if(followCount>0)
                            tvTitle.setText(getString(R.string.followCount, String.valueOf(followCount)));
                        else
                            tvTitle.setText("关注");
                    }
                } break;
                case EventTag.ON_FANS_TITLT_LOAD_COMPLETED: {
                    int fanscount = (int)dataobj;
                    if(currentIndex == 2) {
                        if(fanscount>0)
                            tvTitle.setText(getString(R.string.fansCount, String.valueOf(fanscount)));
                        else
                            tvTitle.setText("粉丝");
                    }
                } break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the three tags registered in initView is removed, so later events no longer
        // reach this activity's views.
        EventManager.ins().removeListener(EventTag.ON_FRIEND_LOAD_COMPLETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_FANS_TITLT_LOAD_COMPLETED, eventListener);
    }
}
