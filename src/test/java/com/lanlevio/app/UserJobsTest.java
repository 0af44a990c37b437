/*
 * Exercises user homepages, friend lists, photo walls and relations through the real activities,
 * then checks the server's record of each relation. The overridden login also opens the me tab,
 * and navigation runs through openFriendHomepage or homepageOf. Actions go through the homepage's
 * options sheet via options and popup, or through follow buttons found by row and button. relation
 * reads one user's friendType towards another straight from the server's JSON. post seeds data and
 * asserts the server answered with code 10000, so a failed setup fails the test at once.
 */
package com.lanlevio.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.UserFriendActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneAnswerActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneArticleActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneQuestionActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneStoryActivity;
import com.lanlevio.app.ui.activity.some_homepage.UserListActivity;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.ui.widget.imagepick.ui.ImageGridActivity;
import com.lanlevio.app.ui.widget.imagepick.ui.ImagePreviewTopicActivity;
import com.netease.nim.session.P2PMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * User homepages, the own photo wall, a user's answers/questions/articles/stories, friends,
 * follows and fans. 林小雨 (user 2) and 陈阿木 (user 3) follow each other in the seed.
 */
public class UserJobsTest extends JobTestBase {

    /**
     * Path prefix shared by every user-service endpoint the tests call directly.
     */
    private static final String USER_API = "/moli_mine_consumer/";

