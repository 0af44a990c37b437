/*
 * Hosts the five home tabs as fragments in flContent. Each fragment is created on first selection
 * and kept in pages at its tab number minus one, and currentTab 0 means nothing is selected yet.
 * Tapping the current tab again sends refresh or go-back events instead of switching. The message
 * badge adds unread notices, when logged in, to the unread official messages and is recomputed on
 * resume and on message events. The playing indicator works by event round trips: onResume asks
 * for the play state, and a click asks for the current play list, whose reply opens
 * StoryDetailActivity.
 */
package com.lanlevio.app.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.fragment.home.HomeDynamicFragment;
import com.lanlevio.app.ui.fragment.home.HomeFoundFragment;
import com.lanlevio.app.ui.fragment.home.HomeMeFragment;
import com.lanlevio.app.ui.fragment.home.HomeMessageFragment;
import com.lanlevio.app.ui.fragment.home.HomePageFragment;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部五个标签（首页、发现、动态、消息、我的）
 */
public class MainActivity extends BaseActivity {

    /**
     * Boolean extra that opens the login screen once, when the activity is created or receives a
     * new intent.
     */
    public static final String IS_GOTO_LOGIN = "isGogoToLogin";

    /** Tab indexes as HomePageFragment reads them from event 4194308: the home tab is 1. */
    public static final int TAB_HOME = 1;
    /**
     * Tab numbers 1 to 5 match the order of the tabs array and the pages slots at value minus one;
     * 0 stays free as currentTab's no-selection state.
     */
    public static final int TAB_FOUND = 2;
    public static final int TAB_DYNAMIC = 3;
    public static final int TAB_MESSAGE = 4;
    public static final int TAB_ME = 5;

    private TextView[] tabs;
    private TextView tvMessageCount;
    private ImageView ivPlaying;
    /**
     * Filled lazily by selectTab; a null slot means that tab has not been shown yet.
     */
    private final Fragment[] pages = new Fragment[5];
    private int currentTab;
    /**
     * Starts true, so a tap on the home tab refreshes until HomePageFragment reports otherwise
     * through setInFirstPage.
     */
    private boolean inFirstPage = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        tabs = new TextView[]{(TextView) findViewById(R.id.tvTabHome), (TextView) findViewById(R.id.tvTabFound),
                (TextView) findViewById(R.id.tvTabDynamic), (TextView) findViewById(R.id.tvTabMessage),
                (TextView) findViewById(R.id.tvTabMe)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        tvMessageCount = (TextView) findViewById(R.id.tvMessageCount);
        ivPlaying = (ImageView) findViewById(R.id.ivPlaying);
        ivPlaying.setOnClickListener(this);

        // These six registrations must match the removals in onDestroy.
        EventManager.ins().registListener(EventTag.ON_NEW_NOTICE, eventListener);
        EventManager.ins().registListener(EventTag.ON_READ_MESSAGE_COUNT, eventListener);
        EventManager.ins().registListener(EventTag.ON_NOTICE_MESSAGE_STATED_CHANGED, eventListener);
        EventManager.ins().registListener(EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED, eventListener);
        EventManager.ins().registListener(EventTag.GET_GOTO_CURRENT_PLAY_DETAIL, eventListener);
        EventManager.ins().registListener(EventTag.GET_PLAY_STATED, eventListener);
        // currentTab is still 0, so this adds HomePageFragment instead of counting as a reselect.
        selectTab(TAB_HOME);
    }

