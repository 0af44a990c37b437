/*
 * Robolectric tests for reading, posting and discussing content through the real screens. After
 * each flow, the result is checked by reading the test server's JSON directly over HTTP. Tests log
 * in with a seeded phone, move from a tab or the me page to a list, open rows by their text, and
 * wait for asynchronous replies with waitFor. rowOrNull is the core lookup: it walks the view tree
 * and scrolls any shown RecyclerView until a row's texts contain a string. The get and post
 * helpers seed or inspect server state, and code and res pick fields out of each reply body.
 */
package com.lanlevio.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.person_center.SomeOneDynamicActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.activity.selected.AtSomeOneActivity;
import com.lanlevio.app.ui.activity.selected.CommentDetailActivity;
import com.lanlevio.app.ui.activity.selected.PublishDynamicActivity;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Read an article; post a 说说 with two pictures and an @; read a dynamic; a
 * user's 说说/动态 lists; comments and replies; the comment thread. Seed: 茉莉小助手 (user 1) wrote
 * articles 1-2, 陈阿木 (user 3) article 3, 林小雨 (user 2) the dynamic 4; users 2 and 3 are friends.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h1600dp")
public class ArticleDynamicJobsTest extends JobTestBase {

    /**
     * Prefix shared by the publish, comment and reply endpoints used below.
     */
    private static final String EXPLORE = "/moli_explore_consumer/";

    @Test
    public void readArticleFromTheFeedThenDeleteOwn() throws Exception {
        // A 说说 by user 1 is created first, so her page has one to delete before the article is
        // deleted.
        post(EXPLORE + "v1/publish/insertSelective", "userId=1&content=" + enc("早上好"));
        MainActivity main = login("13800000001");
        View feed = main.getWindow().getDecorView();
        waitFor("the home feed", () -> texts(feed).contains("夜跑三个月，我学到的事"));

        // The row opened here is article 1, the one whose server code is checked after each
        // deletion.
        clickRow(feed, "如何提一个好问题");
        ArticleDetailActivity own = openNext(main, ArticleDetailActivity.class);
        waitFor("the own article", () -> texts(own.getWindow().getDecorView()).contains("茉莉小助手"));
        // her 说说, opened above the article through its author, is deleted alone
        own.findViewById(R.id.tvUserName).performClick();
        SomeoneHomepageActivity home = openNext(own, SomeoneHomepageActivity.class);
        home.findViewById(R.id.llDynamic).performClick();
        SomeOneDynamicActivity says = openNext(home, SomeOneDynamicActivity.class);
        waitFor("her 说说", () -> texts(says.getWindow().getDecorView()).contains("早上好"));
        clickRow(says.getWindow().getDecorView(), "早上好");
        DynamicDetailActivity say = openNext(says, DynamicDetailActivity.class);
        waitFor("the 说说", () -> texts(say.getWindow().getDecorView()).contains(say.getString(R.string.myDynamic)));
        say.findViewById(R.id.ibMore).performClick();
        // The more menu is a PopupWindow, so its delete row is reached through the application's
        // latest popup, not through the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlDelete).performClick();
        waitFor("the deletion of the 说说", say::isFinishing);
        // The article screen underneath stays open, and article 1 still answers code 10000, so
        // only the 说说 was removed.
        assertFalse(own.isFinishing());
        assertEquals(10000, code(get(EXPLORE + "publish/v1.1/selectByPrimaryPublishKeyV1Dot1?id=1")));

        own.findViewById(R.id.ibMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlDelete).performClick();
        waitFor("the deletion", own::isFinishing);
        // After the article's own delete, the same query answers 155555 instead.
        assertEquals(155555, code(get(EXPLORE + "publish/v1.1/selectByPrimaryPublishKeyV1Dot1?id=1")));

        // The feed still belongs to main, so article 3 by 陈阿木 is opened from it next.
        clickRow(feed, "夜跑三个月，我学到的事");
        ArticleDetailActivity article = openNext(main, ArticleDetailActivity.class);
        View page = article.getWindow().getDecorView();
        waitFor("the article", () -> texts(page).contains("陈阿木"));
        article.findViewById(R.id.llPrise).performClick();
        article.findViewById(R.id.llCollect).performClick();
        page.findViewById(R.id.tvFollow).performClick();
        // The three texts appear only after their replies arrive, so a single wait covers all
        // three requests.
        waitFor("prise, collect and follow", () -> texts(page).containsAll(Arrays.asList(
                article.getString(R.string.articlePriseNumber, "1"), article.getString(R.string.hasCollect),
                article.getString(R.string.hasFollow))));

        // Queried with uid=1, the reply is expected to carry the three action states for that
        // viewer; the field names, including collentState, are the server's as they stand.
        JsonObject state = res(get(EXPLORE + "publish/v1.1/selectByPrimaryPublishKeyV1Dot1?id=3&uid=1"))
                .getAsJsonObject("publish");
        assertEquals(1, state.get("agreeCount").getAsInt());
        JsonObject actions = state.getAsJsonObject("actionStateMsg");
        assertTrue(actions.toString(), actions.has("agreeState") && actions.has("collentState") && actions.has("userState"));
    }

