/*
 * Drives the tools screens end to end under Robolectric. It covers ActivityTools with its three
 * tab fragments and the two log posts made on start, and ActivityQuestion with LocalConfigStore's
 * question draw and answer counts. It also covers the jokes grid with ActivityJoke, the settings
 * entries, and ActivityFeedback sending through an HTTPS host. Helpers build activities, idle the
 * main looper so posted work runs, tap grid cells, and find the LocalConfigStore entry behind the
 * text a screen shows. Assertions are therefore made against the loaded JSON data rather than
 * fixed question or joke text.
 */
package com.obrobex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.djing.datiyouqu.R;
import com.obrobex.TestBase;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends TestBase {
    /**
     * Matches the "yyyy-MM-dd HH:mm:ss" timestamp that starts every log line.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

    private static int resId(Drawable drawable) {
        // A missing drawable gives 0; otherwise this is the resource id Robolectric recorded when
        // loading it, which shows which tab or background image is in use.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static ActivityTools openTools() {
        ActivityTools tools = Robolectric.buildActivity(ActivityTools.class).setup().get();
        // Idling the main looper lets fragment transactions and posted messages from start-up
        // finish before the test looks at the screen.
        ShadowLooper.idleMainLooper();
        return tools;
    }

    private static void selectTab(ActivityTools tools, int tabBgId) {
        tools.findViewById(tabBgId).performClick();
        // The tab switch completes through queued work, so the looper is idled before the shown
        // fragment is checked.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a grid cell and builds the screen that it opens. */
    private static <T extends Activity> T openCell(Activity host, int position, Class<T> type) {
        GridView grid = host.findViewById(R.id.tools_grid_view);
        // performItemClick needs a row view, so getView builds a fresh one for the position, and
        // the position also serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // was started after it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built with the captured intent so its extras, such as the chosen level,
        // reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void toolsHomeShowsThreeTabsAndPostsDeviceInfoAndEventA() throws Exception {
        // The log server is started before the screen opens, so both start-up posts reach it.
        MockWebServer logs = startLogServer();
        ActivityTools tools = openTools();

        Fragment shown = tools.getSupportFragmentManager().findFragmentById(R.id.tools_framelayout);
        assertTrue(shown instanceof FragmentToolsMain);
        // On opening, tab 1 shows its "on" image and tab 2 its "off" image; selecting tab 2 swaps
        // both.
        assertEquals(R.drawable.home_tab_1_on, resId(((ImageView) tools.findViewById(R.id.tools_tab_1)).getDrawable()));
        assertEquals(R.drawable.home_tab_2_off, resId(((ImageView) tools.findViewById(R.id.tools_tab_2)).getDrawable()));
        selectTab(tools, R.id.tools_tab_bg2);
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.tools_framelayout) instanceof FragmentToolsPhoto);
        assertEquals(R.drawable.home_tab_1_off, resId(((ImageView) tools.findViewById(R.id.tools_tab_1)).getDrawable()));
        assertEquals(R.drawable.home_tab_2_on, resId(((ImageView) tools.findViewById(R.id.tools_tab_2)).getDrawable()));
        selectTab(tools, R.id.tools_tab_bg3);
        assertTrue(tools.getSupportFragmentManager().findFragmentById(R.id.tools_framelayout) instanceof FragmentToolsSetting);

        // Each line goes out in its own request, so they may arrive in either order.
        JSONObject device = nextJson(logs);
        JSONObject event = nextJson(logs);
        // Each log line is posted in its own request, so if the first body holds the 1200 line the
        // two are swapped. Afterwards device holds the device-info line and event holds the event
        // line.
        if (device.getJSONArray("logs").getString(0).contains(";1200;")) {
            JSONObject first = device;
            device = event;
            event = first;
        }
        // The header fields are checked as asserted: uid is still 0 because no user id was set,
        // the channel is the default 1, and uuid is the install id with a "dt_" prefix.
        assertEquals("10001", device.getString("app"));
        assertEquals(1, device.getInt("realtime"));
        assertEquals(0, device.getInt("uid"));
        assertEquals("1.0.1(1.0.1)", device.getString("ver"));
        assertEquals(1, device.getInt("channel"));
        assertTrue(device.getString("uuid").startsWith("dt_install-"));
        String deviceLine = device.getJSONArray("logs").getString(0);
        // The device line carries the time, a sequence number, 1001, two zeros, the 未知 field, then
        // the model|release|width*height|hash string from SystemUtil.getDeviceInfo.
        assertTrue(deviceLine, deviceLine.matches(TIME + ";\\d+;1001;0;0;未知;[^;]*\\|[^;]*\\|\\d+\\*\\d+\\|[^;]*;.*"));
        String eventLine = event.getJSONArray("logs").getString(0);
        assertTrue(eventLine, eventLine.matches(TIME + ";\\d+;1200;A"));
        int seq = Integer.parseInt(deviceLine.split(";")[1]);
        // Both lines share one sequence counter, and the device line is numbered just before the
        // event line.
        assertEquals(seq + 1, Integer.parseInt(eventLine.split(";")[1]));
    }

    @Test
    public void quizMarksAnswersCountsThemAndMovesOnAfterASecond() throws Exception {
        // Grid cell 1 opens the quiz, and the test expects its first question to come from the 简单
        // group.
        ActivityQuestion quiz = openCell(openTools(), 1, ActivityQuestion.class);
        TextView index = quiz.findViewById(R.id.lab_idx);
        TextView subject = quiz.findViewById(R.id.qa_lab_subject);
        assertEquals("第1题", index.getText().toString());
        // The question id is not on screen, so the subject text is the only link back to the
        // question's JSON entry.
        JSONObject question = questionWithSubject(subject.getText().toString());
        assertEquals("简单", question.getString("group"));

        // "correct" holds a 1-based option number; optionId turns it into the view id and "option"
        // + number names the matching text.
        View right = quiz.findViewById(optionId(question.getInt("correct")));
        assertEquals(question.getString("option" + question.getInt("correct")),
                ((TextView) right.findViewById(R.id.option_item_value)).getText().toString());
        right.performClick();
        assertEquals(View.VISIBLE, right.findViewById(R.id.option_item_correct).getVisibility());
        assertEquals(View.INVISIBLE, right.findViewById(R.id.option_item_incorrect).getVisibility());
        assertEquals(Color.WHITE, ((TextView) right.findViewById(R.id.option_item_value)).getCurrentTextColor());
        // While the next question is pending, the close button is hidden.
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.btn_close).getVisibility());
        // A second tap while the next question is pending counts nothing.
        right.performClick();
        // The extra tap above changed nothing, so total and right for 简单 are both still 1.
        assertEquals(1, LocalConfigStore.getStats("简单").getInt("total"));
        assertEquals(1, LocalConfigStore.getStats("简单").getInt("right"));

        // The move to the next question happens after a delay, not at the tap, so waitFor polls
        // the index label.
        assertTrue(waitFor(() -> index.getText().toString().equals("第2题")));
        JSONObject second = questionWithSubject(subject.getText().toString());
        assertNotEquals(question.getInt("id"), second.getInt("id"));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.btn_close).getVisibility());
        // correct % 4 + 1 picks the next option and wraps 4 to 1 (correct 2 gives 3, correct 4
        // gives 1), so it is never the right one.
        View wrong = quiz.findViewById(optionId(second.getInt("correct") % 4 + 1));
        wrong.performClick();
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.option_item_incorrect).getVisibility());
        // A wrong answer raises total but not right.
        assertEquals(2, LocalConfigStore.getStats("简单").getInt("total"));
        assertEquals(1, LocalConfigStore.getStats("简单").getInt("right"));

        assertTrue(waitFor(() -> index.getText().toString().equals("第3题")));
        quiz.findViewById(R.id.btn_close).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void randomDifficultyPicksEachOfTheThreeLevels() throws Exception {
        Set<String> groups = new HashSet<>();
        // "diff" 0 lets the quiz pick the level at random. Clearing groupIds before each build
        // stops ids cached from the last draw from limiting the next one. Up to 40 builds run
        // until all three groups have been seen.
        for (int i = 0; i < 40 && groups.size() < 3; i++) {
            setStatic(LocalConfigStore.class, "groupIds", new java.util.ArrayList<Integer>());
            Intent intent = new Intent().putExtra("diff", 0);
            ActivityQuestion quiz = Robolectric.buildActivity(ActivityQuestion.class, intent).setup().get();
            TextView subject = quiz.findViewById(R.id.qa_lab_subject);
            groups.add(questionWithSubject(subject.getText().toString()).getString("group"));
        }
        assertEquals(3, groups.size());
    }

    @Test
    public void questionsDoNotRepeatUntilTheGroupIsUsedUp() throws Exception {
        Set<Integer> drawn = new HashSet<>();
        int previous = 0;
        for (int i = 0; i < 4; i++) {
            // Four draws give four different ids, so the test relies on the 困难 group holding four
            // questions that are not repeated until all have been drawn.
            JSONObject question = LocalConfigStore.randomQuestion("困难", previous);
            assertEquals("困难", question.optString("group"));
            previous = question.optInt("id");
            drawn.add(previous);
        }
        assertEquals(4, drawn.size());
        // The used-up group is drawn again, never starting with the question just shown.
        assertNotEquals(previous, LocalConfigStore.randomQuestion("困难", previous).optInt("id"));
        // Another level, with ids of the last one still cached, draws from its own group.
        assertEquals("简单", LocalConfigStore.randomQuestion("简单", previous).optString("group"));
        // After the used-up group is drawn again, a fresh draw never starts with the question just
        // shown. A draw for another level uses its own group even with the last level's ids still
        // cached.
        setStatic(LocalConfigStore.class, "groupIds", new java.util.ArrayList<Integer>());
        // A level with no questions gives null rather than a question from another group.
        assertNull(LocalConfigStore.randomQuestion("未知", 0));
    }

    @Test
    public void aGroupOfOneQuestionGivesItAgain() throws Exception {
        JSONObject only = LocalConfigStore.questions.getJSONObject(0);
        // The question bank is cut to one entry whose id is passed as the one to avoid, so the
        // only valid result is that same question.
        LocalConfigStore.questions = new JSONArray().put(only);
        FutureTask<JSONObject> draw = new FutureTask<>(() -> LocalConfigStore.randomQuestion(only.getString("group"), only.getInt("id")));
        // The draw runs on a daemon thread, and get waits at most 10 s, so a draw that never
        // returns fails the test without keeping the JVM alive.
        Thread drawing = new Thread(draw);
        drawing.setDaemon(true);
        drawing.start();
        assertEquals(only, draw.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void answersCountOnlyForTheThreeLevels() throws Exception {
        // Only the three known levels are counted: an answer for 未知 creates no stats, so getStats
        // returns null for it.
        LocalConfigStore.recordAnswer("中等", false);
        LocalConfigStore.recordAnswer("未知", true);
        assertEquals(1, LocalConfigStore.getStats("中等").getInt("total"));
        assertEquals(0, LocalConfigStore.getStats("中等").getInt("right"));
        assertNull(LocalConfigStore.getStats("未知"));
    }

    @Test
    public void jokesGridOpensTheTappedJokeAndNextGoesRound() throws Exception {
        ActivityTools tools = openTools();
        selectTab(tools, R.id.tools_tab_bg2);
        GridView grid = tools.findViewById(R.id.tools_grid_view);
        // The jokes tab lists five jokes. The first cell is marked current, with its marker
        // visible and white text, and other cells hide the marker.
        assertEquals(5, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("1", ((TextView) first.findViewById(R.id.math_item_id)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.math_item_ing).getVisibility());
        assertEquals(Color.WHITE, ((TextView) first.findViewById(R.id.math_item_id)).getCurrentTextColor());
        View other = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.INVISIBLE, other.findViewById(R.id.math_item_ing).getVisibility());

        // Cell 3 opens joke 3. "Next" moves to joke 4, then wraps to joke 0 because there are five
        // jokes.
        ActivityJoke joke = openCell(tools, 3, ActivityJoke.class);
        TextView content = joke.findViewById(R.id.lab_joke_content);
        assertEquals(jokeContent(3), content.getText().toString());
        joke.findViewById(R.id.btn_next).performClick();
        assertEquals(jokeContent(4), content.getText().toString());
        joke.findViewById(R.id.btn_next).performClick();
        assertEquals(jokeContent(0), content.getText().toString());
        joke.findViewById(R.id.btn_close).performClick();
        assertTrue(joke.isFinishing());
    }

    @Test
    public void settingsShowTheUserIdAndOpenTheirEntries() {
        ActivityTools tools = openTools();
        selectTab(tools, R.id.tools_tab_bg3);
        assertEquals("用户ID:022222", ((TextView) tools.findViewById(R.id.tools_setting_userid)).getText().toString());

        // Items 1 and 3 open ACTION_VIEW intents for the service and privacy pages on the local
        // host, item 2 opens ActivityFeedback, and item 4 starts no activity.
        tools.findViewById(R.id.tools_setting_item1).performClick();
        Intent opened = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/service.html", opened.getDataString());
        tools.findViewById(R.id.tools_setting_item2).performClick();
        assertEquals(ActivityFeedback.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
        tools.findViewById(R.id.tools_setting_item3).performClick();
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(tools).getNextStartedActivity().getDataString());
        tools.findViewById(R.id.tools_setting_item4).performClick();
        assertNull(shadowOf(tools).getNextStartedActivity());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsText() throws Exception {
        // The HTTPS host answers in queue order: "ok" to the first request and 500 to the second.
        // It is reached through a proxy, so its first recorded request is the CONNECT.
        MockWebServer host = startHttpsHost("www.baidu.com", new MockResponse().setBody("ok"),
                new MockResponse().setResponseCode(500));
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        TextView type1 = feedback.findViewById(R.id.setting_type_01);
        TextView type3 = feedback.findViewById(R.id.setting_type_03);
        // The selected type has the fb_option_bg background and white text. Selecting type 3
        // clears type 1's background and turns its text black.
        assertEquals(R.drawable.fb_option_bg, resId(type1.getBackground()));
        assertEquals(Color.WHITE, type1.getCurrentTextColor());
        type3.performClick();
        assertEquals(R.drawable.fb_option_bg, resId(type3.getBackground()));
        assertNull(type1.getBackground());
        assertEquals(Color.BLACK, type1.getCurrentTextColor());

        TextView input = feedback.findViewById(R.id.feedback_txt_input);
        TextView phone = feedback.findViewById(R.id.feedback_txt_phone);
        View submit = feedback.findViewById(R.id.feedback_btn_summit);
        // Text of only spaces counts as empty: a toast appears, the button stays enabled and
        // nothing is sent.
        input.setText("   ");
        submit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("内容输入为空", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());

        input.setText("按钮太小");
        phone.setText("123");
        submit.performClick();
        // The button is disabled while the request is in flight and enabled again afterwards;
        // success also clears both text fields.
        assertFalse(submit.isEnabled());
        assertTrue(waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        host.takeRequest(); // the proxy's CONNECT
        assertEquals("GET", host.takeRequest().getMethod());
        assertTrue(submit.isEnabled());
        assertEquals("", input.getText().toString());
        assertEquals("", phone.getText().toString());

        // A failed request keeps the text for another try.
        input.setText("还是太小");
        // The second queued response is 500, so a failure toast appears and the input is kept for
        // another try.
        submit.performClick();
        assertTrue(waitFor(submit::isEnabled));
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertEquals("还是太小", input.getText().toString());

        feedback.findViewById(R.id.btn_close).performClick();
        assertTrue(feedback.isFinishing());
    }

    private static int optionId(int option) {
        // Maps a 1-based option number to its view: 1 gives option_item_1 and 4 gives
        // option_item_4; any other number is outside the array.
        return new int[]{R.id.option_item_1, R.id.option_item_2, R.id.option_item_3, R.id.option_item_4}[option - 1];
    }

    /**
     * Searches linearly by subject text and returns the first match, failing the test if no
     * question has that subject.
     */
    private static JSONObject questionWithSubject(String subject) {
        JSONArray questions = LocalConfigStore.questions;
        for (int i = 0; i < questions.length(); i++) {
            if (questions.optJSONObject(i).optString("subject").equals(subject)) {
                return questions.optJSONObject(i);
            }
        }
        throw new AssertionError("no question " + subject);
    }

    private static String jokeContent(int index) {
        // Jokes are looked up by their position in LocalConfigStore.jokes, the same index the grid
        // cell uses.
        return LocalConfigStore.jokes.optJSONObject(index).optString("content");
    }
}
