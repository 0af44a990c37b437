/*
 * Shows a paged list of the questions one user has asked, loaded from the server a page at a time.
 * The user arrives as the serializable "user" extra that start puts on the intent. initView builds
 * the list, adapter and empty/loading layout and sets the title and empty hint. initData asks for
 * page 1 through refreshCallback, and onLoadMore asks for pageNum + 1 through moreCallback. Both
 * callbacks parse the reply with Gson, fill the shared dataList, copy the server's page number
 * into pageNum and tell the load-more container whether more pages remain. A question-deleted
 * event, registered in initView and removed in onDestroy, drops the matching row.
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

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ProblemListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageQuestionAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到他人已问的问题页面
 *
 */
public class SomeoneQuestionActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener
{
    /**
     * Passed as the first argument of every list request made by this screen.
     */
    public static final String TAG = "SomeoneQuestionActivity";

    private ImageButton ibBack;
    private TextView tvTitle;
    private WrapRecyclerView wrvQuestion;
    private LoadMoreRecycleViewContainer load_more;
    private HomepageQuestionAdapter adapter;
    private EmptyLayout emptyLayout;
    /**
     * Handed to the adapter in initView; every change made to it here is followed by
     * notifyDataSetChanged so the rows match its contents.
     */
    private List<Problem> dataList;
    private User currentUser;
    /**
     * Last page number reported by the server; onLoadMore asks for pageNum + 1. For example, after
     * page 1 loads pageNum is 1, load-more asks for 2, and a reply with currentPageNo 2 sets it to
     * 2.
     */
    private int pageNum;

