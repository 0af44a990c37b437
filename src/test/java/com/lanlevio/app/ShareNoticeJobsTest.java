/*
 * Robolectric tests for sharing and reporting a question through its popup share board, rating a
 * customer-service session, official and answer notices in the message tab, and push notifications
 * delivered through JPushInterface. Each test drives real screens and checks the intents they
 * start, toasts, badges and list texts. Helpers open a question page the way a list row would,
 * pick items from the latest PopupWindow, and find RecyclerView rows and buttons by their text.
 * Another helper reads the statistics the backend recorded by reflection, and
 * answerQuestion1AsUser3 posts an answer over HTTP as user 3 so the server creates a notice for
 * the question's owner.
 */
package com.lanlevio.app;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.ui.activity.GeneralWebActivity;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.OfficialNoticeActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.activity.person_center.HelpCenterActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.view.LSWebView;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Official and interaction notices, share, report, customer service and push.
 */
public class ShareNoticeJobsTest extends JobTestBase {

    /**
     * The title of question 1. Tests wait for it to know the page has loaded, and match it in the
     * share text and notice rows.
     */
    private static final String QUESTION_1 = "一个人在陌生城市工作，怎么排解孤独？";

    /** Question page "more" -> share board -> WeChat -> Android's share sheet; the share is counted. */
    @Test
    public void shareQuestionThroughTheShareSheet() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion("1");
        page.findViewById(R.id.ibMore).performClick();
        // The share board is the latest popup; shareBoardItem checks that the board and the item
        // are visible before the click.
        shareBoardItem(R.id.rl_wechat).performClick();

        // The WeChat item ends in Android's chooser, which wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must start with the title followed by the answer count and contain this
        // server's page URL for question 1.
        assertTrue(text, text.startsWith(QUESTION_1 + " - 1个回答") && text.contains(server.url() + "/page/problem/1"));
        assertTrue(text, text.contains("毕业后来到新城市，下班后常常不知道做什么。")); // the board's description
        waitFor("the share toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // dataLogs turns each recorded statistic into data_type/type, so a counted WeChat share
        // appears as share/wx.
        waitFor("the share statistics", () -> dataLogs().contains("share/wx"));
    }

