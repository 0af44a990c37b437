/*
 * Shows one user's profile page: a collapsing header with profile fields, a paged list of that
 * user's dynamics, the user's album, and follow, chat, report and blacklist actions. initView
 * reads the User from the intent, builds the list with a header view, configures the image picker
 * and registers one EventListener for fifteen event tags. initData, which needs currentUser
 * already set, then requests the profile, page one of the dynamics and the album. Network
 * callbacks write into shared fields (currentUser, dataList, imageList, pageNum, friendType,
 * albumId, isAdded) and redraw the views that depend on them, and showTalkView derives the bottom
 * bar from friendType. onDestroy removes every listener and cancels the requests sent with this
 * screen's tag.
 */
package com.lanlevio.app.ui.activity.some_homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyView;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.netease.nim.session.SessionHelper;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.manager.ImagePickerManager;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.AlbumResult;
import com.lanlevio.app.server.result.DynamicListResult;
import com.lanlevio.app.server.result.UploadResult;
import com.lanlevio.app.server.result.UserRelationStatedResult;
import com.lanlevio.app.server.result.UserinfoDetailResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.ModtifyUserInfoActivity;
import com.lanlevio.app.ui.activity.setting.EditAvatarActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageDynamicAdapter;
import com.lanlevio.app.ui.dialog.TipDialog;
import com.lanlevio.app.ui.popup.ReportSomeonePop;
import com.lanlevio.app.ui.view.SomeOneHomepageHeadView;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.ui.widget.imagepick.ui.ImageGridActivity;
import com.lanlevio.app.ui.widget.imagepick.ui.ImagePreviewTopicActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：ta的主页
 */
