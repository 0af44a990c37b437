/*
 * Starts the app's screens from a Context: login and main, item details, story playback, and the
 * targets of notices, pushes and advertisements. gotoDetailActivity, and processNotice for
 * openType 2, both go through openContent. openContent maps a type string to a detail screen and
 * builds a bare entity carrying the id (and the title where one is known) for that screen to load.
 * processAdvertisement is processNotice with isFromPush false. Login and web screens are started
 * through start.
 */
package com.lanlevio.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.entry.Advertisement;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.service.MusicService;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.activity.GeneralWebActivity;
import com.lanlevio.app.ui.activity.LoginActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.ArticleDetailActivity;
import com.lanlevio.app.ui.activity.selected.CommentDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面跳转
 */
public class ViewGT {

    public static void gotoLoginActivity(Context context) {
        start(context, new Intent(context, LoginActivity.class));
    }

    /**
     * Sets NEW_TASK unconditionally and clears any activities above an existing MainActivity, so
     * it works from any context without going through start.
     */
    public static void gotoMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Opens the item's detail screen by its discoverType. */
    public static void gotoDetailActivity(Context context, SelectInfo info) {
        // info itself is passed on too, so the answer and problem branches can read its problem
        // id, and the dynamic branch reuses it when it is a Dynamic.
        openContent(context, info.getDiscoverType(), info.getId(), info.getTitle(), false, info);
    }

    /** Starts MusicService with the queue and the index to play. */
    public static void playStory(Context context, List<Story> storyList, int index) {
        Intent intent = new Intent(context, MusicService.class);
        // The list is copied into an ArrayList because the extra must be Serializable and a List
        // reference is not known to be; the copy also detaches the queue from later changes to the
        // caller's list.
        intent.putExtra(MusicService.MUSIC_INTENT_KEY, (Serializable) new ArrayList<>(storyList));
        intent.putExtra(MusicService.INDEX, index);
        context.startService(intent);
    }

    /**
     * Official notices and pushes: openType 2 opens the content by type and typeId, 3 opens the url.
     */
    public static void processNotice(Context context, String type, String typeId, int openType, String url, boolean isFromPush) {
        // Any other openType, or openType 3 with a null or empty url, opens nothing.
        if (openType == 2) {
            // A notice gives no title or SelectInfo, so the target screen receives only the id.
            openContent(context, type, typeId, null, isFromPush, null);
        } else if (openType == 3 && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, GeneralWebActivity.class);
            intent.putExtra(AppKey.WEB_URL, url);
            intent.putExtra(AppKey.IS_FROM_PUSH, isFromPush);
            start(context, intent);
        }
    }

    public static void processAdvertisement(Context context, Advertisement advertisement) {
        processNotice(context, advertisement.getType(), advertisement.getTypeId(), advertisement.getOpenType(),
                advertisement.getUrl(), false);
    }

    /**
     * The comparisons put the constant first, so a null type is allowed; an unknown or null type
     * falls through every branch and opens nothing.
     */
    private static void openContent(Context context, String type, String id, String title, boolean isFromPush, SelectInfo info) {
        if ("publish".equals(type)) {
            Article article = new Article();
            article.setId(id);
            article.setTitle(title);
            ArticleDetailActivity.start(context, article, isFromPush);
        } else if ("answer".equals(type)) {
            Answer answer = new Answer();
            answer.setId(id);
            answer.setTitle(title);
            // Only a SelectInfo supplies the parent problem id; from a notice the answer carries
            // just its id.
            if (info != null) {
                answer.setProblemId(String.valueOf(info.getProblemId()));
            }
            AnswerDetailActivity.start(context, answer, isFromPush);
        } else if ("problem".equals(type)) {
            Problem problem = new Problem();
            // A non-zero problem id on info wins over id. For example, info with problemId 42
            // opens problem 42 whatever id is, while problemId 0 or no info uses id.
            problem.setId(info != null && info.getProblemId() != 0 ? String.valueOf(info.getProblemId()) : id);
            QuestionAndAnswerDetailActivity.start(context, problem, isFromPush);
        } else if ("topic".equals(type)) {
            Topic topic = new Topic();
            topic.setId(id);
            TopicDetailActivity.start(context, topic, isFromPush);
        } else if ("dynamic".equals(type)) {
            // When info is itself a Dynamic it is reused with the fields it already holds, and
            // only its id is overwritten.
            Dynamic dynamic = info instanceof Dynamic ? (Dynamic) info : new Dynamic();
            dynamic.setId(id);
            DynamicDetailActivity.start(context, dynamic, isFromPush);
        } else if ("story".equals(type)) {
            Story story = new Story();
            story.setId(id);
            story.setTitle(title);
            // StoryDetailActivity takes a list and a start index, so a single story is wrapped in
            // a one-element list at index 0.
            ArrayList<Story> list = new ArrayList<>();
            list.add(story);
            StoryDetailActivity.start(context, list, 0, isFromPush);
        } else if ("comment".equals(type)) {
            // A comment needs only its id, which is passed directly without building an entity.
            CommentDetailActivity.start(context, id, isFromPush);
        } else if ("user".equals(type)) {
            User user = new User();
            user.setUserId(id);
            SomeoneHomepageActivity.start(context, user, isFromPush);
        }
    }

    /**
     * Only an Activity context can start an activity in its own task; an application or service
     * context needs FLAG_ACTIVITY_NEW_TASK.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
