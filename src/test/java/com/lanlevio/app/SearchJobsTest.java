/*
 * Drives SearchActivity under Robolectric. Each test types a word into the search box, presses the
 * keyboard's search key and then reads the texts shown by the fragments of the result pager's
 * tabs. The search helper sets the text, fires IME_ACTION_SEARCH and idles the main looper. page
 * reaches a tab's fragment view through TabAdapter, and row with find walks the view tree to the
 * list item that holds a given text so the test can click it. The search history kept by
 * UserManager lasts across tests, so it is emptied before each test and checked for exact contents
 * after searches.
 */
package com.lanlevio.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.SearchActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;

import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search box -> SearchActivity with four tabs (questions: users + topics + answers,
 * users, topics, articles) and the search history.
 */
public class SearchJobsTest extends JobTestBase {

    @Before
    public void emptyHistory() {
        // Resets the stored history to an empty list so the history assertions see only the words
        // this test searched; a word left from an earlier test would otherwise show up in the
        // list.
        UserManager.ins().saveSearchHistory(new ArrayList<String>());
    }

    @Test
    public void searchFromTopicPageShowsEachTabsMatchesAndKeepsTheWord() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The topic link only exists once the home feed has loaded, so the test waits for the view
        // before clicking it.
        waitFor("the home feed", () -> main.findViewById(R.id.tvFromSuject) != null);
        main.findViewById(R.id.tvFromSuject).performClick();
        TopicDetailActivity topic = openNext(main, TopicDetailActivity.class);
        topic.findViewById(R.id.etSearch).performClick();
        SearchActivity search = openNext(topic, SearchActivity.class);

        search(search, "电影");
        // Tabs are pager pages 0 to 3. The first must show a user and a topic match, the second
        // the user, the third the topic and the fourth its no-result text. All four sit in one
        // condition, so they may finish loading in any order.
        waitFor("all four tabs", () -> texts(page(search, 0)).containsAll(Arrays.asList("林小雨", "电影"))
                && texts(page(search, 1)).contains("林小雨") && texts(page(search, 2)).contains("电影")
                && texts(page(search, 3)).contains("未找到相关内容"));
        // under the users and topics: the answer to the stored question
        RecyclerView answers = (RecyclerView) page(search, 0).findViewById(R.id.rvSearchResult);
        // The answer rows follow the user and topic rows, so the list scrolls to its last item to
        // bind that row before its text is read.
        answers.scrollToPosition(answers.getAdapter().getItemCount() - 1);
        waitFor("the answer", () -> texts(answers).contains("一个人在陌生城市工作，怎么排解孤独？"));
        // One search stores exactly one history entry.
        assertEquals(Arrays.asList("电影"), UserManager.ins().getSearchHistory());

        // emptying the box brings back the history list with the word
        search.findViewById(R.id.ibDelete).performClick();
        // Clearing the box turns the first tab back into the history list; idleFor moves the
        // looper clock 500 ms ahead so delayed UI work also runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = texts(page(search, 0));
        // The history view must show the word and the clear-history entry but no result row; the
        // full text list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("电影", "清除搜索记录")) && !shown.contains("林小雨"));
        // searching with an empty box does nothing
        ((EditText) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
        // An identical text list and an unchanged history show that the empty search touched
        // neither the view nor the stored list.
        assertEquals(shown, texts(page(search, 0)));
        assertEquals(Arrays.asList("电影"), UserManager.ins().getSearchHistory());
    }

    @Test
    public void historyIsNewestFirstWithoutRepeatsAndATapSearchesAgain() throws Exception {
        // Launching SearchActivity directly with an empty Intent skips the home and topic screens.
        SearchActivity search = launch(SearchActivity.class, new Intent());
        search(search, "电影");
        // A term with no matches, used later for the no-result text and for the history order.
        search(search, "查无#此词");
        waitFor("nothing found", () -> texts(page(search, 0)).contains("没有搜到相关内容"));
        search(search, "电影");
        // Searching the first word again moves it to the front instead of adding a duplicate, so
        // two entries remain, newest first.
        assertEquals(Arrays.asList("电影", "查无#此词"), UserManager.ins().getSearchHistory());

        search.findViewById(R.id.ibDelete).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> shown = texts(page(search, 0));
        // indexOf >= 0 requires the word to be shown, and the comparison requires the displayed
        // order to match the stored newest-first order.
        assertTrue(shown.toString(), shown.indexOf("电影") >= 0 && shown.indexOf("电影") < shown.indexOf("查无#此词"));

        // row climbs to the RecyclerView's direct child, so the click lands on the list item and
        // its click listener runs.
        row(page(search, 0), "查无#此词").performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("查无#此词", ((TextView) search.findViewById(R.id.etSearch)).getText().toString());
        // Tapping a history row copies the word into the box and searches it again, which moves it
        // to the front of the history.
        assertEquals(Arrays.asList("查无#此词", "电影"), UserManager.ins().getSearchHistory());
        waitFor("the search again", () -> texts(page(search, 0)).contains("没有搜到相关内容"));
    }