    /**
     * Expects dataobj to be the deleted question's id as a String; it is compared with each
     * Problem's getId().
     */
    EventListener eventListener = new EventListener()
    {
        @Override
        public void handleMessage( int what, int arg1, int arg2, Object dataobj )
        {
            switch (what)
            {
                //删除问题事件
                case EventTag.ON_QUESTION_DELETED:
                {
                    String deleteId = (String) dataobj;
                    for (int i = 0; i < dataList.size(); i++)
                    {
                        if (dataList.get(i).getId().equals(deleteId))
                        {
                            // Only the first matching row is removed, and the break right after
                            // means the index shift caused by remove(i) never affects the loop.
                            dataList.remove(i);
                            adapter.notifyDataSetChanged();
                            if (dataList.size() == 0)
                            {
                                // Removing the last row switches to the empty view with the hint
                                // set in initView.
                                emptyLayout.showEmpty();
                            }
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The key "user" must match the one read back with getSerializableExtra in initView.
     */
    public static void start( Context context, User mUser )
    {
        Intent intent = new Intent(context, SomeoneQuestionActivity.class);
        intent.putExtra("user", mUser);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_someone_ask_question;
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
        wrvQuestion = (WrapRecyclerView) findViewById(R.id.wrvQuestion);
        wrvQuestion.setOverScrollMode(WrapRecyclerView.OVER_SCROLL_NEVER);

        // Footer hidden; scrolling to the end calls onLoadMore on this activity automatically.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        // Wraps load_more and starts in the loading state; a callback later switches it to
        // content, empty or error.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showLoading();
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Retry goes back to loading and reloads from page 1, which also resets pageNum.
                emptyLayout.showLoading();
                initData();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvQuestion.setLayoutManager(layoutManager);
        wrvQuestion.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.view_background_color)).size((int) getResources().getDimension(R.dimen.dimen_5)).build());
        dataList = new ArrayList<>();
        adapter = new HomepageQuestionAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvQuestion.setAdapter(adapter);

        ibBack.setOnClickListener(this);
        // If no user was passed, the title and empty hint stay as the layout defines them.
        currentUser = (User) getIntent().getSerializableExtra("user");
        EventManager.ins().registListener(EventTag.ON_QUESTION_DELETED, eventListener);
        if (currentUser != null)
        {
            String loggedInUserId = UserManager.ins().getUserId();
            // Compares the logged-in id with the viewed user's getUserId(); a match means the list
            // shows the viewer's own questions.
            boolean currentUserFlag = loggedInUserId.equals(currentUser.getUserId());
            if (currentUserFlag)
            {
                tvTitle.setText(getString(R.string.myQuestion));
                emptyLayout.setEmptyText("你还没提问题", "");
            }
            else
            {
                // A blank name leaves the layout's default title.
                if (!TextUtils.isEmpty(currentUser.getName()))
                {
                    tvTitle.setText(getString(R.string.someoneQuestion, currentUser.getName()));
                }
                // Only AppKey.SEX_MAN picks the masculine hint; any other sex value picks the
                // feminine one.
                String emptyHintText = currentUser.getSex() == AppKey.SEX_MAN ? "他还没提问题" : "她还没提问题";
                emptyLayout.setEmptyText(emptyHintText, "");
            }
        }
    }

    @Override
    public void initData()
    {
        pageNum = 1;
        // Starts again from page 1 with refreshCallback, which clears the list before adding. The
        // request is keyed on currentUser.getId(), not on the getUserId() value compared in
        // initView.
        API_Found.ins().getSomeOneProblemList(TAG, currentUser.getId(), pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
        super.onDestroy();
        // Matches the registration in initView, so deletion events stop reaching this screen after
        // it is destroyed.
        EventManager.ins().removeListener(EventTag.ON_QUESTION_DELETED, eventListener);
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
        // pageNum is left unchanged here; only a successful moreCallback advances it, so after a
        // failure the next scroll asks for the same page again.
        API_Found.ins().getSomeOneProblemList(TAG, currentUser.getId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onClick( View v )
    {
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
    public void onItemClick( View view, int position, long id )
    {
        // position indexes dataList directly, so it must match the adapter's row order.
        QuestionAndAnswerDetailActivity.start(this, dataList.get(position), false);
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Replaces the list with the first page. It is used both for the initial load and for the
     * empty-view retry.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse( String resultValue, int errcode, String errMsg, int id, boolean formCache )
        {
            // 10000 is the success code in both callbacks. Any other code shows errMsg and
            // leaves the list as it was; an empty list then shows the error view for a retry.
            if (errcode == 10000 && resultValue != null)
            {
                if (dataList != null)
                {
                    // The list is cleared before parsing, so a successful reply with no result
                    // list leaves it empty and shows the empty view.
                    dataList.clear();
                }
                // Gson throws JsonSyntaxException if resultValue is not valid JSON for
                // ProblemListResult.
                ProblemListResult infoResult = new Gson().fromJson(resultValue, ProblemListResult.class);
                if (infoResult.getRes() != null && infoResult.getRes().getArraylist() != null)
                {
                    if (infoResult.getRes().getArraylist().getResult() != null)
                    {
                        dataList.addAll(infoResult.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // Taken from the server rather than assumed to be 1, so the next load-more
                    // continues from the page actually returned.
                    pageNum = infoResult.getRes().getArraylist().getCurrentPageNo();
                    //未到最后一页时还可以加载更多
                    if (infoResult.getRes().getArraylist().getCurrentPageNo() != infoResult.getRes().getArraylist().getTotalPageCount())
                    {
                        // The second argument keeps load-more enabled while pages remain. For
                        // example, page 1 of 3 keeps it on, and page 3 of 3 takes the else branch
                        // and turns it off.
                        load_more.loadMoreFinish(false, true);
                    }
                    else
                    {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // Runs even when res or arraylist is missing, so a reply without a payload ends on
                // the empty view.
                if (dataList.size() == 0)
                {
                    emptyLayout.showEmpty();
                }
                else
                {
                    emptyLayout.showContent();
                }
            }
            else
            {
                ToastUtil.showToast(errMsg);
                if (dataList.size() == 0)
                {
                    emptyLayout.showEmptyOrError(errcode);
                }
            }
            return false;
        }
    };

    /**
     * Appends the next page to the existing rows without clearing, and advances pageNum from the
     * reply.
     */
    StringResponseCallback moreCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse( String resultValue, int errcode, String errmsg, int id, boolean fromcache )
        {
            if (errcode == 10000 && resultValue != null)
            {
                ProblemListResult infoResult = new Gson().fromJson(resultValue, ProblemListResult.class);
                if (infoResult.getRes() != null && infoResult.getRes().getArraylist() != null)
                {
                    if (infoResult.getRes().getArraylist().getResult() != null)
                    {
                        dataList.addAll(infoResult.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // If the server returns the same page again, pageNum does not advance and the
                    // rows are appended a second time.
                    pageNum = infoResult.getRes().getArraylist().getCurrentPageNo();
                    //未到最后一页时还可以加载更多
                    if (infoResult.getRes().getArraylist().getCurrentPageNo() != infoResult.getRes().getArraylist().getTotalPageCount())
                    {
                        load_more.loadMoreFinish(false, true);
                    }
                    else
                    {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            }
            else
            {
                ToastUtil.showToast(errmsg);
                // On failure the rows stay as they are and load-more stays enabled, so scrolling
                // to the end retries the same page.
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };
}
