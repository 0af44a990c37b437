/*
 * Shows who owns a music album: avatar, name and introduction, the album's own introduction, and a
 * follow toggle. The album comes from the arguments, which newInstance or updateData fill, and
 * updateUi copies it onto views that are built once and reused. Tapping the avatar, name or
 * description opens the owner's homepage. Tapping follow sends a logged-out user to login;
 * otherwise followOrCancelFollow cancels or adds a follow, depending on whether the album's
 * ActionStateMsg holds a userState id. On success the button and that id are both updated, so the
 * next tap takes the other branch. Requests carry TAG and are cancelled in onDestroy.
 */
package com.lanlevio.app.ui.fragment.found;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

/**
 * 主要介绍
 */
public class MusicDetailInfoFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MusicDetailInfoFragment";
    private View rootView;
    private RoundedImageView rivImage;
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView tvMusicAlbumDesc;
    private TextView tvFollow;
    private MusicAlbum musicAlbum;


    public static MusicDetailInfoFragment newInstance(MusicAlbum musicAlbum) {
        MusicDetailInfoFragment fragment = new MusicDetailInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("musicAlbum", musicAlbum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An album that arrives before onCreateView is kept in the arguments, which onCreateView shows.
     */
    public void updateData(MusicAlbum musicAlbum) {
        this.musicAlbum = musicAlbum;
        getArguments().putSerializable("musicAlbum", musicAlbum);
        // updateUi writes to the views, so it runs only once they exist; before that, onCreateView
        // shows the album from the arguments.
        if (rootView != null) updateUi();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up once per fragment instance, and later calls reuse the cached
        // rootView.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_album_info, container, false);
            tvFollow = (TextView) rootView.findViewById(R.id.tvFollow);
            rivImage = (RoundedImageView) rootView.findViewById(R.id.rivImage);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
            tvMusicAlbumDesc = (TextView) rootView.findViewById(R.id.tvMusicAlbumDesc);
            tvFollow.setOnClickListener(this);
            rivImage.setOnClickListener(this);
            tvTitle.setOnClickListener(this);
            tvDesc.setOnClickListener(this);

        }
        // This runs on every onCreateView, so a recreated view shows the album from the arguments.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("musicAlbum")) {
            musicAlbum = (MusicAlbum) bundle.getSerializable("musicAlbum");
            updateUi();
        }
        return rootView;
    }

    /**
     * Each text or image is written only when its value is non-empty, so an empty value leaves the
     * view showing what it had before.
     */
    private void updateUi() {
        if(musicAlbum != null) {
            if(!TextUtils.isEmpty(musicAlbum.getIntroduce()))
                tvMusicAlbumDesc.setText(musicAlbum.getIntroduce());

            if(musicAlbum.getUserMsg() != null) {
                if(!TextUtils.isEmpty(musicAlbum.getUserMsg().getImage())) {
                    BitmapLoader.ins().loadImage(musicAlbum.getUserMsg().getImage(), rivImage);
                }
                if(!TextUtils.isEmpty(musicAlbum.getUserMsg().getName())) {
                    tvTitle.setText(musicAlbum.getUserMsg().getName());
                }

                if(!TextUtils.isEmpty(musicAlbum.getUserMsg().getIntroduce())) {
                    tvDesc.setText(musicAlbum.getUserMsg().getIntroduce());
                }

                // 如果我是当前用户,则不显示follow按钮
                if(UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(musicAlbum.getUserMsg().getUserId())) {
                    tvFollow.setVisibility(View.GONE);
                }

                //如果当前专辑没有用户,则不显示follow按钮
                if(TextUtils.isEmpty(musicAlbum.getUserMsg().getUserId())) {
                    tvFollow.setVisibility(View.GONE);
                }
            }
            // A non-null userState means the current user follows the owner. Its value is the
            // follow record id that cancelFollow needs.
            if(musicAlbum.getActionStateMsg() != null) {
                if (musicAlbum.getActionStateMsg().getUserState() != null) {
                    tvFollow.setSelected(true);
                    tvFollow.setText(R.string.hasFollow);
                } else {
                    tvFollow.setSelected(false);
                    tvFollow.setText(R.string.unFollow);
                }
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        // The cached view is detached from its old parent so the next onCreateView can attach it
        // again.
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending follow requests made with TAG.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
            case R.id.rivImage:
            case R.id.tvDesc: {
                // Only the user id is set. If the album or its owner is missing, a User with no id
                // is passed on.
                User user = new User();
                if(musicAlbum != null && musicAlbum .getUserMsg() != null) {
                    user.setUserId(musicAlbum.getUserMsg().getUserId());
                }
                SomeoneHomepageActivity.start(getActivity(), user, false);
                break;
            }
            case R.id.tvFollow: {
                // Logged-out users go to login and no request is sent.
                if(!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(getContext());
                    return;
                }
                if(musicAlbum != null && musicAlbum.getUserMsg() != null) {
                    followOrCancelFollow();
                }
                break;
            }
        }

    }


    private void followOrCancelFollow() {
        // The button stays disabled until the response arrives, so repeated taps cannot send
        // overlapping requests. Both callbacks enable it again whatever the outcome.
        tvFollow.setEnabled(false);
        if(musicAlbum.getActionStateMsg() != null &&  musicAlbum.getActionStateMsg().getUserState() != null) {
            int id = musicAlbum.getActionStateMsg().getUserState();
            // cancelFollow gets the follow record id, the current user's id, the owner's id and
            // the target kind "user".
            API_User.ins().cancelFollow(TAG, id, UserManager.ins().getUserId(), musicAlbum.getUserMsg().getUserId(), "user", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    tvFollow.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        tvFollow.setSelected(false);
                        tvFollow.setText(R.string.unFollow);
                        // Clearing the stored id makes the next tap call addFollow.
                        musicAlbum.getActionStateMsg().setUserState(null);
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        } else {
            API_User.ins().addFollow(TAG, UserManager.ins().getUserId(), musicAlbum.getUserMsg().getUserId(), "user", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    tvFollow.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        // The new follow record id from the response is stored, and an
                        // ActionStateMsg is created first if the album had none, so a later tap
                        // can cancel it.
                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                        if(result != null && result.getRes() != null) {
                            if(musicAlbum.getActionStateMsg() == null) {
                                musicAlbum.setActionStateMsg(new ActionStateMsg());
                            }
                            musicAlbum.getActionStateMsg().setUserState(result.getRes().getConcern().getId());
                            tvFollow.setSelected(true);
                            tvFollow.setText(R.string.hasFollow);
                        }
                    } else if (140100 == errCode){
                        if (musicAlbum.getUserMsg().getSex() == AppKey.SEX_MAN){
                            ToastUtil.showToast("由于对方的设置，你不能关注他");
                        }else {
                            ToastUtil.showToast("由于对方的设置，你不能关注她");
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }
}