public class SomeoneHomepageActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Same text as the literal tag passed to every API call in this class, which is also the tag
     * onDestroy cancels.
     */
    public static final String TAG = "SomeoneHomepageActivity";
    /**
     * Renders dataList and also serves as the divider visibility provider set in initView.
     */
    private HomepageDynamicAdapter adapter;
    /**
     * Id of the first album returned by getUserPhoto. updateAlbum and the update branch of
     * uploadImage send it back, so it is only meaningful after an own-album load has set isAdded
     * to false.
     */
    int albumId;
    private AppBarLayout appbar;
    private ImageView ivBack;
    private ImageView ivReport;
    private ImageView ivEdit;
    private TextView tvUserName;
    private ImageView ivHeaderBg;
    private View vLine;
    private RoundedImageView rivAvatar;
    private TextView tvHomepageUserName;
    private TextView tvAgeInfo; // 年龄和性别
    private TextView tvLevel; // 用户等级
    private TextView tvDesc;
    private LinearLayout llBottomContainer;
    private LinearLayout llTalkContainer;
    private LinearLayout llFollowContainer;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvDynamic;
    private SomeOneHomepageHeadView headView;
    /**
     * Starts as the User from the intent and is replaced by the server copy in getUserInfo. Every
     * request and every own-profile check reads getUserId from it.
     */
    private User currentUser;
    /**
     * The same list instance is handed to the adapter and changed in place by the callbacks and
     * the delete handler, followed by notifyDataSetChanged.
     */
    private List<Dynamic> dataList;
    /**
     * Album URLs for the head view. On the own profile a "moliAdd" marker entry may follow the
     * URLs while there are fewer than 9, and getCurrentImages skips that marker when building
     * upload strings.
     */
    private List<String> imageList;
    /**
     * Set from the "is_from_push" extra. When true, onKeyDown opens MainActivity on back.
     */
    private boolean isFromPush = false;
    // 页数
    private int pageNum = 1;

    /**
     * 事件处理监听
     */
    EventListener eventListener = new EventListener() {

        // Single dispatcher for every tag registered in initView. The DO_* cases act only when
        // dataobj is this very activity instance, so a report popup opened by another homepage
        // instance cannot trigger actions here.
        @Override
        public void handleMessage(int msgid, int arg1, int arg2, Object dataobj) {

            switch (msgid) {

                case EventTag.ACCOUNT_LOGIN:
                    // Relation state matters only when viewing someone else. getUserFollowState
                    // sends nothing while logged out.
                    if (!UserManager.ins().isLogin() || !UserManager.ins().getUserId().equals(currentUser.getUserId())) {
                        getUserFollowState();
                    }
                    // After a login the browse history and statistics records are written again
                    // under the new account, as initView does on entry.
                    UserManager.ins().addBrowserHistory("SomeoneHomepageActivity", "user", currentUser.getUserId());
                    API_Statistics.ins().addDetailData("SomeoneHomepageActivity", SomeoneHomepageActivity.this, "user", currentUser.getUserId());
                    // 重新获取数据
                    initData();
                    break;
                case EventTag.ACCOUNT_UPDATE_INFO:
                    getUserInfo();
                    break;
                // 举报 and the three below: only when this screen opened the ReportSomeonePop
                case EventTag.DO_REPORT:
                    if (dataobj != SomeoneHomepageActivity.this) {
                        break;
                    }
                    UserManager.ins().report("SomeoneHomepageActivity", "user", currentUser.getUserId());
                    break;
                // 取消关注
                case EventTag.DO_CANCEL_FOLLOW:
                    if (dataobj == SomeoneHomepageActivity.this) {
                        cancelFollowUser();
                    }
                    break;
                // 加入黑名单
                case EventTag.DO_ADD_TO_BLACK_LIST:
                    if (dataobj == SomeoneHomepageActivity.this) {
                        showAddToBlackDialog();
                    }
                    break;
                // 移出黑名单
                case EventTag.DO_REMOVE_BLACK_LIST:
                    if (dataobj == SomeoneHomepageActivity.this) {
                        removeBlackList();
                    }
                    break;
                // The picker limit is shrunk so the album cannot pass 9 entries. For example, 4
                // URLs plus the marker give size 5, and 9 - 5 + 1 = 5 more picks allow 9 photos in
                // total. The +1 offsets the marker, which is not a photo.
                case EventTag.ADD_ABLUM:

                    // 跳转添加图片
                    imagePicker.setSelectLimit(9 - imageList.size() + 1);
                    Intent intent = new Intent(SomeoneHomepageActivity.this, ImageGridActivity.class);
                    // Request code 1006 is the one onActivityResult pairs with result code 1004 to
                    // start the uploads.
                    startActivityForResult(intent, 1006);
                    break;
                case EventTag.ABLUM_CHANGED:

                    // A changed album reloads the profile, page one of the dynamics and the album.
                    initData();
                    break;
                // 删除图片
                case EventTag.DELETE_ABLUM:
                    // dataobj carries the index into imageList of the photo to remove.
                    int postion = (Integer) dataobj;
                    // An out-of-range index is ignored and sends no request.
                    if (imageList.size() > postion) {
                        imageList.remove(postion);
                        // Worked example: with ["a","b","moliAdd"] and position 0, the list
                        // becomes ["b","moliAdd"] and getCurrentImages returns "b#".
                        String imageUrls = getCurrentImages();

                        // The trailing separator is stripped, so "b#" becomes "b". Removing the
                        // last photo leaves an empty string, which is still sent as the new album
                        // content.
                        if (imageUrls.endsWith("#")) {
                            imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
                        }
                        // The save callback clears imageList and reloads the album, replacing the
                        // local removal with the server's state.
                        updateAlbum(imageUrls);
                    }
                    break;
                case EventTag.ON_ANSWER_DELETED:
                case EventTag.ON_ARTICLE_DELETED:
                case EventTag.ON_STORY_DELETED:
                case EventTag.ON_QUESTION_DELETED:
                    // Deleting other content only refreshes the profile, since the dynamics list
                    // is unaffected.
                    getUserInfo();
                    break;
                // 删除动态
                case EventTag.ON_DYNAMIC_DELETED:
                    String deleteId = (String) dataobj;
                    // index-- after a removal makes the loop re-check the slot the next element
                    // shifted into, so adjacent entries with the same id are all removed.
                    for (int index = 0; index < dataList.size(); index++) {
                        if (dataList.get(index).getId().equals(deleteId)) {
                            dataList.remove(index);
                            index--;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The profile is reloaded as well, after the local list has already dropped
                    // the entry.
                    getUserInfo();
                    break;
                case EventTag.ON_DYNAMIC_ADD:
                    // 动态
                    pageNum = 1;
                    // A new dynamic restarts paging, and refreshCallback replaces the list with
                    // the first page.
                    API_Found.ins().getSomeoneDynamicList("SomeoneHomepageActivity", currentUser.getUserId(), pageNum, AppKey.PAGE_SIZE, CacheMode.DEFAULT, refreshCallback);

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Picker configured in initView for multi-select with crop and a limit of 9. ADD_ABLUM later
     * narrows that limit.
     */
    private ImagePickerManager imagePicker;
    /**
     * Position of the image being uploaded in the uploadImage chain. Each callback advances it.
     */
    private int index;
    /**
     * Accumulates uploaded URLs, each followed by '#', across one uploadImage chain. The chain
     * resets it at position 0.
     */
    String imageUrls = "";
    /**
     * True until getUserPhoto finds an existing album. It makes uploadImage call addAlbum instead
     * of updateAlbum.
     */
    private boolean isAdded = true;

    /**
     * Starts the screen only when the user has a non-empty id, so the screen can rely on
     * currentUser.getUserId(). Otherwise the call does nothing. Android requires
     * FLAG_ACTIVITY_NEW_TASK when starting from a non-activity context, and the push path sets it.
     */
    public static void start(Context context, User user, boolean isFromPush) {
        Intent intent = new Intent(context, SomeoneHomepageActivity.class);
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            intent.putExtra("user", user);
            intent.putExtra("is_from_push", isFromPush);
            if (isFromPush) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Shared result handler for addAlbum and updateAlbum. It always hides the loading dialog. On
     * errcode 10000 with a body it clears imageList and reloads the own album, so the view shows
     * the server's list and albumId and isAdded are refreshed. Any other result only shows errmsg.
     */
    StringResponseCallback callback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errmsg, int id, boolean fromcache) {
            hideLoadingDialog();
            if (errcode == 10000 && resultValue != null) {
                imageList.clear();
                getUserPhoto(currentUser.getUserId());

            } else {
                ToastUtil.showToast(errmsg);
            }
            return false;
        }

    };
    /**
     * Page-one handler: it clears dataList before adding the new page, so repeated refreshes do
     * not duplicate items. Errors only show a toast and leave the list and footer as they were.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                if (dataList != null) {
                    dataList.clear();
                }
                DynamicListResult result = new Gson().fromJson(resultValue, DynamicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // pageNum follows the page number the server reports rather than the one
                    // requested.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();

                    // Example: currentPageNo 1 with totalPageCount 3 passes true as the second
                    // flag, while 3 of 3 passes false. A response with no arraylist leaves the
                    // footer untouched.
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);

                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };
    /**
     * Next-page handler: it appends rather than clears. On failure it still calls loadMoreFinish
     * with the second flag true, as on a page with more to come, so the container can load again.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {

            if (errcode == 10000 && resultValue != null) {
                DynamicListResult result = new Gson().fromJson(resultValue, DynamicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // pageNum only advances on a parsed response, so after a failure onLoadMore
                    // asks again for the same pageNum + 1.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();

                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);

                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                ToastUtil.showToast(errMsg);
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_someone_page;
    }

    // 与该用户的关系类型
    int friendType = 2;

    /**
     * Builds all views and must run before initData and the event handlers, which read
     * currentUser, dataList, imageList, adapter and headView.
     */
    @Override
    public void initView() {
        // Keeps the screen on and lets the window resize for the soft keyboard while this page is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        llBottomContainer = (LinearLayout) findViewById(R.id.llBottomContainer);
        llTalkContainer = (LinearLayout) findViewById(R.id.llTalkContainer);
        llFollowContainer = (LinearLayout) findViewById(R.id.llFollowContainer);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivReport = findViewById(R.id.ivReport);
        ivEdit = findViewById(R.id.ivEdit);
        tvUserName = findViewById(R.id.tvUserName);
        ivHeaderBg = findViewById(R.id.ivHeaderBg);
        vLine = findViewById(R.id.vLine);
        rivAvatar = findViewById(R.id.rivAvatar);
        tvHomepageUserName = findViewById(R.id.tvHomepageUserName);
        tvAgeInfo = findViewById(R.id.tvAgeInfo);
        tvLevel = findViewById(R.id.tvLevel);
        tvDesc = findViewById(R.id.tvDesc);


        ivBack.setOnClickListener(this);
        ivReport.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        rivAvatar.setOnClickListener(this);
        llTalkContainer.setOnClickListener(this);
        llFollowContainer.setOnClickListener(this);

        // The intent user may hold only partial fields at this point. getUserInfo later replaces
        // it with the full server copy.
        currentUser = (User) getIntent().getSerializableExtra("user");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);

        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);

        wrvDynamic = (WrapRecyclerView) findViewById(R.id.wrvDynamic);
        wrvDynamic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The default footer is hidden, and auto-load calls onLoadMore through this activity as
        // LoadMoreHandler.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        // The lists are created only when absent, so an existing instance stays shared with the
        // adapter.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        wrvDynamic.setLayoutManager(layoutManager);

        EmptyView emptyView = (EmptyView) LayoutInflater.from(this).inflate(R.layout.empty_layout, null);
        // The int cast applies to the whole product. A density of 2.75 gives 627 px, and
        // a density of 3.0 gives 684 px.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,(int)(RT.getDensity()*228)));

        // Inflated against wrvDynamic without attaching, so it gets list layout params and is then
        // added as the list header.
        headView = (SomeOneHomepageHeadView) LayoutInflater.from(this).inflate(R.layout.some_one_homepage_head_view, wrvDynamic, false);
        // The empty-list text uses first person on the own profile, otherwise third person chosen
        // by sex. Any sex value other than SEX_MAN gets the female wording.
        if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(currentUser.getUserId())) {
            emptyView.setData(R.drawable.ic_empty_dynamic, "我还没有动态");

        } else {
            if (currentUser.getSex() == AppKey.SEX_MAN) {
                emptyView.setData(R.drawable.ic_empty_dynamic, "他还没有动态");

            } else {
                emptyView.setData(R.drawable.ic_empty_dynamic, "她还没有动态");

            }
        }
        // The empty view and header are set up before the adapter is attached.
        wrvDynamic.setEmptyView(emptyView);
        wrvDynamic.addHeaderView(headView);
        wrvDynamic.setHasFixedSize(true);
        wrvDynamic.setNestedScrollingEnabled(false);
        adapter = new HomepageDynamicAdapter(this, dataList);

        // Dividers use the dimen_5 size in the background colour, and the adapter decides per item
        // whether each divider shows.
        wrvDynamic.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.view_background_color))
                .size((int) getResources().getDimension(R.dimen.dimen_5)).visibilityProvider(adapter).build());
        adapter.setOnItemClickListener(this);
        wrvDynamic.setAdapter(adapter);

        imagePicker = ImagePickerManager.ins();
        imagePicker.setMultiMode(true);
        // Picker defaults: several images, at most 9, with cropping.
        imagePicker.setSelectLimit(9);
        imagePicker.setCrop(true);
        // Devices whose model string contains "HM NOTE" get a picker without the camera entry.
        if (Build.MODEL.contains("HM NOTE")) {
            imagePicker.setShowCamera(false);
        }

        // Three states: fully expanded (offset 0) gives a white title and white icons; fully
        // collapsed (|offset| at least the total scroll range) gives dark icons, a dark title and
        // the divider line. In between, only the line is hidden and the title turned white, so the
        // icons keep whichever set the last extreme state chose.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    tvUserName.setTextColor(SomeoneHomepageActivity.this.getResources().getColor(R.color.white));
                    ivBack.setImageResource(R.drawable.ic_back_white);
                    ivReport.setImageResource(R.drawable.ic_more_white);
                    ivEdit.setImageResource(R.drawable.ic_edit_white);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    vLine.setVisibility(View.VISIBLE);
                    ivBack.setImageResource(R.drawable.ic_back_black);
                    ivReport.setImageResource(R.drawable.ic_more);
                    ivEdit.setImageResource(R.drawable.ic_edit_black);
                    tvUserName.setTextColor(SomeoneHomepageActivity.this.getResources().getColor(R.color.text_title_color));

                } else {
                    vLine.setVisibility(View.GONE);
                    tvUserName.setTextColor(SomeoneHomepageActivity.this.getResources().getColor(R.color.white));
                }
            }
        });
        // Fills the header from the intent user at once, before the network profile arrives.
        refreshUi(currentUser);
        // 添加监听
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);
        // Each tag registered here has a matching removeListener in onDestroy. A new tag needs
        // both calls and a case in eventListener.
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().registListener(EventTag.ADD_ABLUM, eventListener);
        EventManager.ins().registListener(EventTag.ABLUM_CHANGED, eventListener);
        EventManager.ins().registListener(EventTag.DELETE_ABLUM, eventListener);
        EventManager.ins().registListener(EventTag.ON_DYNAMIC_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.DO_CANCEL_FOLLOW, eventListener);
        EventManager.ins().registListener(EventTag.DO_ADD_TO_BLACK_LIST, eventListener);
        EventManager.ins().registListener(EventTag.DO_REMOVE_BLACK_LIST, eventListener);
        EventManager.ins().registListener(EventTag.ACCOUNT_LOGIN, eventListener);
        EventManager.ins().registListener(EventTag.ON_STORY_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_ARTICLE_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_ANSWER_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_QUESTION_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_DYNAMIC_ADD, eventListener);

        // Non-owners ask for the relation state, which then shapes the bottom bar through
        // showTalkView.
        if (!UserManager.ins().isLogin() || !UserManager.ins().getUserId().equals(currentUser.getUserId())) {
            getUserFollowState();
        }
        // Records the visit in browse history and statistics each time the screen is built.
        UserManager.ins().addBrowserHistory("SomeoneHomepageActivity", "user", currentUser.getUserId());
        API_Statistics.ins().addDetailData("SomeoneHomepageActivity", this, "user", currentUser.getUserId());

    }

    @Override
    public void initData() {
        getUserInfo();//用户信息
        // 动态
        pageNum = 1;
        API_Found.ins().getSomeoneDynamicList("SomeoneHomepageActivity", currentUser.getUserId(), pageNum, AppKey.PAGE_SIZE, CacheMode.DEFAULT, refreshCallback);
        // 查用户图片
        if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(currentUser.getUserId())) {
            // The own-album path records albumId and isAdded and appends the marker, while
            // getOthersPhoto only displays.
            getUserPhoto(currentUser.getUserId());

        } else {
            getOthersPhoto(currentUser.getUserId());
        }

    }

    /**
     * Reloads the profile into currentUser, the head view and the header fields. A 10000 response
     * with an empty body shows errMsg, and any other code is silent.
     */
    private void getUserInfo() {
        API_User.ins().getUserInfoById("SomeoneHomepageActivity", currentUser.getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000) {
                    if (!TextUtils.isEmpty(resultValue)) {
                        UserinfoDetailResult result = new Gson().fromJson(resultValue, UserinfoDetailResult.class);

                        if (result != null && result.getRes() != null && result.getRes().getUser() != null && result.getRes().getUser() != null) {
                            currentUser = result.getRes().getUser();
                            // The server object carries its id in getId, and it is copied into
                            // userId because every later request and check uses getUserId.
                            currentUser.setUserId(result.getRes().getUser().getId());
                            headView.setData(currentUser);
                            refreshUi(currentUser);
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                }

                return false;
            }
        });
    }


    /**
     * Asks for confirmation first. Only the OK button calls addToBlackList, and both buttons
     * dismiss the dialog.
     */
    private void showAddToBlackDialog() {
        TipDialog dialog = new TipDialog((this));
        dialog.setPromptTitle("确认将该用户加入黑名单？");
        dialog.setTextDes("拉黑后，对方将不能关注你、给你发消息、回答/评论/回复你实名发布的内容、邀请你回答问题等，并自动从你的粉丝和关注列表移除。");
        dialog.setButton1(getString(R.string.action_ok), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {

                addToBlackList();
                dialog.dismiss();
            }
        });
        dialog.setButton2(getString(R.string.action_cancel), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shown from the follow button when friendType is 3. Confirming calls followUser, whose
     * response supplies the new friendType.
     */
    private void showFollowBlackListPeopleDialog() {
        TipDialog dialog = new TipDialog((this));
        dialog.setTextDes("确认取消拉黑并关注该用户？");
        dialog.setButton1(getString(R.string.action_ok), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                followUser();
                dialog.dismiss();
            }
        });
        dialog.setButton2(getString(R.string.action_cancel), new TipDialog.DialogButtonOnClickListener() {
            @Override
            public void onClick(View button, TipDialog dialog) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //添加黑名单
    private void addToBlackList() {
        // The server response carries the new relation, so friendType is taken from it rather than
        // set locally, and the bottom bar is redrawn.
        API_User.ins().addToBackList("SomeoneHomepageActivity", currentUser.getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                    if (result != null && result.getRes() != null) {
                        friendType = result.getRes().getFriend().getFriendType();
                        showTalkView();
                        ToastUtil.showToast("拉黑成功");
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * Same flow as addToBlackList without the success toast.
     */
    private void removeBlackList() {
        API_User.ins().removeBackList("SomeoneHomepageActivity", currentUser.getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                    if (result != null && result.getRes() != null) {
                        friendType = result.getRes().getFriend().getFriendType();
                        showTalkView();
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    // 上传图片
    private void uploadImage(ArrayList<ImageItem> images, int i) {
        // Uploads images one at a time: each callback starts the next, and the last one triggers
        // the album save. Calling with i = 0 starts a new chain by clearing imageUrls. With i at
        // or past the end, no request is sent.
        if (i == 0) {
            imageUrls = "";
        }
        index = i;
        if (index < images.size()) {
            API_App.ins().uploadData("SomeoneHomepageActivity", images.get(index).path, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    // The position advances before the result is checked, so a failed image still
                    // counts toward reaching the end.
                    index++;
                    if (errCode == 10000) {
                        UploadResult result = new Gson().fromJson(resultValue, UploadResult.class);
                        if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                            String url = result.getRes().getHashmap().getImgurl();
                            // Each URL is followed by '#', which is stripped from the end once all
                            // uploads return.
                            imageUrls += url + "#";
                        }
                    }
                    // A failed upload is skipped and the chain goes on with the next one. Only the
                    // final upload turns the collected URLs into an album save, and with nothing
                    // uploaded no save runs. isAdded chooses between creating the album and
                    // updating albumId.
                    if (index == images.size()) {
                        // Example: imageList ["a","moliAdd"] and uploads giving "x#y#" produce
                        // "a#" + "x#y" = "a#x#y".
                        if (!TextUtils.isEmpty(imageUrls)) {
                            imageUrls = getCurrentImages() + imageUrls.substring(0, imageUrls.length() - 1);
                        }
                        if (TextUtils.isEmpty(imageUrls)) {
                            hideLoadingDialog();
                            if (errCode != 10000) {
                                ToastUtil.showToast(errMsg);
                            }
                        } else if (isAdded) {
                            API_User.ins().addAlbum("SomeoneHomepageActivity", UserManager.ins().getUserId(), imageUrls, callback);
                        } else {
                            API_User.ins().updateAlbum("SomeoneHomepageActivity", UserManager.ins().getUserId(), albumId, imageUrls, callback);
                        }
                    } else {
                        // Recursion continues the chain with the updated position.
                        uploadImage(images, index);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Joins imageList with '#' after each entry, skipping the "moliAdd" marker. For example,
     * ["a","b","moliAdd"] gives "a#b#" and an empty list gives "".
     */
    private String getCurrentImages() {
        String imageUrl = "";
        for (int index = 0; index < imageList.size(); index++) {
            if (!imageList.get(index).equals("moliAdd")) {

                imageUrl += imageList.get(index) + "#";
            }
        }
        return imageUrl;
    }

    /**
     * Loads the viewer's own album: only the first album entry is used, its id goes to albumId and
     * isAdded becomes false. The "moliAdd" marker is appended whenever there is room below 9
     * entries.
     */
    private void getUserPhoto(String userId) {
        API_User.ins().getUserAlbumByUserId("SomeoneHomepageActivity", userId, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errcode, String errmsg, int id, boolean fromcache) {
                if (errcode == 10000 && resultValue != null) {
                    if (imageList != null) {
                        // The list is rebuilt from the response rather than merged with the
                        // earlier content.
                        imageList.clear();
                    }
                    AlbumResult result = new Gson().fromJson(resultValue, AlbumResult.class);
                    if (result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().size() > 0) {
                        isAdded = false;
                        if (result.getRes().getArraylist().get(0) != null) {
                            albumId = result.getRes().getArraylist().get(0).getId();
                            if (result.getRes().getArraylist().get(0).getImageUrl() != null) {
                                imageList.addAll(result.getRes().getArraylist().get(0).getImageUrl());
                                // Example: 8 URLs plus the marker give 9 entries, while 9 URLs get
                                // no marker.
                                if (imageList.size() < 9) {
                                    imageList.add("moliAdd");
                                }
                                adapter.notifyDataSetChanged();
                                headView.setSelfImage(imageList);
                            }
                        }
                    }
                    // With no album or no URLs, the list would otherwise be empty, so it becomes
                    // just the marker.
                    if (imageList.size() == 0 && imageList.size() < 9) {
                        imageList.add("moliAdd");
                        headView.setSelfImage(imageList);
                    }

                } else {
                    // On failure the marker is added to whatever the list already holds, if there
                    // is room.
                    if (imageList.size() < 9) {
                        imageList.add("moliAdd");
                        headView.setSelfImage(imageList);
                    }

                }
                return false;
            }

        });
    }

    /**
     * Loads another user's album for display only. imageList is rebuilt on success, as for the own
     * album, and no placeholder is added. Every branch hands the list to the head view, so it
     * renders even on failure.
     */
    private void getOthersPhoto(String userId) {
        API_User.ins().getUserAlbumByUserId("SomeoneHomepageActivity", userId, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errcode, String errmsg, int id, boolean fromcache) {
                if (errcode == 10000 && resultValue != null) {
                    imageList.clear();
                    AlbumResult result = new Gson().fromJson(resultValue, AlbumResult.class);
                    if (result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().size() > 0) {
                        if (result.getRes().getArraylist().get(0) != null) {
                            if (result.getRes().getArraylist().get(0).getImageUrl() != null) {
                                imageList.addAll(result.getRes().getArraylist().get(0).getImageUrl());
                                // The adapter is notified here too, although dataList is
                                // unchanged.
                                adapter.notifyDataSetChanged();
                                headView.setOtherSImage(imageList);
                            } else {
                                headView.setOtherSImage(imageList);
                            }
                        } else {
                            headView.setOtherSImage(imageList);
                        }
                    } else {
                        headView.setOtherSImage(imageList);
                    }

                } else {
                    headView.setOtherSImage(imageList);
                }
                return false;
            }

        });
    }

    /**
     * 更新图片
     *
     * @param image
     */
    public void updateAlbum(String image) {
        // Rewrites album albumId with the given '#'-joined URLs. The shared callback hides the
        // dialog and reloads the album.
        API_User.ins().updateAlbum("SomeoneHomepageActivity", UserManager.ins().getUserId(), albumId, image, callback);

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after pageNum, and moreCallback then sets pageNum from the server's
        // page number.
        API_Found.ins().getSomeoneDynamicList("SomeoneHomepageActivity", currentUser.getUserId(), pageNum + 1, AppKey.PAGE_SIZE, CacheMode.DEFAULT, moreCallback);

    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The position indexes dataList directly when opening the detail screen.
        ViewGT.gotoDetailActivity(this, dataList.get(position));
    }

    // 刷新UI
    private void refreshUi(User user) {

        // A null user changes nothing. Name and introduction are set only when non-empty, so
        // earlier text stays otherwise.
        if (user != null) {
            if (!TextUtils.isEmpty(user.getName())) {
                tvUserName.setText(user.getName());
                tvHomepageUserName.setText(user.getName());
            }
            BitmapLoader.ins().loadImage(user.getImage(), rivAvatar);
            // On the own profile, edit is shown and report and the bottom bar are hidden.
            // Otherwise the reverse applies, and showTalkView later refines which bottom buttons
            // show.
            if (UserManager.ins().getUserId().equals(user.getUserId())) {
                ivReport.setVisibility(View.GONE);
                ivEdit.setVisibility(View.VISIBLE);
                llBottomContainer.setVisibility(View.GONE);
            } else {
                ivReport.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.GONE);
                llBottomContainer.setVisibility(View.VISIBLE);
            }
            tvLevel.setText(getString(R.string.userLevel, String.valueOf(user.getLevelId())));
            if (!TextUtils.isEmpty(user.getIntroduce())) {
                tvDesc.setText(user.getIntroduce());
            }

            // Only SEX_MAN and SEX_WOMAN set the icon, selected state and header background, so
            // other values keep the previous ones. The selected state is true only for SEX_WOMAN.
            if (user.getSex() == AppKey.SEX_MAN) {
                Drawable manDrawable = getResources().getDrawable(R.drawable.ic_male);
                manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                tvAgeInfo.setCompoundDrawables(manDrawable, null, null, null);
                // The cast applies before the multiplication, so a density of 2.75 gives a padding
                // of 2 px, and 3.0 gives 3 px.
                tvAgeInfo.setCompoundDrawablePadding((int) RT.getDensity() * 1);
                tvAgeInfo.setSelected(false);
                ivHeaderBg.setBackgroundResource(R.drawable.ic_head_boy);
            } else if (user.getSex() == AppKey.SEX_WOMAN) {
                Drawable manDrawable = getResources().getDrawable(R.drawable.ic_female);
                manDrawable.setBounds(0, 0, manDrawable.getMinimumWidth(), manDrawable.getMinimumHeight());
                tvAgeInfo.setCompoundDrawables(manDrawable, null, null, null);
                tvAgeInfo.setCompoundDrawablePadding((int) RT.getDensity() * 1);
                tvAgeInfo.setSelected(true);
                ivHeaderBg.setBackgroundResource(R.drawable.ic_head_girl);
            }
            // The age text is set even when no sex branch ran.
            tvAgeInfo.setText(String.valueOf(user.getAge()));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Removes all fifteen listeners registered in initView and cancels outstanding requests sent
     * with this screen's tag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消监听
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().removeListener(EventTag.ADD_ABLUM, eventListener);
        EventManager.ins().removeListener(EventTag.ABLUM_CHANGED, eventListener);
        EventManager.ins().removeListener(EventTag.DELETE_ABLUM, eventListener);
        EventManager.ins().removeListener(EventTag.ON_DYNAMIC_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CANCEL_FOLLOW, eventListener);
        EventManager.ins().removeListener(EventTag.DO_ADD_TO_BLACK_LIST, eventListener);
        EventManager.ins().removeListener(EventTag.DO_REMOVE_BLACK_LIST, eventListener);
        EventManager.ins().removeListener(EventTag.ACCOUNT_LOGIN, eventListener);
        EventManager.ins().removeListener(EventTag.ON_STORY_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_ARTICLE_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_ANSWER_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_QUESTION_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_DYNAMIC_ADD, eventListener);
        OkHttpUtils.getInstance().cancelTag("SomeoneHomepageActivity");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1004) {
            //添加图片返回
            if (data != null && requestCode == 1006) {
                // The picker returns its selection under "extra_result_items" as a serializable
                // ArrayList.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                uploadImage(images, 0);
                // The dialog is hidden by the album-save callback, or by uploadImage when no
                // upload gave a URL.
                showLoadingDialog();
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            ImagePickerManager.galleryAddPic(this, imagePicker.getTakeImageFile());
            //发送广播通知图片增加了
            ImageItem imageItem = new ImageItem();
            imageItem.path = imagePicker.getTakeImageFile().getAbsolutePath();
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, imageItem, true);
            ArrayList<ImageItem> images = new ArrayList<>();
            images.add(imageItem);
            uploadImage(images, 0);
            showLoadingDialog();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens MainActivity first when the page came from a push.
        if (isFromPush && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and finishes
            // activities above it in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // The key event still goes to super, so default back handling also runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rivAvatar:
                // The owner's avatar opens the avatar editor. Anyone else's avatar opens a
                // single-image network preview at position 0.
                if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(currentUser.getUserId())) {
                    EditAvatarActivity.start(this, currentUser);
                } else {
                    //查看大图
                    ArrayList<ImageItem> images = new ArrayList<>();
                    ImageItem imageItem = new ImageItem();
                    imageItem.url = currentUser.getImage();
                    imageItem.isFromNet = true;
                    images.add(imageItem);
                    Intent intent = new Intent(this, ImagePreviewTopicActivity.class);
                    intent.putExtra("selected_image_position", 0);
                    intent.putExtra("extra_image_items", images);
                    intent.putExtra("isOrigin", false);
                    startActivity(intent);
                }
                break;
            case R.id.ivReport:
                // Report, chat and follow require login and open the login screen instead.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                // The popup gets the current friendType. Its choices arrive back in eventListener
                // as DO_* events.
                ReportSomeonePop reportPop = new ReportSomeonePop(this, friendType);
                reportPop.show(getWindow().getDecorView());

                break;
            case R.id.llTalkContainer:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                // The chat session uses the chat id UserManager maps from the user id, titled with
                // the user's name.
                SessionHelper.startP2PSession(this, UserManager.ins().getChatId(currentUser.getUserId()), currentUser.getName());
                break;
            case R.id.llFollowContainer:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                // friendType 3 goes through the confirmation dialog before following.
                if (friendType == 3) {
                    showFollowBlackListPeopleDialog();
                } else {
                    followUser();
                }
                break;
            case R.id.ivEdit:
                ModtifyUserInfoActivity.start(this);

                break;
            default:

                break;
        }
    }

    //查询用户关系
    private void getUserFollowState() {
        // Sends nothing while logged out, so the bottom bar keeps the visibility refreshUi gave
        // it.
        if (UserManager.ins().isLogin()) {

            API_User.ins().getUserFollowStated("SomeoneHomepageActivity", currentUser.getUserId(), new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    if (errCode == 10000 && resultValue != null) {
                        UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                        if (result != null && result.getRes() != null && result.getRes().getFriend() != null) {
                            friendType = result.getRes().getFriend().getFriendType();
                        }

                    }
                    // Runs even after a failed request, then using the previous friendType, which
                    // starts at 2.
                    showTalkView();

                    return false;
                }
            });
        }

    }

    /**
     * Own profile hides the whole bar. Otherwise chat always shows, and follow shows unless
     * friendType is 0 or 1. For example, 2 or 3 shows both.
     */
    private void showTalkView() {
        if (UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(currentUser.getUserId())) {
            llBottomContainer.setVisibility(View.GONE);
        } else {
            llBottomContainer.setVisibility(View.VISIBLE);
            if (1 != friendType && friendType != 0) {
                llTalkContainer.setVisibility(View.VISIBLE);
                llFollowContainer.setVisibility(View.VISIBLE);
            } else {
                llTalkContainer.setVisibility(View.VISIBLE);
                llFollowContainer.setVisibility(View.GONE);
            }
        }
    }


    //关注用户
    private void followUser() {
        // The button stays disabled until the response arrives, so further taps send no second
        // request.
        llFollowContainer.setEnabled(false);
        API_User.ins().followUser("SomeoneHomepageActivity", UserManager.ins().getUserId(), currentUser.getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                llFollowContainer.setEnabled(true);
                if (errCode == 10000 && resultValue != null) {
                    UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                    if (result != null && result.getRes() != null) {
                        friendType = result.getRes().getFriend().getFriendType();
                        showTalkView();
                    }
                } else if (140100 == errCode) {
                    if (currentUser.getSex() == AppKey.SEX_MAN) {
                        ToastUtil.showToast("由于对方的设置，你不能关注他");

                    } else {
                        ToastUtil.showToast("由于对方的设置，你不能关注她");

                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    //取消关注用户
    private void cancelFollowUser() {
        // As in followUser, friendType is replaced from the response and the bottom bar is
        // redrawn.
        API_User.ins().cancelFollowUser("SomeoneHomepageActivity", UserManager.ins().getUserId(), currentUser.getUserId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    UserRelationStatedResult result = new Gson().fromJson(resultValue, UserRelationStatedResult.class);
                    if (result != null && result.getRes() != null) {
                        friendType = result.getRes().getFriend().getFriendType();
                        showTalkView();
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
