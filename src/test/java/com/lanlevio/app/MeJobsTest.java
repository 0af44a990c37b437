/*
 * Drives the app's "me" area end to end under Robolectric: each test clicks through real
 * activities, then checks the screen, toasts, popups and dialogs, and the server's own JSON
 * fetched with plain HTTP GETs. Every test starts from loginAndOpenMe, either directly or through
 * openProfileEditor, and most then chain openNext from screen to screen. The tests share no fields
 * of their own, only the login singleton, the latest toast, popup and dialog shadows, and the data
 * stored on the test server. Because saves and loads run asynchronously, each assertion that reads
 * the server or a list comes after a waitFor on a visible sign that the work has landed.
 */
package com.lanlevio.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.GetPhotoActivity;
import com.lanlevio.app.ui.activity.ImageCropActivity;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.ModtifyUserInfoActivity;
import com.lanlevio.app.ui.activity.person_center.AboutActivity;
import com.lanlevio.app.ui.activity.person_center.HelpCenterActivity;
import com.lanlevio.app.ui.activity.person_center.MyBrowseHistoryActivity;
import com.lanlevio.app.ui.activity.person_center.MyCollectionActivity;
import com.lanlevio.app.ui.activity.person_center.MyFollowActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.setting.EditAvatarActivity;
import com.lanlevio.app.ui.activity.setting.SettingActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me area (profile, avatar, collections, history, follows, black list, about, help).
 * Each test logs in as 林小雨 (user 2) through the login screen and starts from the main screen it opens.
 */
public class MeJobsTest extends JobTestBase {

    /**
     * Path prefix of the user service on the test server; the server-side checks and blackList
     * append a v1 endpoint and query to it.
     */
    private static final String USER_API = "/moli_mine_consumer/";

    @Test
    public void editNameAndIntroductionFromOwnHomepage() throws Exception {
        // Saving with both fields filled must close the editor, and the wait is on isFinishing so
        // the server is not read before the save has gone through.
        ModtifyUserInfoActivity edit = openProfileEditor();
        ((EditText) edit.findViewById(R.id.etNickname)).setText("小雨点");
        ((EditText) edit.findViewById(R.id.etSignature)).setText("周末去爬山");
        edit.findViewById(R.id.tvSave).performClick();
        waitFor("the saved profile", () -> edit.isFinishing());

        // The age assertion checks that a field the form did not touch still reads 24 after the
        // save.
        String user = get(USER_API + "v1/user/selectByPrimaryKey?id=2");
        assertTrue(user, user.contains("\"name\":\"小雨点\"") && user.contains("\"introduce\":\"周末去爬山\"") && user.contains("\"age\":24"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Besides the stored record, the cached logged-in user must also carry the new name.
        assertEquals("小雨点", UserManager.ins().getLoginUser().getName());
    }

    @Test
    public void emptyNicknameIsRefusedWithItsMessage() throws Exception {
        ModtifyUserInfoActivity edit = openProfileEditor();
        ((EditText) edit.findViewById(R.id.etNickname)).setText("");
        edit.findViewById(R.id.tvSave).performClick();
        // Only the main looper is idled here, with no wait, so the refusal is expected to happen
        // on the main thread without a server round trip.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // The editor must stay open, and the stored name must still be the seeded one.
        assertFalse(edit.isFinishing());
        assertTrue(get(USER_API + "v1/user/selectByPrimaryKey?id=2").contains("\"name\":\"林小雨\""));
    }

    @Test
    public void changeAvatarFromAPickedImage() throws Exception {
        MainActivity main = loginAndOpenMe();
        // Path to the picker: me header, then own homepage, then avatar, then the edit-avatar
        // screen, then select picture.
        main.findViewById(R.id.rlHeader).performClick();
        SomeoneHomepageActivity home = openNext(main, SomeoneHomepageActivity.class);
        home.findViewById(R.id.rivAvatar).performClick();
        EditAvatarActivity avatar = openNext(home, EditAvatarActivity.class);
        avatar.findViewById(R.id.tvSelectPic).performClick();
        GetPhotoActivity getPhoto = openNext(avatar, GetPhotoActivity.class);

        // The picker activity must start a GET_CONTENT request for a result, and the test answers
        // that same intent as the gallery would.
        Intent gallery = shadowOf(getPhoto).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 300x200 PNG is written to the app cache and returned as the picked file's URI.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picked);
        // The storage permission is granted before the result is delivered, so reading the file
        // URI is not refused when the picker handles it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(getPhoto).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ImageCropActivity crop = openNext(getPhoto, ImageCropActivity.class);
        Bitmap square = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.ivCropImage)).getDrawable()).getBitmap();
        // The crop view must hold a square cut to the shorter side: a 300x200 input gives 200x200.
        assertEquals(Arrays.asList(200, 200), Arrays.asList(square.getWidth(), square.getHeight()));
        crop.findViewById(R.id.tvConfirm).performClick();
        waitFor("the new avatar", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        String user = get(USER_API + "v1/user/selectByPrimaryKey?id=2");
        // The stored image must now be a URL containing /upload/; (?s) lets .* run across line
        // breaks in the JSON.
        assertTrue(user, user.matches("(?s).*\"image\":\"[^\"]*/upload/[^\"]*\".*"));
    }

