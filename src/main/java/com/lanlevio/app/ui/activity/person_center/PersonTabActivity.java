/*
 * Base for personal-center screens made of a back button, a tab strip and a ViewPager. A subclass
 * names the pager and fills a TabAdapter, and initView wires the three together.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.application.library.widget.smarttab.SmartTabLayout;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;

/**
 * 个人中心的标签页界面：返回按钮、标签栏和ViewPager，页面由子类加入
 */
public abstract class PersonTabActivity extends BaseActivity {

    /** The id of the layout's ViewPager. */
    protected abstract int getPagerId();

    /**
     * Called once from initView with an empty adapter, before the adapter is attached. Each
     * addFragment call becomes one tab, in the order added.
     */
    protected abstract void addPages(TabAdapter pageAdapter);

    @Override
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        ViewPager pager = (ViewPager) findViewById(getPagerId());
        TabAdapter pageAdapter = new TabAdapter(getSupportFragmentManager());
        // Pages are added before setAdapter, and the tab strip is linked last, so both the pager
        // and the tabs see the full set of pages and titles.
        addPages(pageAdapter);
        pager.setAdapter(pageAdapter);
        ((SmartTabLayout) findViewById(R.id.tab_layout)).setViewPager(pager);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
