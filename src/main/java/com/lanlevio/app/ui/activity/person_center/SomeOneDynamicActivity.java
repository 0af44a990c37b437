/*
 * Shows either the 说说 list or the 动态 list of a given user in a single fragment container, chosen
 * by the isDyanmic intent extra. start packs the User and the flag into the intent. initView reads
 * them back, sets the title, shows the post button only on the logged-in user's own 说说, and puts
 * PersonalSayFragment or PersonalDynamicFragment into flContainer. The back button closes the
 * screen, and the post button opens PublishDynamicActivity.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.selected.PublishDynamicActivity;
import com.lanlevio.app.ui.fragment.someone_homepage.PersonalDynamicFragment;
import com.lanlevio.app.ui.fragment.someone_homepage.PersonalSayFragment;

/**
 * 他人的 动态， 说说
 */

public class SomeOneDynamicActivity extends BaseActivity{
    public static final String TAG = "SomeOneDynamicActivity";

    /**
     * The extra key is spelled isDyanmic and must match the key read in initView; initView reads
     * the user back with getSerializableExtra under the key "user".
     */
    public static void start(Context context, User user, boolean isDyanmic) {
        Intent intent = new Intent(context, SomeOneDynamicActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("isDyanmic", isDyanmic);
        context.startActivity(intent);
    }
    private ImageButton ibBack;
    private TextView tvTitle;


    private ImageView ivPostDynamic;

    private User currentUser;
    private FrameLayout flContainer;

    /**
     * true selects 说说 with PersonalSayFragment; false, which is also the default when the extra is
     * absent, selects 动态 with PersonalDynamicFragment.
     */
    private boolean isDynamic = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_dynamic;
    }

    @Override
    public void initView() {


        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Activity的主窗口总是会被自动调整大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ibBack = findViewById(R.id.ibBack);
        tvTitle = findViewById(R.id.tvTitle);
        ivPostDynamic = findViewById(R.id.ivPostDynamic);
        flContainer = findViewById(R.id.flContainer);

        ibBack.setOnClickListener(this);
        ivPostDynamic.setOnClickListener(this);
        currentUser = (User) getIntent().getSerializableExtra("user");
        isDynamic = getIntent().getBooleanExtra("isDyanmic",false);
        // The page counts as the viewer's own only when a user is logged in and their id equals
        // the passed user's non-empty id, so two users with empty ids never match.
        if (currentUser != null && !TextUtils.isEmpty(currentUser.getUserId())
                && UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(currentUser.getUserId())) {
            if (isDynamic) {
                ivPostDynamic.setVisibility(View.VISIBLE);
                tvTitle.setText("我的说说");
            } else {
                ivPostDynamic.setVisibility(View.GONE);
                tvTitle.setText("我的动态");
            }
        }else {
            //他人说说或动态
            ivPostDynamic.setVisibility(View.GONE);
            // For another user the title is their name plus a suffix chosen by isDynamic; for
            // example, the name Ann with isDynamic true gives Ann的说说.
            tvTitle.setText(currentUser.getName() + (isDynamic ? "的说说" : "的动态"));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment=null;
        if(isDynamic){
            fragment = PersonalSayFragment.newInstance(currentUser);
        }else{
            fragment = PersonalDynamicFragment.newInstance(currentUser);
        }
        // Both fragments get the same currentUser. replace removes any fragment already in
        // flContainer, and commit applies the change asynchronously after initView returns.
        transaction.replace(R.id.flContainer, fragment);
        transaction.commit();

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();



    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibBack:
                finish();
                break;
            case R.id.ivPostDynamic:
                // Opened with startActivity, so no result comes back to onActivityResult after
                // publishing.
                Intent intent = new Intent(this,PublishDynamicActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }
}
