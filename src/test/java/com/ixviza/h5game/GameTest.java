/*
 * Drives the game tab's categories, the game list and game page, collecting, sharing and playing,
 * with Robolectric against the portal server held in mServer. Each test starts screens directly or
 * by clicks, runs the main looper, then waits on view state (an adapter set, a child count
 * reached, a name filled) before it checks texts, toasts and the intents of the screens opened.
 * The helpers at the end bundle the common starts: startGameTab only switches to the game tab,
 * gameTab also waits for the categories, and game waits for a game page's name. Network state is
 * switched on the shadow ConnectivityManager, and serverCategories reaches into the server's
 * private state so a test can trim what the server answers.
 */
package com.ixviza.h5game;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixviza.h5game.ui.GameBrowseActivity;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.ui.GameListActivity;
import com.ixviza.h5game.ui.ImagesBrowseActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.MyGameListActivity;
import com.ixviza.h5game.view.GameCollectPopupWindow;
import com.ixviza.h5game.view.GameFragment;
import com.ixviza.h5game.view.ShareUI;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game tab's categories, the game page, collecting, sharing and playing. */
public class GameTest extends PortalTestBase {

    /**
     * Ten categories are split four on the top row and six in the content grid, each followed by a
     * bar in the expected text; tapping the first opens GameListActivity titled with its name, and
     * tapping its second game starts a screen with id "2".
     */
    @Test
    public void categoriesOpenTheirGameList() throws Exception {
        MainActivity main = gameTab();
        RecyclerView top = main.findViewById(R.id.game_category_rv_top);
        assertEquals("休闲益智|动作冒险|棋牌桌游|角色扮演|", texts(top));
        assertEquals("射击飞行|体育竞速|策略经营|音乐节奏|儿童教育|网络游戏|", texts(main.findViewById(R.id.game_category_rv_content)));
        top.getChildAt(0).performClick();
        GameListActivity list = start(GameListActivity.class, opened(GameListActivity.class));
        assertEquals("休闲益智", ((TextView) list.findViewById(R.id.titlebar_tv_name)).getText().toString());
        RecyclerView rv = list.findViewById(R.id.game_list_rv);
        // The list fills after the server answers, so the test waits for both games to be laid out
        // before reading them; the whole text is the failure message.
        waitFor("games", () -> rv.getChildCount() == 2);
        assertTrue(texts(rv), texts(rv).startsWith("开始|消灭星星|休闲益智|点击相连的同色星星"));
        rv.getChildAt(1).performClick();
        assertEquals("2", nextStarted().getStringExtra("id"));
    }

