/*
 * Builds the header of a user's homepage. After inflation it binds its child views, sizes two
 * story cards and sets up a horizontal photo album. setData then fills counts and profile rows
 * from a User and starts two requests: one for up to five followed users, shown as overlapping
 * avatars, and one for up to five stories, of which the first two become cards. Photos arrive
 * separately through setSelfImage or setOtherSImage, which write into the same list the album
 * adapter reads. Clicks open other screens for the stored currentUser; album clicks either raise
 * an add-photo event or open a preview.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.VerticalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.StoryListResult;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.activity.person_center.SomeOneDynamicActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneAnswerActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneArticleActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneQuestionActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneStoryActivity;
import com.lanlevio.app.ui.activity.some_homepage.UserListActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.AlbumAdapter;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.ui.widget.imagepick.ui.ImagePreviewTopicActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own child clicks and album item clicks, so no outside listeners need to be wired.
 */
public class SomeOneHomepageHeadView extends LinearLayout implements View.OnClickListener , BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "SomeOneHomepageHeadView";

    private RoundedImageView rivCover,rivCoverTwo;
    private WrapRecyclerView wrvAlbum;
    private TextView tvAnswerCount,tvTitle,tvTitleTwo;
    private TextView tvDynmaicCount,tvHasNoStory;
    private TextView tvQuestionCount,tvHasNoPhoto,tvSomeonePhoto;
    private TextView tvArticleCount,tvUserInfo,tvDynamicTitle;
    private TextView tvFollowNumber,tvFansNumber,tvSomeoneStory,tvAllStory;
    private LinearLayout llAnswer, llDynamic, llQuestion, llArticle, llPriseContainer,llStoryContainer,llLeft,llRight,llId,llConstellation,llFollower,llEmotionalState,llResident,llHeight,llWeight;
    private RelativeLayout rlStoryOne,rlStoryTwo;
    private View vContainer;
    private TextView tvID, tvConstellation,tvFollower,tvEmotionalState,tvResident,tvHeight,tvWeight;

    /**
     * The same list instance is handed to AlbumAdapter, so the photo setters change it in place
     * and then notify the adapter.
     */
    private List<String> dataList;
    private AlbumAdapter adapter;
    /**
     * Prompt texts chosen by initInfoBySex; noStoryPrompt is read later when the story request
     * finishes.
     */
    private String dynamicPrompt="",infoPrompt = "", storyPrompt="", photoPrompt="" ,noPhotoPrompt="" , noStoryPrompt="";
    /**
     * Set by setData; every click handler passes it on, so clicks before setData receive null.
     */
    User currentUser;
    /**
     * Holds the stories shown in the two cards; the card click handlers open StoryDetailActivity
     * from this list by index.
     */
    private ArrayList<Story> storyList;

    public SomeOneHomepageHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvAnswerCount = findViewById(R.id.tvAnswerCount);
        tvDynmaicCount = findViewById(R.id.tvDynmaicCount);
        tvQuestionCount = findViewById(R.id.tvQuestionCount);
        tvArticleCount = findViewById(R.id.tvArticleCount);
        llAnswer = findViewById(R.id.llAnswer);
        llDynamic = findViewById(R.id.llDynamic);
        llQuestion = findViewById(R.id.llQuestion);
        llArticle = findViewById(R.id.llArticle);

        tvFollowNumber = findViewById(R.id.tvFollowNumber);
        tvFansNumber = findViewById(R.id.tvFansNumber);
        llPriseContainer = findViewById(R.id.llPriseContainer);
        vContainer = findViewById(R.id.vContainer);
        llLeft = findViewById(R.id.llLeft);
        llRight = findViewById(R.id.llRight);

        llId = findViewById(R.id.llId);
        tvID = findViewById(R.id.tvID);
        llConstellation = findViewById(R.id.llConstellation);
        tvConstellation = findViewById(R.id.tvConstellation);
        llFollower = findViewById(R.id.llFollower);
        tvFollower = findViewById(R.id.tvFollower);
        llEmotionalState = findViewById(R.id.llEmotionalState);
        tvEmotionalState = findViewById(R.id.tvEmotionalState);
        llResident = findViewById(R.id.llResident);
        tvResident = findViewById(R.id.tvResident);
        llHeight = findViewById(R.id.llHeight);
        tvHeight = findViewById(R.id.tvHeight);
        llWeight = findViewById(R.id.llWeight);
        tvWeight = findViewById(R.id.tvWeight);
        tvSomeonePhoto = findViewById(R.id.tvSomeonePhoto);
        tvUserInfo = findViewById(R.id.tvUserInfo);
        tvSomeoneStory = findViewById(R.id.tvSomeoneStory);
        tvAllStory = findViewById(R.id.tvAllStory);
        tvHasNoPhoto = findViewById(R.id.tvHasNoPhoto);
        wrvAlbum = findViewById(R.id.wrvAlbum);
        wrvAlbum.setOverScrollMode(View.OVER_SCROLL_NEVER);

        tvDynamicTitle = findViewById(R.id.tvDynamicTitle);
        tvHasNoStory = findViewById(R.id.tvHasNoStory);
        llStoryContainer = findViewById(R.id.llStoryContainer);
        rlStoryOne = findViewById(R.id.rlStoryOne);
        rivCover = findViewById(R.id.rivCover);
        tvTitle = findViewById(R.id.tvTitle);
        rlStoryTwo = findViewById(R.id.rlStoryTwo);
        rivCoverTwo = findViewById(R.id.rivCoverTwo);
        tvTitleTwo = findViewById(R.id.tvTitleTwo);

        // Splits the screen width minus 19 dp into two card widths, with height set to half the
        // width. For example, 1080 px at density 3 gives (1080 - 57) / 2 = 511 wide and 255 high.
        int with = (int) (RT.getScreenWidth() -19* RT.getDensity())/2;
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(with,with/2);
        rlStoryOne.setLayoutParams(layoutParams);
        rlStoryTwo.setLayoutParams(layoutParams);

        llAnswer.setOnClickListener(this);
        llDynamic.setOnClickListener(this);
        llQuestion.setOnClickListener(this);
        llArticle.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
        llPriseContainer.setOnClickListener(this);
        vContainer.setOnClickListener(this);
        tvAllStory.setOnClickListener(this);
        rlStoryOne.setOnClickListener(this);
        rlStoryTwo.setOnClickListener(this);
        // Created here, before the adapter at 169 captures it, so the photo setters must not run
        // before inflation finishes.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        storyList=new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);



        wrvAlbum.setLayoutManager(layoutManager);
        // Transparent spacer of 9 dp before the first photo: density 2.75 gives 24 px, and
        // density 3 gives 27 px.
        View header=new View(getContext());
        RecyclerView.LayoutParams recyclerViewLayoutParams=new RecyclerView.LayoutParams((int)(RT.getDensity()*9),ViewGroup.LayoutParams.MATCH_PARENT);
        header.setLayoutParams(recyclerViewLayoutParams);
        header.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        wrvAlbum.addHeaderView(header);
        // Adds a transparent gap of dimen_5 between album photos, in addition to the 9 dp leading
        // spacer.
        wrvAlbum.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .color(getResources().getColor(R.color.transparent))
                .size((int) getResources().getDimension(R.dimen.dimen_5))
                .build());
        adapter = new AlbumAdapter(getContext(), dataList);
        adapter.setOnItemClickListener(this);
        wrvAlbum.setAdapter(adapter);
    }
    /**
     * Picks first-person prompts when the logged-in user is viewing their own page, otherwise male
     * or female third-person prompts.
     */
    private void initInfoBySex(User user){
        // The own-page branch never assigns noPhotoPrompt, so tvHasNoPhoto keeps whatever value it
        // held before (initially "").
        if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(user.getUserId())){
            infoPrompt="我的资料";
            storyPrompt="我的故事";
            photoPrompt="我的照片";
            noStoryPrompt = "你还没有发布故事";
            dynamicPrompt="我的动态";
        }else {
            if (user.getSex() == AppKey.SEX_MAN) {// 1 男，其他为女
                infoPrompt="他的资料";
                noStoryPrompt = "他还没有发布故事";
                storyPrompt="他的故事";
                photoPrompt="他的照片";
                noPhotoPrompt="他还没有上传照片";
                dynamicPrompt="他的动态";
            }else {
                infoPrompt="她的资料";
                noStoryPrompt = "她还没有发布故事";
                storyPrompt="她的故事";
                photoPrompt="她的照片";
                noPhotoPrompt="她还没有上传照片";
                dynamicPrompt="她的动态";
            }
        }
        tvDynamicTitle.setText(dynamicPrompt);
        tvUserInfo.setText(infoPrompt);
        tvSomeoneStory.setText(storyPrompt);
        tvSomeonePhoto.setText(photoPrompt);
        tvHasNoPhoto.setText(noPhotoPrompt);

    }

    /**
     * Requests page 1 with 5 stories. On a non-success response it shows the empty-story state and
     * a toast with errMsg.
     */
    private void getSomeOneStory(String userId){
        API_Found.ins().getSomeonStoryList("SomeOneHomepageHeadView", userId, 1, 5, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                // Only errCode 10000 with a non-null body is parsed; any other code counts as
                // failure.
                if(errCode == 10000 && resultValue != null){
                    StoryListResult result = new Gson().fromJson(resultValue,StoryListResult.class);
                    if(result!=null && result.getRes()!=null && result.getRes().getArraylist()!=null){
                        if (result.getRes().getArraylist().getResult()!=null) {
                            // The "all stories" link appears only when more than two stories come
                            // back, because only two cards exist. Three results show it; two hide
                            // it.
                            if (result.getRes().getArraylist().getResult().size() > 2) {
                                tvAllStory.setVisibility(VISIBLE);
                            } else {
                                tvAllStory.setVisibility(GONE);
                            }
                            showStory(result.getRes().getArraylist().getResult());
                        }else {
                            updateStoryUi(null);
                        }
                    }else {
                        updateStoryUi(null);
                    }
                }else {
                    updateStoryUi(null);
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * The parameter shadows the field. updateStoryUi runs first to pick between the container and
     * the empty text. The list is then copied into the field for the click handlers, and one or
     * two cards are filled.
     */
    private void showStory(List<Story> storyList){
        updateStoryUi(storyList);
        this.storyList.clear();
        this.storyList.addAll(storyList);
        // For an empty list, updateStoryUi has already shown the empty text, so nothing is left to
        // fill.
        if (storyList==null||storyList.size()==0){
            return;
        }else if (storyList.size()==1){
            rlStoryOne.setVisibility(VISIBLE);
            rlStoryTwo.setVisibility(GONE);
            tvTitle.setText(storyList.get(0).getTitle());
            BitmapLoader.ins().loadImage(storyList.get(0).getImage(),rivCover);
        }else {
            rlStoryOne.setVisibility(VISIBLE);
            rlStoryTwo.setVisibility(VISIBLE);
            tvTitle.setText(storyList.get(0).getTitle());
            tvTitleTwo.setText(storyList.get(1).getTitle());
            BitmapLoader.ins().loadImage(storyList.get(0).getImage(),rivCover);
            BitmapLoader.ins().loadImage(storyList.get(1).getImage(),rivCoverTwo);
        }
    }

    /**
     * A null or empty list shows noStoryPrompt and hides both the container and the "all" link.
     * This relies on initInfoBySex having set the prompt, which setData does before starting the
     * request.
     */
    private void updateStoryUi(List<Story> storyList){
        if (storyList==null||storyList.size()==0){
            tvHasNoStory.setVisibility(View.VISIBLE);
            llStoryContainer.setVisibility(View.GONE);
            tvAllStory.setVisibility(View.GONE);
            tvHasNoStory.setText(noStoryPrompt);
        }else {
            tvHasNoStory.setVisibility(View.GONE);
            llStoryContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置照片墙图片
     */
    public void setSelfImage(List<String> list) {
        // Replaces the album contents in place without toggling the empty-photo text.
        dataList.clear();
        dataList.addAll(list);
        adapter.notifyDataSetChanged();
    }
    /**
     * 设置照片墙图片，没有照片时显示提示
     */
    public void setOtherSImage(List<String> list) {
        // An empty or null list shows the no-photo text and hides the album, leaving the previous
        // dataList contents as they were.
        if (list==null || list.size()==0){
            tvHasNoPhoto.setVisibility(View.VISIBLE);
            wrvAlbum.setVisibility(View.GONE);
        }else {
            tvHasNoPhoto.setVisibility(View.GONE);
            wrvAlbum.setVisibility(View.VISIBLE);
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches page 1 with 5 followed users and rebuilds the avatar strip from the result. A
     * failure only shows a toast and leaves the old avatars in place.
     */
    private void getFollowUser(String userId){
        API_User.ins().getFollowUser("SomeOneHomepageHeadView", userId, 1, 5, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if(errCode == 10000 && resultValue != null){
                    UserFollowResult result = new Gson().fromJson(resultValue,UserFollowResult.class);
                    if(result!=null && result.getRes()!=null && result.getRes().getArraylist()!=null
                            && result.getRes().getArraylist().getResult()!=null){
                        // Cleared before each rebuild so that calling setData again does not
                        // append duplicate avatars.
                        llPriseContainer.removeAllViews();
                        for (int i = 0; i < result.getRes().getArraylist().getResult().size(); i++) {
                            RoundedImageView imageView = new RoundedImageView(getContext());
                            User user = result.getRes().getArraylist().getResult().get(i).getUserMsg();
                            // Avatars are 30 dp squares. At density 3 that is 90 px.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (RT.getDensity() * 30), (int) (RT.getDensity() * 30));
                            // Every avatar after the first overlaps its left neighbour by 7 dp. At
                            // density 3 each 90 px avatar starts 69 px after the previous one.
                            if (i != 0) {
                                params.setMargins(-(int) (RT.getDensity() * 7), 0, 0, 0);
                            }
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setLayoutParams(params);
                            imageView.setBorderColor(getResources().getColor(R.color.white));
                            imageView.setBorderWidth(1.0F);
                            imageView.setOval(true);
                            // When the follow entry has no user, an empty string is passed to the
                            // loader.
                            if (user != null && !TextUtils.isEmpty(user.getImage())) {
                                BitmapLoader.ins().loadImage(user.getImage(), imageView);
                            } else {
                                BitmapLoader.ins().loadImage(user != null ? user.getImage() : "", imageView);
                            }
                            llPriseContainer.addView(imageView);

                        }
                    }
                }else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * Requires a non-null user and a finished inflation. initInfoBySex must run before the
     * requests, because the story callback reads noStoryPrompt.
     */
    public void setData(User user) {
        currentUser = user;
        initInfoBySex(user);
        tvAnswerCount.setText(String.valueOf(user.getAnswerCount()));
        tvDynmaicCount.setText(String.valueOf(user.getSpeakCount()));
        tvArticleCount.setText(String.valueOf(user.getPublishCount()));
        tvQuestionCount.setText(String.valueOf(user.getProblemCount()));
        tvFollowNumber.setText(String.valueOf(user.getUserConsernCount()));
        tvFansNumber.setText(String.valueOf(user.getConcernUserCount()));
        // With an empty uuid, tvID keeps its existing text rather than being hidden.
        if (!TextUtils.isEmpty(user.getUuid())) {
            tvID.setText(user.getUuid());
        }

        if (!TextUtils.isEmpty(user.getAddress())) {
            tvResident.setText(user.getAddress());
        }else{
            llResident.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getConstellation())) {
            tvConstellation.setText(user.getConstellation());
        }else{
            llConstellation.setVisibility(View.GONE);
        }
        // Shows the flower count followed by the unit character.
        tvFollower.setText(user.getFlowerCount() + "个");

        //情感状态、身高、体重暂不显示
        llEmotionalState.setVisibility(GONE);
        llHeight.setVisibility(GONE);
        llWeight.setVisibility(GONE);
        // Both requests run asynchronously, and their callbacks update the avatar strip and story
        // cards whenever they return.
        getFollowUser(user.getUserId());
        getSomeOneStory(user.getUserId());
    }


    @Override
    public void onItemClick(View view, int position, long id) {
        // An entry equal to "moliAdd" is the add tile. Tapping it sends ADD_ABLUM instead of
        // opening a preview.
        if (dataList.get(position).equals("moliAdd")) {
            // 点击添加照片项
            EventManager.ins().sendEvent(EventTag.ADD_ABLUM, 0, 0, null);
        } else {
            ArrayList<ImageItem> mImageList = new ArrayList<>();
            int length = dataList.size();
            // A trailing "moliAdd" entry is left out of the preview. For [a, b, moliAdd], length
            // becomes 2, so only a and b are sent.
            if (dataList.get(dataList.size() - 1).equals("moliAdd")) {
                length = dataList.size() - 1;
            }
            for (int i = 0; i < length; i++) {
                ImageItem item = new ImageItem();
                item.url = dataList.get(i);
                item.isFromNet = true;
                mImageList.add(item);
            }
            Intent intent = new Intent(getContext(), ImagePreviewTopicActivity.class);
            // The position is passed unchanged; this works because the excluded add tile is last
            // and does not shift the indexes of real photos.
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_image_items", mImageList);
            // Deleting in the preview is enabled only when the logged-in user owns this page.
            if (UserManager.ins().isLogin() && currentUser.getUserId().equals(UserManager.ins().getUserId())){
                intent.putExtra("isDelete",true);
            }
            intent.putExtra("isOrigin", false);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llLeft:
            case R.id.vContainer:
            case R.id.llPriseContainer:{
                // The follower avatars, the left block and vContainer all open the user list with
                // mode 0; the right block uses mode 1.
                UserListActivity.start(getContext(),currentUser,0);
                break;
            }
            case R.id.llRight:{
                UserListActivity.start(getContext(),currentUser,1);
                break;
            }
            case R.id.llDynamic:{
                SomeOneDynamicActivity.start(getContext(),currentUser,true);
                break;
            }
            case R.id.llAnswer:{
                SomeoneAnswerActivity.start(getContext(),currentUser);
                break;
            }
            case R.id.llQuestion:{
                SomeoneQuestionActivity.start(getContext(),currentUser);
                break;
            }
            case R.id.llArticle:{
                SomeoneArticleActivity.start(getContext(),currentUser);
                break;
            }
            case R.id.tvAllStory:{
                SomeoneStoryActivity.start(getContext(),currentUser);
                break;
            }
            // Opens the story detail at the first card's index in the stored storyList.
            case R.id.rlStoryOne:{
                if (storyList!=null && storyList.size()>0){
                    StoryDetailActivity.start(getContext(),storyList,0,false);
                }
                break;
            }
            case R.id.rlStoryTwo:{
                if (storyList!=null && storyList.size()>0){
                    StoryDetailActivity.start(getContext(),storyList,1,false);
                }
                break;
            }
        }
    }
}