    @Test
    public void viewAFriendsHomepageUnfollowFollowAndChat() throws Exception {
        MainActivity main = login("13800000002");
        SomeoneHomepageActivity home = openFriendHomepage(main, "陈阿木");
        View page = home.getWindow().getDecorView();
        waitFor("the homepage", () -> texts(page).containsAll(Arrays.asList("他的故事", "雨天的地铁站", "清晨菜市场")));
        List<String> shown = texts(page);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("陈阿木", "写点东西，听点歌", "他的资料", "100003", "他的照片",
                "他还没有上传照片", "他的动态")));
        // The four counts are answers, dynamics, questions and articles, in that order.
        assertEquals(Arrays.asList("2", "0", "1", "1"), Arrays.asList(text(home, R.id.tvAnswerCount), text(home, R.id.tvDynmaicCount),
                text(home, R.id.tvQuestionCount), text(home, R.id.tvArticleCount)));
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(text(home, R.id.tvFollowNumber), text(home, R.id.tvFansNumber)));
        waitFor("the follows preview", () -> ((ViewGroup) home.findViewById(R.id.llPriseContainer)).getChildCount() == 1);
        // While the viewer follows this user, the follow container is gone; after the unfollow
        // below it becomes visible again.
        waitFor("the relation", () -> home.findViewById(R.id.llFollowContainer).getVisibility() == View.GONE);

        options(home).findViewById(R.id.tvCancelFollow).performClick();
        waitFor("the unfollow", () -> home.findViewById(R.id.llFollowContainer).getVisibility() == View.VISIBLE);
        // The server-side relation changes together with the page; each value is compared as a
        // string as relation extracts it.
        assertEquals("2", relation(2, 3));

        home.findViewById(R.id.llFollowContainer).performClick();
        waitFor("the follow", () -> home.findViewById(R.id.llFollowContainer).getVisibility() == View.GONE);
        assertEquals("1", relation(2, 3));

        home.findViewById(R.id.llTalkContainer).performClick();
        P2PMessageActivity chat = openNext(home, P2PMessageActivity.class);
        // The chat is opened for account moli3, the account expected for user 3.
        assertEquals("moli3", chat.getIntent().getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("陈阿木"));
    }

    @Test
    public void aLoginStartedFromAHomepageReturnsThereForTheNewViewer() throws Exception {
        // Seeds two photos for user 3 in one insert, their paths joined by '#'.
        post(USER_API + "v1/photo/insertSelective", "userId=3&image=/img/story/3.png#/img/story/4.png");
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        User user = new User();
        user.setUserId("3");
        // Only the user id is set on the User extra, as homepageOf does too.
        SomeoneHomepageActivity home = launch(SomeoneHomepageActivity.class, new Intent(main, SomeoneHomepageActivity.class).putExtra("user", user));
        RecyclerView album = home.findViewById(R.id.wrvAlbum);
        assertEquals(3, album.getAdapter().getItemCount()); // the spacer and two photos
        home.findViewById(R.id.llLeft).performClick();
        UserListActivity follows = openNext(home, UserListActivity.class);
        View list = tab(follows, R.id.vpUser, 0);
        waitFor("his follows", () -> texts(list).contains("林小雨"));
        assertEquals("关注", button(list, "林小雨").getText().toString()); // a guest follows nobody

        home.findViewById(R.id.llFollowContainer).performClick();
        // loginOn signs in on the opened LoginActivity; the homepage underneath is expected to
        // pick up the new account.
        loginOn(openNext(home, LoginActivity.class), "13800000002");

        waitFor("the relation of the new viewer", () -> home.findViewById(R.id.llFollowContainer).getVisibility() == View.GONE);
        assertFalse(home.isFinishing());
        // The photo count is unchanged after the viewer switch, so the wall was not duplicated or
        // emptied by the reload.
        assertEquals(3, album.getAdapter().getItemCount());
    }

    @Test
    public void addAPhotoToTheOwnWallAndDeleteIt() throws Exception {
        MainActivity main = login("13800000002");
        main.findViewById(R.id.rlHeader).performClick();
        SomeoneHomepageActivity home = openNext(main, SomeoneHomepageActivity.class);
        RecyclerView album = home.findViewById(R.id.wrvAlbum);
        // The own empty wall has two items, the spacer header and the add cell, as the later "add
        // cell alone" wait shows.
        waitFor("the add cell", () -> album.getAdapter().getItemCount() == 2);
        assertTrue(texts(home.getWindow().getDecorView()).contains("我的照片"));
        albumCell(album, 0).performClick();

        // The add cell starts the image grid for a result, so the intent is taken from the
        // activity shadow instead of opening a screen.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        // A blank 120x90 PNG in the cache dir stands as the picked file so the upload has a real
        // image to send.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", photo);
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        // receiveResult matches the pending request by its intent; 1004 is the result code and
        // extra_result_items carries the list of picked items.
        shadowOf(home).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(item))));
        waitFor("the new photo", () -> album.getAdapter().getItemCount() == 3);
        assertTrue(get(USER_API + "v1/photo/selectAllPhotoByUserId?userId=2").contains("/upload/"));

        // After the upload, index 0 holds the new photo, so the same click now opens the preview.
        albumCell(album, 0).performClick();
        ImagePreviewTopicActivity preview = openNext(home, ImagePreviewTopicActivity.class);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tvDelete).getVisibility());
        preview.findViewById(R.id.tvDelete).performClick();
        // The preview finishes right after the delete click; the server and the wall are then each
        // waited on separately.
        assertTrue(preview.isFinishing());
        waitFor("the emptied wall", () -> !get(USER_API + "v1/photo/selectAllPhotoByUserId?userId=2").contains("/upload/"));
        waitFor("the add cell alone", () -> album.getAdapter().getItemCount() == 2);
    }

    @Test
    public void openOwnStoriesAnswersQuestionsAndArticles() throws Exception {
        MainActivity main = login("13800000003");
        assertEquals("我的故事", list(main, R.id.llStory, SomeoneStoryActivity.class, "雨天的地铁站", "清晨菜市场"));
        assertEquals("我的回答", list(main, R.id.llAnswer, SomeoneAnswerActivity.class, "每周去一次电影院", "第一份工作"));

        main.findViewById(R.id.rlHeader).performClick();
        SomeoneHomepageActivity home = openNext(main, SomeoneHomepageActivity.class);
        // Waits for the homepage's counts to show before its question and article entries are
        // clicked.
        waitFor("the counts", () -> "1".equals(text(home, R.id.tvQuestionCount)));
        assertEquals("我的提问", list(home, R.id.llQuestion, SomeoneQuestionActivity.class, "有哪些适合睡前听的歌？"));
        assertEquals("我的文章", list(home, R.id.llArticle, SomeoneArticleActivity.class, "夜跑三个月，我学到的事"));
    }

    @Test
    public void unfollowAFriendAndFollowBackFromTheFans() throws Exception {
        MainActivity main = login("13800000002");
        main.findViewById(R.id.rlMyFriend).performClick();
        UserFriendActivity activity = openNext(main, UserFriendActivity.class);
        View friends = tab(activity, R.id.vpFriend, 0);
        waitFor("the friends", () -> "好友（1）".equals(text(activity, R.id.tvTitle)));
        assertEquals("互相关注", button(friends, "陈阿木").getText().toString());

        button(friends, "陈阿木").performClick();
        waitFor("the unfollow", () -> "关注".equals(button(friends, "陈阿木").getText().toString()));
        assertEquals("2", relation(2, 3));
        // Once he is unfollowed, user 3 is gone from the follows tab as well.
        assertFalse(texts(tab(activity, R.id.vpFriend, 1)).contains("陈阿木"));

        View fans = tab(activity, R.id.vpFriend, 2);
        waitFor("the fans", () -> "粉丝（1）".equals(text(activity, R.id.tvTitle)));
        button(fans, "陈阿木").performClick();
        // The check is on the friends tab after clicking in the fans tab, so the change must reach
        // the other tab too.
        waitFor("the follow back", () -> "互相关注".equals(button(friends, "陈阿木").getText().toString()));
        assertEquals("1", relation(2, 3));
        assertEquals("互相关注", button(fans, "陈阿木").getText().toString());
        assertTrue(texts(tab(activity, R.id.vpFriend, 1)).contains("陈阿木"));
    }

    @Test
    public void unfollowingFromTheFollowsTabDropsTheFriendAndFollowingAddsItBack() throws Exception {
        // Seeds user 2 following user 1, the second entry expected in the follows tab.
        post(USER_API + "concern/v1.1/insertSelectiveV1Dot1", "userId=2&concernId=1");
        MainActivity main = login("13800000002");
        main.findViewById(R.id.rlMyFriend).performClick();
        UserFriendActivity activity = openNext(main, UserFriendActivity.class);
        View friends = tab(activity, R.id.vpFriend, 0);
        View follows = tab(activity, R.id.vpFriend, 1);
        waitFor("the follows", () -> texts(follows).contains("陈阿木") && texts(friends).contains("陈阿木"));
        assertEquals("关注（2）", text(activity, R.id.tvTitle));
        assertEquals(Arrays.asList("互相关注", "已关注"), Arrays.asList(button(follows, "陈阿木").getText().toString(),
                button(follows, "茉莉小助手").getText().toString()));

        button(follows, "陈阿木").performClick();
        waitFor("the unfollow", () -> !texts(friends).contains("陈阿木"));
        // With no friend left, the friends tab shows its empty-state text.
        assertTrue(texts(friends).contains("你还没有好友"));
        assertEquals("关注", button(follows, "陈阿木").getText().toString());
        // The fans tab shows the follow label for user 3 too, checked without waiting.
        assertEquals("关注", button(tab(activity, R.id.vpFriend, 2), "陈阿木").getText().toString());

        button(follows, "陈阿木").performClick();
        waitFor("the friend again", () -> texts(friends).contains("陈阿木"));
        assertEquals("互相关注", button(friends, "陈阿木").getText().toString());
    }

    @Test
    public void openSomeonesFollowsAndFansFromTheHomepageCounts() throws Exception {
        MainActivity main = login("13800000002");
        SomeoneHomepageActivity home = openFriendHomepage(main, "陈阿木");
        waitFor("the counts", () -> "1".equals(text(home, R.id.tvFollowNumber)));

        home.findViewById(R.id.llLeft).performClick();
        UserListActivity follows = openNext(home, UserListActivity.class);
        View list = tab(follows, R.id.vpUser, 0);
        waitFor("his follows", () -> "关注（1）".equals(text(follows, R.id.tvTitle)) && texts(list).contains("林小雨"));
        // The only follow of user 3 is the viewer, user 2, whose row has no follow button.
        assertEquals(View.GONE, row(list, "林小雨").findViewById(R.id.tvFollow).getVisibility());

        home.findViewById(R.id.llRight).performClick();
        UserListActivity fans = openNext(home, UserListActivity.class);
        // llRight opens the same list screen on page 1, the fans tab.
        assertEquals(1, ((ViewPager) fans.findViewById(R.id.vpUser)).getCurrentItem());
        View fanList = tab(fans, R.id.vpUser, 1);
        waitFor("his fans", () -> "粉丝（1）".equals(text(fans, R.id.tvTitle)) && texts(fanList).contains("林小雨"));
    }

    @Test
    public void reportBlockAndUnblockFromTheHomepage() throws Exception {
        MainActivity main = login("13800000002");
        SomeoneHomepageActivity home = openFriendHomepage(main, "陈阿木");
        // The waitFor condition calls options on each try, clicking ivReport again; popup then
        // reuses the latest sheet it opened.
        waitFor("the relation", () -> options(home).findViewById(R.id.tvCancelFollow).getVisibility() == View.VISIBLE);
        popup().findViewById(R.id.tvReport).performClick();
        waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        options(home).findViewById(R.id.tvReport).performClick();
        // A second report raises a different toast instead of a second success.
        waitFor("the second report", () -> "你已经举报过了".equals(ShadowToast.getTextOfLatestToast()));

        // Before any block, the sheet offers add-to-black and hides remove-black.
        assertEquals(View.GONE, options(home).findViewById(R.id.tvRemoveBlack).getVisibility());
        popup().findViewById(R.id.tvAddToBlack).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认将该用户加入黑名单？"));
        confirm.findViewById(R.id.tvButton1).performClick();
        waitFor("the block", () -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        // The block is recorded both ways: 2 towards 3 reads "3" and 3 towards 2 reads "2".
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(relation(2, 3), relation(3, 2)));
        // Blocking drops the follow, so the follow container shows again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFollowContainer).getVisibility());

        assertEquals(View.GONE, options(home).findViewById(R.id.tvAddToBlack).getVisibility());
        popup().findViewById(R.id.tvRemoveBlack).performClick();
        waitFor("the unblock", () -> options(home).findViewById(R.id.tvAddToBlack).getVisibility() == View.VISIBLE);
        assertEquals("2", relation(2, 3));
    }

    @Test
    public void theSheetOfAHomepageOpenedOverAnotherActsOnlyOnItsUser() throws Exception {
        // Seeds both user 2 and user 3 following user 1, so she appears in his follows and has a
        // relation to user 2.
        post(USER_API + "concern/v1.1/insertSelectiveV1Dot1", "userId=2&concernId=1");
        post(USER_API + "concern/v1.1/insertSelectiveV1Dot1", "userId=3&concernId=1");
        MainActivity main = login("13800000002");
        SomeoneHomepageActivity his = openFriendHomepage(main, "陈阿木");
        his.findViewById(R.id.llLeft).performClick();
        UserListActivity follows = openNext(his, UserListActivity.class);
        View list = tab(follows, R.id.vpUser, 0);
        waitFor("his follows", () -> texts(list).contains("茉莉小助手"));
        row(list, "茉莉小助手").performClick();
        SomeoneHomepageActivity hers = openNext(follows, SomeoneHomepageActivity.class);
        waitFor("the relation", () -> options(hers).findViewById(R.id.tvCancelFollow).getVisibility() == View.VISIBLE);

        popup().findViewById(R.id.tvCancelFollow).performClick();
        waitFor("the unfollow", () -> hers.findViewById(R.id.llFollowContainer).getVisibility() == View.VISIBLE);
        // Only the relation to user 1 changed; the one to user 3 stays as it was.
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(relation(2, 1), relation(2, 3)));

        // The toast count guards that the report raised exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        options(hers).findViewById(R.id.tvReport).performClick();
        waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        post(USER_API + "v1/report/insertSelective", "userId=2&type=user&reportTypeId=3"); // he was not reported

        // Exactly one new confirm dialog must appear for the block.
        int dialogs = ShadowDialog.getShownDialogs().size();
        options(hers).findViewById(R.id.tvAddToBlack).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButton1).performClick();
        waitFor("the block", () -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()));
        // The block applies to user 1 only, and user 3 keeps his earlier relation value.
        assertEquals(Arrays.asList("3", "1"), Arrays.asList(relation(2, 1), relation(2, 3)));
    }

    @Test
    public void followingAUserOneBlockedAsksFirstAndUnblocks() throws Exception {
        post(USER_API + "concern/v1.1/insertSelectiveBlack", "userId=2&concernId=3");
        SomeoneHomepageActivity home = homepageOf("13800000002", "3");
        waitFor("the relation", () -> options(home).findViewById(R.id.tvRemoveBlack).getVisibility() == View.VISIBLE);
        // Closes the sheet opened by the wait, so the follow click reaches the page.
        popup().findViewById(R.id.tvCancel).performClick();
        home.findViewById(R.id.llFollowContainer).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认取消拉黑并关注该用户？"));
        // Nothing changes on the server until the dialog is confirmed.
        assertEquals("3", relation(2, 3));
        confirm.findViewById(R.id.tvButton1).performClick();
        waitFor("the follow", () -> home.findViewById(R.id.llFollowContainer).getVisibility() == View.GONE);
        assertEquals("0", relation(2, 3));
    }

    @Test
    public void aBlockedUserCannotFollow() throws Exception {
        post(USER_API + "concern/v1.1/insertSelectiveBlack", "userId=3&concernId=2");
        SomeoneHomepageActivity home = homepageOf("13800000002", "3");
        home.findViewById(R.id.llFollowContainer).performClick();
        waitFor("the refusal", () -> "由于对方的设置，你不能关注他".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", relation(2, 3));
    }

    // ---- the app's own paths ----

    /** Logs in from the launcher and opens the me tab. */
    @Override
    protected MainActivity login(String phone) throws Exception {
        MainActivity main = super.login(phone);
        main.findViewById(R.id.tvTabMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Me tab -> 好友 -> the row of a friend -> their homepage. */
    private SomeoneHomepageActivity openFriendHomepage(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.rlMyFriend).performClick();
        UserFriendActivity friends = openNext(main, UserFriendActivity.class);
        View list = tab(friends, R.id.vpFriend, 0);
        waitFor("the friend list", () -> texts(list).contains(name));
        row(list, name).performClick();
        return openNext(friends, SomeoneHomepageActivity.class);
    }

    /** A homepage as an avatar opens it, seen by the account logged in with the given phone. */
    private SomeoneHomepageActivity homepageOf(String phone, String userId) throws Exception {
        MainActivity main = login(phone);
        User user = new User();
        user.setUserId(userId);
        return launch(SomeoneHomepageActivity.class, new Intent(main, SomeoneHomepageActivity.class).putExtra("user", user));
    }

    /** Clicks a count or row, waits until the list screen it opens shows the given texts and gives its title. */
    private String list(Activity from, int id, Class<? extends Activity> type, String... shown) throws Exception {
        from.findViewById(id).performClick();
        Activity list = openNext(from, type);
        View page = list.getWindow().getDecorView();
        waitFor("the list", () -> Arrays.stream(shown).allMatch(texts(page).toString()::contains));
        return text(list, R.id.tvTitle);
    }

    /**
     * Switches the pager to the page, runs pending main-looper work and returns the view of the
     * fragment the adapter's getItem gives for that index.
     */
    private View tab(Activity activity, int pagerId, int index) {
        ViewPager pager = activity.findViewById(pagerId);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Only the attached children of the first RecyclerView found depth-first are checked; a
     * missing row fails with the texts of the whole tree.
     */
    private static View row(View root, String text) {
        RecyclerView list = recycler(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(root));
    }

    /**
     * Idles the main looper first so the row shows the latest follow state before its tvFollow is
     * read.
     */
    private static TextView button(View list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        return row(list, name).findViewById(R.id.tvFollow);
    }

    /**
     * Depth-first search returning the first RecyclerView at or under the view, or null if there
     * is none.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The album cell for an index of the wall's list (its first row is a spacer header). */
    private static View albumCell(RecyclerView album, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        return album.getChildAt(index + 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the homepage's "more" sheet (ReportSomeonePop) as it stands for the relation the page knows now. */
    private static View options(SomeoneHomepageActivity home) {
        home.findViewById(R.id.ivReport).performClick();
        return popup();
    }

    /**
     * The application's latest PopupWindow, whichever activity opened it.
     */
    private static View popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop.getContentView();
    }

    /** friendType of viewer towards target as the server holds it. */
    private String relation(int viewer, int target) throws Exception {
        String json = get(USER_API + "concern/v1.1/selectFriendByUserIdAndConcernId?userId=" + viewer + "&concernId=" + target);
        return json.replaceAll("(?s).*\"friendType\":(\\d+).*", "$1");
    }

    /**
     * The \A delimiter makes the whole body a single token; an empty body would make next throw.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Writing to the output stream makes this a POST, and reading the answer asserts the server's
     * code 10000 before the test continues.
     */
    private void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":10000"));
    }
}
