/*
 * Drives the search screens against the in-process portal server that PortalTestBase starts: the
 * hot-game grid, the search history (logged in and logged out) and the result list. Each test
 * opens SearchActivity or SearchResultActivity through Robolectric and acts on views with clicks,
 * synthetic sensor events from shake and swipes from swipe. Answers arrive only when the main
 * looper is idled, so results are checked by polling the joined visible texts with waitForTexts.
 * The history tests depend on order: searchResult records a word first, and a SearchActivity built
 * afterwards reads it back.
 */
package com.ixviza.h5game;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.SearchActivity;
import com.ixviza.h5game.ui.SearchResultActivity;
import com.ixviza.h5game.view.HotSearchFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SearchActivity's hot games and history, and SearchResultActivity. */
public class SearchTest extends PortalTestBase {

    /**
     * The two pages of hot names as texts() joins them, each name followed by '|'. The first load
     * shows FIRST_SIX and one reload shows NEXT_SIX. The second name is shown as six characters
     * plus "...".
     */
    private static final String FIRST_SIX = "消灭星星|仙剑小侠传之...|节奏大师第二季|数字华容道|极速赛车|成都麻将|";
    private static final String NEXT_SIX = "勇者快跑|雷霆飞机|宝宝学数字|中国象棋|开心农场主|天府群英传|";

