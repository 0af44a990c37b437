/*
 * Hosts one of three child fragments (selected, Q&A, subject) inside R.id.flContainer and switches
 * between them on EventManager events. currentViewIndex records which child is showing. Each show
 * method swaps its child in, updates that index and tells MainActivity whether the first page is
 * visible. onResume shows whichever child the index names, so the first resume shows the selected
 * page, because the index starts at 0. The four listeners are registered in onCreate and removed
 * in onDestroy.
 */
package com.lanlevio.app.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.fragment.selceted.GoodAtTopicFragment;
import com.lanlevio.app.ui.fragment.selceted.QuestionAndAnswerFragment;
import com.lanlevio.app.ui.fragment.selceted.SelectedFragment;

/**
 * 首页Fragment：为“精选”“问答”“金题动态”三个Fragment的容器
 */

public class HomePageFragment extends BaseFragment {

    public static final String TAG = "HomePageFragment";
    private View rootView;

    /**
     * These are the values of currentViewIndex; onResume and the GO_BACK branch switch on them.
     * INDEX_SELECTED is also the starting value, because an int field begins at 0.
     */
    static final int INDEX_SELECTED = 0;
    static final int INDEX_ANSWER = 1;
    static final int INDEX_SUBJECT = 2;

    private int currentViewIndex;
    /**
     * Child fragments are created lazily and then kept, so switching back to a page reuses the
     * same instance.
     */
    SelectedFragment selectedFragment;
    QuestionAndAnswerFragment questionAndAnswerFragment;
    GoodAtTopicFragment subjectFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The root is inflated only once and reused on later calls; onDestroyView detaches it from
        // its parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_homepage, container, false);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because registration happens in onCreate, navigation events are handled for the whole
        // life of the fragment. The show methods cast getActivity to MainActivity, so the host
        // activity must be MainActivity.
        EventManager.ins().registListener(EventTag.GOTO_ANSWER, eventListener);
        EventManager.ins().registListener(EventTag.GOTO_SELECTED, eventListener);
        EventManager.ins().registListener(EventTag.GOTO_SUBJECT, eventListener);
        EventManager.ins().registListener(EventTag.GO_BACK, eventListener);
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.GOTO_ANSWER:
                    showAnswerFragment();
                    break;
                case EventTag.GOTO_SELECTED:
                    showSelectedFragment();
                    break;
                case EventTag.GOTO_SUBJECT:
                    showSubjectFragment();
                    break;
                case EventTag.GO_BACK:
                    // tab index 1 selected again: step back one page
                    int index = (Integer) dataobj;
                    // dataobj must be an Integer, and only index 1 steps back: subject goes to
                    // Q&A, Q&A goes to selected, and on selected nothing happens. For example,
                    // starting on subject, two GO_BACK events with 1 end on selected.
                    if(1 == index) {
                        if(INDEX_SUBJECT == currentViewIndex) {
                            showAnswerFragment();
                        } else if(INDEX_ANSWER == currentViewIndex) {
                            showSelectedFragment();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void showSelectedFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (selectedFragment == null) {
            selectedFragment = new SelectedFragment();
        }
        // replace removes whatever child is in flContainer and adds this one in its place.
        transaction.replace(R.id.flContainer, selectedFragment);
        // commitAllowingStateLoss lets the swap run even after the host has saved its state; a
        // swap made then may not be restored.
        transaction.commitAllowingStateLoss();
        // Recording the index here is what lets onResume put the same child back later.
        currentViewIndex = INDEX_SELECTED;
        ((MainActivity) getActivity()).setInFirstPage(true);
    }

    public void showAnswerFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (questionAndAnswerFragment == null) {
            questionAndAnswerFragment = new QuestionAndAnswerFragment();
        }
        // initData runs on every switch to this page, before the transaction commits, even when
        // the cached instance is reused.
        questionAndAnswerFragment.initData();
        transaction.replace(R.id.flContainer, questionAndAnswerFragment);
        transaction.commitAllowingStateLoss();
        currentViewIndex = INDEX_ANSWER;
        ((MainActivity) getActivity()).setInFirstPage(false);
    }

    public void showSubjectFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (subjectFragment == null) {
            subjectFragment = new GoodAtTopicFragment();
        }
        // As with the Q&A page, initData runs on each switch, before the replace is committed.
        subjectFragment.initData();
        transaction.replace(R.id.flContainer, subjectFragment);
        transaction.commitAllowingStateLoss();
        currentViewIndex = INDEX_SUBJECT;
        ((MainActivity) getActivity()).setInFirstPage(false);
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
        // The current child is applied again on each resume, which also reruns initData for the
        // Q&A and subject pages.
        switch (currentViewIndex) {
            case INDEX_SELECTED:
                showSelectedFragment();
                break;
            case INDEX_ANSWER:
                showAnswerFragment();
                break;
            case INDEX_SUBJECT:
                showSubjectFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same listener object is removed from all four tags it was registered for in
        // onCreate.
        EventManager.ins().removeListener(EventTag.GOTO_ANSWER, eventListener);
        EventManager.ins().removeListener(EventTag.GOTO_SELECTED, eventListener);
        EventManager.ins().removeListener(EventTag.GOTO_SUBJECT, eventListener);
        EventManager.ins().removeListener(EventTag.GO_BACK, eventListener);
    }

}
