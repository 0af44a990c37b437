/*
 * Shows the signed-in user's profile tab: the avatar, the name and five content counts, plus
 * clickable rows that open the user's own pages and account features. onCreateView inflates and
 * wires the views once, then asks UserManager to load the user. When that load completes and a
 * user is logged in, the cached User is drawn at once, and initData fetches a fresh copy from the
 * server, saves it and redraws. An EventManager listener reruns that fetch on account-update
 * events until onDestroy removes it. Every click goes through one switch on the view id in
 * onClick.
 */
package com.lanlevio.app.ui.fragment.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.UserinfoDetailResult;
import com.lanlevio.app.ui.activity.UserFriendActivity;
import com.lanlevio.app.ui.activity.person_center.AboutActivity;
import com.lanlevio.app.ui.activity.person_center.HelpCenterActivity;
import com.lanlevio.app.ui.activity.person_center.MyBrowseHistoryActivity;
import com.lanlevio.app.ui.activity.person_center.MyCollectionActivity;
import com.lanlevio.app.ui.activity.person_center.MyFollowActivity;
import com.lanlevio.app.ui.activity.person_center.SomeOneDynamicActivity;
import com.lanlevio.app.ui.activity.setting.SettingActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneAnswerActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneArticleActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneQuestionActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneStoryActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;

