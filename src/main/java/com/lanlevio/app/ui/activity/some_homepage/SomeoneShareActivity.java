/*
 * Shows a vertical list of a user's shares. start passes the User as the serializable "user"
 * extra; initView reads it back and sets the title by comparing it with the logged-in user. The
 * rows come from createTestData, which builds entries locally, so this screen makes no server
 * request. initData, onLoadMore and onItemClick have empty bodies, and back is the only click
 * handled.
 */
package com.lanlevio.app.ui.activity.some_homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.ShareInfo;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageShareAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 跳转到他人分享页面
 *
 */
public class SomeoneShareActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener
{
    public static final String TAG = "SomeoneStoryActivity";

    private ImageButton ibBack;
    private TextView tvTitle;
    private WrapRecyclerView wrvStory;
    private LoadMoreRecycleViewContainer load_more;
    private HomepageShareAdapter adapter;
    private EmptyLayout emptyLayout;
    /**
     * Handed to the adapter in initView; createTestData fills it and then calls
     * notifyDataSetChanged.
     */
    private List<ShareInfo> dataList;
    private User currentUser;

    /**
     * The key "user" must match the one read in initView.
     */
    public static void start( Context context, User mUser )
    {
        Intent intent = new Intent(context, SomeoneShareActivity.class);
        intent.putExtra("user", mUser);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_someone_story;
    }

    @Override
    public void initView()
    {
        //app运行时保持屏幕高亮，不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resizes the window when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvStory = (WrapRecyclerView) findViewById(R.id.wrvStory);
        wrvStory.setOverScrollMode(WrapRecyclerView.OVER_SCROLL_NEVER);

        // Auto load-more calls onLoadMore when the list reaches its end, and that method's body is
        // empty.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        // Unlike the question screen, showLoading is not called on creation, so the list is
        // visible straight away.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                emptyLayout.showLoading();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvStory.setLayoutManager(layoutManager);
        wrvStory.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.view_background_color)).size((int) getResources().getDimension(R.dimen.dimen_5)).build());
        dataList = new ArrayList<>();
        adapter = new HomepageShareAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvStory.setAdapter(adapter);
        ibBack.setOnClickListener(this);
        // A null user leaves the title as the layout defines it.
        currentUser = (User) getIntent().getSerializableExtra("user");
        if (currentUser != null)
        {
            String loggedInUserId = UserManager.ins().getUserId();
            // A match between the logged-in id and the viewed user's getUserId() picks the
            // own-list title.
            boolean currentUserFlag = loggedInUserId.equals(currentUser.getUserId());
            if (currentUserFlag)
            {
                tvTitle.setText(getString(R.string.myQuestion));
            }
            else
            {
                // A blank name leaves the layout's default title.
                if (!TextUtils.isEmpty(currentUser.getName()))
                {
                    tvTitle.setText(getString(R.string.someoneQuestion, currentUser.getName()));
                }
            }
        }
        // Runs after the adapter is attached, so the notifyDataSetChanged at the end of
        // createTestData refreshes the visible list.
        createTestData();
    }

    /**
     * Builds ten ShareInfo rows that share the same text, cover and audio fields, with a blank
     * User as author, the current time and an audio time of 1000.
     */
    private void createTestData()
    {
        for (int i = 0; i < 10; i++)
        {
            ShareInfo data = new ShareInfo();
            data.setShareDesc("我觉得2016-2017赛季的NBA总冠军还是骑士的，杜兰特注定终生无冠!");
            data.setTitle("中国全力以赴能否在局部地区打赢美国？");
            data.setContent("一寸山河一寸血，十万青年十万军。宁可华夏遍地坟，也叫鬼子重做人！");
            // nextInt(100) gives 0 to 99 likes, and the comment count below gives 0 to 199; a new
            // Random is made for each value.
            data.setPriseNumber(new Random().nextInt(100));
            data.setCommentNumber(new Random().nextInt(200));
            data.setCtime(System.currentTimeMillis());
            data.setAuthor(new User());
            data.setAudioTime(1000L);
            data.setCoverImageUrl("http://pic28.nipic.com/20130424/11588775_115415688157_2.jpg");
            data.setAudioUrl("http://www.baidu.com");
            // Type depends on the index: 0 gives type 2; 1 gives type 1 with a cover; 2 gives type
            // 1 with an empty cover; 3 gives type 3 with a cover; 4 gives type 3 with an empty
            // cover; 5 gives type 4 with an empty cover; 6 to 9 give type 2.
            if (i == 0)
            {
                data.setType(2);
            }
            else if (i == 1)
            {
                data.setType(1);
            }
            else if (i == 2)
            {
                data.setCoverImageUrl("");
                data.setType(1);
            }
            else if (i == 3)
            {
                data.setType(3);
            }
            else if (i == 4)
            {
                data.setCoverImageUrl("");
                data.setType(3);
            }
            else if (i == 5)
            {
                data.setCoverImageUrl("");
                data.setType(4);
            }
            else
            {
                data.setType(2);
            }
            dataList.add(data);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Taps on a row do nothing here.
     */
    @Override
    public void onItemClick( View view, int position, long id )
    {

    }

    @Override
    public void initData()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // No listener is registered in this class, so nothing is removed on destroy.
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore( final LoadMoreContainer loadMoreContainer )
    {

    }

    @Override
    public void onClick( View v )
    {
        // Back is the only click handled; any other view id falls to default and does nothing.
        switch (v.getId())
        {
            case R.id.ibBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged(newConfig);
    }
}