    /** Job 1: hot names three to a row, long ones cut; a name opens its game; a shake loads the list again. */
    @Test
    public void hotGamesInRowsOfThree() throws Exception {
        // the seed's 仙剑小侠传之江湖 has eight characters (six and "..."), 节奏大师第二季 seven (shown whole)
        SearchActivity search = openSearchFromHome();
        // Two row children, with three names in the second row, means the six names are laid out
        // three to a row.
        final ViewGroup hot = search.findViewById(R.id.search_hot);
        waitForTexts(hot, FIRST_SIX);
        assertEquals(2, hot.getChildCount());
        assertEquals(3, ((ViewGroup) hot.getChildAt(1)).getChildCount());
        ((ViewGroup) hot.getChildAt(0)).getChildAt(1).performClick();
        // The second name of the first row must start GameContentActivity with the seed's id "5"
        // as the "id" extra.
        Intent game = nextStarted();
        assertEquals(GameContentActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("5", game.getStringExtra("id"));

        // A z of 18 with 9.8 on y counts as a shake, while 16.9 in the next test does not, so the
        // trigger lies between those values.
        shake(18);
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Advances the main looper's clock by 500 ms, so work posted with a delay after the shake
        // runs before the texts are polled.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitForTexts(hot, NEXT_SIX);
    }

    /** Job 1's rules: a weak shake or a short move does nothing; a sideways swipe over a name reloads. */
    @Test
    public void swipeReloadsButWeakMovesDoNot() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        ViewGroup hot = search.findViewById(R.id.search_hot);
        waitForTexts(hot, FIRST_SIX);
        // The last name in the second row is the touch target for the swipes.
        View name = ((ViewGroup) hot.getChildAt(1)).getChildAt(2);
        // A 16.9 shake and a 10 px swipe must both leave the list as it was, even after a full
        // second of looper time.
        shake(16.9f);
        swipe(name, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(FIRST_SIX, texts(hot));

        // A 60 px leftward swipe counts as a reload.
        swipe(name, -60);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitForTexts(hot, NEXT_SIX);

        // two swipes before the first answer: the rows are drawn once
        swipe(name, -60);
        swipe(name, -60);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Waits until the tag holds four lines that start with the fragment's class name, counted
        // since the screen opened: the first load, the earlier reload and these two.
        waitFor("both answers", () -> ShadowLog.getLogsForTag("GAMEAPP").stream()
                .filter(l -> l.msg.startsWith(HotSearchFragment.class.getName())).count() == 4);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // Still two rows after both answers, so the second answer does not add rows beside the
        // first.
        assertEquals(2, hot.getChildCount());
    }

    /** Job 2, logged in: Game/mySearch; a word opens its results; clear empties it on the server too. */
    @Test
    public void historyLoggedIn() throws Exception {
        // Logging in first makes the history come from the server's Game/mySearch rather than the
        // local table.
        login();
        SearchActivity search = start(SearchActivity.class);
        ListView history = search.findViewById(R.id.search_my_list);
        waitForTexts(history, "象棋|星星|");
        // Position 0 is the first word shown, 象棋, which must become the "search" extra.
        history.performItemClick(history.getChildAt(0), 0, 0);
        Intent result = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("象棋", result.getStringExtra("search"));

        ShadowToast.reset();
        click(search.findViewById(R.id.search_my_tv_clear));
        // The adapter is dropped and the clear link hidden right after the click, before the
        // server's answer brings the toast.
        assertNull(history.getAdapter());
        assertEquals(View.GONE, search.findViewById(R.id.search_my_tv_clear).getVisibility());
        waitFor("cleared", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Searching while logged in stores the word in the server's history, which a new screen
        // then reads back.
        searchResult("飞机");   // the server's history now holds this word alone
        // Built through a controller so that it can later be paused and resumed to force a reload.
        ActivityController<SearchActivity> again = Robolectric.buildActivity(SearchActivity.class).setup();
        history = again.get().findViewById(R.id.search_my_list);
        waitForTexts(history, "飞机|");

        // a clear and a reload that both fail leave the list empty
        mServer.stop();
        click(again.get().findViewById(R.id.search_my_tv_clear));
        waitFor("clear failed", () -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        again.pause().resume();
        waitFor("reload failed", () -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed reload must not bring back an adapter for the list.
        assertNull(history.getAdapter());
    }

    /** Job 2, logged out: the local words; clear empties the local table. */
    @Test
    public void historyLoggedOut() throws Exception {
        // A fresh data folder has no local words, so the list has no adapter at all.
        ListView empty = start(SearchActivity.class).findViewById(R.id.search_my_list);
        assertNull(empty.getAdapter());
        // Searching while logged out stores the word in the local table.
        searchResult("象棋");
        SearchActivity search = start(SearchActivity.class);
        ListView history = search.findViewById(R.id.search_my_list);
        waitForTexts(history, "象棋|");
        click(search.findViewById(R.id.search_my_tv_clear));
        // The toast is there at once, without waiting, because a logged-out clear needs no server
        // answer.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(start(SearchActivity.class).<ListView>findViewById(R.id.search_my_list).getAdapter());
    }

    /** Job 3: a typed word opens its results; the result box searches again; each word becomes the newest entry. */
    @Test
    public void searchListsMatchesAndKeepsHistory() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        ((EditText) search.findViewById(R.id.titlebar_et_search_et)).setText("数");
        click(search.findViewById(R.id.titlebar_iv_search));
        Intent intent = nextStarted();
        assertEquals("数", intent.getStringExtra("search"));
        SearchResultActivity result = start(SearchResultActivity.class, intent);
        RecyclerView list = result.findViewById(R.id.searchresult_rv);
        // Each result row yields four texts: the start button, name, category and description.
        waitForTexts(list, "开始|数字华容道|休闲益智|滑动方块，把数字按顺序排好|开始|宝宝学数字|儿童教育|认识数字，学会简单加减|");

        ((EditText) result.findViewById(R.id.titlebar_et_search_et)).setText("麻将");
        click(result.findViewById(R.id.titlebar_iv_search));
        waitForTexts(list, "开始|成都麻将|网络游戏|血战到底，与真人玩家同桌|");
        // Searching 数 again must not add a second entry: the history below holds exactly two
        // words.
        searchResult("数");

        ListView history = start(SearchActivity.class).findViewById(R.id.search_my_list);
        waitForTexts(history, "麻将|数|");
    }

    /** Job 3's rules: no match shows the tip; an empty word is refused on both screens. */
    @Test
    public void noMatchTipAndEmptyWordRefused() throws Exception {
        SearchResultActivity result = searchResult("飞机");
        View tip = result.findViewById(R.id.searchresult_rl_tip);
        assertEquals(View.GONE, tip.getVisibility());
        ((EditText) result.findViewById(R.id.titlebar_et_search_et)).setText("没有这个游戏");
        click(result.findViewById(R.id.titlebar_iv_search));
        // A word with no match shows the tip and leaves the list with no visible texts.
        waitFor("the tip", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("", texts(result.findViewById(R.id.searchresult_rv)));

        ((EditText) result.findViewById(R.id.titlebar_et_search_et)).setText("");
        ShadowToast.reset();
        click(result.findViewById(R.id.titlebar_iv_search));
        // An empty word is refused with a toast, and no request is made.
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());

        SearchActivity search = start(SearchActivity.class);
        ShadowToast.reset();
        click(search.findViewById(R.id.titlebar_iv_search));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        // The search screen refuses too, and starts no result screen.
        assertNull(nextStarted());
    }

    /** Jobs 1 and 2's rule: answers that come after the screen closed change nothing and do not crash. */
    @Test
    public void answersAfterTheScreenClosedAreDropped() throws Exception {
        login();
        // answeredAfter holds the server while the screen is set up and destroyed, so the hot list
        // and history answers arrive only after destroy. The test passes when nothing throws.
        answeredAfter(() -> Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy());
    }

    // ---- helpers ----

    private static SearchActivity openSearchFromHome() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The home tab's fragment is looked up by its tag; its search box opens SearchActivity
        // rather than searching in place.
        click(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView()
                .findViewById(R.id.toolbar_home_et_search));
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return start(SearchActivity.class, intent);
    }

    /** Opens SearchResultActivity for the word and waits for its answer. */
    private static SearchResultActivity searchResult(String word) throws Exception {
        final SearchResultActivity result = start(SearchResultActivity.class,
                new Intent(app(), SearchResultActivity.class).putExtra("search", word));
        final RecyclerView list = result.findViewById(R.id.searchresult_rv);
        // Either rows or the tip ends the wait, so this helper serves both matching and unmatched
        // words.
        waitFor("results of " + word, () -> list.getChildCount() > 0
                || result.findViewById(R.id.searchresult_rl_tip).getVisibility() == View.VISIBLE);
        return result;
    }

    /**
     * On timeout, waitFor only reports the expected string; catching the error and asserting again
     * shows expected against actual texts.
     */
    private static void waitForTexts(final View view, final String expected) throws Exception {
        try {
            waitFor(expected, () -> expected.equals(texts(view)));
        } catch (AssertionError e) {
            assertEquals(expected, texts(view));
        }
    }

    private static void shake(float z) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // A single accelerometer event with gravity on y and the given z, stamped with the current
        // elapsed time.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 9.8f, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build());
    }

    /**
     * Down at x 20, a move to 20 + dx after 50 ms, then up at the same point after 100 ms, all at
     * y 5. A negative dx moves left.
     */
    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20 + dx, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20 + dx, 5, 0));
    }

}
