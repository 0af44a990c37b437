/*
 * Lets the user pick one friend from a paged list and hands the picked User to other screens
 * through EventManager before closing. The first load and every load-more go through one shared
 * callback. That callback records the page number the server reports, replaces the list on page 1
 * and appends to it otherwise. It then tells the load-more container whether more pages remain.
 * Friend requests carry TAG so that onDestroy can cancel the ones still pending.
 */
package com.lanlevio.app.ui.activity.selected;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.UserFollowResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.selceted.AtAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @某人：从我的好友中选一个人，以事件5242882发出后关闭
 */
public class AtSomeOneActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = "AtSomeOneActivity";

    private LoadMoreRecycleViewContainer load_more;
    private List<User> dataList = new ArrayList<>();
    private AtAdapter adapter;
    /**
     * Holds the last page number the server reported, not the last page asked for. onLoadMore asks
     * for the page after it.
     */
    private int pageNum = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_at_someone;
    }

    @Override
    public void initView() {
        findViewById(R.id.ibBack).setOnClickListener(this);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        WrapRecyclerView wrvUser = (WrapRecyclerView) findViewById(R.id.wrvUser);
        wrvUser.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AtAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvUser.setAdapter(adapter);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
    }

    @Override
    public void initData() {
        // Always starts at page 1 with 20 per page. The reply's page number then resets pageNum,
        // and the list is cleared before the new rows go in.
        API_User.ins().getMyFriend(TAG, 1, 20, callback);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        API_User.ins().getMyFriend(TAG, pageNum + 1, 20, callback);
    }

    /**
     * Worked example: a reply with currentPageNo 2 and totalPageCount 3 appends its friends, sets
     * pageNum to 2 and keeps load-more on. With totalPageCount 2, the same reply turns load-more
     * off.
     */
    StringResponseCallback callback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Three cases reach the final loadMoreFinish(false, false), which stops further
            // loading: an error reply (after its toast), a null body, or a reply with no friend
            // list.
            if (errCode == 10000 && resultValue != null) {
                UserFollowResult result = new Gson().fromJson(resultValue, UserFollowResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                        && result.getRes().getArraylist().getResult() != null) {
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum == 1) {
                        dataList.clear();
                    }
                    for (UserFollowResult.Res.Data.FollowUser item : result.getRes().getArraylist().getResult()) {
                        dataList.add(item.getUserMsg());
                    }
                    adapter.notifyDataSetChanged();
                    load_more.loadMoreFinish(false, pageNum < result.getRes().getArraylist().getTotalPageCount());
                    return false;
                }
            } else {
                ToastUtil.showToast(errMsg);
            }
            load_more.loadMoreFinish(false, false);
            return false;
        }
    };

    @Override
    public void onItemClick(View view, int position, long id) {
        // position indexes dataList directly. This works because the adapter was built on this
        // same list.
        EventManager.ins().sendEvent(EventTag.ON_AT, 0, 0, dataList.get(position));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels friend requests still in flight, so the shared callback no longer touches the
        // views of this closed screen.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