    @Override
    public void initData() {
        checkGotoLogin(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkGotoLogin(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMessageCount();
        // Asks for the play state; the answer arrives as GET_PLAY_STATED and sets the visibility
        // of ivPlaying.
        EventManager.ins().sendEvent(EventTag.ON_GET_PLAY_STATED, 0, 0, null);
    }

    private void checkGotoLogin(Intent intent) {
        if (intent != null && intent.getBooleanExtra(IS_GOTO_LOGIN, false)) {
            // Removed so that the same Intent object does not open login a second time if it is
            // checked again.
            intent.removeExtra(IS_GOTO_LOGIN);
            ViewGT.gotoLoginActivity(this);
        }
    }

    /** HomePageFragment reports whether its first page (精选) is shown. */
    public void setInFirstPage(boolean inFirstPage) {
        this.inFirstPage = inFirstPage;
    }

    /**
     * Any tab value other than 1 to 4 builds HomeMeFragment.
     */
    private Fragment createPage(int tab) {
        switch (tab) {
            case TAB_HOME:
                return new HomePageFragment();
            case TAB_FOUND:
                return new HomeFoundFragment();
            case TAB_DYNAMIC:
                return new HomeDynamicFragment();
            case TAB_MESSAGE:
                return new HomeMessageFragment();
            default:
                return new HomeMeFragment();
        }
    }

    private void selectTab(int tab) {
        // A reselect never opens a transaction; it only sends events.
        if (tab == currentTab) {
            onTabSelectedAgain(tab);
            return;
        }
        // Example, home to me the first time: pages[0] is hidden, tabs[0] is deselected, and
        // pages[4] is null, so HomeMeFragment is created and added. Going back home detaches
        // pages[4], and the next switch to me attaches it again.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // 我的 is detached rather than hidden, so that it loads the login user again each time it is shown
        if (currentTab != 0) {
            if (currentTab == TAB_ME) {
                transaction.detach(pages[currentTab - 1]);
            } else {
                transaction.hide(pages[currentTab - 1]);
            }
            tabs[currentTab - 1].setSelected(false);
        }
        if (pages[tab - 1] == null) {
            pages[tab - 1] = createPage(tab);
            transaction.add(R.id.flContent, pages[tab - 1]);
        } else if (tab == TAB_ME) {
            transaction.attach(pages[tab - 1]);
        } else {
            transaction.show(pages[tab - 1]);
        }
        // commitAllowingStateLoss lets a tab switch commit even after the state has been saved,
        // where commit would throw.
        transaction.commitAllowingStateLoss();
        tabs[tab - 1].setSelected(true);
        currentTab = tab;
    }

    private void onTabSelectedAgain(int tab) {
        switch (tab) {
            case TAB_HOME:
                // 精选页时刷新，否则回退一页
                boolean refresh = inFirstPage;
                // refresh was read before this send, so the choice follows the page shown at the
                // tap even if handling GO_BACK changes inFirstPage; GO_BACK itself goes out in
                // both cases, with TAB_HOME as its object.
                EventManager.ins().sendEvent(EventTag.GO_BACK, 0, 0, TAB_HOME);
                if (refresh) {
                    EventManager.ins().sendEvent(EventTag.DO_REFRESH_SELECTED, 0, 0, null);
                }
                break;
            case TAB_FOUND:
                EventManager.ins().sendEvent(EventTag.DO_REFRESH_FOUND, 0, 0, null);
                break;
            case TAB_DYNAMIC:
                EventManager.ins().sendEvent(EventTag.DO_REFRESH_DYNAMIC, 0, 0, null);
                break;
            // Reselecting the message or me tab does nothing.
            default:
                break;
        }
    }

    private void updateMessageCount() {
        // Example: 40 official messages and 70 unread notices while logged in give 110, shown as
        // "99+"; logged out, only the 40 count. A total of 0 hides the badge.
        int count = UserManager.ins().getUnreadOfficialMessageCount();
        if (UserManager.ins().isLogin()) {
            count += DaoFactory.getNoticeDao().getUnReadMessageCount();
        }
        tvMessageCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tvMessageCount.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabHome:
                selectTab(TAB_HOME);
                break;
            case R.id.tvTabFound:
                selectTab(TAB_FOUND);
                break;
            case R.id.tvTabDynamic:
                selectTab(TAB_DYNAMIC);
                break;
            case R.id.tvTabMessage:
                selectTab(TAB_MESSAGE);
                break;
            case R.id.tvTabMe:
                // While logged out the me tab is never selected; the login screen opens and the
                // current tab stays.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    break;
                }
                selectTab(TAB_ME);
                break;
            case R.id.ivPlaying:
                EventManager.ins().sendEvent(EventTag.ON_GOTO_CURRENT_PLAY, 0, 0, null);
                break;
            default:
                break;
        }
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ON_NEW_NOTICE:
                    // 新通知在这个事件之后才存入数据库
                    tvMessageCount.post(new Runnable() {
                        @Override
                        public void run() {
                            updateMessageCount();
                        }
                    });
                    break;
                case EventTag.ON_READ_MESSAGE_COUNT:
                case EventTag.ON_NOTICE_MESSAGE_STATED_CHANGED:
                case EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED:
                    updateMessageCount();
                    break;
                case EventTag.GET_GOTO_CURRENT_PLAY_DETAIL:
                    // 正在播放：进入当前播放的故事
                    if (dataobj != null) {
                        // A copy of the story list is passed on together with arg1; a null list
                        // opens nothing.
                        StoryDetailActivity.start(MainActivity.this, new ArrayList<>((List<Story>) dataobj), arg1, false);
                    }
                    break;
                case EventTag.GET_PLAY_STATED:
                    // dataobj is unboxed as a Boolean: true shows ivPlaying and false hides it.
                    ivPlaying.setVisibility((Boolean) dataobj ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event callbacks into this activity's views once it is destroyed.
        EventManager.ins().removeListener(EventTag.ON_NEW_NOTICE, eventListener);
        EventManager.ins().removeListener(EventTag.ON_READ_MESSAGE_COUNT, eventListener);
        EventManager.ins().removeListener(EventTag.ON_NOTICE_MESSAGE_STATED_CHANGED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED, eventListener);
        EventManager.ins().removeListener(EventTag.GET_GOTO_CURRENT_PLAY_DETAIL, eventListener);
        EventManager.ins().removeListener(EventTag.GET_PLAY_STATED, eventListener);
    }
}