    @Test
    public void moreTopicsSwitchesToTheTopicTab() throws Exception {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        search(search, "的");
        // The single-character query matches many records; the first tab is expected to show three
        // topics and one user.
        waitFor("three topics and one user", () -> texts(page(search, 0)).containsAll(Arrays.asList("情感", "职场", "音乐", "茉莉小助手")));
        assertTrue(page(search, 0).findViewById(R.id.tvLookAtMoreSubject).isShown());
        // With these matches only the topic section offers its see-more link; the user section's
        // link stays hidden.
        assertFalse(page(search, 0).findViewById(R.id.tvLookAtMoreUser).isShown());

        page(search, 0).findViewById(R.id.tvLookAtMoreSubject).performClick();
        // The see-more topics link turns the pager to index 2, the topic tab.
        assertEquals(2, ((ViewPager) search.findViewById(R.id.vpSearchResult)).getCurrentItem());
    }

    @Test
    public void questionsTabOpensItsRowsAndLoadsAnswersPastTheFirstTen() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Posts ten extra answers to question 2, each containing the search word, through the
            // backend's insert endpoint, so the results run past one page.
            api("/moli_explore_consumer/v1/answer/insertSelective?userId=3&problemId=2&content=" + URLEncoder.encode("电影" + i, "UTF-8"));
        }
        SearchActivity search = launch(SearchActivity.class, new Intent());
        search(search, "电影");
        RecyclerView answers = (RecyclerView) page(search, 0).findViewById(R.id.rvSearchResult);
        // Eleven items after the first load and twelve after scrolling to the end, so reaching the
        // bottom fetches the next page of answers.
        waitFor("the first ten answers", () -> answers.getAdapter().getItemCount() == 11);
        // A scroll far larger than the content reaches the end of the list; RecyclerView clamps
        // the offset.
        answers.scrollBy(0, 100000);
        waitFor("the eleventh answer", () -> answers.getAdapter().getItemCount() == 12);
        answers.scrollBy(0, 100000);
        waitFor("its row", () -> texts(answers).contains("一个人在陌生城市工作，怎么排解孤独？"));

        row(page(search, 0), "一个人在陌生城市工作，怎么排解孤独？").performClick();
        // Each row opens its detail screen with its entity as a Serializable extra: the answer row
        // passes answer 1, the user row user 2 and the topic row topic 4.
        assertEquals("1", ((Answer) openNext(search, AnswerDetailActivity.class).getIntent().getSerializableExtra("answer")).getId());
        // Scrolls back to the top so the user and topic rows are bound again before row searches
        // for them.
        answers.scrollBy(0, -100000);
        shadowOf(getMainLooper()).idle();
        row(page(search, 0), "林小雨").performClick();
        assertEquals("2", ((User) openNext(search, SomeoneHomepageActivity.class).getIntent().getSerializableExtra("user")).getUserId());
        row(page(search, 0), "电影").performClick();
        assertEquals("4", ((Topic) openNext(search, TopicDetailActivity.class).getIntent().getSerializableExtra("subjectInfo")).getId());
    }

    private void api(String pathAndQuery) throws Exception {
        // Calls the backend by opening and closing a GET stream on the URL; the response body is
        // ignored.
        new URL(server.url() + pathAndQuery).openStream().close();
    }

    /** Types the word and presses the keyboard's search key. */
    private static void search(SearchActivity search, String word) {
        EditText box = (EditText) search.findViewById(R.id.etSearch);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling the main looper runs the work the search key posted, so callers see the searching
        // state right away.
        shadowOf(getMainLooper()).idle();
    }

    private static View page(SearchActivity search, int tab) {
        ViewPager pager = (ViewPager) search.findViewById(R.id.vpSearchResult);
        // getItem returns the tab's fragment, and getView is that fragment's root view, which is
        // null until the fragment has created its view.
        return ((TabAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched TextView until its parent is the RecyclerView; the view reached
        // then is the list item.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // A depth-first search in child order; the first TextView whose whole text equals the
        // argument wins.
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
        // Null means no TextView in this subtree shows the text.
        return null;
    }
}
