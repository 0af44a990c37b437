/*
 * Header for combined search results, showing a user list and a topic list, each in its own
 * vertical recycler with its own adapter. onFinishInflate wires the views and binds the adapters
 * to private lists. setData later copies new results into those same lists and refreshes the
 * adapters, so it must run after inflation. Each section is hidden when its list is null. Tapping
 * a row opens that user's homepage or that topic's detail screen.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.search.SearchTopicAdapter;
import com.lanlevio.app.ui.adapter.search.SearchUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAllHeadView extends LinearLayout implements View.OnClickListener,LoadMoreHandler {
    /**
     * Threshold for each section's more link and divider: with 3 or more results they show, and
     * with 2 or fewer they are hidden.
     */
    static final int TAG_SIZE = 3;
    private LinearLayout llUser;
    private WrapRecyclerView wrvSearchUser;
    private TextView tvLookAtMoreUser;
    private View vUserLine;
    private LinearLayout llSubject;
    private WrapRecyclerView wrvSearchSubject;
    private TextView tvLookAtMoreSubject;
    private View vSubjectLine;

    public SearchAllHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        llUser = (LinearLayout) findViewById(R.id.llUser);
        wrvSearchUser = (WrapRecyclerView) findViewById(R.id.wrvSearchUser);
        tvLookAtMoreUser = (TextView) findViewById(R.id.tvLookAtMoreUser);
        vUserLine = findViewById(R.id.vUserLine);
        llSubject = (LinearLayout) findViewById(R.id.llSubject);
        wrvSearchSubject = (WrapRecyclerView) findViewById(R.id.wrvSearchSubject);
        tvLookAtMoreSubject = (TextView) findViewById(R.id.tvLookAtMoreSubject);
        vSubjectLine = findViewById(R.id.vSubjectLine);

        tvLookAtMoreUser.setOnClickListener(this);
        tvLookAtMoreSubject.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvSearchUser.setLayoutManager(layoutManager);
        // A LinearLayoutManager can be attached to only one RecyclerView, so the second recycler
        // gets a fresh instance.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvSearchSubject.setLayoutManager(layoutManager);

        // The adapters keep these list objects, so setData refills them in place rather than
        // replacing them.
        userList = new ArrayList<>();
        userAdapter = new SearchUserAdapter(getContext(),userList);
        wrvSearchUser.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                User user = userList.get(position);
                // userId is filled from id before the user is handed to the homepage screen.
                user.setUserId(user.getId());
                SomeoneHomepageActivity.start(getContext(), user, false);
            }
        });

        subjectList = new ArrayList<>();
        subjcetAdapter = new SearchTopicAdapter(getContext(),subjectList);
        wrvSearchSubject.setAdapter(subjcetAdapter);
        subjcetAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                TopicDetailActivity.start(getContext(), subjectList.get(position), false);
            }
        });
    }

    private SearchUserAdapter userAdapter;
    private List<User> userList;
    private SearchTopicAdapter subjcetAdapter;
    private List<Topic> subjectList;
    /**
     * Users and topics are handled independently. An empty but non-null list still shows its
     * section, only without the more link and divider.
     */
    public void setData(List<User> userListValue,List<Topic> subjectListValue){

        //用户
        if(userListValue!=null){
            llUser.setVisibility(VISIBLE);

            if(userListValue.size()<TAG_SIZE){
                tvLookAtMoreUser.setVisibility(GONE);
                vUserLine.setVisibility(GONE);
            }else{
                tvLookAtMoreUser.setVisibility(VISIBLE);
                vUserLine.setVisibility(VISIBLE);
            }

            // Clearing before adding replaces earlier results instead of appending to them.
            userList.clear();
            userList.addAll(userListValue);
            userAdapter.notifyDataSetChanged();
        }else{
            llUser.setVisibility(GONE);
        }

        //话题
        if(subjectListValue!=null){
            llSubject.setVisibility(VISIBLE);

            if(subjectListValue.size()<TAG_SIZE){
                tvLookAtMoreSubject.setVisibility(GONE);
                vSubjectLine.setVisibility(GONE);
            }else{
                tvLookAtMoreSubject.setVisibility(VISIBLE);
                vSubjectLine.setVisibility(VISIBLE);
            }

            // Same refill as for users, so row positions in the click listener index into the
            // current results.
            subjectList.clear();
            subjectList.addAll(subjectListValue);
            subjcetAdapter.notifyDataSetChanged();
        }else{
            llSubject.setVisibility(GONE);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvLookAtMoreUser:
                // The event's last argument tells the user link (2) apart from the topic link (3);
                // the DO_SEARCH_JUMP listener decides what each value does.
                EventManager.ins().sendEvent(EventTag.DO_SEARCH_JUMP,0,0,2);
                break;
            case R.id.tvLookAtMoreSubject:
                EventManager.ins().sendEvent(EventTag.DO_SEARCH_JUMP,0,0,3);
                break;
            default:
                break;
        }

    }
}
