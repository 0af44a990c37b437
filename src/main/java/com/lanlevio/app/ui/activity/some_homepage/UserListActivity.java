/*
 * Hosts two tabs for a user, the follow list and the fans list, in a ViewPager linked to a
 * SmartTabLayout, and opens on the tab index passed in the intent. The title shows the count for
 * the visible tab. On a page change it reads that tab fragment's count, and when a fragment
 * broadcasts a finished count load the event listener updates the title only if that tab is
 * current. currentIndex is the shared state that keeps these two paths from overwriting each
 * other's title. Both event listeners are registered in initView and removed in onDestroy.
 */
package com.lanlevio.app.ui.activity.some_homepage;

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
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.friend.ConcernedFragment;
import com.lanlevio.app.ui.fragment.friend.FansFragment;

public class UserListActivity extends BaseActivity {

    private static final String TAG = "UserListActivity";
    private SmartTabLayout tab_layout;
    private ImageView ivBack;
    private TabAdapter pageAdapter;
    private ViewPager vpUser;
    ConcernedFragment concernedFragment;
    FansFragment fansFragment;
    private TextView tvTitle;
  /**
   * Tab to open first, read from the "index" extra with 0, the follow tab, as the default.
   */
  private int index;
  /**
   * Tab now shown (0 for follow, 1 for fans), kept current by onPageSelected; the event listener
   * uses it to ignore counts for the hidden tab.
   */
  private int currentIndex;

    /**
     * index picks the starting tab, 0 for follow and 1 for fans, which matches the order the
     * fragments are added in initView.
     */
    public static void start(Context context, User user, int index) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_list;
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpUser = (ViewPager) findViewById(R.id.vpUser);

        pageAdapter = new TabAdapter(getSupportFragmentManager());

        User user = (User) getIntent().getSerializableExtra("user");
        index = getIntent().getIntExtra("index", 0);

        concernedFragment = ConcernedFragment.newInstance(user);
        fansFragment = FansFragment.newInstance(user);

        // The order of these calls fixes the positions, follow at 0 and fans at 1, and both
        // onPageSelected and the event listener depend on it.
        pageAdapter.addFragment(concernedFragment, getString(R.string.follow));
        pageAdapter.addFragment(fansFragment, getString(R.string.fans));

        // A limit of 1 with only two tabs keeps both fragments alive, so either one's count can be
        // read when its page is selected.
        vpUser.setOffscreenPageLimit(1);

        vpUser.setAdapter(pageAdapter);
        // currentIndex is set by hand because the page-change listener is attached only after this
        // setCurrentItem call, so it never sees the first selection.
        currentIndex=index;
        vpUser.setCurrentItem(index);
        tab_layout.setViewPager(vpUser);

        // follow count and fans count notifications
        EventManager.ins().registListener(EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_FANS_TITLT_LOAD_COMPLETED, eventListener);

        vpUser.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex=position;
                // A count of 0 or less shows the plain tab label rather than the count format; for
                // example, 12 follows fills the followCount string with "12".
                if (position == 0) {
                    if (concernedFragment.getFollowCount() > 0) {
                        tvTitle.setText(getString(R.string.followCount, String.valueOf(concernedFragment.getFollowCount())));
                    } else {
                        tvTitle.setText("关注");
                    }
                } else if (position == 1) {
                    if (fansFragment.getFansCount() > 0) {
                        tvTitle.setText(getString(R.string.fansCount, String.valueOf(fansFragment.getFansCount())));
                    } else {
                        tvTitle.setText("粉丝");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED: {
                    // dataobj is unboxed to int, so the follow-count event has to carry an Integer
                    // payload, and the fans-count event below has the same need.
                    int followCount = (int) dataobj;
                    if(currentIndex==0) {
                        if (followCount > 0) {
                            tvTitle.setText(getString(R.string.followCount, String.valueOf(followCount)));
                        } else {
                            tvTitle.setText("关注");
                        }
                    }
                    break;
                }
                case EventTag.ON_FANS_TITLT_LOAD_COMPLETED: {
                    int fanscount = (int) dataobj;
                    if(currentIndex==1) {
                        if (fanscount > 0) {
                            tvTitle.setText(getString(R.string.fansCount, String.valueOf(fanscount)));
                        } else {
                            tvTitle.setText("粉丝");
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void initData() {

    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.ivBack:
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
        // Removes the same two registrations made in initView so the listener stops updating this
        // screen's title after it is destroyed.
        EventManager.ins().removeListener(EventTag.ON_FOLLOW_TITLT_LOAD_COMPLETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_FANS_TITLT_LOAD_COMPLETED, eventListener);
    }
}
