/*
 * Shows one topic: its image, name, description and follower count, a follow toggle, a row of
 * related-topic chips and two tabbed question lists. start passes a serialized Topic and a push
 * flag; initView builds the tabs from that topic's id and registers for account-update and report
 * events, and initData fetches the detail, whose callback replaces the topic field, repaints the
 * header and then requests related topics. Share, follow and report all read that field, and
 * follow replies update its state and count locally instead of refetching. isActive limits reports
 * to the visible screen, and isFromPush redirects back navigation.
 */
package com.lanlevio.app.ui.activity.selected;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.roundimg.RoundedImageView;
import com.application.library.widget.smarttab.SmartTabLayout;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.ServerAddressManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.server.result.RelateTopicResult;
import com.lanlevio.app.server.result.TopicDetailResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.SearchActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.selceted.ProblemListFragment;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

/**
 * 类描述：话题详情
 */

public class TopicDetailActivity extends BaseActivity {
    /**
     * Tag handed to every API, history and statistics call made from this screen.
     */
    public static final String TAG = "TopicDetailActivity";
    private ImageButton ibBack;
    private ImageButton ibMore;
    private RoundedImageView rivAvatar;
    private TextView tvFollow;
    private TextView tvTopicName;
    private TextView tvAgreeCount;
    private TextView tvTopicDesc;
    private LinearLayout llRelateTopic;
    private LinearLayoutCompat llSubject;

    private SmartTabLayout tab_layout;
    private ViewPager vpSuject;

    private TabAdapter pageAdapter;
    /**
     * Must arrive non-null through the intent, because initView and initData read its id without a
     * check; later detail fetches may replace it.
     */
    private Topic topic;

    /**
     * When true, every back path (the back button, the hardware key and system back) goes through
     * onBackPressed and opens the main activity instead of returning to a previous screen.
     */
    private boolean isFromPush = false;

    /**
     * True only between onResume and onPause. Several detail screens can be stacked through
     * related-topic chips, and each registers the same event tags, so the report handler uses this
     * flag to let only the visible one act.
     */
    private boolean isActive = false;