    /**
     * The split depends on the count: ten gives four and six, nine gives three and six, eight
     * gives no adapters and no toast, and none gives the failure toast.
     */
    @Test
    public void onlyNineOrTenCategoriesAreDrawn() throws Exception {
        // The list is the server's own object, so each removal below changes every later category
        // answer in this test.
        List<?> categories = serverCategories();
        // Dropping index 9 leaves nine categories, drawn as three on top plus six below.
        categories.remove(9);
        MainActivity main = gameTab();
        assertEquals("休闲益智|动作冒险|棋牌桌游|", texts(main.findViewById(R.id.game_category_rv_top)));
        assertEquals("角色扮演|射击飞行|体育竞速|策略经营|音乐节奏|儿童教育|", texts(main.findViewById(R.id.game_category_rv_content)));
        // With eight left the page is restarted; since nothing is drawn, the test waits for the
        // IXVIZA log line carrying the fragment's answer instead of for a view.
        categories.remove(8);
        main = startGameTab();
        waitFor("answer", () -> ShadowLog.getLogsForTag("IXVIZA").stream().anyMatch(l -> l.msg.contains("GameFragment,[")));
        // Lets the answer's posted work run before the adapters are checked, so a null adapter
        // means nothing was drawn rather than not yet drawn.
        ShadowLooper.idleMainLooper();
        assertNull(((RecyclerView) main.findViewById(R.id.game_category_rv_top)).getAdapter());
        assertNull(((RecyclerView) main.findViewById(R.id.game_category_rv_content)).getAdapter());
        assertNull(ShadowToast.getTextOfLatestToast());
        categories.clear();
        RecyclerView top = startGameTab().findViewById(R.id.game_category_rv_top);
        waitFor("failure toast", () -> "顶部分类获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(top.getAdapter());
    }

    /**
     * Offline, the category page, a game list and a game page each show their tip and the start
     * button is disabled; back online, a tap on each tip loads that page.
     */
    @Test
    public void offlineTipsRetry() throws Exception {
        // The network in place before is kept so it can be restored at the retry below.
        NetworkInfo network = setNetwork(null);
        MainActivity main = startGameTab();
        View tip = main.findViewById(R.id.game_category_rl_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Category "3", 棋牌桌游, is expected to hold one game once reloaded.
        Intent intent = new Intent(app(), GameListActivity.class).putExtra("id", "3").putExtra("name", "棋牌桌游");
        GameListActivity list = start(GameListActivity.class, intent);
        View listTip = list.findViewById(R.id.game_list_rl_tip);
        assertEquals(View.VISIBLE, listTip.getVisibility());
        GameContentActivity content = start(GameContentActivity.class, new Intent(app(), GameContentActivity.class).putExtra("id", "4"));
        View contentTip = content.findViewById(R.id.game_content_rl_tip);
        assertEquals(View.VISIBLE, contentTip.getVisibility());
        View startGame = content.findViewById(R.id.game_content_tv_startgame);
        assertFalse("no game to start before the page loads", startGame.isEnabled());

        setNetwork(network);
        tip.performClick();
        RecyclerView top = main.findViewById(R.id.game_category_rv_top);
        // Four children means the top row drew the full set of ten categories.
        waitFor("categories", () -> top.getChildCount() == 4);
        listTip.performClick();
        RecyclerView rv = list.findViewById(R.id.game_list_rv);
        waitFor("games", () -> rv.getChildCount() == 1);
        assertEquals(View.GONE, listTip.getVisibility());
        contentTip.performClick();
        TextView name = content.findViewById(R.id.game_content_tv_name);
        waitFor("game", () -> "中国象棋".equals(name.getText().toString()));
        assertTrue(startGame.isEnabled());
    }

    @Test
    public void categoryRequestFailingAfterTheTabClosedIsDropped() throws Exception {
        failAfterTabClosed(R.id.bottommenu_rb_game, GameFragment.class);
    }

    /**
     * With the server stopped after login the game page fails to load, so share opens no ShareUI
     * and collect leaves the label at 收藏.
     */
    @Test
    public void shareAndCollectWaitForTheGameToLoad() throws Exception {
        login();
        mServer.stop();
        GameContentActivity content = start(GameContentActivity.class, new Intent(app(), GameContentActivity.class).putExtra("id", "2"));
        waitFor("load failed", () -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        click(content.findViewById(R.id.games_title_iv_share));
        assertFalse(shadowOf(app()).getLatestPopupWindow() instanceof ShareUI);
        click(content.findViewById(R.id.game_content_tv_collect));
        assertEquals("收藏", ((TextView) content.findViewById(R.id.game_content_tv_collect)).getText().toString());
    }

    /**
     * Game "1" page shows its texts and two other players; tapping the third preview opens the
     * image browser on that picture among all three.
     */
    @Test
    public void gamePageShowsTheGameAndItsPreviews() throws Exception {
        GameContentActivity content = game("1");
        assertEquals("收藏|开始游戏|消灭星星|休闲益智|点击相连的同色星星，一次消得越多分越高|他们也在玩|游戏简介|　　经典的消除游戏。"
                + "点击两个以上相连的同色星星即可消除，一次消除的星星越多得分越高，达到目标分数进入下一关。|",
                texts(content.findViewById(R.id.game_content_rl)));
        // players 2 and 1 played it
        assertEquals(2, ((ViewGroup) content.findViewById(R.id.game_content_ll_otherplayer)).getChildCount());
        // Previews count from zero, so the third preview gives current_pic 2; the -1 default marks
        // a missing extra.
        content.findViewById(R.id.game_content_iv_preview_3).performClick();
        Intent intent = opened(ImagesBrowseActivity.class);
        assertEquals(2, intent.getIntExtra("current_pic", -1));
        assertEquals("[http://portal.example//images/game_1_preview1.png, http://portal.example//images/game_1_preview2.png, "
                + "http://portal.example//images/game_1_preview3.png]", intent.getStringArrayListExtra("imageurls").toString());

        ImagesBrowseActivity browse = start(ImagesBrowseActivity.class, intent);
        ViewPager pager = ((ConvenientBanner<?>) browse.findViewById(R.id.browse_banner)).getViewPager();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        // The first child view of the pager is clicked; any page tap finishes the browser.
        pager.getChildAt(0).performClick();
        assertTrue(browse.isFinishing());
    }

    /**
     * Logged out, collect shows a login toast and opens LoginActivity; logged in, it toggles the
     * label text and colour and the collect popup gains or loses the game.
     */
    @Test
    public void collectNeedsLoginAndShowsInTheCollectPopup() throws Exception {
        GameContentActivity content = game("2");
        click(content.findViewById(R.id.game_content_tv_collect));
        assertEquals("登录后，才能收藏哦！", ShadowToast.getTextOfLatestToast());
        opened(LoginActivity.class);

        login();
        content = game("2");
        TextView label = content.findViewById(R.id.game_content_tv_collect);
        assertEquals("收藏", label.getText().toString());
        // The gray colour marks an uncollected game and colorPrimary a collected one.
        assertEquals(color(R.color.gray_font), label.getCurrentTextColor());
        click(label);
        waitFor("collected", () -> "取消".equals(label.getText().toString()));
        assertEquals(color(R.color.colorPrimary), label.getCurrentTextColor());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Game "2" is 数字华容道 and shows first; the other two were already collected by the logged-in
        // player.
        assertEquals("数字华容道|中国象棋|消灭星星|", collectPopup());

        click(label);
        waitFor("uncollected", () -> "收藏".equals(label.getText().toString()));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("中国象棋|消灭星星|", collectPopup());
    }

    @Test
    public void shareFromTheGamePage() throws Exception {
        GameContentActivity content = game("3");
        click(content.findViewById(R.id.games_title_iv_share));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup instanceof ShareUI);
        shareFirstPlatform(popup);
    }

    /**
     * Local plays of 2, 1 and 2 leave two entries, with the repeated game 2 moved to newest; once
     * logged in, a play is counted by the server.
     */
    @Test
    public void startLocalGames() throws Exception {
        // logged out: each play is saved as the newest local game
        for (String id : new String[]{"2", "1", "2"}) {
            click(game(id).findViewById(R.id.game_content_tv_startgame));
            // The play address is the server's games path plus the id and index.html.
            assertEquals("http://h5portal.example//games/" + id + "/index.html", opened(GameBrowseActivity.class).getStringExtra("url"));
        }
        MainActivity main = start(MainActivity.class);
        RecyclerView myPlay = main.findViewById(R.id.home_rv_myplay);
        waitFor("my played", () -> myPlay.getChildCount() == 2);
        assertEquals("数字华容道|消灭星星|", texts(myPlay));

        login();
        click(game("2").findViewById(R.id.game_content_tv_startgame));
        opened(GameBrowseActivity.class);
        // The server's played list is read afresh from MyGameListActivity until its first row is
        // this game.
        waitFor("play counted", () -> firstPlayed().startsWith("开始|数字华容道|"));
    }

    /**
     * Game "11" is an online game: it needs a login, is played at an address carrying the player's
     * id and URL-encoded name, and offline gives a toast and starts nothing.
     */
    @Test
    public void onlineGamesNeedLoginAndNetwork() throws Exception {
        GameContentActivity content = game("11");
        click(content.findViewById(R.id.game_content_tv_startgame));
        assertEquals("登录后，才能玩此网络游戏哦！", ShadowToast.getTextOfLatestToast());
        opened(LoginActivity.class);

        login();
        content = game("11");
        click(content.findViewById(R.id.game_content_tv_startgame));
        // The online address arrives asynchronously, so the test waits for any started screen
        // before taking it.
        waitFor("online address", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("http://h5portal.example//games/chengdu/index.html?playerId=1&name=%E5%B0%8F%E6%B8%B8",
                opened(GameBrowseActivity.class).getStringExtra("url"));
        // The click started exactly one screen, the online address.
        assertNull("only the online address is played", nextStarted());

        setNetwork(null);
        click(content.findViewById(R.id.game_content_tv_startgame));
        assertEquals("您的设备没有连接到网络，建议检查后重试", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    /**
     * On xhdpi the floating ball opens a menu whose share item opens ShareUI and whose quit item
     * finishes the browser.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void gameBrowseBallMenu() throws Exception {
        Intent intent = new Intent(app(), GameBrowseActivity.class).putExtra("url", "http://h5portal.example//games/5/index.html")
                .putExtra("icon", "images/game_5_icon.png").putExtra("name", "仙剑小侠传之江湖");
        GameBrowseActivity browse = start(GameBrowseActivity.class, intent);
        android.webkit.WebView web = browse.findViewById(R.id.game_browse_wv);
        // The browser loads the url extra as given in the intent.
        assertEquals("http://h5portal.example//games/5/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, web.getSettings().getCacheMode());   // 自动缓存游戏 is on
        View ball = browse.findViewById(R.id.game_browse_div_ball);

        tap(ball);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_driftMenu_horizontal_share).performClick();
        PopupWindow share = shadowOf(app()).getLatestPopupWindow();
        assertTrue(share instanceof ShareUI);
        shareFirstPlatform(share);

        tap(ball);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_driftMenu_horizontal_quit).performClick();
        assertTrue(browse.isFinishing());
    }

    /**
     * Same ball tap on hdpi, checking only that the menu popup shows.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void ballMenuOpensOnOtherDensities() throws Exception {
        Intent intent = new Intent(app(), GameBrowseActivity.class).putExtra("url", "http://h5portal.example//games/5/index.html")
                .putExtra("icon", "images/game_5_icon.png").putExtra("name", "仙剑小侠传之江湖");
        tap(start(GameBrowseActivity.class, intent).findViewById(R.id.game_browse_div_ball));
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    // ---- helpers ----

    private static MainActivity startGameTab() {
        // Only switches tabs and runs posted work; it does not wait for the server.
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottommenu_rb_game).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * The top adapter is set only once categories are drawn, which serves as the sign that the tab
     * has loaded.
     */
    private static MainActivity gameTab() throws Exception {
        MainActivity main = startGameTab();
        RecyclerView top = main.findViewById(R.id.game_category_rv_top);
        waitFor("categories", () -> top.getAdapter() != null);
        return main;
    }

    /**
     * A non-empty name is taken as the sign the game page has loaded; the start button is disabled
     * before then.
     */
    private static GameContentActivity game(String id) throws Exception {
        GameContentActivity content = start(GameContentActivity.class, new Intent(app(), GameContentActivity.class).putExtra("id", id));
        TextView name = content.findViewById(R.id.game_content_tv_name);
        waitFor("game " + id, () -> name.getText().length() > 0);
        return content;
    }

    /**
     * The collect tab opens GameCollectPopupWindow; the wait requires a laid-out child for every
     * adapter item so texts covers the whole list.
     */
    private static String collectPopup() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.bottommenu_rb_collect));
        GameCollectPopupWindow popup = (GameCollectPopupWindow) shadowOf(app()).getLatestPopupWindow();
        waitFor("collects", () -> popup.mRv.getAdapter() != null && popup.mRv.getChildCount() == popup.mRv.getAdapter().getItemCount());
        return texts(popup.mRv);
    }

    /**
     * Opens the played list and returns the texts of its first row only.
     */
    private static String firstPlayed() throws Exception {
        MyGameListActivity list = start(MyGameListActivity.class);
        RecyclerView rv = list.findViewById(R.id.game_list_rv);
        waitFor("my played", () -> rv.getChildCount() > 0);
        return texts(rv.getChildAt(0));
    }

    /**
     * Runs posted work so the platform list is laid out, checks the five platforms, shares to the
     * first and expects the success toast with the popup closed.
     */
    private static void shareFirstPlatform(PopupWindow share) throws Exception {
        ShadowLooper.idleMainLooper();
        RecyclerView platforms = share.getContentView().findViewById(R.id.share_rv);
        assertEquals("朋友圈|微信好友|QQ好友|QQ空间|新浪微博|", texts(platforms));
        platforms.getChildAt(0).performClick();
        waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isShowing());
    }

    /** The next started screen, which must be of the given type. */

    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    private static int color(int id) {
        return app().getResources().getColor(id);
    }

    /** Sets the active network (null: none) and returns the one before. */
    private static NetworkInfo setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before the change so the caller can restore it; null means no network was active.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    /** The server's category list (test set-up: the seed always holds ten). */
    private List<?> serverCategories() throws Exception {
        // Reads PortalServer's private field s and then that object's categories field, returning
        // the live list rather than a copy.
        Field state = PortalServer.class.getDeclaredField("s");
        state.setAccessible(true);
        Object seed = state.get(mServer);
        Field categories = seed.getClass().getDeclaredField("categories");
        categories.setAccessible(true);
        return (List<?>) categories.get(seed);
    }
}
