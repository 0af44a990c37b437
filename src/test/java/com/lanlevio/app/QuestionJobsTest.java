/*
 * Exercises asking, answering, voting, inviting, reporting, following and editing questions
 * through the app's screens, and checks each result both on screen and by calling the test server
 * directly with get and post. The rich-text editors are web views, so editorAnswers plays the
 * page's side: after a send or next tap it checks that the app asked for the editor's contents,
 * then answers through the registered bridge. newest, openQuestion and openAnswer chain the list
 * navigation the tests share, while rowWith and clickRow find laid-out rows by their text. Gallery
 * serves a one-picture, MediaStore-shaped cursor for the picture-answer test, through a static
 * path set before it is registered.
 */
package com.lanlevio.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevio.app.server.api.APIJSInterface;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.selected.AnswerActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.AskQuestionActivity;
import com.lanlevio.app.ui.activity.selected.AtSomeOneActivity;
import com.lanlevio.app.ui.activity.selected.InviteToAnswerActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.SelectTopicActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.view.LSWebView;
import com.lanlevio.app.ui.widget.imagepick.ui.ImageGridActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Questions, answers and topics from the login screen and the main screen it opens,
 * against the replacement server. Seed: user 2 林小雨 asked 一个人在陌生城市工作… (topics 情感, 成长),
 * which user 3 陈阿木 answered; 陈阿木 is good at 情感.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestionJobsTest extends JobTestBase {

    /**
     * Title of the seeded question, used to find it in lists and to check pages and server
     * replies.
     */
    private static final String LONELY = "一个人在陌生城市工作，怎么排解孤独？";

    @Test
    public void readQuestionShowsItsPageAnswersAndFollows() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion(login("13800000003"), LONELY);
        View screen = page.getWindow().getDecorView();
        waitFor("the answers", () -> texts(screen).contains("给自己找一个固定的爱好，比如每周去一次电影院，慢慢会认识同好的朋友。"));
        assertTrue(texts(screen).containsAll(Arrays.asList("情感", "成长", "查看我的回答")));
        // The question body is not native text: the web view must have loaded the server's page
        // for problem 1.
        assertEquals(server.url() + "/page/problem/1", shadowOf((LSWebView) page.findViewById(R.id.lwvContent)).getLastLoadedUrl());

        TextView follow = (TextView) page.findViewById(R.id.tvFollow);
        follow.performClick();
        waitFor("the follow", () -> "已关注问题".equals(follow.getText().toString()));
        assertTrue(texts(screen).contains("1 人关注"));
        // Both the follow and the view must be stored for user 3, and the view is recorded just by
        // opening the page.
        assertTrue(get("/moli_mine_consumer/v1/concern/selectAllConcernByConcern?userId=3&concernType=problem").contains(LONELY));
        assertTrue(get("/moli_mine_consumer/v1/skim/selectAllSkim?userId=3&type=problem").contains(LONELY));
    }

    @Test
    public void askQuestionWithTitleAndTopicShowsItInTheNewestList() throws Exception {
        MainActivity main = login("13800000002");
        AskQuestionActivity ask = launch(AskQuestionActivity.class, new Intent(main, AskQuestionActivity.class));
        ((EditText) ask.findViewById(R.id.et_title)).setText("周末一个人去哪里走走");
        // The next tap does not validate by itself; it asks the web editor for its contents, and
        // the checks run once editorAnswers feeds the reply.
        tap(ask.findViewById(R.id.tvNext));
        editorAnswers(ask, "想找个安静的地方", "<p>想找个安静的地方</p>");

        SelectTopicActivity select = openNext(ask, SelectTopicActivity.class);
        RecyclerView topics = (RecyclerView) select.findViewById(R.id.wrvSubject);
        waitFor("the topics", () -> texts(topics).contains("成长"));
        clickRow(topics, "成长");
        tap(select.findViewById(R.id.tvSend));
        // Publishing is asynchronous; the topic screen finishing marks its end, and the question
        // page it opens is taken next.
        waitFor("the question to be published", select::isFinishing);
        QuestionAndAnswerDetailActivity page = openNext(select, QuestionAndAnswerDetailActivity.class);
        // The page shows the title with a '?' added: the typed 周末一个人去哪里走走 appears as 周末一个人去哪里走走?.
        waitFor("the new question", () -> texts(page.getWindow().getDecorView()).containsAll(
                Arrays.asList("周末一个人去哪里走走?", "成长")));

        // Finding the question again in the newest list confirms it was stored on the server, not
        // only shown on the page.
        openQuestion(main, "周末一个人去哪里走走?");
    }

    @Test
    public void answerQuestionWithAPictureFromAnotherAccount() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion(login("13800000001"), LONELY);
        page.findViewById(R.id.tvGotoAnswer).performClick();
        AnswerActivity answer = openNext(page, AnswerActivity.class);

        // An 8x8 PNG, even though the file is named .jpg, is the single picture the Gallery
        // provider will list.
        File photo = new File(answer.getCacheDir(), "night.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getAbsolutePath();
        // Registered under the "media" authority, so the app's MediaStore image queries reach
        // Gallery; path must be set first because query reads it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        answer.findViewById(R.id.ib_picture).performClick();
        ImageGridActivity grid = openNext(answer, ImageGridActivity.class);
        GridView pictures = (GridView) grid.findViewById(R.id.gvImage);
        // Only the camera tile has text, so the picture itself is at position 1, which is clicked
        // next.
        assertEquals(Arrays.asList("拍照"), texts(pictures));
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        assertEquals(1004, shadowOf(grid).getResultCode());
        // The grid's result code and intent are handed to the answer screen by hand, in the way
        // the framework would deliver them.
        shadowOf(answer).receiveResult(new Intent(answer, ImageGridActivity.class), 1004, shadowOf(grid).getResultIntent());
        LSWebView editor = (LSWebView) answer.findViewById(R.id.lsContent);
        // The picked picture is uploaded, then inserted by a javascript: call on the editor; the
        // URL is taken from between the last two single quotes of that call.
        waitFor("the uploaded picture in the editor", () -> shadowOf(editor).getLastLoadedUrl().startsWith("javascript:ZSSEditor.insertImage('"));
        String picture = shadowOf(editor).getLastLoadedUrl().replaceAll(".*'(.*)'.*", "$1");
        // A positive content length shows the server actually holds the uploaded file.
        assertTrue(((HttpURLConnection) new URL(picture).openConnection()).getContentLength() > 0);

        tap(answer.findViewById(R.id.tvSend));
        // The HTML reply includes an img tag with the uploaded URL, as the editor page would
        // return it after the insert.
        editorAnswers(answer, "下班后去学一门手艺", "<p>下班后去学一门手艺</p><img src=\"" + picture + "\">");
        waitFor("the answer to be sent", answer::isFinishing);
        View screen = page.getWindow().getDecorView();
        // The question page must show the new answer and a count raised to 2.
        waitFor("the new answer on the question page", () -> texts(screen).containsAll(Arrays.asList("下班后去学一门手艺", "2 个回答", "查看我的回答")));
    }

    @Test
    public void agreeWithAnAnswerThenOpposeItFromTheVotePopup() throws Exception {
        AnswerDetailActivity detail = openAnswer("13800000002");
        TextView agrees = (TextView) detail.findViewById(R.id.llAgree).findViewById(R.id.tvAgreeNumber);

        detail.findViewById(R.id.llAgree).performClick();
        waitFor("the agree", () -> "赞同 1".equals(agrees.getText().toString()));
        assertTrue(detail.findViewById(R.id.ivAgree).isSelected());

        LSWebView content = (LSWebView) detail.findViewById(R.id.wbContent);
        // Robolectric loads nothing into the web view, so onPageFinished is called by hand with
        // the last loaded URL before the vote popup is opened.
        shadowOf(content).getWebViewClient().onPageFinished(content, shadowOf(content).getLastLoadedUrl());
        detail.findViewById(R.id.rlActionContainer).performClick();
        PopupWindow vote = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(vote.getContentView()).containsAll(Arrays.asList("赞同 1", "反对 0")));
        vote.getContentView().findViewById(R.id.llOppose).performClick();
        TextView opposes = (TextView) detail.findViewById(R.id.llOpposition).findViewById(R.id.tvOppositionNumber);
        // Opposing after agreeing switches the vote: oppose rises to 1 and agree drops back to 0,
        // on screen and on the server.
        waitFor("the oppose", () -> "反对 1".equals(opposes.getText().toString()));
        assertEquals("赞同 0", agrees.getText().toString());
        String onServer = get("/moli_explore_consumer/answer/v1.1/selectByPrimaryKeyAnswer?id=1&uid=2");
        assertTrue(onServer, onServer.contains("\"agreeCount\":0") && onServer.contains("\"opposeCount\":1"));
    }

    @Test
    public void inviteARecommendedUserToAnswer() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion(login("13800000002"), LONELY);
        page.findViewById(R.id.tvInviteToAnswer).performClick();
        InviteToAnswerActivity invite = openNext(page, InviteToAnswerActivity.class);
        View screen = invite.getWindow().getDecorView();
        waitFor("the recommended users", () -> texts(screen).contains("茉莉小助手"));
        RecyclerView users = (RecyclerView) invite.findViewById(R.id.wrvFriend);
        // Clicks the invite button inside the matching row, then waits for that same row to read
        // 已邀请.
        rowWith(users, "茉莉小助手").findViewById(R.id.tvInviteToAnswer).performClick();
        waitFor("the invitation", () -> texts(rowWith(users, "茉莉小助手")).contains("已邀请"));
        // The invited user's invitation list on the server must now include the question.
        assertTrue(get("/moli_mine_consumer/v1/action/selectInvitationProblemListByUserId?userId=1").contains(LONELY));
    }

    @Test
    public void followTopicFromTheQuestionPageAndSeeItsNewestQuestions() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion(login("13800000003"), LONELY);
        // Topic chips live in llSubject, and rowWith accepts any ViewGroup, so a chip is found
        // like a list row.
        View chip = rowWith((ViewGroup) page.findViewById(R.id.llSubject), "成长");
        chip.performClick();
        TopicDetailActivity topic = openNext(page, TopicDetailActivity.class);
        View screen = topic.getWindow().getDecorView();
        TextView followers = (TextView) topic.findViewById(R.id.tvAgreeCount);
        waitFor("the topic and its newest questions", () -> texts(screen).containsAll(
                Arrays.asList("成长", LONELY, "第一份工作应该看重什么？")));
        assertEquals("0 人关注", followers.getText().toString());
        TextView follow = (TextView) topic.findViewById(R.id.tvFollow);
        follow.performClick();
        waitFor("the follow", () -> "已关注".equals(follow.getText().toString()));
        // Following raises the shown count from 0 to 1, and the follow must also be stored for
        // user 3.
        assertEquals("1 人关注", followers.getText().toString());
        assertTrue(get("/moli_mine_consumer/v1/concern/selectAllConcernByConcern?userId=3&concernType=topic").contains("成长"));
    }

    @Test
    public void ownerEditsThenDeletesAnUnansweredQuestionFromTheShareBoard() throws Exception {
        String asked = post("/moli_explore_consumer/v1/problem/insertSelective", "userId", "2", "title", "失眠怎么办?",
                "content", "<p>睡不着</p>", "topicIds", "2");
        // Pulls the new id from the reply by matching the first "problem":{"id":N; (?s) lets it
        // span lines. With no match, replaceFirst returns the whole reply unchanged.
        String id = asked.replaceFirst("(?s).*?\"problem\":\\{\"id\":(\\d+).*", "$1");
        QuestionAndAnswerDetailActivity page = openQuestion(login("13800000002"), "失眠怎么办?");
        page.findViewById(R.id.ibMore).performClick();
        board().findViewById(R.id.rlEdit).performClick();
        AskQuestionActivity ask = openNext(page, AskQuestionActivity.class);
        EditText title = (EditText) ask.findViewById(R.id.et_title);
        assertEquals("失眠怎么办?", title.getText().toString());
        title.setText("总是失眠怎么办?");
        tap(ask.findViewById(R.id.tvNext));
        editorAnswers(ask, "睡不着", "<p>睡不着</p>");
        SelectTopicActivity select = openNext(ask, SelectTopicActivity.class);
        // The topic is left as it was, so the edit is sent straight from the topic screen.
        tap(select.findViewById(R.id.tvSend));
        View screen = page.getWindow().getDecorView();
        waitFor("the edited question", () -> texts(screen).contains("总是失眠怎么办?"));

        page.findViewById(R.id.ibMore).performClick();
        board().findViewById(R.id.rlDeleteTwo).performClick();
        waitFor("the delete", page::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(get("/moli_explore_consumer/problem/v1.1/selectByPrimaryKeyProblemV1Dot1?id=" + id).contains("155555"));
    }

    @Test
    public void reportingSomeoneElsesQuestionTwiceIsRefused() throws Exception {
        QuestionAndAnswerDetailActivity page = openQuestion(login("13800000003"), LONELY);
        // The same report path runs twice: the first time must succeed, and the second must be
        // refused with the already-reported message.
        for (String message : new String[]{"举报成功", "你已经举报过了"}) {
            page.findViewById(R.id.ibMore).performClick();
            board().findViewById(R.id.rlReport).performClick();
            waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void editorsGiveTheirMessagesForEmptyOrShortInput() throws Exception {
        MainActivity main = login("13800000002");
        AskQuestionActivity ask = launch(AskQuestionActivity.class, new Intent(main, AskQuestionActivity.class));
        EditText title = (EditText) ask.findViewById(R.id.et_title);
        tap(ask.findViewById(R.id.tvNext));
        editorAnswers(ask, "描述", "<p>描述</p>");
        // An empty title brings no toast, and the check further down shows it also opens no next
        // screen.
        assertNull(ShadowToast.getLatestToast());
        title.setText("累");
        tap(ask.findViewById(R.id.tvNext));
        editorAnswers(ask, "描述", "<p>描述</p>");
        // A one-character title is under the four-character minimum.
        assertEquals("标题不能低于四个字", ShadowToast.getTextOfLatestToast());
        title.setText("工作太累怎么办");
        tap(ask.findViewById(R.id.tvNext));
        editorAnswers(ask, "", "");
        assertEquals("问题描述不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ask).getNextStartedActivity());

        // Opens the answer editor directly, with the extras a question page would pass, for
        // question 1.
        Intent write = new Intent(main, AnswerActivity.class).putExtra("is_answer", true).putExtra("question_id", "1");
        AnswerActivity answer = launch(AnswerActivity.class, write);
        tap(answer.findViewById(R.id.tvSend));
        editorAnswers(answer, "", "");
        assertEquals("回答不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isFinishing());

        answer.findViewById(R.id.ibAt).performClick();
        AtSomeOneActivity at = openNext(answer, AtSomeOneActivity.class);
        RecyclerView users = (RecyclerView) at.findViewById(R.id.wrvUser);
        waitFor("the friends", () -> texts(users).contains("陈阿木"));
        clickRow(users, "陈阿木");
        // Choosing a friend inserts "@name " into the editor through a javascript: call.
        assertEquals("javascript:ZSSEditor.insertHTML('@陈阿木 ')", shadowOf((LSWebView) answer.findViewById(R.id.lsContent)).getLastLoadedUrl());
    }

    @Test
    public void reportingAnAnswerOpenedFromItsQuestionReportsTheAnswerOnly() throws Exception {
        AnswerDetailActivity detail = openAnswer("13800000001");
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.ibMore).performClick();
        board().findViewById(R.id.rlReport).performClick();
        waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // Comparing toast counts proves the report produced exactly one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        String report = "/moli_mine_consumer/v1/report/insertSelective";
        // Posting both report kinds again by hand tells them apart: the answer was already
        // reported by the tap, while the question was not.
        assertTrue(post(report, "userId", "1", "type", "answer", "reportTypeId", "1").contains("129000"));
        assertTrue(post(report, "userId", "1", "type", "problem", "reportTypeId", "1").contains("10000"));
    }

    @Test
    public void followedTopicOpenedFromTheQuestionListIsUnfollowedByOneTap() throws Exception {
        // User 3 follows topic 1 before logging in, so the topic page opens already followed.
        post("/moli_mine_consumer/v1/concern/insertSelective", "userId", "3", "concernId", "1", "concernType", "topic");
        MainActivity main = login("13800000003");
        // The source tag in the question's row opens its topic rather than the question.
        rowWith(newest(main, LONELY), LONELY).findViewById(R.id.tvSoucre).performClick();
        TopicDetailActivity topic = openNext(main, TopicDetailActivity.class);
        TextView follow = (TextView) topic.findViewById(R.id.tvFollow);
        waitFor("the followed topic", () -> "已关注".equals(follow.getText().toString()));
        assertEquals("2 人关注", ((TextView) topic.findViewById(R.id.tvAgreeCount)).getText().toString());

        follow.performClick();
        waitFor("the unfollow", () -> "关注".equals(follow.getText().toString()));
        // Unfollowing drops the count from 2 to 1 and removes the topic from user 3's stored topic
        // follows.
        assertEquals("1 人关注", ((TextView) topic.findViewById(R.id.tvAgreeCount)).getText().toString());
        assertFalse(get("/moli_mine_consumer/v1/concern/selectAllConcernByConcern?userId=3&concernType=topic").contains("情感"));
    }

    /** Home -> 问答 -> 最新, once it lists the question. */
    private RecyclerView newest(MainActivity main, String title) throws Exception {
        // Idling lets the question tab attach its views before the newest sort is tapped; the wait
        // below covers the list's asynchronous load.
        main.findViewById(R.id.tvGotoAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tvNewest).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.wrvProblem);
        waitFor("the newest questions", () -> texts(list).contains(title));
        return list;
    }

    /** Home -> 问答 -> 最新, then taps the question. */
    private QuestionAndAnswerDetailActivity openQuestion(MainActivity main, String title) throws Exception {
        clickRow(newest(main, title), title);
        QuestionAndAnswerDetailActivity page = openNext(main, QuestionAndAnswerDetailActivity.class);
        waitFor("the question page", () -> texts(page.getWindow().getDecorView()).contains(title));
        return page;
    }

    /** The question page -> 陈阿木's answer, seen by the account logged in with the given phone. */
    private AnswerDetailActivity openAnswer(String phone) throws Exception {
        // Answers are listed by author, so the row is matched by the answering user's name.
        QuestionAndAnswerDetailActivity page = openQuestion(login(phone), LONELY);
        RecyclerView answers = (RecyclerView) page.findViewById(R.id.wrvAnswer);
        waitFor("the answers", () -> texts(answers).contains("陈阿木"));
        clickRow(answers, "陈阿木");
        AnswerDetailActivity detail = openNext(page, AnswerDetailActivity.class);
        waitFor("the answer", () -> texts(detail.getWindow().getDecorView()).contains(LONELY));
        return detail;
    }

    /** Plays the editor page: it answers getInputContents() through the bridge the LSWebView registered. */
    private static void editorAnswers(Activity editor, String text, String html) {
        // The app's last web view call must be getInputContents(), so a tap that issued any other
        // call fails here.
        LSWebView web = (LSWebView) editor.findViewById(R.id.lsContent);
        assertEquals("javascript:getInputContents()", shadowOf(web).getLastLoadedUrl());
        ((APIJSInterface) shadowOf(web).getJavascriptInterface(APIJSInterface.JS_FUNCTION_NAME)).getTextHrefContext(text, "", html);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ViewGroup list, String text) {
        rowWith(list, text).performClick();
    }

    private static View rowWith(ViewGroup list, String text) {
        // Only rows currently laid out are searched; fail throws, so the null return is never
        // reached.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        fail("no row " + text + " in " + texts(list));
        return null;
    }

    /** The device's pictures as MediaStore lists them: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Read by every query, so it must be set before the app queries the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers every query with one row, whatever the URI or selection: the DATA column
            // gets the full path and every other requested column gets the file name.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path : new File(path).getName();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: insert, delete and update change nothing and report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static View board() {
        // The latest popup window must still be showing before its content is used.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board.isShowing());
        return board.getContentView();
    }

    private String post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs the arguments as name then value, URL-encoding only the values; for example
        // "userId","2","title","a b" gives userId=2&title=a+b. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Turning on output makes HttpURLConnection send the body as a POST.
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return read(http.getInputStream());
    }

    private String get(String pathAndQuery) throws Exception {
        return read(new URL(server.url() + pathAndQuery).openStream());
    }

    private static String read(InputStream in) throws Exception {
        // Closing the Scanner also closes the stream, and the \A delimiter makes next() return the
        // whole body.
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
