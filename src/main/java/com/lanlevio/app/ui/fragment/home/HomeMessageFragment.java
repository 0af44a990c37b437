package com.lanlevio.app.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.base.BaseFragment;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.db.dao.NoticeDao;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.message.NoticeFragment;
import com.lanlevio.app.ui.view.MessageHeadView;

/**
 * 消息：官方通知和客服两行（MessageHeadView），下面是赞、回答、关注、评论、邀请五个通知页。
 * 显示一页时把这一类通知记为已读，标签上显示各类的未读数。
 */
public class HomeMessageFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "HomeMessageFragment";
    private static final String[] TYPES = {AppKey.NOTICE_TYPE_AGREE, AppKey.NOTICE_TYPE_ANSWER, AppKey.NOTICE_TYPE_FANS,
            AppKey.NOTICE_TYPE_COMMENT, AppKey.NOTICE_TYPE_INVITIE};
    private static final int[] TITLES = {R.string.noticeAgree, R.string.noticeAnswer, R.string.noticeFans,
            R.string.noticeComment, R.string.noticeInvite};
    private static final int[] TAB_IDS = {R.id.tvNoticeAgree, R.id.tvNoticeAnswer, R.id.tvNoticeFans,
            R.id.tvNoticeComment, R.id.tvNoticeInvite};
    private View rootView;
    private MessageHeadView messageHeadView;
    private TextView[] tabs;
    private ViewPager vpNotice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.ins().registListener(EventTag.ON_NEW_NOTICE, eventListener);
        EventManager.ins().registListener(EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED, eventListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_message, container, false);
            messageHeadView = (MessageHeadView) rootView.findViewById(R.id.messageHeadView);
            vpNotice = (ViewPager) rootView.findViewById(R.id.vpNotice);
            tabs = new TextView[TAB_IDS.length];
            TabAdapter tabAdapter = new TabAdapter(getChildFragmentManager());
            for (int i = 0; i < TYPES.length; i++) {
                tabs[i] = (TextView) rootView.findViewById(TAB_IDS[i]);
                tabs[i].setOnClickListener(this);
                tabAdapter.addFragment(NoticeFragment.newInstance(TYPES[i]), getString(TITLES[i]));
            }
            vpNotice.setAdapter(tabAdapter);
            vpNotice.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showPage(position);
                }
            });
            showPage(0);
        }
        return rootView;
    }

    /** Marks the page's notices read (NoticeDao reports the new counts) and redraws the tabs. */
    private void showPage(int position) {
        DaoFactory.getNoticeDao().updataReadState(TYPES[position]);
        updateTabs();
    }

    private void updateTabs() {
        NoticeDao noticeDao = DaoFactory.getNoticeDao();
        for (int i = 0; i < tabs.length; i++) {
            int count = noticeDao.getUnReadMessageCountByType(TYPES[i]);
            String title = getString(TITLES[i]);
            tabs[i].setText(count > 0 ? getString(R.string.noticeTabUnread, title, count > 99 ? "99+" : String.valueOf(count)) : title);
            tabs[i].setSelected(i == vpNotice.getCurrentItem());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && rootView != null) {
            showPage(vpNotice.getCurrentItem());
            messageHeadView.updateUnreadOfficialMessageCount();
        }
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            if (rootView == null) {
                return;
            }
            switch (what) {
                case EventTag.ON_NEW_NOTICE:
                    // 新通知在这个事件之后才存入数据库
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTabs();
                        }
                    });
                    break;
                case EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED:
                    messageHeadView.updateUnreadOfficialMessageCount();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                vpNotice.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.ON_NEW_NOTICE, eventListener);
        EventManager.ins().removeListener(EventTag.ON_OFFICIAL_UNREAD_MESSAGE_CHANGED, eventListener);
    }
}