    @Test
    public void collectAnAnswerAndFindItUnderCollections() throws Exception {
        MainActivity main = loginAndOpenMe();
        AnswerDetailActivity answer = openAnswer(main);
        // Collecting is asynchronous, so the wait watches the collect icon's selected state.
        answer.findViewById(R.id.llCollect).performClick();
        waitFor("the collect answer", () -> answer.findViewById(R.id.ivCollect).isSelected());

        main.findViewById(R.id.rlMyCollect).performClick();
        MyCollectionActivity collection = openNext(main, MyCollectionActivity.class);
        // Page 0 of the collection pager is where collected answers are expected to be listed.
        View page = page(collection, R.id.vpCollection, 0);
        waitFor("the collected answer", () -> texts(page).toString().contains("每周去一次电影院"));
        clickRowWith(page, "每周去一次电影院");
        // The row must open the answer detail with the serialized Answer whose id is 1, the same
        // answer openAnswer launched.
        assertEquals("1", ((Answer) openNext(collection, AnswerDetailActivity.class).getIntent()
                .getSerializableExtra("answer")).getId());
    }

    @Test
    public void findAViewedAnswerInBrowseHistory() throws Exception {
        MainActivity main = loginAndOpenMe();
        // Opening the answer is expected to record a view on the server; the wait polls the skim
        // endpoint because recording is not immediate.
        openAnswer(main);
        waitFor("the recorded view", () -> get(USER_API + "v1/skim/selectAllSkim?userId=2&type=answer&pageNum=1&pageSize=10")
                .contains("每周去一次电影院"));

        main.findViewById(R.id.rlBrowserHistory).performClick();
        MyBrowseHistoryActivity history = openNext(main, MyBrowseHistoryActivity.class);
        // Page 1 of the history pager is expected to list answers, matching the type=answer query
        // above.
        View page = page(history, R.id.vpBrowseHistory, 1);
        waitFor("the viewed answer", () -> texts(page).toString().contains("每周去一次电影院"));
        clickRowWith(page, "每周去一次电影院");
        openNext(history, AnswerDetailActivity.class);
    }

    @Test
    public void followAQuestionAndFindItUnderFollows() throws Exception {
        MainActivity main = loginAndOpenMe();
        // Only the id is set; the wait on the title shows the page loaded the rest of the question
        // itself.
        Problem problem = new Problem();
        problem.setId("2");
        QuestionAndAnswerDetailActivity question = launch(QuestionAndAnswerDetailActivity.class,
                new Intent(main, QuestionAndAnswerDetailActivity.class).putExtra("problem", problem));
        waitFor("the question", () -> texts(question.getWindow().getDecorView()).contains("有哪些适合睡前听的歌？"));
        question.findViewById(R.id.tvFollow).performClick();
        waitFor("the follow", () -> get(USER_API + "v1/concern/selectAllConcernByConcern?userId=2&concernType=problem&pageNum=1&pageSize=10")
                .contains("有哪些适合睡前听的歌"));

        main.findViewById(R.id.rlMyFollow).performClick();
        MyFollowActivity follow = openNext(main, MyFollowActivity.class);
        View page = page(follow, R.id.vpFollow, 0);
        waitFor("the followed question", () -> texts(page).contains("有哪些适合睡前听的歌？"));
        clickRowWith(page, "有哪些适合睡前听的歌？");
        openNext(follow, QuestionAndAnswerDetailActivity.class);
    }

    @Test
    public void blockAUserAndRemoveThemInSettings() throws Exception {
        MainActivity main = loginAndOpenMe();
        User other = new User();
        other.setUserId("3");
        SomeoneHomepageActivity home = launch(SomeoneHomepageActivity.class,
                new Intent(main, SomeoneHomepageActivity.class).putExtra("user", other));
        waitFor("the homepage", () -> texts(home.getWindow().getDecorView()).contains("陈阿木"));
        home.findViewById(R.id.ivReport).performClick();
        // The report icon opens a popup window, and its block item raises a confirm dialog whose
        // first button confirms.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tvAddToBlack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButton1).performClick();
        waitFor("the block", () -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(blackList().contains("陈阿木"));

        main.findViewById(R.id.rlSetting).performClick();
        SettingActivity setting = openNext(main, SettingActivity.class);
        // The black list is shown inside the settings screen, so the same name must appear there
        // before it can be removed.
        View list = setting.findViewById(R.id.wrvBlackList);
        waitFor("the black list", () -> texts(list).contains("陈阿木"));
        clickRowWith(list, "陈阿木");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确认将该用户移出黑名单？"));
        dialog.findViewById(R.id.tvButton1).performClick();
        // The row must vanish from the list before the server copy is checked, so both the view
        // and the stored list are covered.
        waitFor("the removal", () -> !texts(list).contains("陈阿木"));
        assertFalse(blackList().contains("陈阿木"));
    }

    @Test
    public void logOutFromSettingsReturnsToTheLoginScreen() throws Exception {
        MainActivity main = loginAndOpenMe();
        main.findViewById(R.id.rlSetting).performClick();
        SettingActivity setting = openNext(main, SettingActivity.class);
        setting.findViewById(R.id.tvLogout).performClick();

        // Logout is asserted without a wait, so clearing the login is expected to happen
        // synchronously on the click.
        assertFalse(UserManager.ins().isLogin());
        // Logging out is expected to reopen the main screen, which in turn opens the login screen;
        // logging in there with the third seeded phone must switch the me header to that account.
        MainActivity again = openNext(setting, MainActivity.class);
        loginOn(openNext(again, LoginActivity.class), "13800000003");
        again.findViewById(R.id.tvTabMe).performClick();
        waitFor("the new account", () -> texts(again.findViewById(R.id.rlHeader)).contains("陈阿木"));
    }

    @Test
    public void openAbout() throws Exception {
        MainActivity main = loginAndOpenMe();
        main.findViewById(R.id.rlAboutUs).performClick();
        AboutActivity about = openNext(main, AboutActivity.class);
        // The about screen must show both the app name and the version string.
        assertTrue(texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("茉莉", "版本 1.3.0")));
    }

