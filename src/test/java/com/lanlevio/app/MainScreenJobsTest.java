/*
 * Drives MainActivity's five tab pages end to end against the BackendServer that JobTestBase
 * starts for each test, checking that screens show the server's data and that actions taken on a
 * screen reach the server. Each test starts the main screen as a guest through launch, or logged
 * in through login with a seeded phone number. It then switches pages by clicking tab and link
 * views and waits with waitFor for the expected texts, because server answers arrive later on the
 * main looper. The api helper calls the server directly, to seed data before a screen loads or to
 * confirm what a screen stored. openNext checks which activity a row click started.
 */
package com.lanlevio.app;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.server.entry.Advertisement;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.service.MusicService;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.OfficialNoticeActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.activity.found.SpecialDetailActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.TopicSquareActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneAnswerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five tab pages of MainActivity against the replacement server.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenJobsTest extends JobTestBase {

    /**
     * Texts present in the server's seeded data; several tests use them as markers that a list has
     * loaded or still excludes an item.
     */
    private static final String FIRST_QUESTION = "第一份工作应该看重什么？";
    private static final String FIRST_ANSWER = "第一份工作看成长空间和带你的人，钱以后会来的。";

    /** Taps a tab of the main screen and returns the page's view once it is shown. */
    private <T extends View> T tab(final MainActivity main, int tabId, final int viewId) throws Exception {
        main.findViewById(tabId).performClick();
        // findViewById returns null until the page has been inflated into the activity, so the
        // wait tests for null before isShown. isShown also requires every ancestor to be visible,
        // so a page that exists but is hidden behind another tab does not pass.
        waitFor("the tab page", () -> main.findViewById(viewId) != null && main.findViewById(viewId).isShown());
        return main.findViewById(viewId);
    }

    private MainActivity start() throws Exception {
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Clicks (or long-clicks) the list row that shows the text. */
    private static void clickRow(ViewGroup list, String text, boolean longClick) {
        // Only rows currently laid out are children of the list, so a row scrolled out of view is
        // not found. The first row whose texts include the text wins. texts skips invisible views,
        // so text hidden in a row does not match.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                if (longClick) {
                    row.performLongClick();
                } else {
                    row.performClick();
                }
                return;
            }
        }
        // The message lists every visible text of the list, showing what was on screen when no row
        // matched.
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    private static PopupWindow popup() {
        // Robolectric records the popup window shown most recently, so callers read it directly
        // after the click that opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** GET on the replacement server's own HTTP API. */
    private String api(String pathAndQuery) throws Exception {
        // server.url() is used as a prefix, so pathAndQuery must begin with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        // The "\A" delimiter makes the whole body a single token. An empty body yields no token
        // and returns "". getInputStream throws on an HTTP error status, so a failing call fails
        // the test.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /** The home tab shows the curated feed from the server; an answer row opens the answer. */
    @Test
    public void feedComesFromServerAndOpensItem() throws Exception {
        MainActivity main = start();
        final ViewGroup feed = main.findViewById(R.id.wrvSelected);
        // The feed fills in as answers arrive, so the wait requires both the question and its
        // answer before clicking a row.
        waitFor("the feed", () -> texts(feed).contains(FIRST_QUESTION) && texts(feed).contains(FIRST_ANSWER));

        clickRow(feed, FIRST_ANSWER, false);
        final AnswerDetailActivity answer = openNext(main, AnswerDetailActivity.class);
        // The answer page loads its content only after launch, so the wait looks for a text from
        // the answer's data anywhere in the window's decor view.
        waitFor("the answer page", () -> texts(answer.getWindow().getDecorView()).contains("陈阿木"));
    }

    /** The feed's topic row leads to the topic square, where a topic is followed on the server. */
    @Test
    public void topicSquareFollowsTopic() throws Exception {
        MainActivity main = login("13800000002");
        final ViewGroup feed = main.findViewById(R.id.wrvSelected);
        waitFor("the topic row", () -> texts(feed).contains("更多话题"));
        main.findViewById(R.id.tvMoreSubject).performClick();

        final TopicSquareActivity square = openNext(main, TopicSquareActivity.class);
        final ViewGroup topics = square.findViewById(R.id.wrvTopic);
        waitFor("the topics", () -> texts(topics).contains("电影"));
        // There is no break, so the follow button is clicked in every row that shows the topic.
        for (int i = 0; i < topics.getChildCount(); i++) {
            if (texts(topics.getChildAt(i)).contains("电影")) {
                topics.getChildAt(i).findViewById(R.id.tvFollow).performClick();
            }
        }
        // The test passes only once the server's topic concern list for userId 2 holds the topic,
        // so it checks the server's state and not just the button.
        waitFor("the follow", () -> api("/moli_mine_consumer/v1/concern/selectAllConcernByConcern?userId=2&concernType=topic")
                .contains("电影"));
    }

    /** The Q&A page lists the questions of the user's good-at topics and those the user was invited to. */
    @Test
    public void questionListsRecommendedAndInvited() throws Exception {
        // The invitation is stored before login, so the invited list already contains it when the
        // Q&A page first loads.
        api("/moli_mine_consumer/v1/action/insertSelective?userId=1&invitationUserId=3&type=problem&actionType=invitation&typeId=3");
        final MainActivity main = login("13800000003");
        main.findViewById(R.id.tvGotoAnswer).performClick();
        // The Q&A page is swapped into MainActivity and no activity is started, so the wait checks
        // that its list view has appeared.
        waitFor("the Q&A page", () -> main.findViewById(R.id.wrvProblem) != null);
        final ViewGroup list = main.findViewById(R.id.wrvProblem);
        waitFor("recommended questions", () -> texts(list).contains("有哪些适合睡前听的歌？"));
        // The default list must not hold the invited question, so its later appearance can only
        // come from switching to the invited list.
        assertFalse(texts(list).contains(FIRST_QUESTION));

        main.findViewById(R.id.tvInvited).performClick();
        waitFor("invited questions", () -> texts(list).contains(FIRST_QUESTION));
        // The row names the inviter, which differs from the question's author.
        assertTrue(texts(list).contains("茉莉小助手 邀请你回答")); // the inviter, not the author
        clickRow(list, FIRST_QUESTION, false);
        openNext(main, QuestionAndAnswerDetailActivity.class);
    }

    /** Good-at topics page: a long press offers cancelling, which the server then holds; back returns to Q&A. */
    @Test
    public void goodAtTopicCancelledThroughActionPop() throws Exception {
        final MainActivity main = login("13800000003");
        main.findViewById(R.id.tvGotoAnswer).performClick();
        waitFor("the Q&A page", () -> main.findViewById(R.id.tvGoodAtTopic) != null);
        main.findViewById(R.id.tvGoodAtTopic).performClick();
        waitFor("the good-at topics page", () -> main.findViewById(R.id.wrvSubject) != null);
        final ViewGroup topics = main.findViewById(R.id.wrvSubject);
        waitFor("the good-at topics", () -> texts(topics).contains("音乐") && texts(topics).contains("情感"));

        clickRow(topics, "音乐", true);
        // The long press shows the action popup. Its first action's view is built straight from
        // the adapter and clicked, so only a click handler set on that view is reached; the
        // ListView's item listener is not.
        ListView actions = popup().getContentView().findViewById(R.id.lvAction);
        actions.getAdapter().getView(0, null, actions).performClick();
        // The topic leaving the screen is waited for first, then the server's good-at list is read
        // to confirm that the remaining topic stayed and the cancelled one is gone.
        waitFor("the cancel", () -> !texts(topics).contains("音乐"));
        String left = api("/moli_mine_consumer/v1/concern/selectAllUserAdeptTopic?userId=3");
        assertTrue(left.contains("情感"));
        assertFalse(left.contains("音乐"));

        // The back button steps back inside MainActivity, so success is the Q&A list reappearing.
        main.findViewById(R.id.ibBack).performClick();
        waitFor("back on the Q&A page", () -> main.findViewById(R.id.wrvProblem) != null);
    }

    /** The found tab fills banner, specials, daily listening and albums; the version flags are stored; a special opens. */
    @Test
    public void foundPageFromServer() throws Exception {
        MainActivity main = start();
        final View page = tab(main, R.id.tvTabFound, R.id.foundHeadView);
        final AdapterView<?> banner = main.findViewById(R.id.gallery);
        waitFor("the found page", () -> texts(page).containsAll(Arrays.asList("#新人必读#", "月亮邮局", "晚安故事"))
                && banner.getAdapter() != null);
        // the two banner ads (not the splash ad), endlessly repeated
        assertTrue(((Advertisement) banner.getAdapter().getItem(1)).getImage().endsWith("/img/banner/2.png"));
        assertTrue(((Advertisement) banner.getAdapter().getItem(2)).getImage().endsWith("/img/banner/1.png"));
        // The update flags stay set until the new banner and album data have been stored. After
        // they clear, the stored versions must equal the server's, 3 and 2.
        waitFor("the flags cleared", () -> !UserManager.ins().getBannerUpdateState() && !UserManager.ins().getAlbumUpdateState());
        assertEquals(3, UserManager.ins().getBannerVersion());
        assertEquals(2, UserManager.ins().getAlbumVersion());

        // The cast is needed because clickRow takes a ViewGroup while findViewById infers its type
        // from the target.
        clickRow((ViewGroup) main.findViewById(R.id.wrvSpecial), "#新人必读#", false);
        openNext(main, SpecialDetailActivity.class);
    }

    /** A daily story played from the found page shows the playing state; the shortcut opens the story. */
    @Test
    public void nowPlayingShortcut() throws Exception {
        final MainActivity main = start();
        final ViewGroup stories = tab(main, R.id.tvTabFound, R.id.wrvEverydayHear);
        waitFor("the daily stories", () -> texts(stories).contains("月亮邮局"));
        // ShadowMediaPlayer can only prepare data sources registered beforehand. This one has a
        // duration of 60000 ms and a preparation delay of 0 ms, so playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(server.url() + "/audio/1.wav")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        clickRow(stories, "月亮邮局", false);
        // Robolectric records started services but does not run them, so the test reads the
        // intent, checks that it targets MusicService, and creates the service itself with start
        // id 1.
        Intent play = shadowOf(main).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        // The finally block destroys the service even when a wait fails. The base class tears down
        // only activities.
        try {
            // Both indicators depend on the service reporting that it is playing, so both are
            // polled together.
            waitFor("the playing state", () -> main.findViewById(R.id.ivPlaying).getVisibility() == View.VISIBLE
                    && main.findViewById(R.id.ivContinuousPlay).isSelected());
            main.findViewById(R.id.ivPlaying).performClick();
            final StoryDetailActivity story = openNext(main, StoryDetailActivity.class);
            waitFor("the story page", () -> texts(story.getWindow().getDecorView()).contains("月亮邮局"));
        } finally {
            service.destroy();
        }
    }

    /** The dynamics tab shows everyone's dynamics, then only the user's and followed users' when chosen; a row opens its screen. */
    @Test
    public void dynamicsAllThenFriends() throws Exception {
        MainActivity main = login("13800000001");
        final ViewGroup list = tab(main, R.id.tvTabDynamic, R.id.wrvDynamic);
        waitFor("all dynamics", () -> texts(list).contains(FIRST_QUESTION));

        main.findViewById(R.id.tvDynamicType).performClick();
        // The type popup is found through popup(), and its friends option is clicked directly on
        // the popup's content view.
        popup().getContentView().findViewById(R.id.tvFriendDynamic).performClick();
        waitFor("friends' dynamics", () -> texts(list).contains("账号与隐私设置说明"));
        // The all-dynamics marker must be gone, so the list was really replaced and not just
        // extended.
        assertFalse(texts(list).contains(FIRST_QUESTION));
        // The type label must change to the chosen option as well.
        assertEquals("好友动态", ((TextView) main.findViewById(R.id.tvDynamicType)).getText().toString());

        clickRow(list, "账号与隐私设置说明", false);
        openNext(main, ArticleDetailActivity.class);
    }

    /** The message tab's rows, a new comment notice badged on its page and the main tab until the page is shown. */
    @Test
    public void messageTabRowsAndNoticeBadges() throws Exception {
        DaoFactory.getNoticeDao().clearMessageData(); // the notice table outlives a test
        final MainActivity main = login("13800000002");
        final View head = tab(main, R.id.tvTabMessage, R.id.messageHeadView);
        assertTrue(texts(head).containsAll(Arrays.asList("茉莉官方", "小茉莉")));

        // A comment by another user is inserted while the message page is shown. The notice must
        // then badge both the comment tab, as "评论(1)", and the main tab's count.
        api("/moli_explore_consumer/v1/comment/insertSelective?userId=3&type=problem&typeId=1&content=%E5%8A%A0%E6%B2%B9");
        final TextView commentTab = main.findViewById(R.id.tvNoticeComment);
        final TextView badge = main.findViewById(R.id.tvMessageCount);
        waitFor("the notice badges", () -> "评论(1)".equals(commentTab.getText().toString())
                && badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

        commentTab.performClick();
        // Showing the comment page marks the notice read: the tab loses its count and the main
        // badge is hidden, not just emptied.
        waitFor("the notice read", () -> "评论".equals(commentTab.getText().toString()) && badge.getVisibility() == View.GONE);

        clickRow((ViewGroup) main.findViewById(R.id.wrvOfficialContacts), "茉莉官方", false);
        final OfficialNoticeActivity notices = openNext(main, OfficialNoticeActivity.class);
        waitFor("the official notices", () -> texts(notices.getWindow().getDecorView()).contains("新人必读：如何提一个好问题"));
    }

    /** The me tab shows the logged-in user's name and counts; a count opens its list. */
    @Test
    public void meTabShowsUser() throws Exception {
        final MainActivity main = login("13800000003");
        final View header = tab(main, R.id.tvTabMe, R.id.rlHeader);
        final View counts = main.findViewById(R.id.llCountInfo);
        waitFor("the user", () -> "陈阿木".equals(((TextView) header.findViewById(R.id.tvUserName)).getText().toString())
                && "2".equals(((TextView) counts.findViewById(R.id.tvAnswerCount)).getText().toString()));
        // The name and answer count were already waited for, so the other counts from the same
        // load can be asserted directly.
        assertEquals("1", ((TextView) counts.findViewById(R.id.tvQuestionCount)).getText().toString());
        assertEquals("1", ((TextView) counts.findViewById(R.id.tvArticleCount)).getText().toString());

        // an article posted while another tab is shown is counted when 我的 is shown again
        main.findViewById(R.id.tvTabHome).performClick();
        // The article is posted while the home tab is shown. Only showing the me tab again can
        // raise the article count from 1 to 2, which the wait then checks.
        api("/moli_explore_consumer/v1/publish/insertSelective?userId=3&types=publish&title=x&content=x");
        main.findViewById(R.id.tvTabMe).performClick();
        waitFor("the new count", () -> "2".equals(((TextView) counts.findViewById(R.id.tvArticleCount)).getText().toString()));

        main.findViewById(R.id.llAnswer).performClick();
        // The answers count row opens the user's answer list.
        openNext(main, SomeoneAnswerActivity.class);
    }

    /** Tapping home again steps back one page (good-at topics, Q&A, feed) and on the feed reloads it. */
    @Test
    public void homeTabTappedAgainStepsBackThenRefreshes() throws Exception {
        final MainActivity main = login("13800000003");
        main.findViewById(R.id.tvGotoAnswer).performClick();
        waitFor("the Q&A page", () -> main.findViewById(R.id.tvGoodAtTopic) != null);
        main.findViewById(R.id.tvGoodAtTopic).performClick();
        waitFor("the good-at topics page", () -> main.findViewById(R.id.wrvSubject) != null);

        // Each home tap steps back one page inside MainActivity. Each wait checks that the new
        // page is present and the previous page's list is gone.
        main.findViewById(R.id.tvTabHome).performClick();
        waitFor("back on Q&A", () -> main.findViewById(R.id.wrvProblem) != null && main.findViewById(R.id.wrvSubject) == null);
        main.findViewById(R.id.tvTabHome).performClick();
        waitFor("back on the feed", () -> main.findViewById(R.id.wrvSelected) != null && main.findViewById(R.id.wrvProblem) == null);

        // The feed view is looked up again after stepping back, since the earlier pages replaced
        // the content.
        final ViewGroup feed = main.findViewById(R.id.wrvSelected);
        waitFor("the feed", () -> texts(feed).contains(FIRST_QUESTION));
        // The question is inserted while the feed is already on screen. Only a reload from the
        // server can bring it into the list.
        api("/moli_explore_consumer/v1/problem/insertSelective?userId=2&title=%E6%96%B0%E9%97%AE%E9%A2%98&content=x&topicIds=1&isAnonymous=0");
        main.findViewById(R.id.tvTabHome).performClick();
        waitFor("the reloaded feed", () -> texts(feed).contains("新问题"));
    }
}
