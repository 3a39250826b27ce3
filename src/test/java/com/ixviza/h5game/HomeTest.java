/*
 * Checks the home page in MainActivity and the lists it opens, against the portal server in
 * mServer: sections loading, banner paging and taps, the my-played row logged out and in, the
 * offline tip and retry, late answers after closing, and the title links. Most tests start
 * MainActivity, use loadedHome to wait until five game lists, the ad pager and the banner have
 * adapters, then tap views and read the intents queued as started screens. drainStarted empties
 * that queue before a tap so nextStarted returns what the tap produced. setOnline swaps the shadow
 * network between a connected wifi NetworkInfo and none, and playLocally plays a game while logged
 * out to build local history.
 */
package com.ixviza.h5game;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixviza.h5game.ui.GameBrowseActivity;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.MyGameListActivity;
import com.ixviza.h5game.ui.NewGameListActivity;
import com.ixviza.h5game.ui.SearchActivity;
import com.ixviza.h5game.ui.TopicConentActivity;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.widet.LoadingProgressDialog;
import com.ixviza.h5game.widet.RoundDarkenImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page (HomeFragment in MainActivity) and the game lists it opens. */
public class HomeTest extends PortalTestBase {

    /** Job 1: every section loads with the server's pictures; the banner turns every 5 s while shown; 换一批 shows other games; taps open the games. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes the server's pictures for real
    public void sectionsLoadAndOpenTheirGames() throws Exception {
        // The controller is kept so the test can pause and resume the screen to check the banner
        // stops turning.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View home = loadedHome(main.get());
        ConvenientBanner<?> banner = home.findViewById(R.id.home_banner);
        ViewPager pages = banner.getViewPager();
        // The banner's second child holds the indicator, one dot for each picture, so four dots
        // mean four pictures.
        assertEquals(4, ((ViewGroup) banner.getChildAt(1)).getChildCount());   // one dot a picture
        int page = pages.getCurrentItem();
        // Five seconds of looper time turns one page; while paused, fifteen seconds turn none.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(page + 1, pages.getCurrentItem());
        main.pause();
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(page + 1, pages.getCurrentItem());
        main.resume();

        RecyclerView hot = home.findViewById(R.id.home_rv_hotgame);
        // Hot games lie in two columns, all four items laid out.
        assertEquals(2, ((GridLayoutManager) hot.getLayoutManager()).getSpanCount());
        assertEquals(4, hot.getAdapter().getItemCount());
        assertEquals("all four games laid out", 4, hot.getChildCount());
        assertEquals("雷霆飞机", name(hot, R.id.item_home_hotgame_name));
        final ImageView icon = hot.getChildAt(0).findViewById(R.id.item_home_hotgame_icon);
        // Native graphics decodes the icon, so a BitmapDrawable with a bitmap means the server's
        // picture arrived.
        waitFor("the server's game icon", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
        assertOpensGame(hot.getChildAt(0), "6");
        // 换一批 sets a new adapter, so the old one is kept for waitForList to wait past.
        RecyclerView.Adapter before = hot.getAdapter();
        String shown = texts(hot);
        click(home.findViewById(R.id.home_tv_hotgame));
        waitForList(hot, before);
        assertNotEquals("换一批 shows other games", shown, texts(hot));

        ViewPager ad = home.findViewById(R.id.home_vp_ad);
        // Three ad pages; the first child is the rounded image that opens game "3".
        assertEquals(3, ad.getAdapter().getCount());
        assertTrue(ad.getChildAt(0) instanceof RoundDarkenImageView);
        assertOpensGame(ad.getChildAt(0), "3");

        RecyclerView newGames = home.findViewById(R.id.home_rv_newgame);
        assertEquals("天府群英传", name(newGames, R.id.item_home_mygame_name));
        assertOpensGame(newGames.getChildAt(0), "12");
        // The three ranking lists hold at most five games each, with the first names given here.
        int[] lists = {R.id.home_rv_listgame1, R.id.home_rv_listgame2, R.id.home_rv_listgame3};
        String[] firsts = {"中国象棋", "勇者快跑", "消灭星星"};
        for (int i = 0; i < 3; i++) {
            RecyclerView list = home.findViewById(lists[i]);
            assertTrue(list.getAdapter().getItemCount() <= 5);
            assertEquals(firsts[i], name(list, R.id.item_home_listgame_name));
        }
        assertOpensGame(((RecyclerView) home.findViewById(R.id.home_rv_listgame2)).getChildAt(0), "3");
    }

    /** Job 2: a banner picture of type "2" opens its topic, any other the game named by targetUrl. */
    @Test
    public void bannerTapsOpenTopicOrGame() throws Exception {
        View home = loadedHome(start(MainActivity.class));
        ViewPager pages = ((ConvenientBanner<?>) home.findViewById(R.id.home_banner)).getViewPager();
        // Starts queued while loading would otherwise be read as the banner taps' intents.
        drainStarted();
        Set<String> opened = new HashSet<>();
        // The pager's child views are clicked, not page indices, so the results go into a set that
        // ignores their order; type "1" opens a game by id, type "2" a topic with its id and type.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).performClick();
            Intent intent = nextStarted();
            opened.add(intent.getComponent().getShortClassName() + " " + intent.getStringExtra("id") + " "
                    + intent.getStringExtra("topicid") + " " + intent.getStringExtra("topictype"));
        }
        Set<String> expected = new HashSet<>();
        expected.add(".ui.GameContentActivity 6 null null");          // page 0, type "1"
        expected.add(".ui.TopicConentActivity null 1 1");              // page 1, type "2"
        expected.add(".ui.TopicConentActivity null 2 2");              // page 3 (before page 0)
        assertEquals(expected, opened);
    }

    /** Job 3, logged out: none shows the hint; local games newest first; a tile starts its game and becomes newest. */
    @Test
    public void myPlayedRowLoggedOut() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView row = loadedHome(main.get()).findViewById(R.id.home_rv_myplay);
        // Logged out with no local plays, the row has no adapter and shows the hint picture as its
        // background.
        assertNull(row.getAdapter());
        assertEquals(R.mipmap.hint_myplaygame, shadowOf(row.getBackground()).getCreatedFromResId());

        playLocally("1");
        playLocally("3");
        // The row reloads on resume; game 3, played last, is shown first.
        main.pause().resume();
        waitForList(row, null);
        assertEquals("勇者快跑|消灭星星|", texts(row));
        drainStarted();
        // The second tile is game 1, 消灭星星; it starts the browser with its address and name.
        row.getChildAt(1).performClick();
        Intent browse = nextStarted();
        assertEquals(GameBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("http://h5portal.example//games/1/index.html", browse.getStringExtra("url"));
        assertEquals("消灭星星", browse.getStringExtra("name"));
        // Playing it makes it newest, so after the next resume the order flips.
        RecyclerView.Adapter before = row.getAdapter();
        main.pause().resume();
        waitForList(row, before);
        assertEquals("消灭星星|勇者快跑|", texts(row));
    }

    /** Job 3, logged in: Game/myPlay; an online tile asks OnlineGame/chengdu, and needs a login. */
    @Test
    public void myPlayedRowLoggedIn() throws Exception {
        login();
        RecyclerView row = loadedHome(start(MainActivity.class)).findViewById(R.id.home_rv_myplay);
        waitForList(row, null);
        // Logged in, the row comes from the server's played list, the online game 成都麻将 first.
        assertEquals("成都麻将|消灭星星|勇者快跑|", texts(row));
        drainStarted();
        row.getChildAt(0).performClick();
        final Intent[] browse = new Intent[1];
        // The online address arrives asynchronously; the callable stores the intent in a
        // one-element array because an anonymous class cannot assign a local.
        waitFor("the play address", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                browse[0] = nextStarted();
                return browse[0] != null;
            }
        });
        assertEquals(GameBrowseActivity.class.getName(), browse[0].getComponent().getClassName());
        assertTrue(browse[0].getStringExtra("url").startsWith("http://h5portal.example//games/chengdu/index.html?playerId=1&"));

        // logged out elsewhere meanwhile: the online tile asks for a login instead
        MyApplication.getDbManager().delete(PlayerBean.class);
        // Deleting every PlayerBean row logs the player out, and the next tap on the online tile
        // asks for a login.
        row.getChildAt(0).performClick();
        assertEquals("登录后，才能玩此网络游戏哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Job 4: offline the page shows its tip; a tap on it shows the loading dialog and tries again. */
    @Test
    public void offlineTipAndRetry() throws Exception {
        // Offline before the page starts, the tip shows and the scroll view is hidden.
        setOnline(false);
        MainActivity main = start(MainActivity.class);
        View home = homeView(main);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_rl_tip).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_scrollview).getVisibility());
        // Still offline, the tap shows the cancelable loading dialog but keeps the tip.
        home.findViewById(R.id.home_rl_tip).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_rl_tip).getVisibility());

        setOnline(true);
        // Online, the tip hides at once, the lists load and the dialog is gone within two seconds.
        home.findViewById(R.id.home_rl_tip).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.home_rl_tip).getVisibility());
        waitForList((RecyclerView) home.findViewById(R.id.home_rv_listgame1), null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // the server unreachable: the requests fail with the network toast
        mServer.stop();
        // Clears earlier toasts so only the failure of the 换一批 request can satisfy the wait.
        ShadowToast.reset();
        click(home.findViewById(R.id.home_tv_hotgame));
        waitFor("the network toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Job 4's rule: answers that come after the page has closed change nothing and do not crash. */
    @Test
    public void answersAfterThePageClosedAreDropped() throws Exception {
        // Logged in, so the played-list request is made as well; the screen is built and destroyed
        // in one go.
        login();
        answeredAfter(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
    }

    /** Job 5: the titles and the search box open their screens; those lists load as they should. */
    @Test
    public void titlesOpenTheirScreens() throws Exception {
        // One local play so the played list has a row while logged out.
        playLocally("2");
        View home = loadedHome(start(MainActivity.class));
        drainStarted();
        click(home.findViewById(R.id.toolbar_home_et_search));
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home.findViewById(R.id.home_tv_myplay));
        Intent my = nextStarted();
        assertEquals(MyGameListActivity.class.getName(), my.getComponent().getClassName());
        // The title's own intent is reused, logged out showing local games and logged in the
        // server's list.
        MyGameListActivity local = start(MyGameListActivity.class, my);
        waitForList((RecyclerView) local.findViewById(R.id.game_list_rv), null);
        assertEquals("我玩过的|开始|数字华容道|休闲益智|滑动方块，把数字按顺序排好|", listTexts(local));
        login();
        final MyGameListActivity mine = start(MyGameListActivity.class, my);
        waitForList((RecyclerView) mine.findViewById(R.id.game_list_rv), null);
        assertTrue(listTexts(mine).startsWith("我玩过的|开始|成都麻将|"));

        click(home.findViewById(R.id.home_tv_newgame));
        Intent fresh = nextStarted();
        assertEquals(NewGameListActivity.class.getName(), fresh.getComponent().getClassName());
        NewGameListActivity all = start(NewGameListActivity.class, fresh);
        waitForList((RecyclerView) all.findViewById(R.id.game_list_rv), null);
        // The new-games screen lists all twelve games, newest first.
        assertEquals(12, ((RecyclerView) all.findViewById(R.id.game_list_rv)).getAdapter().getItemCount());
        assertTrue(listTexts(all).startsWith("最新游戏|开始|天府群英传|"));

        // Offline, the list shows its tip; back online, a tap shows the loading dialog, hides the
        // tip at once and loads the list.
        setOnline(false);
        NewGameListActivity offline = start(NewGameListActivity.class, fresh);
        View tip = offline.findViewById(R.id.game_list_rl_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        setOnline(true);
        tip.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingProgressDialog);
        assertEquals(View.GONE, tip.getVisibility());
        waitForList((RecyclerView) offline.findViewById(R.id.game_list_rv), null);
    }

    // ---- helpers ----

    private static View homeView(MainActivity main) {
        // The home page is the fragment tagged HomeFragment in MainActivity's support fragment
        // manager.
        return main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
    }

    /** The home page once its banner, ad pager and game lists have arrived. */
    private static View loadedHome(MainActivity main) throws Exception {
        final View home = homeView(main);
        waitFor("the home sections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each of the five lists needs an adapter and a laid-out child; an adapter with no
                // children still counts as not loaded.
                for (int id : new int[]{R.id.home_rv_hotgame, R.id.home_rv_newgame, R.id.home_rv_listgame1,
                        R.id.home_rv_listgame2, R.id.home_rv_listgame3}) {
                    RecyclerView list = home.findViewById(id);
                    if (list.getAdapter() == null || list.getChildCount() == 0) {
                        return false;
                    }
                }
                return ((ViewPager) home.findViewById(R.id.home_vp_ad)).getAdapter() != null
                        && ((ConvenientBanner<?>) home.findViewById(R.id.home_banner)).getViewPager().getAdapter() != null;
            }
        });
        return home;
    }

    /** Waits until the list shows an adapter other than {@code before}, laid out. */
    private static void waitForList(final RecyclerView list, final RecyclerView.Adapter before) throws Exception {
        waitFor("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter() != before && list.getChildCount() > 0;
            }
        });
    }

    /** Plays the game from its page while logged out, which keeps it in the local database. */
    private static void playLocally(String id) throws Exception {
        final GameContentActivity page = start(GameContentActivity.class,
                new Intent(app(), GameContentActivity.class).putExtra("id", id));
        // The start button works only once the page has loaded, so the wait comes first.
        waitFor("game " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.game_content_tv_name)).length() > 0;
            }
        });
        click(page.findViewById(R.id.game_content_tv_startgame));
        // The browser start from this play is dropped so later nextStarted calls see only new
        // starts.
        drainStarted();
    }

    private static void assertOpensGame(View view, String id) {
        // Emptied first so the intent read is the one this click started.
        drainStarted();
        view.performClick();
        Intent intent = nextStarted();
        assertEquals(GameContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    private static String name(RecyclerView list, int nameId) {
        return ((TextView) list.getChildAt(0).findViewById(nameId)).getText().toString();
    }

    /**
     * The title bar's text followed by the list's texts.
     */
    private static String listTexts(android.app.Activity activity) {
        return texts(activity.findViewById(R.id.titlebar_tv_name)) + texts(activity.findViewById(R.id.game_list_rv));
    }

    private static void drainStarted() {
        // Pulls queued starts until none is left.
        while (nextStarted() != null) {
            // dropped
        }
    }

    private static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected wifi NetworkInfo as the active network; offline sets none.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }
}