    @Test
    public void postDynamicWithTwoPicturesAndAnAt() throws Exception {
        // openOwnSays leaves user 2 on her own 说说 list, where the post button opens the publish
        // screen.
        SomeOneDynamicActivity says = openOwnSays("13800000002");
        says.findViewById(R.id.ivPostDynamic).performClick();
        PublishDynamicActivity post = openNext(says, PublishDynamicActivity.class);
        EditText text = (EditText) post.findViewById(R.id.etContent);
        // "   周末" has five characters, so selection 5 is its end; after the emoji is appended
        // there, the input filters leave only 周末.
        text.setText("   周末");
        text.setSelection(5);
        text.getText().append("😀");
        assertEquals("周末", text.getText().toString());
        text.setText("周末去海边");

        GridView grid = (GridView) post.findViewById(R.id.gvPic);
        // Clicking cell 0 must start the image picker for a result with request code 1006.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(1006, picker.requestCode);
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(picture("sea1.png", Color.BLUE));
        picked.add(picture("sea2.png", Color.GREEN));
        // The picker's reply is faked with result code 1004 and an extra_result_items list; with
        // two pictures the grid reports three items.
        shadowOf(post).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", picked));
        assertEquals(3, grid.getAdapter().getCount());

        post.findViewById(R.id.ibAt).performClick();
        AtSomeOneActivity at = openNext(post, AtSomeOneActivity.class);
        waitFor("the friends", () -> texts(at.getWindow().getDecorView()).contains("陈阿木"));
        clickRow(at.getWindow().getDecorView(), "陈阿木");
        // Picking a friend closes the at screen at once; the mention joins the text, as the list's
        // 周末去海边@陈阿木 later shows.
        assertTrue(at.isFinishing());

        tap(post.findViewById(R.id.tvSend));
        // Sending is asynchronous, so the test waits for the publish screen to finish before
        // checking the success toast.
        waitFor("the post", post::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        waitFor("the new 说说 in the list", () -> texts(says.getWindow().getDecorView()).contains("周末去海边@陈阿木"));

        // Entry 0 of user 2's first page is taken as the newest 说说; both of its image urls must
        // point under /upload/.
        JsonObject newest = res(get(EXPLORE + "v1/publish/selectDynamicByUserId?userId=2&pageNum=1&pageSize=10"))
                .getAsJsonObject("arraylist").getAsJsonArray("result").get(0).getAsJsonObject();
        JsonArray images = newest.getAsJsonArray("imageUrl");
        assertEquals(2, images.size());
        assertTrue(images.toString(), images.get(0).getAsString().contains("/upload/") && images.get(1).getAsString().contains("/upload/"));
    }

    @Test
    public void emptyPostGetsItsMessageAndLeavingWithTextAsksFirst() throws Exception {
        SomeOneDynamicActivity says = openOwnSays("13800000002");
        says.findViewById(R.id.ivPostDynamic).performClick();
        PublishDynamicActivity post = openNext(says, PublishDynamicActivity.class);

        tap(post.findViewById(R.id.tvSend));
        // Idling runs pending main-thread work, such as a toast posted through a Handler, before
        // the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回答不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.etContent)).setText("写了一半");
        post.findViewById(R.id.tvBack).performClick();
        // Leaving with text asks first: button 2 keeps the screen open, and button 1 then leaves.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(post.getString(R.string.cancel_exit_dialog_content)));
        ask.findViewById(R.id.tvButton2).performClick();
        assertFalse(post.isFinishing());
        post.findViewById(R.id.tvBack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvButton1).performClick();
        assertTrue(post.isFinishing());
        // User 2 still has a single 说说 on the server, so nothing was posted.
        assertEquals(1, res(get(EXPLORE + "v1/publish/selectDynamicByUserId?userId=2&pageNum=1&pageSize=10"))
                .getAsJsonObject("arraylist").getAsJsonArray("result").size());
    }

    @Test
    public void readDynamicFromTheDynamicsTabLikeCommentAndReport() throws Exception {
        DynamicDetailActivity detail = openDynamicFromTab("13800000003");
        View page = detail.getWindow().getDecorView();
        page.findViewById(R.id.ivPrise).performClick();
        // The like shows up as the icon's selected state and as the count text 1.
        waitFor("the like", () -> page.findViewById(R.id.ivPrise).isSelected());
        assertTrue(texts(page).contains(detail.getString(R.string.selectPriseNumber, "1")));

        // Publish is off while the box is empty, and off again straight after sending, before the
        // reply arrives.
        assertFalse(detail.findViewById(R.id.tvPublish).isEnabled());
        ((EditText) detail.findViewById(R.id.etComment)).setText("晚霞好美");
        detail.findViewById(R.id.tvPublish).performClick();
        assertFalse(detail.findViewById(R.id.tvPublish).isEnabled());
        waitFor("the comment", () -> rowOrNull(page, "晚霞好美") != null);
        assertTrue(texts(page).contains(detail.getString(R.string.selectCommentNumber, "1")));

        detail.findViewById(R.id.ibMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlReport).performClick();
        waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject dynamic = res(get(EXPLORE + "v1/publish/selectByPrimaryKey?id=4&uid=3")).getAsJsonObject("publish");
        assertEquals(1, dynamic.get("agreeCount").getAsInt());
        assertEquals(1, dynamic.get("commentCount").getAsInt());
        // The same report, posted again by user 3 straight to the server, must answer code 129000.
        assertEquals(129000, code(post("/moli_mine_consumer/v1/report/insertSelective", "userId=3&type=dynamic&reportTypeId=4")));
    }

    @Test
    public void ownSayAndDynamicListsAndDeletingASay() throws Exception {
        MainActivity main = login("13800000002");
        main.findViewById(R.id.tvTabMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlDynamic).performClick();
        SomeOneDynamicActivity dynamics = openNext(main, SomeOneDynamicActivity.class);
        View all = dynamics.getWindow().getDecorView();
        // The 动态 list opened from rlDynamic holds both 第一份工作应该看重什么？ and the 说说 今天的晚霞真好看; the 说说
        // list opened from llDynamic below must hold only the second.
        waitFor("her 动态", () -> texts(all).contains("第一份工作应该看重什么？") && texts(all).contains("今天的晚霞真好看"));
        assertTrue(texts(all).contains("我的动态"));

        // main is still the activity underneath, so its me-tab row can be clicked without
        // navigating back.
        main.findViewById(R.id.llDynamic).performClick();
        SomeOneDynamicActivity says = openNext(main, SomeOneDynamicActivity.class);
        View list = says.getWindow().getDecorView();
        waitFor("her 说说", () -> texts(list).contains("今天的晚霞真好看"));
        assertFalse(texts(list).contains("第一份工作应该看重什么？"));
        clickRow(list, "今天的晚霞真好看");
        DynamicDetailActivity detail = openNext(says, DynamicDetailActivity.class);
        waitFor("the dynamic", () -> texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.myDynamic)));
        detail.findViewById(R.id.ibMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rlDelete).performClick();
        waitFor("the deletion", detail::isFinishing);

