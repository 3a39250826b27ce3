/*
 * Drives the app under Robolectric through its launch flow, the main screen's bottom tabs, the
 * side drawer, the back-to-exit rule and the collect popup, asserting on started intents, views,
 * toasts and dialogs. Nothing runs between statements on its own, so most tests advance the main
 * looper's clock by hand and poll with waitFor until an asynchronous effect lands. Started
 * activities are read by popping the shadow application's queue, so a helper that drains it
 * consumes intents a later check would otherwise see. Stored player rows are edited through the
 * xUtils database between launches to imitate an older install.
 */
package com.ixviza.h5game;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixviza.h5game.entity.PlayerBean;
import com.ixviza.h5game.ui.AboutUsActivity;
import com.ixviza.h5game.ui.GameContentActivity;
import com.ixviza.h5game.ui.GuideActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.MyTopicActivity;
import com.ixviza.h5game.ui.SetActivity;
import com.ixviza.h5game.ui.SplashActivity;
import com.ixviza.h5game.ui.UserInfoActivity;
import com.ixviza.h5game.util.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** First run, later runs, the main screen, drawer, back/exit and the collect popup. */
public class MainTest extends PortalTestBase {

    /** Idles the main looper, moving its clock on, until the app starts an activity of the type. */
    private static Intent waitStarted(Class<?> type) throws Exception {
        // A one-slot array lets the lambda record the match, since a lambda may only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Each poll moves the clock 200 ms so delayed posts, such as a launcher timer, get to
            // run.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // Drains every queued start and keeps the last one of the wanted class; intents of
            // other classes are discarded and are gone for later checks.
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            // Polling stops once any matching intent has been seen, even in an earlier round.
            return found[0] != null;
        });
        return found[0];
    }


    /**
     * The drawer header text shows either the logged-in player's name or the login prompt, which
     * is what the tests compare it with.
     */
    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.navigation_header_tv_logintext)).getText().toString();
    }

    /** Marks the stored player stale (another name, optionally another password), as an old install would hold it. */
    private static void staleStoredPlayer(String pwd) throws Exception {
        // Edits the first stored row in place; with a null pwd the stored password stays valid, so
        // the relaunch can log in again and the header shows the server's name instead of the
        // stale one.
        DbManager db = MyApplication.getDbManager();
        PlayerBean stored = db.findFirst(PlayerBean.class);
        stored.setName("旧名字");
        if (pwd != null) {
            stored.setPwd(pwd);
        }
        db.update(stored);
    }

    private static void wechatLogin() throws Exception {
        // Login counts as done once the login screen finishes after the WeChat button is tapped.
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.login_tv_wechat));
        waitFor("third-party login", () -> login.isFinishing());
    }

    /** A first run, then a later start of the launcher up to the screen it opens. */
    private static MainActivity splashToMain() throws Exception {
        // Waits for the launcher's timed hop to the main screen, then starts that screen from the
        // intent the app sent.
        return start(MainActivity.class, waitStarted(MainActivity.class));
    }

    @Test
    public void firstRunShowsGuideOnceThenMain() throws Exception {
        // On a clean install the launcher hands off to the guide and finishes itself.
        SplashActivity splash = start(SplashActivity.class);
        GuideActivity guide = start(GuideActivity.class, waitStarted(GuideActivity.class));
        assertTrue(splash.isFinishing());
        ConvenientBanner<?> banner = guide.findViewById(R.id.guide_banner);
        ViewPager pager = banner.getViewPager();
        // The guide has three pages; the go button shows only on the last one, index 2, and hides
        // again when paging back to index 1.
        assertEquals(3, pager.getAdapter().getCount());
        View go = guide.findViewById(R.id.guide_tv_go);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, go.getVisibility());
        pager.setCurrentItem(2);
        // Go on the last page opens the main screen and finishes the guide.
        click(go);
        waitStarted(MainActivity.class);
        assertTrue(guide.isFinishing());

        // the next start skips the guide
        start(SplashActivity.class);
        waitStarted(MainActivity.class);
    }

    @Test
    public void laterRunLogsStoredPhonePlayerInAgain() throws Exception {
        start(SplashActivity.class);
        // Waiting for the guide consumes the first-run hop, so the later launches take the
        // returning-player path.
        waitStarted(GuideActivity.class);
        login();
        // The stale name proves the header comes from a fresh login rather than from the stored
        // row.
        staleStoredPlayer(null);
        start(SplashActivity.class);
        assertEquals("小游", header(splashToMain()));

        // a stored player without an avatar too
        DbManager db = MyApplication.getDbManager();
        PlayerBean stored = db.findFirst(PlayerBean.class);
        // Only reaching the main screen is asserted for this case; the header is not checked.
        stored.setIcon("");
        db.update(stored);
        start(SplashActivity.class);
        splashToMain();
    }

    @Test
    public void laterRunRulesThirdPartyAndRefusedPassword() throws Exception {
        start(SplashActivity.class);
        waitStarted(GuideActivity.class);
        // a third-party player (icon starts with http) is logged in again by its openId
        wechatLogin();
        staleStoredPlayer(null);
        start(SplashActivity.class);
        // A header differing from the stale name shows the stored row was replaced after the login
        // by openId.
        assertEquals("微信用户", header(splashToMain()));

        // a phone player whose stored password the server refuses is told so; the app still opens
        login();
        staleStoredPlayer("0000");
        start(SplashActivity.class);
        MainActivity main = splashToMain();
        assertTrue(ShadowToast.showedToast("账号或密码不正确"));
        // On a refused login the stale stored name stays in the header, so the row is not
        // overwritten.
        assertEquals("旧名字", header(main));
    }

    @Test
    public void mainTabsKeepTheirPagesAndUpdateIsChecked() throws Exception {
        // Starting the main screen also triggers an update check whose dialog is polled for before
        // its message is read.
        MainActivity main = start(MainActivity.class);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(msg.getText().toString().contains("新增游戏分类"));
        FragmentManager fm = main.getSupportFragmentManager();
        android.support.v4.app.Fragment home = fm.findFragmentByTag("HomeFragment");
        assertNotNull(home);
        // Visiting each tab creates its fragment once; switching hides the other tabs' fragments
        // rather than removing them.
        main.findViewById(R.id.bottommenu_rb_topic).performClick();
        main.findViewById(R.id.bottommenu_rb_game).performClick();
        main.findViewById(R.id.bottommenu_rb_message).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.Fragment message = fm.findFragmentByTag("MessageFragment");
        assertTrue(message.isVisible());
        for (String tag : new String[]{"HomeFragment", "TopicHomeFragment", "GameFragment"}) {
            assertTrue(tag, fm.findFragmentByTag(tag).isHidden());
        }
        main.findViewById(R.id.bottommenu_rb_home).performClick();
        ShadowLooper.idleMainLooper();
        // assertSame shows the home fragment survived the switches instead of being recreated, and
        // the count of four means one fragment per tab with no duplicates.
        assertSame(home, fm.findFragmentByTag("HomeFragment"));
        assertTrue(home.isVisible());
        assertTrue(message.isHidden());
        assertEquals(4, fm.getFragments().size());
    }

    @Test
    public void tabsSwitchAfterTheScreenIsRecreated() throws Exception {
        // setup() runs the full create, start and resume cycle before the game tab is opened.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.bottommenu_rb_game).performClick();
        ShadowLooper.idleMainLooper();
        // recreate() rebuilds the activity while the fragment manager restores the fragments by
        // tag; the tab switches that follow must reuse them, leaving three fragments since the
        // message tab was never opened.
        MainActivity main = controller.recreate().get();
        main.findViewById(R.id.bottommenu_rb_topic).performClick();
        main.findViewById(R.id.bottommenu_rb_game).performClick();
        ShadowLooper.idleMainLooper();
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals(3, fm.getFragments().size());
        assertTrue(fm.findFragmentByTag("GameFragment").isVisible());
        assertTrue(fm.findFragmentByTag("TopicHomeFragment").isHidden());
        assertTrue(fm.findFragmentByTag("HomeFragment").isHidden());
    }

    /**
     * Class name of the next queued started activity, or null when nothing was started since the
     * last pop.
     */
    private static String nextStartedName() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs the drawer's slide as drawn frames would (no frames are drawn here). */
    private static void settle(DrawerLayout drawer) {
        // Twenty 50 ms steps give the drawer one simulated second; computeScroll advances its
        // scroller as a draw pass would.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static void clickRow(ListView list, int position) {
        // getChildAt matches the adapter position only while the list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void drawerOpensFromHomeAndLeadsToItsScreens() throws Exception {
        // Logged out first: the header leads to login, row 1 to login with a hint, row 2 only
        // toasts, rows 3 and 4 open settings and about.
        MainActivity main = start(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        click(main.findViewById(R.id.toolbar_home_slidebar));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(getString(R.string.nav_logintext), header(main));
        main.findViewById(R.id.navigation_header_root).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedName());
        ListView rows = main.findViewById(R.id.main_navigation_lv);
        clickRow(rows, 1);
        assertEquals(LoginActivity.class.getName(), nextStartedName());
        assertEquals(getString(R.string.hint_login), ShadowToast.getTextOfLatestToast());
        clickRow(rows, 2);
        assertEquals(getString(R.string.hint_beta), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedName());
        clickRow(rows, 3);
        assertEquals(SetActivity.class.getName(), nextStartedName());
        clickRow(rows, 4);
        assertEquals(AboutUsActivity.class.getName(), nextStartedName());
        // Back while the drawer is open closes the drawer instead of counting toward the exit.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // After a login a freshly started main screen shows the player's name, and the header and
        // row 1 lead to the player's own screens instead of login.
        login();
        main = start(MainActivity.class);
        assertEquals("小游", header(main));
        main.findViewById(R.id.navigation_header_root).performClick();
        assertEquals(UserInfoActivity.class.getName(), nextStartedName());
        clickRow((ListView) main.findViewById(R.id.main_navigation_lv), 1);
        assertEquals(MyTopicActivity.class.getName(), nextStartedName());
    }

    private static String getString(int id) {
        return app().getString(id);
    }

    /** Turns System.exit into a SecurityException while the test runs the app's exit. */
    private static class NoExit extends SecurityManager {
        /**
         * Every other permission is allowed so that installing and later clearing this manager is
         * not refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so the test can assert the app exits with 0.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void backShowsExitHintAndSecondBackInTwoSecondsCloses() throws Exception {
        MainActivity main = start(MainActivity.class);
        String hint = getString(R.string.exitinfo);
        // The first back only shows the hint and opens a two-second window for the second.
        main.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // after two seconds the window has closed: back only hints again
        ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
        // Resetting toasts makes the next check prove a fresh hint was shown, not the earlier one.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back inside the window calls System.exit; this manager turns it into an
        // exception so the JVM running the tests survives.
        System.setSecurityManager(new NoExit());
        try {
            main.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Cleared in finally so later tests run without the exit guard, whether or not the
            // exit happened.
            System.setSecurityManager(null);
        }
        // The screen is finishing even though the exit threw, so finish is called before
        // System.exit.
        assertTrue(main.isFinishing());
    }

    /** Opens the collect popup from the bottom bar and waits until it shows the hint or its tiles. */
    private static PopupWindow openCollect(MainActivity main) throws Exception {
        // The dim overlay behind the popup turns visible together with it.
        click(main.findViewById(R.id.bottommenu_rb_collect));
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_iv_zhezhao).getVisibility());
        // Collects load asynchronously, so the looper is stepped in 50 ms slices until the empty
        // hint or at least one tile appears.
        waitFor("collects", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return hint(popup) == View.VISIBLE || tiles(popup).getChildCount() > 0;
        });
        return popup;
    }

    private static int hint(PopupWindow popup) {
        return popup.getContentView().findViewById(R.id.popupwindow_null).getVisibility();
    }

    private static RecyclerView tiles(PopupWindow popup) {
        return popup.getContentView().findViewById(R.id.popupwindow_collect_rv);
    }

    @Test
    public void collectPopupListsDeletesAndOpensGames() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        PopupWindow popup = openCollect(main);
        RecyclerView rv = tiles(popup);
        // The logged-in player's two collected games come back in this order.
        assertEquals("中国象棋|消灭星星|", texts(rv));
        // A long press puts the whole list into delete mode, showing the delete mark on every
        // tile, not only the pressed one.
        rv.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, rv.getChildAt(i).findViewById(R.id.item_list_collect_delete).getVisibility());
        }
        rv.getChildAt(0).findViewById(R.id.item_list_collect_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消该游戏收藏？", shadowOf(ask).getTitle().toString());
        // Confirming sends the un-collect request; its success toast marks the end and the extra
        // 500 ms lets the list refresh.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("un-collect", () -> getString(R.string.cancell_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("消灭星星|", texts(rv));
        // Once a tile is removed, delete mode ends for the remaining one.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.item_list_collect_delete).getVisibility());

        // the server no longer holds it: a new popup lists one game; a tile opens its game
        popup.getContentView().performClick();
        // Outside delete mode a tap on the content closes the popup and hides the overlay.
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.main_iv_zhezhao).getVisibility());
        popup = openCollect(main);
        assertEquals("消灭星星|", texts(tiles(popup)));
        tiles(popup).getChildAt(0).performClick();
        Intent game = nextStarted();
        assertEquals(GameContentActivity.class.getName(), game.getComponent().getClassName());
        // The tile passes its game id as a string extra.
        assertEquals("1", game.getStringExtra("id"));
    }

    @Test
    public void aSecondDeleteAskedBeforeTheFirstEndedRemovesItsOwnGame() throws Exception {
        login();
        PopupWindow popup = openCollect(start(MainActivity.class));
        RecyclerView rv = tiles(popup);
        assertEquals("中国象棋|消灭星星|", texts(rv));
        rv.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        rv.getChildAt(0).findViewById(R.id.item_list_collect_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second tile's dialog is opened while the first request is still running, so the list
        // shrinks under it before it is confirmed.
        rv.getChildAt(1).findViewById(R.id.item_list_collect_delete).performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        waitFor("first un-collect", () -> getString(R.string.cancell_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // Resetting toasts lets the second wait see only its own success toast.
        ShadowToast.reset();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("second un-collect", () -> getString(R.string.cancell_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // With both games removed the list is empty and the hint shows.
        assertEquals("", texts(rv));
        assertEquals(View.VISIBLE, hint(popup));
    }

    @Test
    public void collectPopupHintsAndOutsideTaps() throws Exception {
        MainActivity main = start(MainActivity.class);
        PopupWindow popup = openCollect(main);
        // Logged out, the popup shows only the hint.
        assertEquals(View.VISIBLE, hint(popup));
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.main_iv_collect).getVisibility());

        // in delete mode the first tap outside only ends it
        login();
        popup = openCollect(main);
        RecyclerView rv = tiles(popup);
        rv.getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rv.getChildAt(1).findViewById(R.id.item_list_collect_delete).getVisibility());
        popup.getContentView().performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(popup.isShowing());
        // The popup stays open with the delete mark hidden; only the next tap closes it.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.item_list_collect_delete).getVisibility());
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());

        // a player without collects gets the hint
        wechatLogin();
        // The same main screen, opened again after the WeChat login, loads that player's empty
        // list.
        assertEquals(View.VISIBLE, hint(openCollect(main)));
    }
}