    @Test
    public void openAHelpArticleFromTheHelpCentre() throws Exception {
        MainActivity main = loginAndOpenMe();
        main.findViewById(R.id.rlHelpCenter).performClick();
        HelpCenterActivity help = openNext(main, HelpCenterActivity.class);
        View list = help.findViewById(R.id.wrvHelpMessage);
        // Both seeded help titles must be in the list before the row is clicked.
        waitFor("the help articles", () -> texts(list).contains("账号与隐私设置说明"));
        assertTrue(texts(list).contains("常见问题"));
        clickRowWith(list, "账号与隐私设置说明");
        ArticleDetailActivity article = openNext(help, ArticleDetailActivity.class);
        waitFor("the help article", () -> texts(article.getWindow().getDecorView()).contains("账号与隐私设置说明"));
    }

    // ---- the app's own paths, shared by the tests ----

    /** Logs in as user 2 from the launcher, then opens the me tab. */
    private MainActivity loginAndOpenMe() throws Exception {
        // Logs in with the second seeded phone, which is user 2.
        MainActivity main = login("13800000002");
        main.findViewById(R.id.tvTabMe).performClick();
        // Idling runs the tab switch's pending main-thread work, so callers can find the me tab's
        // views right away.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Me tab -> own homepage -> edit. */
    private ModtifyUserInfoActivity openProfileEditor() throws Exception {
        MainActivity main = loginAndOpenMe();
        main.findViewById(R.id.rlHeader).performClick();
        SomeoneHomepageActivity home = openNext(main, SomeoneHomepageActivity.class);
        home.findViewById(R.id.ivEdit).performClick();
        return openNext(home, ModtifyUserInfoActivity.class);
    }

    /** The answer page of answer 1 (to 问题 1), as a list row opens it. */
    private AnswerDetailActivity openAnswer(Activity from) throws Exception {
        // Launches the detail with only an id, as a list row would; waiting for the author's name
        // on screen ensures the answer has loaded before a test touches its buttons.
        Answer answer = new Answer();
        answer.setId("1");
        AnswerDetailActivity page = launch(AnswerDetailActivity.class,
                new Intent(from, AnswerDetailActivity.class).putExtra("answer", answer));
        waitFor("the answer", () -> texts(page.getWindow().getDecorView()).toString().contains("陈阿木"));
        return page;
    }

    /**
     * Switches to the given tab, idles so the fragment is created and laid out, then takes the
     * view of the adapter's item. That view is only non-null when getItem returns the fragment
     * instance the pager actually attached.
     */
    private View page(Activity tabs, int pagerId, int index) {
        ViewPager pager = (ViewPager) tabs.findViewById(pagerId);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private void clickRowWith(View root, String text) {
        // Takes either the list itself or any container, in which case it uses the first
        // RecyclerView found depth-first. Only rows that are currently laid out as children are
        // searched, so a row that is off screen ends in the AssertionError below.
        View list = root instanceof android.support.v7.widget.RecyclerView ? root : findList(root);
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).toString().contains(text)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Depth-first, pre-order search that returns the first RecyclerView, counting the view itself;
     * returns null when the tree holds none.
     */
    private View findList(View view) {
        if (view instanceof android.support.v7.widget.RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns user 2's black list from the server as raw JSON text; callers only check whether a
     * name appears in it.
     */
    private String blackList() throws Exception {
        return get(USER_API + "v1/concern/selectFriendByUserId?userId=2&type=3&pageNum=1&pageSize=10");
    }

    private String get(String path) throws Exception {
        // Reads the whole UTF-8 body as one string: the \A delimiter matches only at the start of
        // input, so next() returns everything, and an empty body makes next() throw
        // NoSuchElementException.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