        // Idling lets the list react to the deletion; it then shows emptyDynamic, and the server
        // answers 155555 for id 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(list).contains("今天的晚霞真好看"));
        assertTrue(texts(list).contains(says.getString(R.string.emptyDynamic)));
        assertEquals(155555, code(get(EXPLORE + "v1/publish/selectByPrimaryKey?id=4")));
    }

    @Test
    public void likeReplyToAndDeleteCommentsOnADynamic() throws Exception {
        // User 2 comments first on the server, so the viewer, user 3, has someone else's comment
        // to like and reply to.
        post(EXPLORE + "v1/comment/insertSelective", "userId=2&type=dynamic&typeId=4&content=" + enc("谢谢大家"));
        DynamicDetailActivity detail = openDynamicFromTab("13800000003");
        View page = detail.getWindow().getDecorView();
        waitFor("her comment", () -> texts(page).contains("谢谢大家"));

        ((EditText) detail.findViewById(R.id.etComment)).setText("我先删了");
        detail.findViewById(R.id.tvPublish).performClick();
        waitFor("my comment", () -> rowOrNull(page, "我先删了") != null);
        // row scrolls the list and returns the row view holding the text.
        View mine = row(page, "我先删了");
        mine.findViewById(R.id.tvPriseNumber).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Liking one's own comment only produces the refusal toast.
        assertEquals("不能对自己的评论进行点赞", ShadowToast.getTextOfLatestToast());
        mine.findViewById(R.id.tvDelete).performClick();
        waitFor("my comment gone", () -> rowOrNull(page, "我先删了") == null);

        View hers = row(page, "谢谢大家");
        hers.findViewById(R.id.tvPriseNumber).performClick();
        // The row is looked up again inside the wait because the list may rebind it when the like
        // reply arrives.
        waitFor("the like", () -> "1".equals(((TextView) row(page, "谢谢大家").findViewById(R.id.tvPriseNumber)).getText().toString()));

        row(page, "谢谢大家").findViewById(R.id.tvReply).performClick();
        // Reply puts replySomeone with the comment author, 林小雨, into the input's hint.
        assertEquals(detail.getString(R.string.replySomeone, "林小雨"), ((EditText) detail.findViewById(R.id.etComment)).getHint().toString());
        ((EditText) detail.findViewById(R.id.etComment)).setText("不客气");
        detail.findViewById(R.id.tvPublish).performClick();
        waitFor("the reply under her comment", () -> texts(row(page, "谢谢大家")).contains("不客气"));

        JsonArray comments = res(get(EXPLORE + "v1/comment/selectPageByType?type=dynamic&typeId=4&uid=3"))
                .getAsJsonObject("arraylist").getAsJsonArray("result");
        // Replies nest in replyList, so the top level still holds one comment, because the test's
        // own comment was deleted.
        assertEquals(1, comments.size());
        JsonObject comment = comments.get(0).getAsJsonObject();
        assertEquals(1, comment.get("agreeCount").getAsInt());
        assertEquals("不客气", comment.getAsJsonArray("replyList").get(0).getAsJsonObject().get("content").getAsString());

        // Tapping the reply container opens the comment thread.
        row(page, "谢谢大家").findViewById(R.id.llRepltCommentContainer).performClick();
        CommentDetailActivity thread = openNext(detail, CommentDetailActivity.class);
        View threadPage = thread.getWindow().getDecorView();
        waitFor("the thread", () -> texts(threadPage).containsAll(Arrays.asList("谢谢大家", "不客气")));
        // her comment is hers to delete: the head's 删除 gets the server's refusal
        row(threadPage, "谢谢大家").findViewById(R.id.tvDelete).performClick();
        waitFor("the refusal", () -> "只能删除自己的评论".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves the single comment on the server.
        assertEquals(1, res(get(EXPLORE + "v1/comment/selectPageByType?type=dynamic&typeId=4&uid=3"))
                .getAsJsonObject("arraylist").getAsJsonArray("result").size());
    }

    @Test
    public void commentThreadFromAPushReplyToAReplyDeleteItAndGoToTheDynamic() throws Exception {
        // Server setup: user 3 comments on dynamic 4, and user 2 replies using the comment id
        // taken from that reply body.
        JsonObject mine = res(post(EXPLORE + "v1/comment/insertSelective", "userId=3&type=dynamic&typeId=4&content=" + enc("在哪拍的")))
                .getAsJsonObject("comment");
        String commentId = mine.get("id").getAsString();
        post(EXPLORE + "reply/v1/insertSelective", "commentId=" + commentId + "&userId=2&replyUserId=3&content=" + enc("江边"));
        login("13800000003");

        // The extras carry type comment and openType 2; in ViewGT.processNotice this pair opens
        // CommentDetailActivity for typeId.
        JPushInterface.openNotification(RuntimeEnvironment.getApplication(), "林小雨回复了你",
                "{\"type\":\"comment\",\"typeId\":\"" + commentId + "\",\"openType\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started intents, so the thread activity is launched by hand
        // from the recorded one.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentDetailActivity thread = launch(CommentDetailActivity.class, opened);
        View page = thread.getWindow().getDecorView();
        waitFor("the thread", () -> texts(page).contains("在哪拍的") && texts(page).contains("江边"));

        row(page, "江边").findViewById(R.id.tvReply).performClick();
        assertEquals(thread.getString(R.string.replySomeone, "林小雨"), ((EditText) thread.findViewById(R.id.etComment)).getHint().toString());
        ((EditText) thread.findViewById(R.id.etComment)).setText("谢谢");
        thread.findViewById(R.id.tvPublish).performClick();
        waitFor("my reply", () -> rowOrNull(page, "谢谢") != null);
        assertTrue(texts(row(page, "谢谢")).contains("林小雨"));
        JsonArray replies = replies(commentId);
        assertEquals(2, replies.size());
        // The new reply comes second and targets user 2, who wrote the reply it answers, not user
        // 3, who wrote the comment.
        assertEquals("2", replies.get(1).getAsJsonObject().get("replyUserId").getAsString());

        row(page, "谢谢").findViewById(R.id.tvDelete).performClick();
        waitFor("my reply gone", () -> rowOrNull(page, "谢谢") == null);
        // Only 谢谢 is gone; 江边 remains as the single reply.
        assertEquals(1, replies(commentId).size());

        TextView goTo = (TextView) thread.findViewById(R.id.tvGoto);
        // A thread on a dynamic offers 去动态, which opens that dynamic.
        assertEquals("去动态", goTo.getText().toString());
        goTo.performClick();
        DynamicDetailActivity source = openNext(thread, DynamicDetailActivity.class);
        waitFor("the dynamic", () -> texts(source.getWindow().getDecorView()).contains("今天的晚霞真好看"));
    }

    // ---- helpers ----

    /** Me tab -> 说说 count. */
    private SomeOneDynamicActivity openOwnSays(String phone) throws Exception {
        MainActivity main = login(phone);
        main.findViewById(R.id.tvTabMe).performClick();
        // Idling runs the main-looper work left by the tab switch before llDynamic is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llDynamic).performClick();
        SomeOneDynamicActivity says = openNext(main, SomeOneDynamicActivity.class);
        waitFor("the 说说 list", () -> texts(says.getWindow().getDecorView()).contains("今天的晚霞真好看"));
        // The posting tests need the post button, so it must be visible here.
        assertTrue(says.findViewById(R.id.ivPostDynamic).isShown());
        return says;
    }

    /** The dynamics tab -> 林小雨's dynamic 4. */
    private DynamicDetailActivity openDynamicFromTab(String phone) throws Exception {
        MainActivity main = login(phone);
        main.findViewById(R.id.tvTabDynamic).performClick();
        View tab = main.getWindow().getDecorView();
        waitFor("the dynamics", () -> texts(tab).contains("今天的晚霞真好看"));
        clickRow(tab, "今天的晚霞真好看");
        DynamicDetailActivity detail = openNext(main, DynamicDetailActivity.class);
        // The wait matches someOneDynamic filled with 林小雨, the author of dynamic 4.
        waitFor("the dynamic", () -> texts(detail.getWindow().getDecorView()).contains(detail.getString(R.string.someOneDynamic, "林小雨")));
        return detail;
    }


    /**
     * Writes a solid 200x150 PNG into the cache directory so the faked picker result points to a
     * real file; only path is set on the ImageItem.
     */
    private ImageItem picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        return item;
    }

    private void clickRow(View root, String text) {
        row(root, text).performClick();
    }

    /** The row that shows the text in the first shown list holding it (scrolled into view). */
    private View row(View root, String text) {
        View row = rowOrNull(root, text);
        if (row == null) {
            throw new AssertionError("no row with " + text);
        }
        return row;
    }

    private View rowOrNull(View root, String text) {
        // A view that is not shown is skipped together with its subtree, so rows under a GONE or
        // INVISIBLE parent, such as an inactive tab, never match.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            View row = child(list, text);
            // If the list can scroll up, it first jumps far up so the search starts from the first
            // rows.
            if (row == null && list.canScrollVertically(-1)) {
                list.scrollBy(0, -100000);
                row = child(list, text);
            }
            // Then it takes up to 30 half-height steps down: a list 1000 pixels tall moves 500
            // each step, stopping at a match or at the end.
            for (int i = 0; row == null && i < 30 && list.canScrollVertically(1); i++) {
                list.scrollBy(0, list.getHeight() / 2);
                row = child(list, text);
            }
            if (row != null) {
                return row;
            }
        }
        // Any ViewGroup, including a list that failed the scan, is searched depth-first in child
        // order, so nested lists are also found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOrNull(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks only the list's direct children, so the returned view is the whole row, not the text
     * view inside it.
     */
    private static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the first page of up to ten replies.
     */
    private JsonArray replies(String commentId) throws Exception {
        return res(get(EXPLORE + "reply/v1/selectAllReplyByPage?commentId=" + commentId + "&pageNum=1&pageSize=10"))
                .getAsJsonObject("arraylist").getAsJsonArray("result");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Returns the top-level numeric code of a reply body.
     */
    private static int code(String body) {
        return JsonParser.parseString(body).getAsJsonObject().get("code").getAsInt();
    }

    /**
     * Returns the body's res object, which holds payloads such as publish, comment and arraylist.
     */
    private static JsonObject res(String body) {
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("res");
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty body
            // makes next throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * setDoOutput turns the request into a POST. The form must be written and its stream closed
     * before getInputStream, which reads the reply and throws on an error status.
     */
    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