    /**
     * Stores the topic under subjectInfo and the flag under is_from_push, the keys initView reads
     * back. A push launch adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not
     * an activity.
     */
    public static void start(Context context, Topic topic, boolean isFromPush) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("subjectInfo", topic);
        intent.putExtra("is_from_push", isFromPush);
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**********************
     * 继承函数
     ******************/

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibMore = (ImageButton) findViewById(R.id.ibMore);
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        tvFollow = (TextView) findViewById(R.id.tvFollow);
        tvTopicName = (TextView) findViewById(R.id.tvTopicName);
        tvAgreeCount = (TextView) findViewById(R.id.tvAgreeCount);
        tvTopicDesc = (TextView) findViewById(R.id.tvTopicDesc);
        llRelateTopic = (LinearLayout) findViewById(R.id.llRelateTopic);
        llSubject = (LinearLayoutCompat) findViewById(R.id.llSubject);
        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpSuject = (ViewPager) findViewById(R.id.vpSuject);
        // The intent topic is used until the fetched detail replaces it; follow, share and report
        // then act on the fetched one, so following changes its ActionStateMsg and concern count.
        topic = (Topic) getIntent().getSerializableExtra("subjectInfo");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        ibBack.setOnClickListener(this);
        ibMore.setOnClickListener(this);
        tvFollow.setOnClickListener(this);
        findViewById(R.id.etSearch).setOnClickListener(this);
        pageAdapter = new TabAdapter(getSupportFragmentManager());
        // Both pages are a ProblemListFragment for the same topic id; the newest-titled page is
        // built with 1 and the hot-titled page with 2.
        pageAdapter.addFragment(ProblemListFragment.newInstance(1, topic.getId(), true),
                getString(R.string.newestSubjectTitle));
        pageAdapter.addFragment(ProblemListFragment.newInstance(2, topic.getId(), true),
                getString(R.string.hotSubjectTitle));
        // With exactly two pages, a limit of 2 keeps both fragments alive, so switching tabs does
        // not rebuild a list.
        vpSuject.setOffscreenPageLimit(2);
        vpSuject.setAdapter(pageAdapter);
        vpSuject.setCurrentItem(0);
        // Attached after setAdapter so the tab strip is built from the adapter's two titles.
        tab_layout.setViewPager(vpSuject);
        // Both registrations are removed in onDestroy; the handler is the eventListener field
        // further down.
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);

        // Records one view of type topic for this id per creation; initData, by contrast, can run
        // again and adds a history entry each time.
        API_Statistics.ins().addDetailData(TAG, this, "topic", topic.getId());
    }

    @Override
    public void initData() {
        // Also re-run by the ACCOUNT_UPDATE_INFO event, so after an account change the detail,
        // including the follow state, is fetched again and a further browse-history entry is
        // added.
        API_Found.ins().getTopicDetail(TAG, topic.getId(), detailCallback);
        UserManager.ins().addBrowserHistory(TAG, "topic", topic.getId());
    }

    /**
     * Text and image fields are set only when non-empty, so a missing value leaves whatever the
     * view already shows; the follower count is always written, e.g. a concernCount of 12 is
     * formatted as 12 into tvTotalFollowNumber. A present ActionStateMsg with a non-null
     * contentState means followed, a null contentState means not followed, and a null
     * ActionStateMsg leaves the button as it was.
     */
    private void updateUi(Topic topic) {
        if (topic != null) {
            if (!TextUtils.isEmpty(topic.getImage())) {
                BitmapLoader.ins().loadImage(topic.getImage(), rivAvatar);
            }
            if (!TextUtils.isEmpty(topic.getTopicName())) {
                tvTopicName.setText(topic.getTopicName());
            }
            if (!TextUtils.isEmpty(topic.getTopicDesc())) {
                tvTopicDesc.setText(Html.fromHtml(topic.getTopicDesc()));
            }
            tvAgreeCount.setText(getString(R.string.tvTotalFollowNumber, String.valueOf(topic.getConcernCount())));

            if (topic.getActionStateMsg() != null) {
                if (topic.getActionStateMsg().getContentState() != null) {
                    tvFollow.setSelected(true);
                    tvFollow.setText(R.string.hasFollow);
                } else {
                    tvFollow.setSelected(false);
                    tvFollow.setText(R.string.unFollow);
                }
            }
        }
    }

    /**
     * Requests the topics listed in ids, the pIds of the fetched detail. The related row is hidden
     * on a code other than 10000, a null body, or an empty or missing list; otherwise
     * showRelevantTopic fills and shows it.
     */
    private void getRelateTopics(String ids) {
        API_Found.ins().getRelateTopics(TAG, ids, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

                if (errCode == 10000 && resultValue != null) {
                    RelateTopicResult result = new Gson().fromJson(resultValue, RelateTopicResult.class);
                    if (result != null &&
                            result.getRes().getArraylist() != null && result.getRes().getArraylist().size() > 0) {
                        showRelevantTopic(result.getRes().getArraylist());
                    } else {
                        llRelateTopic.setVisibility(View.GONE);
                    }
                } else {
                    llRelateTopic.setVisibility(View.GONE);
                }

                return false;
            }
        });
    }

    /**
     * Replaces the chips in llSubject with one per topic and shows the row. A chip opens another
     * detail screen with isFromPush false, so back comes here.
     */
    private void showRelevantTopic(List<Topic> relevantTopic) {
        if (relevantTopic != null) {
            // Clearing first keeps chips from doubling when an account update fetches the detail
            // and related topics again.
            llSubject.removeAllViews();
            llRelateTopic.setVisibility(View.VISIBLE);
            for (int i = 0; i < relevantTopic.size(); i++) {
                final Topic data = relevantTopic.get(i);
                TextView textView = new TextView(this);
                textView.setText(data.getTopicName());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                textView.setBackground(getResources().getDrawable(R.drawable.bg_shape_gray_round));
                textView.setTextColor(getResources().getColor(R.color.text_desc_color));
                // Density is multiplied before the cast to int, so at density 2.75 the side
                // padding is 24 px.
                textView.setPadding((int) (RT.getDensity() * 9), (int) (RT.getDensity() * 1),
                        (int) (RT.getDensity() * 9), (int) (RT.getDensity() * 1));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicDetailActivity.start(TopicDetailActivity.this, data, false);
                    }
                });
                llSubject.addView(textView);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registrations in initView so no listener of a destroyed screen stays
        // registered.
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so share flows opened from the share board can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;

            case R.id.ibMore:
                // The share link is always empty. The text is the topic title or empty, and both
                // image arguments get the topic image or, when that is empty, the default share
                // logo. The board is built with ShareFrom.NORMAL, the only value the DO_REPORT
                // handler acts on.
                CustomShareBoard shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.NORMAL);
                String url = "";
                String content = "";
                String picUrl = ServerAddressManager.SHARE_DEFAULT_LOGO_URL;
                if (!TextUtils.isEmpty(topic.getImage())) {
                    picUrl = topic.getImage();
                }
                if (!TextUtils.isEmpty(topic.getTitle())) {
                    content = topic.getTitle();
                }
                shareBoard.setShareInfo(topic.getTitle(), content, url, picUrl, picUrl, url);
                shareBoard.showPopup(false);
                break;

            case R.id.etSearch:
                SearchActivity.start(this, 1, "");
                break;

            case R.id.tvFollow:
                // Without a login the follow request is not sent; the login screen opens instead
                // and the button stays unchanged.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    followOrCancelFollow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through onBackPressed so the push rule applies; false is returned for
        // every key, and the superclass handler is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Push-launched screens open the main activity instead of taking the default back
        // behaviour.
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Chooses cancel or follow by the same rule updateUi uses, and disables the button until the
     * reply arrives so repeated taps cannot send a second request. Both callbacks re-enable it
     * first, whatever the result.
     */
    private void followOrCancelFollow() {

        tvFollow.setEnabled(false);
        if (topic.getActionStateMsg() != null && topic.getActionStateMsg().getContentState() != null) {//取消关注
            // contentState holds the concern id returned by a successful follow, and cancelFollow
            // is given it along with the user and topic ids.
            int id = topic.getActionStateMsg().getContentState();
            API_User.ins().cancelFollow(TAG, id, UserManager.ins().getUserId(), topic.getId(), "topic",
                    new StringResponseCallback() {

                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            tvFollow.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                tvFollow.setSelected(false);
                                tvFollow.setText(R.string.unFollow);
                                // Nulling contentState makes updateUi and the next tap treat the
                                // topic as not followed; the count is then lowered locally, e.g.
                                // 13 shown becomes 12.
                                topic.getActionStateMsg().setContentState(null);
                                topic.setConcernCount(topic.getConcernCount() - 1);
                                tvAgreeCount.setText(getString(R.string.tvTotalFollowNumber, String.valueOf(topic.getConcernCount())));
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        } else {//关注
            API_User.ins().addFollow(TAG, UserManager.ins().getUserId(), topic.getId(), "topic",
                    new StringResponseCallback() {

                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            tvFollow.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                                if (result != null && result.getRes() != null) {
                                    // A topic parsed without action state gets an empty one so the
                                    // returned concern id has somewhere to be stored.
                                    if (topic.getActionStateMsg() == null) {
                                        topic.setActionStateMsg(new ActionStateMsg());
                                    }
                                    topic.getActionStateMsg().setContentState(result.getRes().getConcern().getId());
                                    tvFollow.setSelected(true);
                                    tvFollow.setText(R.string.hasFollow);
                                    // The count rises locally on success, e.g. 12 becomes 13; when
                                    // the body lacks res, nothing changes and the button simply
                                    // re-enables.
                                    topic.setConcernCount(topic.getConcernCount() + 1);
                                    tvAgreeCount.setText(getString(R.string.tvTotalFollowNumber, String.valueOf(topic.getConcernCount())));
                                }
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }
    }

    /*******************自定义监听*****************/

    StringResponseCallback detailCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

            if (errCode == 10000 && resultValue != null) {
                TopicDetailResult result = new Gson().fromJson(resultValue, TopicDetailResult.class);
                if (result != null && result.getRes().getTopic() != null) {
                    topic = result.getRes().getTopic();
                    updateUi(topic);
                    getRelateTopics(result.getRes().getTopic().getpIds());
                }
            }
            return false;
        }
    };


    /**
     * ACCOUNT_UPDATE_INFO refetches on every registered detail screen, visible or not. DO_REPORT
     * acts only when its data is ShareFrom.NORMAL and this screen is resumed, then either sends
     * the user to log in or reports the current topic.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ACCOUNT_UPDATE_INFO://刷新数据

                    initData();
                    break;
                case EventTag.DO_REPORT://举报
                    // Identity comparison with the enum constant; events from boards built with
                    // another ShareFrom value are ignored.
                    if (dataobj != CustomShareBoard.ShareFrom.NORMAL || !isActive) {
                        break;
                    }
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(TopicDetailActivity.this);
                    } else {
                        UserManager.ins().report(TAG, "topic", topic.getId());
                    }
                    break;

                default:
                    break;
            }

        }
    };

}