public class HomeMeFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "HomeMeFragment";
    /**
     * The view is inflated once and kept for the fragment's whole life, so the view fields below
     * stay valid when the view is recreated; onDestroyView detaches it instead of dropping it.
     */
    private View rootView;
    private RelativeLayout rlHeader;
    private RoundedImageView rivAvatar;
    private LinearLayout llAvatarContainer;
    private LinearLayout llCountInfo;
    private RelativeLayout rlMyFriend;
    private RelativeLayout rlDynamic;
    private RelativeLayout rlMyFollow;
    private RelativeLayout rlMyCollect;
    private RelativeLayout rlBrowserHistory;
    private RelativeLayout rlHelpCenter;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlSetting;
    private TextView tvStoryCount;
    private TextView tvAnswerCount;
    private TextView tvDynmaicCount;
    private LinearLayout llStory;
    private LinearLayout llAnswer;
    private LinearLayout llDynamic;
    private LinearLayout llQuestion;
    private LinearLayout llArticle;
    private TextView tvQuestionCount;
    private TextView tvArticleCount;
    private TextView tvSignature;
    private TextView tvUserName;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only the first call inflates the layout and binds the listeners; later calls return the
        // cached tree. Any view added to the layout must be looked up inside this block, or its
        // field stays null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_me, container, false);
            rlHeader = ((RelativeLayout) rootView.findViewById(R.id.rlHeader));
            tvUserName = ((TextView) rootView.findViewById(R.id.tvUserName));
            tvSignature = ((TextView) rootView.findViewById(R.id.tvSignature));
            llAvatarContainer = ((LinearLayout) rootView.findViewById(R.id.llAvatarContainer));
            rivAvatar = ((RoundedImageView) rootView.findViewById(R.id.rivAvatar));
            llCountInfo = ((LinearLayout) rootView.findViewById(R.id.llCountInfo));
            tvStoryCount = ((TextView) rootView.findViewById(R.id.tvStoryCount));
            tvAnswerCount = ((TextView) rootView.findViewById(R.id.tvAnswerCount));
            tvDynmaicCount = ((TextView) rootView.findViewById(R.id.tvDynmaicCount));
            tvQuestionCount = ((TextView) rootView.findViewById(R.id.tvQuestionCount));
            tvArticleCount = ((TextView) rootView.findViewById(R.id.tvArticleCount));
            llStory = ((LinearLayout) rootView.findViewById(R.id.llStory));
            llAnswer = ((LinearLayout) rootView.findViewById(R.id.llAnswer));
            llDynamic = ((LinearLayout) rootView.findViewById(R.id.llDynamic));
            llQuestion = ((LinearLayout) rootView.findViewById(R.id.llQuestion));
            llArticle = ((LinearLayout) rootView.findViewById(R.id.llArticle));
            rlMyFriend = ((RelativeLayout) rootView.findViewById(R.id.rlMyFriend));
            rlDynamic = ((RelativeLayout) rootView.findViewById(R.id.rlDynamic));
            rlMyFollow = ((RelativeLayout) rootView.findViewById(R.id.rlMyFollow));
            rlMyCollect = ((RelativeLayout) rootView.findViewById(R.id.rlMyCollect));
            rlBrowserHistory = ((RelativeLayout) rootView.findViewById(R.id.rlBrowserHistory));
            rlHelpCenter = ((RelativeLayout) rootView.findViewById(R.id.rlHelpCenter));
            rlAboutUs = ((RelativeLayout) rootView.findViewById(R.id.rlAboutUs));
            rlSetting = ((RelativeLayout) rootView.findViewById(R.id.rlSetting));
            // All clickable views share this fragment as their listener, and onClick tells them
            // apart by id. A view registered here without a matching case in onClick does nothing
            // when tapped.
            llAvatarContainer.setOnClickListener(this);
            rlHeader.setOnClickListener(this);
            llCountInfo.setOnClickListener(this);
            rlMyFriend.setOnClickListener(this);
            rlDynamic.setOnClickListener(this);
            rlMyFollow.setOnClickListener(this);
            rlMyCollect.setOnClickListener(this);
            rlBrowserHistory.setOnClickListener(this);
            rlSetting.setOnClickListener(this);
            tvSignature.setOnClickListener(this);

            llStory.setOnClickListener(this);
            llAnswer.setOnClickListener(this);
            llDynamic.setOnClickListener(this);
            llQuestion.setOnClickListener(this);
            llArticle.setOnClickListener(this);

            rlHelpCenter.setOnClickListener(this);
            rlAboutUs.setOnClickListener(this);
        }
        // This load runs on every onCreateView, not only the first, so coming back to the tab
        // refreshes the data. When no user is logged in, the callback draws nothing and the
        // layout's default text stays.
        UserManager.ins().loadUserInfo(new UserManager.LoadCallBack() {
            @Override
            public void onComlpete() {
                if (UserManager.ins().isLogin()) {
                    // The cached user is drawn first so content appears at once; initData then
                    // replaces it with the server copy if the request succeeds.
                    refreshUi(UserManager.ins().getLoginUser());
                    initData();
                }

            }
        });
        // event 4103 triggers a reload of the user info
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        return rootView;
    }

    /**
     * Copies a User into the header. A null user is ignored. An empty image URL or name leaves the
     * current avatar or name as it is, while all five counts are always overwritten, so a story
     * count of 0 shows "0". The dynamic counter comes from getSpeakCount, the article counter from
     * getPublishCount and the question counter from getProblemCount.
     */
    private void refreshUi(User loginUser) {
        if (loginUser != null) {
            if (!TextUtils.isEmpty(loginUser.getImage()))
                BitmapLoader.ins().loadImage(loginUser.getImage(), rivAvatar);
            if (!TextUtils.isEmpty(loginUser.getName()))
                tvUserName.setText(loginUser.getName());
            tvStoryCount.setText(String.valueOf(loginUser.getStoryCount()));
            tvAnswerCount.setText(String.valueOf(loginUser.getAnswerCount()));
            tvDynmaicCount.setText(String.valueOf(loginUser.getSpeakCount()));
            tvArticleCount.setText(String.valueOf(loginUser.getPublishCount()));
            tvQuestionCount.setText(String.valueOf(loginUser.getProblemCount()));
        }
    }

    /**
     * Requests the logged-in user's details by UserManager's user id, tagged with TAG. On success
     * the parsed user is stored through saveUserInfo before refreshUi runs, so later calls to
     * getLoginUser, such as those in onClick, get the fresh data.
     */
    private void initData() {
        API_User.ins().getUserInfoById(TAG, UserManager.ins().getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                // Only errCode 10000 is handled. For any other code the response is dropped with
                // no toast, and the UI keeps what it already showed.
                if (errCode == 10000) {
                    if (!TextUtils.isEmpty(resultValue)) {
                        UserinfoDetailResult userinfoDetailResult = new Gson().fromJson(resultValue, UserinfoDetailResult.class);
                        // Every level of the parsed result is checked for null, so a body that
                        // parses but has no res or no user saves and draws nothing.
                        if (userinfoDetailResult != null && userinfoDetailResult.getRes() != null
                                && userinfoDetailResult.getRes().getUser() != null &&
                                userinfoDetailResult.getRes().getUser() != null) {
                            UserManager.ins().saveUserInfo(userinfoDetailResult.getRes().getUser());
                            refreshUi(userinfoDetailResult.getRes().getUser());
                        }
                    } else {
                        // Reached when the code is 10000 but the body is empty; errMsg is shown as
                        // a toast.
                        ToastUtil.showToast(errMsg);
                    }
                }
                return false;
            }
        });

    }

    /**
     * The listener is kept in a field so that the same object registered in onCreateView is the
     * one passed to removeListener in onDestroy.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // Only ACCOUNT_UPDATE_INFO causes a refetch; other event ids that reach this listener
            // are ignored. This path calls initData directly and skips the isLogin check that
            // onCreateView makes.
            switch (what) {
                case EventTag.ACCOUNT_UPDATE_INFO:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The header, avatar and signature all open the logged-in user's homepage; the five
        // counters open that user's list for each content type.
        switch (v.getId()) {
            case R.id.rlHeader:
            case R.id.llAvatarContainer:
            case R.id.tvSignature:
                SomeoneHomepageActivity.start(getContext(), UserManager.ins().getLoginUser(), false);
                break;

            case R.id.llStory:
                SomeoneStoryActivity.start(getContext(), UserManager.ins().getLoginUser());
                break;
            case R.id.llDynamic:
                // The counter opens the dynamic list with true, and the rlDynamic menu row opens
                // it with false; both pass the logged-in user.
                SomeOneDynamicActivity.start(getContext(), UserManager.ins().getLoginUser(), true);
                break;
            case R.id.llAnswer:
                SomeoneAnswerActivity.start(getContext(), UserManager.ins().getLoginUser());
                break;
            case R.id.llQuestion:
                SomeoneQuestionActivity.start(getContext(), UserManager.ins().getLoginUser());
                break;
            case R.id.llArticle:
                SomeoneArticleActivity.start(getContext(), UserManager.ins().getLoginUser());
                break;

            //各项功能
            case R.id.rlMyFriend:
                UserFriendActivity.start(getActivity());
                break;
            case R.id.rlDynamic:
                SomeOneDynamicActivity.start(getActivity(),UserManager.ins().getLoginUser(),false);
                break;
            case R.id.rlMyFollow:
                MyFollowActivity.start(getActivity());
                break;
            case R.id.rlMyCollect:
                MyCollectionActivity.start(getActivity());
                break;
            case R.id.rlBrowserHistory:
                MyBrowseHistoryActivity.start(getActivity());
                break;
            case R.id.rlHelpCenter:
                HelpCenterActivity.start(getContext());
                break;
            case R.id.rlAboutUs:
                AboutActivity.start(getContext());
                break;
            case R.id.rlSetting:
                SettingActivity.start(getContext());
                break;
            // Any other id, including clicks on views wired here with no matching case, falls
            // through and does nothing.
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old container, because an Android View that still has
        // a parent cannot be added to a new one when onCreateView returns it again.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy, not onDestroyView, so account updates still trigger
        // initData while the view is detached but the fragment is alive.
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
