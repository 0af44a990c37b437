/*
 * Drives the found tab end to end under Robolectric against the test server. Each test clicks
 * through real activities, waits on their views and then reads the server's JSON back to confirm
 * the effect. Audio goes through the shadowed MediaPlayer: supplyMedia gives every data source a
 * 60000 ms length and keeps the latest created player in the player field. deliverServiceStart
 * hands the app's queued startService intent to a MusicService that is built once per test and
 * kept in service so stopService can destroy it. assertPlaying links the two by comparing the
 * player's data source with the server's audio URL for a story id.
 */
package com.lanlevio.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlevio.app.service.MusicService;
import com.lanlevio.app.ui.activity.EmptyActivity;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.activity.found.AllMusicAlbumActivity;
import com.lanlevio.app.ui.activity.found.EveryDayHearDetailActivity;
import com.lanlevio.app.ui.activity.found.HotSpecialActivity;
import com.lanlevio.app.ui.activity.found.MusicAlbumDetailActivity;
import com.lanlevio.app.ui.activity.found.SpecialDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The found page's albums, stories, daily listening and specials, played through
 * MusicService. Android's MediaPlayer shadow plays each story as a one-minute track. A tall
 * screen shows the story header and its comments together.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class StoryJobsTest extends JobTestBase {

    /**
     * Built by the first deliverServiceStart of a test and reused by later calls in that test; it
     * stays null in tests that never start playback, which is why stopService checks it.
     */
    private ServiceController<MusicService> service;
    /**
     * The create listener overwrites this on each MediaPlayer creation, so it always holds the
     * newest player; isPlaying and position checks read this one.
     */
    private MediaPlayer player;

    @Before
    public void supplyMedia() {
        // Animations off, as on a test device: the story screen's disc rotates forever otherwise.
        ValueAnimator.setDurationScale(0f);
        // The second argument is the preparation delay, so sources prepare at once. The fixed
        // 60000 ms length is what lets the seek check turn the bar's progress into an expected
        // position.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void stopService() {
        if (service != null) {
            // Ends the controller-built service's lifecycle at the end of each test that started
            // one.
            service.destroy();
        }
    }

    @Test
    public void openAnAlbumSortItsEpisodesAndFollowTheAnchor() throws Exception {
        MainActivity main = loginAndOpenFound();
        main.findViewById(R.id.rlMoreMusicAlbum).performClick();
        AllMusicAlbumActivity all = openNext(main, AllMusicAlbumActivity.class);
        waitFor("all albums", () -> texts(decor(all)).containsAll(Arrays.asList("晚安故事", "城市声音")));
        clickRow(decor(all), "晚安故事");
        MusicAlbumDetailActivity album = openNext(all, MusicAlbumDetailActivity.class);
        // before compares first occurrences in the view tree's texts, so the order checked is the
        // on-screen order of the two episode titles.
        waitFor("the episodes, newest first", () -> before(decor(album), "会飞的图书馆", "月亮邮局"));
        assertTrue(texts(decor(album)).containsAll(Arrays.asList("共 2 期", "每晚一个温柔的故事", "茉莉小助手")));

        // tvOrderBy flips the list, and the same pair is then expected in the opposite order.
        album.findViewById(R.id.tvOrderBy).performClick();
        waitFor("the episodes, oldest first", () -> before(decor(album), "月亮邮局", "会飞的图书馆"));

        TextView follow = album.findViewById(R.id.tvFollow);
        follow.performClick();
        waitFor("the follow", () -> "已关注".equals(follow.getText().toString()));
        // userId=2 is the account loginAndOpenFound signs in with, so actionStateMsg reflects the
        // viewer who just followed.
        JsonObject seen = api("/moli_discover_consumer/album/v1.2.0/selectAlbum?id=1&userId=2").getAsJsonObject("album");
        assertTrue(seen.getAsJsonObject("actionStateMsg").has("userState"));
    }

    @Test
    public void playAnEpisodeGoToTheNextLikeCollectAndCommentOnIt() throws Exception {
        MainActivity main = loginAndOpenFound();
        clickRow(decor(main), "晚安故事");
        MusicAlbumDetailActivity album = openNext(main, MusicAlbumDetailActivity.class);
        waitFor("the episodes", () -> texts(decor(album)).contains("会飞的图书馆"));
        clickRow(decor(album), "会飞的图书馆");
        StoryDetailActivity story = openNext(album, StoryDetailActivity.class);
        // Opening a story queues a startService intent, and playback is only checked after it has
        // been delivered to MusicService here.
        deliverServiceStart();
        // The episode clicked is story 2, identified by its /audio/2.wav source.
        assertPlaying(2);
        waitFor("the story", () -> texts(decor(story)).contains("会飞的图书馆"));

        // The first ivPlay click pauses, which is checked at once; the second resumes, which is
        // waited for.
        story.findViewById(R.id.ivPlay).performClick();
        assertFalse(player.isPlaying());
        story.findViewById(R.id.ivPlay).performClick();
        waitFor("playing again", () -> player.isPlaying());
        View bar = story.findViewById(R.id.sbStory);
        // The tap lands at half the bar's width, but the expected position is derived from
        // whatever progress the bar actually took, not from 50.
        tap(bar, 0.5f);
        int progress = ((android.widget.SeekBar) bar).getProgress();
        assertTrue(progress > 0);
        // progress is treated as a percentage of the 60000 ms track: for progress 50, 60000 * 50 /
        // 100 = 30000 ms, and the player must sit within 1000 ms of it.
        waitFor("the seek", () -> Math.abs(player.getCurrentPosition() - 60000 * progress / 100) < 1000);

        // ivNext moves from story 2 to story 1, the other episode of the album.
        story.findViewById(R.id.ivNext).performClick();
        assertPlaying(1);
        waitFor("the next story", () -> texts(decor(story)).contains("月亮邮局"));

        story.findViewById(R.id.rlActionPrise).performClick();
        waitFor("the like", () -> "1".equals(text(story, R.id.tvPriseCount)));
        story.findViewById(R.id.rlActionCollect).performClick();
        waitFor("the collection", () -> story.findViewById(R.id.ivActionCollect).isSelected());
        ((EditText) story.findViewById(R.id.etComment)).setText("温柔的声音");
        story.findViewById(R.id.tvPublish).performClick();
        waitFor("the comment", () -> texts(decor(story)).contains("温柔的声音") && "1".equals(text(story, R.id.tvCommentCount)));
        // Story 1 is read back with uid=2 so actionStateMsg carries this viewer's collection state
        // alongside the single like and comment.
        JsonObject seen = api("/moli_explore_consumer/v1/story/selectByPrimaryKey?id=1&uid=2").getAsJsonObject("story");
        assertEquals(1, seen.get("agreeCount").getAsInt());
        assertEquals(1, seen.get("commentCount").getAsInt());
        assertTrue(seen.getAsJsonObject("actionStateMsg").has("collentState"));

        story.findViewById(R.id.ivPlayList).performClick();
        // The play list is a PopupWindow, so it is found through the application shadow's latest
        // popup rather than the activity's view tree.
        View queue = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor("the queue", () -> texts(queue).containsAll(Arrays.asList("播放列表（2）", "会飞的图书馆")));
        // clickRow works inside the popup's content view as well, since it only climbs to the
        // enclosing list.
        clickRow(queue, "会飞的图书馆");
        assertPlaying(2);
        waitFor("the picked story", () -> texts(decor(story)).contains("会飞的图书馆"));
        // Story 2 is first in the queue, so previous only raises the toast and leaves story 2
        // playing.
        story.findViewById(R.id.ivPrevious).performClick();
        waitFor("the first-story message", () -> "没有上一个了".equals(ShadowToast.getTextOfLatestToast()));
        assertPlaying(2);
    }

    @Test
    public void dailyListeningPlayAll() throws Exception {
        MainActivity main = openFound();
        main.findViewById(R.id.rlMoreEverydayHear).performClick();
        EveryDayHearDetailActivity daily = openNext(main, EveryDayHearDetailActivity.class);
        waitFor("the daily list", () -> texts(decor(daily)).containsAll(Arrays.asList("晚安故事精选", "月亮邮局", "会飞的图书馆", "雨天的地铁站")));
        daily.findViewById(R.id.tvPlayAll).performClick();
        StoryDetailActivity story = openNext(daily, StoryDetailActivity.class);
        deliverServiceStart();
        assertPlaying(1);
        waitFor("the first story", () -> texts(decor(story)).contains("月亮邮局"));
        // The daily list stays alive under the story screen, so its row for the playing story can
        // be checked for the selected state.
        waitFor("the playing story marked in the list", () -> find(decor(daily), "月亮邮局").isSelected());
        story.findViewById(R.id.ivNext).performClick();
        assertPlaying(2);
    }

    @Test
    public void nowPlayingFromTheMainScreen() throws Exception {
        MainActivity main = openFound();
        View playing = main.findViewById(R.id.ivPlaying);
        // Nothing plays yet, so the now-playing button must be hidden.
        assertFalse(playing.isShown());
        main.findViewById(R.id.ivContinuousPlay).performClick();
        deliverServiceStart();
        assertPlaying(1);
        waitFor("the now-playing button", playing::isShown);
        waitFor("the playing story marked on the found page", () -> find(decor(main), "月亮邮局").isSelected());

        main.findViewById(R.id.ivPlaying).performClick();
        StoryDetailActivity story = openNext(main, StoryDetailActivity.class);
        waitFor("the playing story", () -> texts(decor(story)).contains("月亮邮局"));
        // Opening the story screen queues another startService; this call reuses the existing
        // controller and only delivers the new intent.
        deliverServiceStart();
        assertPlaying(1);
        story.findViewById(R.id.ivPlay).performClick();
        assertFalse(player.isPlaying());
        // Pausing on the story screen hides the main screen's button as well, checked without
        // waiting.
        assertFalse(playing.isShown());

        story.findViewById(R.id.ivPlay).performClick();
        waitFor("playing again", () -> player.isPlaying() && playing.isShown());
        // A freshly launched MainActivity is expected to show the button immediately, with no
        // wait, while the service is still playing.
        MainActivity restarted = launch(MainActivity.class, new Intent());
        assertTrue(restarted.findViewById(R.id.ivPlaying).isShown());
    }

    @Test
    public void specialsAndTheirItems() throws Exception {
        MainActivity main = openFound();
        main.findViewById(R.id.rlMoreSpecial).performClick();
        HotSpecialActivity hot = openNext(main, HotSpecialActivity.class);
        waitFor("the specials", () -> texts(decor(hot)).containsAll(Arrays.asList("#新人必读#", "1000 人围观", "#一起听歌#", "500 人围观")));
        clickRow(decor(hot), "#一起听歌#");
        SpecialDetailActivity special = openNext(hot, SpecialDetailActivity.class);
        waitFor("the special's items", () -> texts(decor(special)).containsAll(
                Arrays.asList("睡前的歌单和故事。", "有哪些适合睡前听的歌？", "音乐")));
        assertEquals(1, api("/moli_discover_consumer/specialtopic/v1/selectSpecialTopic?pageNum=1&pageSize=10")
                .getAsJsonObject("arraylist").getAsJsonArray("result").get(1).getAsJsonObject().get("onlookersSum").getAsInt());

        clickRow(decor(special), "有哪些适合睡前听的歌？");
        QuestionAndAnswerDetailActivity question = openNext(special, QuestionAndAnswerDetailActivity.class);
        waitFor("the question", () -> texts(decor(question)).contains("有哪些适合睡前听的歌？"));
    }

    @Test
    public void storyRulesLoggedOutAndDeleted() throws Exception {
        MainActivity main = openFound();
        clickRow(decor(main), "城市声音");
        MusicAlbumDetailActivity album = openNext(main, MusicAlbumDetailActivity.class);
        waitFor("the episodes", () -> texts(decor(album)).containsAll(Arrays.asList("清晨菜市场", "雨天的地铁站")));

        clickRow(decor(album), "清晨菜市场");
        StoryDetailActivity story = openNext(album, StoryDetailActivity.class);
        deliverServiceStart();
        story.findViewById(R.id.rlActionPrise).performClick();
        openNext(story, LoginActivity.class);
        assertEquals(0, api("/moli_explore_consumer/v1/story/selectByPrimaryKey?id=4").getAsJsonObject("story").get("agreeCount").getAsInt());

        // Story 3 is marked deleted directly on the server before its row is clicked, so the album
        // list still shows it while its detail load meets the deleted state.
        post("/moli_explore_consumer/v1/story/updateByPrimaryKeySelective", "id=3&userId=3&deleted=1");
        clickRow(decor(album), "雨天的地铁站");
        StoryDetailActivity gone = openNext(album, StoryDetailActivity.class);
        waitFor("the deleted story", gone::isFinishing);
        openNext(gone, EmptyActivity.class);
    }

    @Test
    public void deleteAnOwnStory() throws Exception {
        MainActivity main = openFound(login("13800000003"));
        clickRow(decor(main), "城市声音");
        MusicAlbumDetailActivity album = openNext(main, MusicAlbumDetailActivity.class);
        waitFor("the episodes", () -> texts(decor(album)).contains("清晨菜市场"));
        clickRow(decor(album), "清晨菜市场");
        StoryDetailActivity story = openNext(album, StoryDetailActivity.class);
        deliverServiceStart();
        waitFor("the story", () -> texts(decor(story)).contains("清晨菜市场"));
        story.findViewById(R.id.rlActionShare).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rlDelete).performClick();
        waitFor("the deletion", story::isFinishing);
        // After deletion the server's answer for id 4 carries no story member at all.
        assertFalse(api("/moli_explore_consumer/v1/story/selectByPrimaryKey?id=4").has("story"));
    }

    @Test
    public void aReplyOnTheNextStoryGoesToTheComment() throws Exception {
        MainActivity main = loginAndOpenFound();
        clickRow(decor(main), "晚安故事");
        MusicAlbumDetailActivity album = openNext(main, MusicAlbumDetailActivity.class);
        waitFor("the episodes", () -> texts(decor(album)).contains("会飞的图书馆"));
        // The comment is inserted over HTTP before the story screen opens, and its id is kept to
        // query the replies later; the content is URL-encoded because post sends the form as
        // given.
        int comment = post("/moli_explore_consumer/v1/comment/insertSelective",
                "userId=3&type=story&typeId=1&content=" + Uri.encode("想听续集")).getAsJsonObject("comment").get("id").getAsInt();
        clickRow(decor(album), "会飞的图书馆");
        StoryDetailActivity story = openNext(album, StoryDetailActivity.class);
        // The story first clicked is story 2; next goes to story 1, where the seeded comment is.
        story.findViewById(R.id.ivNext).performClick();
        waitFor("the next story's comment", () -> texts(decor(story)).contains("想听续集"));

        View row = find(decor(story), "想听续集");
        // Climbs from the matching text view to the first ancestor holding a tvReply view, taken
        // as the comment's row.
        while (row.findViewById(R.id.tvReply) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tvReply).performClick();
        ((EditText) story.findViewById(R.id.etComment)).setText("我也是");
        story.findViewById(R.id.tvPublish).performClick();
        waitFor("the reply", () -> api("/moli_explore_consumer/reply/v1/selectAllReplyByPage?commentId=" + comment)
                .getAsJsonObject("arraylist").getAsJsonArray("result").size() == 1);
        // Story 1's comment count stays 1: the reply is counted under the comment, not as another
        // story comment.
        assertEquals(1, api("/moli_explore_consumer/v1/story/selectByPrimaryKey?id=1").getAsJsonObject("story").get("commentCount").getAsInt());
    }

    // ---- helpers ----

    private MainActivity openFound() throws Exception {
        // Opens the found tab on a MainActivity launched without any login.
        return openFound(launch(MainActivity.class, new Intent()));
    }

    private MainActivity openFound(MainActivity main) throws Exception {
        main.findViewById(R.id.tvTabFound).performClick();
        // The three texts come from the found page's seeded sections, so the wait ends once each
        // section has loaded.
        waitFor("the found page", () -> texts(decor(main)).containsAll(Arrays.asList("#新人必读#", "月亮邮局", "晚安故事")));
        return main;
    }

    /** Logs in as user 2 from the launcher and opens the found tab. */
    private MainActivity loginAndOpenFound() throws Exception {
        return openFound(login("13800000002"));
    }

    /** Android runs the service for the startService call the app made (on its own thread). */
    private void deliverServiceStart() throws Exception {
        // Takes the next started-service intent off the shadow's queue. The first call in a test
        // builds and creates the service; later calls reuse it. Each call runs onStartCommand with
        // flags 0 and start id 1.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("MusicService to be started", () -> app.peekNextStartedService() != null);
        Intent intent = app.getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(MusicService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private void assertPlaying(int storyId) throws Exception {
        // Built from the same URL form the app is expected to pass, server URL plus
        // /audio/<id>.wav, so equality with the shadow's recorded source identifies the playing
        // story.
        DataSource audio = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "/audio/" + storyId + ".wav"));
        waitFor("story " + storyId + " playing", () -> audio.equals(shadowOf(player).getDataSource()) && player.isPlaying());
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean before(View root, String first, String second) {
        List<String> texts = texts(root);
        // If second is absent, indexOf gives -1 and the comparison fails, so the result is false
        // whenever either text is missing.
        return texts.contains(first) && texts.indexOf(first) < texts.indexOf(second);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; returns
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row (RecyclerView or grid) that shows the text. */
    private static void clickRow(View root, String text) {
        View row = find(root, text);
        // Climbs until row is a direct child of a RecyclerView or an AdapterView.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView || row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            // An AdapterView item click goes through performItemClick with the row's position,
            // since a plain click on the row view would not reach the list's item listener.
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            row.performClick();
        }
    }

    /**
     * Sends a down and an up 50 ms apart at the given fraction of the width and the vertical
     * middle, so 0.5f taps the centre.
     */
    private static void tap(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * fraction;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The res of the server's answer to a GET. */
    private JsonObject api(String pathAndQuery) throws Exception {
        // Gson's getAsJsonObject returns null when the member is missing, so this gives null for
        // an answer without res.
        try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("res");
        }
    }

    private JsonObject post(String path, String form) throws Exception {
        // setDoOutput makes the request a POST. The form is written as raw UTF-8 bytes, so callers
        // encode values themselves.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // Reading the input stream sends the request and returns the res object of the answer,
            // the same shape api reads.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("res");
        }
    }
}