    /** Share board "report" -> U.report; the server keeps it, so a second report is refused. */
    @Test
    public void reportQuestionOnceOnly() throws Exception {
        login("13800000003");
        QuestionAndAnswerDetailActivity page = openQuestion("1");
        page.findViewById(R.id.ibMore).performClick();
        shareBoardItem(R.id.rlReport).performClick();
        // The first report is accepted. The server keeps it, so the same report from the same
        // account then gets the refusal toast.
        waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        page.findViewById(R.id.ibMore).performClick();
        shareBoardItem(R.id.rlReport).performClick();
        waitFor("the second report", () -> "你已经举报过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A guest's report opens the login screen. */
    @Test
    public void guestReportAsksForLogin() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion("1");
        page.findViewById(R.id.ibMore).performClick();
        shareBoardItem(R.id.rlReport).performClick();
        // Without a login the report item leads to LoginActivity instead of sending a report.
        openNext(page, LoginActivity.class);
    }

    /** Me -> help centre -> feedback -> service screen; end the session and rate it. */
    @Test
    public void rateCustomerServiceSession() throws Exception {
        MainActivity main = login("13800000002");
        main.findViewById(R.id.tvTabMe).performClick();
        // Idling lets the Me tab build its views before the help centre row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlHelpCenter).performClick();
        HelpCenterActivity help = openNext(main, HelpCenterActivity.class);
        help.findViewById(R.id.tvFeedback).performClick();
        ServiceMessageActivity service = openNext(help, ServiceMessageActivity.class);
        // The decor view covers the whole window, so withText and texts search every view of the
        // service screen.
        View screen = service.getWindow().getDecorView();

        // Ending the session adds a message with an evaluation button, which opens the rating
        // dialog read through ShadowDialog.
        withText(screen, "结束会话").performClick();
        screen.findViewById(com.qiyukf.unicorn.R.id.ysf_btn_message_item_evaluation).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        withText(rating.getWindow().getDecorView(), "满意").performClick();

        assertFalse(rating.isShowing());
        assertTrue(texts(screen).contains("您对本次服务的评价：满意，感谢您的反馈"));
        // Picking a rating closes the dialog, adds a thank-you line to the conversation and hides
        // the evaluation item.
        assertFalse(screen.findViewById(com.qiyukf.unicorn.R.id.message_item_evaluation).isShown());
    }

    /**
     * A received push marks 茉莉官方 and the 消息 tab unread; message tab -> 茉莉官方 clears both, and a
     * notice opens its content (openType 2) or its link (openType 3).
     */
    @Test
    public void officialNoticesOpenTheirTargets() throws Exception {
        MainActivity main = launchMain();
        // receiveNotification simulates arrival, not a tap. The extras name a publish notice with
        // typeId 1 and openType 2, and the message tab badge must read 1.
        JPushInterface.receiveNotification(RuntimeEnvironment.getApplication(), "新人必读", "{\"type\":\"publish\",\"typeId\":\"1\",\"openType\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        TextView tabBadge = (TextView) main.findViewById(R.id.tvMessageCount);
        assertTrue(tabBadge.isShown() && "1".equals(tabBadge.getText().toString()));
        main.findViewById(R.id.tvTabMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View contacts = main.findViewById(R.id.wrvOfficialContacts);
        // The official contact's row carries its own unread count of 1.
        assertEquals("1", ((TextView) rowWith(contacts, "茉莉官方").findViewById(R.id.tvUnreadCount)).getText().toString());
        rowWith(contacts, "茉莉官方").performClick();
        OfficialNoticeActivity notices = openNext(main, OfficialNoticeActivity.class);
        // Opening the official notices clears both the tab badge and the row's count.
        assertFalse(tabBadge.isShown());
        assertFalse(rowWith(contacts, "茉莉官方").findViewById(R.id.tvUnreadCount).isShown());
        View list = notices.findViewById(R.id.wrvOfficicalNotice);
        waitFor("the official notices", () -> texts(list).contains("账号与隐私设置说明"));

        // The openType 2 notice opens its content in ArticleDetailActivity.
        rowWith(list, "新人必读").performClick();
        ArticleDetailActivity article = openNext(notices, ArticleDetailActivity.class);
        waitFor("the article", () -> texts(article.getWindow().getDecorView()).contains("如何提一个好问题"));

        // The openType 3 notice opens its link in GeneralWebActivity, which loads the server's
        // publish page 2.
        rowWith(list, "账号与隐私设置说明").performClick();
        GeneralWebActivity web = openNext(notices, GeneralWebActivity.class);
        LSWebView webView = (LSWebView) web.findViewById(R.id.webview);
        assertEquals(server.url() + "/page/publish/2", shadowOf(webView).getLastLoadedUrl());
        WebViewClient pages = shadowOf(webView).getWebViewClient();
        // The web view's client returns false for pages of this server, so they stay in the web
        // view; any other URL returns true and is handed to a started activity with that URI as
        // data.
        assertFalse(pages.shouldOverrideUrlLoading(webView, server.url() + "/page/publish/3"));
        assertTrue(pages.shouldOverrideUrlLoading(webView, "https://outside.example/page"));
        assertEquals(Uri.parse("https://outside.example/page"), shadowOf(web).getNextStartedActivity().getData());
    }

    /** Another account answers my question; the notice arrives, shows on the answer page and opens the answer. */
    @Test
    public void answerNoticeReachesTheQuestionOwner() throws Exception {
        MainActivity main = login("13800000002");
        answerQuestion1AsUser3();
        View badge = main.findViewById(R.id.tvMessageCount);
        // The answer posted by user 3 raises the logged-in owner's badge to 1.
        waitFor("the notice badge", () -> badge.isShown() && "1".equals(((TextView) badge).getText().toString()));

        FragmentPagerAdapter pages = openAnswerNotices(main);
        // Page 1 of the notice pager holds the answer notices; page 0 must not show this one.
        View answers = pages.getItem(1).getView();
        waitFor("the notice row", () -> texts(answers).containsAll(Arrays.asList("陈阿木", "回答了你的问题", QUESTION_1)));
        assertFalse(texts(pages.getItem(0).getView()).contains("陈阿木"));
        // Opening the answer notices clears the tab badge.
        assertFalse(badge.isShown());

        rowWith(answers.findViewById(R.id.wrvNotice), "陈阿木").performClick();
        AnswerDetailActivity answer = openNext(main, AnswerDetailActivity.class);
        assertEquals("4", ((Answer) answer.getIntent().getSerializableExtra("answer")).getId());
        LSWebView content = (LSWebView) answer.findViewById(R.id.wbContent);
        // The new answer is expected as id 4, and its page loads /page/answer/4 into the content
        // web view.
        waitFor("the answer", () -> (server.url() + "/page/answer/4").equals(shadowOf(content).getLastLoadedUrl()));
        assertTrue(texts(answer.getWindow().getDecorView()).contains("陈阿木"));
    }

    /** With more than a page of notices stored, scrolling to the end of the page shows the older ones. */
    @Test
    public void olderNoticesLoadAtTheEndOfTheList() throws Exception {
        MainActivity main = login("13800000002");
        for (int i = 0; i < 12; i++) {
            answerQuestion1AsUser3();
            // Twelve answers posted with a 5 ms pause between them; the badge must reach 12.
            Thread.sleep(5);
        }
        View badge = main.findViewById(R.id.tvMessageCount);
        waitFor("the notices", () -> "12".equals(((TextView) badge).getText().toString()));
        RecyclerView list = (RecyclerView) openAnswerNotices(main).getItem(1).getView().findViewById(R.id.wrvNotice);
        // The first page of the list holds ten notices; scrolling to the end loads the other two.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitFor("the older notices", () -> list.getAdapter().getItemCount() == 12);
    }

    /** A notice that arrives while its empty page is open shows at once. */
    @Test
    public void noticeArrivingOnItsOpenEmptyPageShows() throws Exception {
        MainActivity main = login("13800000002");
        View answers = openAnswerNotices(main).getItem(1).getView();
        // Before any notice, the open page shows its empty-list text.
        assertTrue(texts(answers).contains("你还没有收到通知"));

        answerQuestion1AsUser3();
        // The new notice appears on the page that is already open, without reopening it, and the
        // empty-list text goes away.
        waitFor("the new notice", () -> texts(answers).contains("回答了你的问题"));
        assertFalse(texts(answers).contains("你还没有收到通知"));
    }

    /** A tapped push opens the question; back returns to the main screen. */
    @Test
    public void pushOpensQuestionAndBackReturnsToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launchMain();
        // openNotification simulates a tap. The extras name question 3 with openType 2.
        JPushInterface.openNotification(app, "有人回答了你的问题", "{\"type\":\"problem\",\"typeId\":\"3\",\"openType\":2}");
        shadowOf(Looper.getMainLooper()).idle();

        // The push starts its screen from the application context, so the intent is read from the
        // application's shadow rather than from an activity.
        Intent push = shadowOf(app).getNextStartedActivity();
        assertEquals(QuestionAndAnswerDetailActivity.class.getName(), push.getComponent().getClassName());
        // Robolectric does not start the captured intent, so the test launches the question page
        // with it.
        QuestionAndAnswerDetailActivity page = launch(QuestionAndAnswerDetailActivity.class, push);
        waitFor("the question", () -> texts(page.getWindow().getDecorView()).contains("第一份工作应该看重什么？"));

        page.findViewById(R.id.ibBack).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back from a push-opened question starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Pushes of a story and of a link open their screens from outside any activity, marked as from a push. */
    @Test
    public void pushedStoryAndLinkOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No activity is running here. The story push must still open StoryDetailActivity and mark
        // it with the isFromPush extra.
        JPushInterface.openNotification(app, "月亮邮局", "{\"type\":\"story\",\"typeId\":\"1\",\"openType\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent story = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryDetailActivity.class.getName(), story.getComponent().getClassName());
        assertTrue(story.getBooleanExtra("isFromPush", false));

        // A link push has openType 3 and a url but no type. Its intent carries the url as web_url
        // and sets is_from_push.
        JPushInterface.openNotification(app, "夜跑", "{\"openType\":3,\"url\":\"" + server.url() + "/page/publish/3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(GeneralWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/page/publish/3", web.getStringExtra("web_url"));
        assertTrue(web.getBooleanExtra("is_from_push", false));
    }

    /** The message tab's notice pages, turned to the answer notices. */
    private FragmentPagerAdapter openAnswerNotices(MainActivity main) {
        main.findViewById(R.id.tvTabMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tvNoticeAnswer).performClick();
        // Taps the message tab and then the answer notice tab, idling after each so the fragments
        // exist before the pager adapter is returned.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpNotice);
        return (FragmentPagerAdapter) pager.getAdapter();
    }

    private MainActivity launchMain() throws Exception {
        // An explicit component intent, as the launcher would send.
        return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The question page as a list row opens it. */
    private QuestionAndAnswerDetailActivity openQuestion(String id) throws Exception {
        Problem problem = new Problem();
        // Only the id is set. Everything else on the page comes from the server, and the helper
        // returns once the title is shown.
        problem.setId(id);
        QuestionAndAnswerDetailActivity page = launch(QuestionAndAnswerDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionAndAnswerDetailActivity.class).putExtra("problem", problem));
        waitFor("the question", () -> texts(page.getWindow().getDecorView()).contains(QUESTION_1));
        return page;
    }

    /** An item of the share board on screen. */
    private View shareBoardItem(int id) {
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = board.getContentView().findViewById(id);
        // The board and the item must both be on screen, so a click never goes to a hidden board.
        assertTrue(board.isShowing() && item.isShown());
        return item;
    }

    private static View rowWith(View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        // Only bound children are searched, so rows scrolled off screen are not found. The text is
        // matched as a substring of the row's joined text list.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).toString().contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        // The failure message lists every text in the list for diagnosis.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    private static View withText(View root, String text) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // A breadth-first search that uses the growing list as its queue; only a Button whose
        // whole text equals the argument matches.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
                return view;
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The statistics the server received, as data_type/type. */
    @SuppressWarnings("unchecked")
    private List<String> dataLogs() throws Exception {
        Field field = BackendServer.class.getDeclaredField("store");
        field.setAccessible(true);
        // Reads the private store field of the running server, and then its dataLogs list of maps.
        Object store = field.get(server);
        Field logs = store.getClass().getDeclaredField("dataLogs");
        logs.setAccessible(true);
        List<String> out = new ArrayList<>();
        // Copies the entries while holding the store's monitor and returns the copy, not the live
        // list.
        synchronized (store) {
            for (Map<String, String> log : (List<Map<String, String>>) logs.get(store)) {
                out.add(log.get("data_type") + "/" + log.get("type"));
            }
        }
        return out;
    }

    /** 陈阿木 (user 3) answers 林小雨's question 1 from another device. */
    private void answerQuestion1AsUser3() throws Exception {
        // A form POST to the answer insert endpoint, as another device would send it; the HTML
        // content is URL-encoded into the form.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/moli_explore_consumer/v1/answer/insertSelective").openConnection();
        String form = "userId=3&problemId=1&content=" + URLEncoder.encode("<p>多出去走走</p>", "UTF-8");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token; a body containing
            // code 10000 counts as success.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(body, body.contains("\"code\":10000"));
        }
    }
}
