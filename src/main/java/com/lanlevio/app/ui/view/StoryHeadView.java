/*
 * Shows the header of a story player screen: title, counts, publish time, cover images in a
 * rotating record-style container, a seek bar with times, and buttons for playback, like, collect,
 * share and comment. setData fills the views from one story in a list and, the first time, clicks
 * play by itself. Playback starts through ViewGT or is steered by EventManager events. The player
 * reports back through onPlay, onPause, onStop, onComplete and updateProcessAndTime, which set the
 * state that decides what the next play tap does. Like and collect taps send API_User requests
 * whose callbacks update both the icons and the story's ActionStateMsg, so the next tap knows
 * whether to add or cancel.
 */
package com.lanlevio.app.ui.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.ServerAddressManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.server.result.CollectResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * The inflated layout must contain every id looked up in onFinishInflate, with the cast types used
 * there; a missing button or bar makes the listener setup there throw.
 */
public class StoryHeadView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "StoryHeadView";
    /**
     * 故事发表时间
     */
    private TextView tvPublishTime;
    /**
     * 收听数量
     */
    private TextView tvPvCount;
    /**
     * 含黑胶背景的故事详情图片
     */
    RelativeLayout rivStoryContainer;
    private RatioImageView rivStoryBg;
    private RatioImageView rivStoryGaussBg;
    /**
     * 故事详情图片
     */
    private RoundedImageView rivStoryImage;

    /**
     * 故事标题
     */
    private TextView tvUserStory;

    /**
     * 公共按钮栏
     */
    private View rlActionCollect;
    private TextView tvPriseCount;
    private ImageView ivActionCollect;
    private View rlActionPrise;
    private ImageView ivActionPrise;

    private View rlActionShare;

    private View rlActionComment;
    private TextView tvCommentCount;
    /**
     * 当前时间
     */
    private TextView tvCurrentTime;
    /**
     * 进度控制条
     */
    private SeekBar sbStory;
    /**
     * 总时间
     */
    private TextView tvTotalTime;
    /**
     *上一个
     */
    private ImageView ivPrevious;

    /**
     * 暂停/播放
     */
    private ImageView ivPlay;
    /**
     *下一个
     */
    private ImageView ivNext;


    private ImageView ivPlayList;
    /**
     * The entry at index in dataList; like, collect, share and count updates all act on this
     * object.
     */
    private Story story;
    private int index;
    private List<Story> dataList;
    /**
     * Used for the Glide loads and for the share board, so setData must run before a share tap.
     */
    private Activity activity;
    /**
     * Guards the automatic play click in setData so it happens once, until reset clears it.
     */
    boolean isLoad = false;
    public StoryHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
        tvPvCount = (TextView) findViewById(R.id.tvPvCount);

        rivStoryContainer = (RelativeLayout) findViewById(R.id.rivStoryContainer);
        rivStoryBg = (RatioImageView) findViewById(R.id.rivStoryBg);
        rivStoryGaussBg = (RatioImageView) findViewById(R.id.rivStoryGaussBg);
        rivStoryImage = (RoundedImageView) findViewById(R.id.rivStoryImage);
        tvUserStory = (TextView) findViewById(R.id.tvUserStory);

        rlActionCollect = findViewById(R.id.rlActionCollect);
        tvPriseCount = (TextView) findViewById(R.id.tvPriseCount);
        ivActionCollect = (ImageView) findViewById(R.id.ivActionCollect);
        rlActionPrise = findViewById(R.id.rlActionPrise);
        ivActionPrise = (ImageView) findViewById(R.id.ivActionPrise);
        rlActionShare = findViewById(R.id.rlActionShare);
        rlActionComment = findViewById(R.id.rlActionComment);
        tvCommentCount = (TextView) findViewById(R.id.tvCommentCount);

        tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
        sbStory = (SeekBar) findViewById(R.id.sbStory);
        tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);

        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivPlayList = (ImageView) findViewById(R.id.ivPlayList);

        ivPrevious.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivPlayList.setOnClickListener(this);
        rlActionCollect.setOnClickListener(this);
        rlActionPrise.setOnClickListener(this);
        rlActionShare.setOnClickListener(this);
        rlActionComment.setOnClickListener(this);


        sbStory.setOnSeekBarChangeListener(this);


        // One full turn every 25000 ms at constant speed, restarting forever; the player callbacks
        // below pause, resume or cancel it.
        animator = ObjectAnimator.ofFloat(rivStoryContainer, "rotation", 0f, 359f);
        LinearInterpolator lin = new LinearInterpolator();
        animator.setDuration(25000);
        animator.setInterpolator(lin);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * 设置不同的播放器状态 And 在播放器状态之逆的情况下，对UI状态的更新
     */
    ObjectAnimator animator;
    /**
     * Set by onProgressChanged in the units of total.
     */
    int progress;
    /**
     * Last totalTime passed to updateProcessAndTime, in the milliseconds that generateTime
     * expects.
     */
    private int total;

    /**
     * These values drive the play button: NORMAL, STOP and COMPLETE start playback anew, while
     * PLAY and PAUSE send a toggle event.
     */
    final int STATE_NORMAL = 1;
    final int STATE_PLAY = 2;
    final int STATE_PAUSE = 3;
    final int STATE_STOP = 4;
    final int STATE_COMPLETE = 5;
    /**
     * Starts as NORMAL, so the first play tap starts playback instead of toggling.
     */
    int state = STATE_NORMAL;

    /**
     * 设置详情数据
     *
     * @param activity
     * @param storyList
     * @param index
     */
    public void setData(Activity activity, List<Story> storyList, int index) {
        // A null list or an index outside it, such as 3 on a three-item list, changes nothing and
        // the previous story stays shown.
        if (storyList == null || index < 0 || index >= storyList.size()) {
            return;
        }
        this.story = storyList.get(index);
        this.dataList = storyList;
        this.index = index;
        this.activity = activity;

        // The title is touched only when the story has user info; otherwise the title view keeps
        // its earlier text and visibility.
        if (story.getUserMsg()!=null){
            if (!TextUtils.isEmpty(story.getTitle())){
                tvUserStory.setVisibility(View.VISIBLE);
                tvUserStory.setText(story.getTitle());
            }else {
                tvUserStory.setVisibility(View.GONE);
            }

        }
        // Any non-null agree or collect id marks its icon selected; the same id is later sent back
        // to cancel.
        if (story.getActionStateMsg()!=null){
            if (story.getActionStateMsg().getAgreeState()!=null){
                ivActionPrise.setSelected(true);
            }else {
                ivActionPrise.setSelected(false);
            }
            if (story.getActionStateMsg().getCollentState()!=null){
                ivActionCollect.setSelected(true);
            }else {
                ivActionCollect.setSelected(false);
            }
        }else {
            ivActionCollect.setSelected(false);
            ivActionPrise.setSelected(false);
        }

        tvPvCount.setText(getContext().getString(R.string.playCount,String.valueOf(story.getPvCount())));
        tvCommentCount.setText(String.valueOf(story.getCommentCount()));
        tvPriseCount.setText(String.valueOf(story.getAgreeCount()));
        tvPublishTime.setText( TimeUtil.formatTimeRuleOne(getContext(),story.getCreateTime()));
        // An empty time leaves the old total text; updateProcessAndTime overwrites it once the
        // player reports.
        if (!TextUtils.isEmpty(story.getTime())){
            tvTotalTime.setText(story.getTime());
        }

        // The same image is loaded three times: the cover, the plain background and a copy blurred
        // with radius 18.
        Glide.with(activity).load(story.getImage()).into(rivStoryImage);
        Glide.with(activity).load(story.getImage()).into(rivStoryBg);
        Glide.with(activity).load(story.getImage()).bitmapTransform(new BlurTransformation(getContext(), 18)).into(rivStoryGaussBg);

        // performClick runs onClick for ivPlay, which starts playback while state is NORMAL and an
        // audio URL exists. Because isLoad is set after the click returns, it ends true even when
        // the click found no URL and cleared it.
        if (!isLoad) {
            ivPlay.performClick();
            isLoad = true;
        }
    }

    /**
     * Runs for user drags and for setProgress from updateProcessAndTime alike, since fromUser is
     * not checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int barPosition, boolean fromUser) {
        // Maps the bar position into the units of total. With total 300000, max 100 and
        // barPosition 25, progress becomes 75000.
        progress = total * barPosition / seekBar.getMax();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends the bar position, from 0 to getMax(), not the value converted into total's units.
        EventManager.ins().sendEvent(EventTag.GO_PROCESS, seekBar.getProgress(), 0, null);
    }

    /**
     * 将毫秒转化为时间字符串
     *
     * @param milliSecond
     * @return
     */
    private static String generateTime(long milliSecond) {
        // Drops the milliseconds: 3725000 gives 3725 seconds, which splits into 5 seconds, 2
        // minutes and 1 hour.
        int totalSeconds = (int) (milliSecond / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Hours appear only when non-zero, so 3725000 becomes "01:02:05" and 185000 becomes
        // "03:05"; hours are not wrapped at 24, and Locale.US fixes the digit style.
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString()
                : String.format(Locale.US, "%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Reads the count from the held story, so callers adjust story.getAgreeCount() first, as the
     * like callbacks do.
     */
    public void updateStoryPriseCount() {
        tvPriseCount.setText(String.valueOf(story.getAgreeCount()));
    }

    /**
     * Null is ignored; otherwise the held story is replaced, while index and dataList stay as they
     * were.
     */
    public void updateStoryCommentCount(Story story) {
        if (story!=null){
            this.story = story;
            tvCommentCount.setText( String.valueOf(story.getCommentCount()));
        }

    }


    //播放器状态切换
    public void onPause() {
        state = STATE_PAUSE;

        ivPlay.setBackgroundResource(R.drawable.btn_player_selector_bg);
        // Pausing keeps the current angle, so onPlay resumes from it.
        animator.pause();
    }

    public void onComplete() {
        state = STATE_COMPLETE;
        ivPlay.setBackgroundResource(R.drawable.btn_player_selector_bg);
        //自动播放下一个
        ivNext.performClick();
        // State COMPLETE lets the next play tap start playback anew.
        animator.cancel();
    }

    public void onStop() {
        state = STATE_STOP;
        ivPlay.setBackgroundResource(R.drawable.btn_player_selector_bg);
        // Cancel rather than pause, so the next onPlay starts the rotation over from 0 degrees.
        animator.cancel();
    }

    public void onPlay() {
        state = STATE_PLAY;
        ivPlay.setBackgroundResource(R.drawable.btn_pause_selector_bg);
        // isPaused is true only after onPause; on first play or after cancel the animator is
        // started instead.
        if (animator.isPaused()) {
            animator.resume();
        } else {
            animator.start();
        }
    }

    /**
     * 更新进度条和时间
     *
     * @param currentTime
     * @param totalTime
     */
    public void updateProcessAndTime(int currentTime, int totalTime) {
        // total is stored even when zero, while both texts change only for positive values.
        total = totalTime;
        if (currentTime > 0) {
            tvCurrentTime.setText(generateTime(currentTime));
        }
        if (totalTime > 0) {
            tvTotalTime.setText(generateTime(totalTime));
        }
        // With max 100, currentTime 75000 and totalTime 300000 the bar goes to 100 * 75000 /
        // 300000 = 25.
        long pos = sbStory.getMax() * currentTime / totalTime;
        sbStory.setProgress((int) pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlay:
                //播放
                if (STATE_NORMAL == state || STATE_COMPLETE == state || STATE_STOP == state) {
                    if (story != null && !TextUtils.isEmpty(story.getAudioUrl())) {
                        //操作在新线程中进行
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ViewGT.playStory(getContext(), dataList, index);
                            }
                        }).start();
                    } else {
                        // With no audio URL nothing plays, and clearing isLoad lets a later
                        // setData click play again.
                        isLoad = false;
                    }
                } else if (STATE_PLAY == state) {
                    // Playing and paused send the same toggle event; the icon changes only once
                    // the player calls onPlay or onPause.
                    EventManager.ins().sendEvent(EventTag.GO_PLAY_OR_PAUSE, 0, 0, null);
                } else if (STATE_PAUSE == state) {
                    EventManager.ins().sendEvent(EventTag.GO_PLAY_OR_PAUSE, 0, 0, null);
                }
                break;
            case R.id.rlActionPrise:
                // Like and collect need a logged-in user; otherwise the login screen opens and no
                // request is sent.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(getContext());
                } else {
                    addPriseOrCancelPrise();
                }
                break;
            case R.id.rlActionCollect:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(getContext());
                } else {
                    collectOrCancelCollect();
                }
                break;
            case R.id.rlActionShare:
                CustomShareBoard shareBoard = new CustomShareBoard(activity, CustomShareBoard.ShareFrom.STORY);

                if (UserManager.ins().isLogin()) {
                    // The delete option is offered only when the logged-in user wrote the story.
                    if (story.getUserMsg() != null && story.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                        shareBoard.setDelete(true);
                    }
                }
                String targetUrl = story.getShareUrl();
                // The default logo stands in when the story has no image; the chosen URL fills
                // both image arguments.
                String imageUrl = ServerAddressManager.SHARE_DEFAULT_LOGO_URL;

                if (!TextUtils.isEmpty(story.getImage()))
                    imageUrl = story.getImage();
                // content is a short line naming the author; ncontent adds the title and share
                // URL. A missing author gives an empty name.
                String content = "我在听"+
                        (story.getUserMsg() != null ? story.getUserMsg().getName() : "")
                        +"的故事";
                String ncontent = "很喜欢"+
                        (story.getUserMsg() != null ? story.getUserMsg().getName() : "")
                        +"的故事《"+
                        story.getTitle()
                        +"》，大家快来听听！ "+
                        story.getShareUrl()
                        + " (解答情感问题，下载@晴空小站 APP)";
                shareBoard.setShareInfo(story.getTitle(),
                        content,
                        ncontent,
                        imageUrl,
                        imageUrl,
                        targetUrl);
                shareBoard.showPopup(false);
                break;
            case R.id.rlActionComment:
                // Comment, previous, next and play-list taps are only sent as events; this view
                // does nothing else for them.
                EventManager.ins().sendEvent(EventTag.DO_SHOW_KEYBOARD, 0, 0, null);
                break;
            case R.id.ivPrevious:
                EventManager.ins().sendEvent(EventTag.ON_CLICK_PREVIOUS, 0, 0, null);
                break;
            case R.id.ivNext:
                EventManager.ins().sendEvent(EventTag.ON_CLICK_NEXT, 0, 0, null);
                break;
            case R.id.ivPlayList:
                EventManager.ins().sendEvent(EventTag.SHOW_PLAY_LIST, 0, 0, null);
                break;
        }
    }

    /**
     * Clears only the auto-play guard and the current position; total time, state and rotation
     * stay as they are.
     */
    public void reset() {
        isLoad = false;
        tvCurrentTime.setText("00:00");
        sbStory.setProgress(0);
    }

        /**
         * 收藏/取消收藏
         * **/
    public void collectOrCancelCollect(){
        // The icon stays disabled until a callback re-enables it on success or failure, which
        // blocks a second request while one is pending.
        ivActionCollect.setEnabled(false);
        // A stored collect id means the story is collected, and that id names the record to
        // cancel.
        if (story.getActionStateMsg()!=null && story.getActionStateMsg().getCollentState()!=null){
            int id = story.getActionStateMsg().getCollentState();
            API_User.ins().cancelCollect("StoryHeadView", UserManager.ins().getUserId(), "story",
                    story.getId(),1, id, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            ivActionCollect.setEnabled(true);
                            // Success needs code 10000 and a body; otherwise the server message is
                            // shown and the icon stays as it was.
                            if (errCode == 10000 && resultValue != null) {
                                ivActionCollect.setSelected(false);
                                story.getActionStateMsg().setCollentState(null);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }else {
            API_User.ins().addCollect("StoryHeadView", UserManager.ins().getUserId(), "story",
                    story.getId(),1, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg,
                                                        int id, boolean formCache) {
                            ivActionCollect.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                // The new collect id is stored, creating ActionStateMsg if needed,
                                // so the next tap cancels this record. If the parse gives no
                                // result, the icon is still selected but no id is kept, so the
                                // next tap adds again.
                                CollectResult result = new Gson().fromJson(resultValue, CollectResult.class);
                                if (result!=null && result.getRes()!=null){
                                    if (story.getActionStateMsg() == null) {
                                        story.setActionStateMsg(new ActionStateMsg());
                                    }
                                    story.getActionStateMsg().setCollentState(result.getRes().getCollent().getId());
                                }
                                ivActionCollect.setSelected(true);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }
    }


    /**
     * 点赞/取消点赞
     */
    public void addPriseOrCancelPrise() {
        // Disabled for the same reason as in collecting, until the callback returns.
        ivActionPrise.setEnabled(false);
        if (story.getActionStateMsg() != null && story.getActionStateMsg().getAgreeState() != null) {
            int id = story.getActionStateMsg().getAgreeState();
            API_User.ins().cancelPrise("StoryHeadView", UserManager.ins().getUserId(), "story",
                    story.getId(), "agree", id, story.getUserMsg() != null ? story.getUserMsg().getUserId() : null, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            ivActionPrise.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                ivActionPrise.setSelected(false);
                                // The count is changed locally by one instead of being fetched
                                // again, then shown through updateStoryPriseCount.
                                story.setAgreeCount(story.getAgreeCount() - 1);
                                story.getActionStateMsg().setAgreeState(null);
                                updateStoryPriseCount();
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        } else {
            API_User.ins().addPrise("StoryHeadView", UserManager.ins().getUserId(), "story",
                    story.getId(), "agree", story.getUserMsg() != null ? story.getUserMsg().getUserId() : null, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String jsonResValue, int errCode, String errMsg, int id, boolean formCache) {
                            ivActionPrise.setEnabled(true);
                            if (errCode == 10000 && jsonResValue != null) {
                                ActionResult result = new Gson().fromJson(jsonResValue, ActionResult.class);
                                if (result != null && result.getRes() != null) {
                                    if (story.getActionStateMsg() == null) {
                                        story.setActionStateMsg(new ActionStateMsg());
                                    }
                                    // Keeping the returned action id lets the next tap cancel this
                                    // like; the count rises only when the result parses.
                                    story.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                                    story.setAgreeCount(story.getAgreeCount() + 1);
                                    updateStoryPriseCount();

                                }
                                ivActionPrise.setSelected(true);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }
    }
}
