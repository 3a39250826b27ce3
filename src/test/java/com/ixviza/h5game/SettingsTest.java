/*
 * Exercises the settings screen and what hangs off it against the portal server: the three
 * switches and their stored state, cache size and clear, the update check with its dialog and
 * download, share, feedback, about us and logout. Screens are reached either through drawerRow,
 * which clicks a row in MainActivity's drawer and returns the intent it started, or by starting
 * them directly. switches reads the three toggles as one string such as "on off on", in the order
 * auto-cache, update prompt, receive message. serverUpdate rewrites the server's release fields by
 * reflection, so it must run before the check that should see them.
 */
package com.ixviza.h5game;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import com.ixviza.h5game.ui.AboutUsActivity;
import com.ixviza.h5game.ui.FeedBackActivity;
import com.ixviza.h5game.ui.GameBrowseActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.SetActivity;
import com.ixviza.h5game.widet.ToggleSingleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, update check, share, feedback, about us and logout. */
public class SettingsTest extends PortalTestBase {


    /** The drawer's row (1 topics, 2 friends, 3 settings, 4 about us), followed to the screen it opens. */
    private static Intent drawerRow(MainActivity main, int position) {
        ListView rows = main.findViewById(R.id.main_navigation_lv);
        // Uses the adapter's id for that position so the click reaches the list's item listener as
        // a real tap would.
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        return nextStarted();
    }

    private static String switches(SetActivity set) {
        StringBuilder sb = new StringBuilder();
        // The order matches the rows clicked below: auto-cache game, update prompt, receive
        // message.
        for (int id : new int[]{R.id.set_tbtn_one, R.id.set_tbtn_two, R.id.set_tbtn_three}) {
            sb.append(((ToggleSingleButton) set.findViewById(id)).isToggleOn() ? "on " : "off ");
        }
        return sb.toString().trim();
    }

    private static String text(SetActivity set, int id) {
        return ((TextView) set.findViewById(id)).getText().toString();
    }

    /** Waits for the update dialog that News/checkUpdate brings. */
    private static Dialog updateDialog() throws Exception {
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(Dialog dialog, int which) {
        // The update dialog is a support AlertDialog, so its buttons come from getButton by the
        // DialogInterface constants.
        View button = ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        return button.getVisibility() == View.VISIBLE;
    }

    /** The server stand-in has no call that publishes a release: set its update as a new release would. */
    private void serverUpdate(String version, String important) throws Exception {
        // Follows the path server field s, then its update object, then the version and important
        // strings, and sets both values.
        Field seedField = mServer.getClass().getDeclaredField("s");
        seedField.setAccessible(true);
        Object seed = seedField.get(mServer);
        Field updateField = seed.getClass().getDeclaredField("update");
        updateField.setAccessible(true);
        Object update = updateField.get(seed);
        for (String[] value : new String[][]{{"version", version}, {"important", important}}) {
            Field f = update.getClass().getDeclaredField(value[0]);
            f.setAccessible(true);
            f.set(update, value[1]);
        }
    }

    @Test
    public void switchesShowAndStoreTheirState() throws Exception {
        MainActivity main = start(MainActivity.class);
        SetActivity set = start(SetActivity.class, drawerRow(main, 3));
        // The shown version is 1.0, and the cache size has one decimal followed by MB.
        assertEquals("1.0", text(set, R.id.set_tv_version));
        assertTrue(text(set, R.id.set_tv_cache).matches("\\d+\\.\\dMB"));
        assertEquals("on on on", switches(set));
        click(set.findViewById(R.id.set_rl_autocachegame));
        assertEquals("off on on", switches(set));
        // With auto-cache off, the game browser's WebView must load without its cache.
        GameBrowseActivity game = start(GameBrowseActivity.class,
                new Intent(app(), GameBrowseActivity.class).putExtra("url", "http://h5portal.example//games/1/index.html"));
        assertEquals(WebSettings.LOAD_NO_CACHE, ((WebView) game.findViewById(R.id.game_browse_wv)).getSettings().getCacheMode());
        click(set.findViewById(R.id.set_rl_autoupdate));
        click(set.findViewById(R.id.set_rl_receivemessage));
        assertEquals("off off off", switches(set));
        // A fresh SetActivity reads the stored switches, so the three clicks were saved, not just
        // drawn.
        set = start(SetActivity.class);
        assertEquals("off off off", switches(set));
        click(set.findViewById(R.id.set_rl_receivemessage));
        assertEquals("off off on", switches(start(SetActivity.class)));
    }

    @Test
    public void clearResetsSettingsAndEmptiesCache() throws Exception {
        // 3 * 512 * 1024 = 1,572,864 bytes, which is 1.5 MB at 1024 * 1024 bytes per MB, hence
        // "1.5MB" below.
        File cached = new File(app().getCacheDir(), "game/page.bin");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3 * 512 * 1024]);
        out.close();
        SetActivity set = start(SetActivity.class);
        assertEquals("1.5MB", text(set, R.id.set_tv_cache));
        click(set.findViewById(R.id.set_rl_autoupdate));
        assertEquals("on off on", switches(set));
        // Clear both empties the cache and sets every switch back on, as the fresh screen below
        // confirms.
        click(set.findViewById(R.id.set_tv_clear));
        assertEquals("0.0MB", text(set, R.id.set_tv_cache));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        set = start(SetActivity.class);
        assertEquals("on on on", switches(set));
        assertEquals("0.0MB", text(set, R.id.set_tv_cache));
    }

    @Test
    public void checkUpdateShowsDialogWhoseButtonsAct() throws Exception {
        SetActivity set = start(SetActivity.class);
        click(set.findViewById(R.id.set_rl_update));
        Dialog dialog = updateDialog();
        // The message is the server's release notes, shown as they are.
        assertEquals("1. 新增游戏分类\n2. 修复已知问题",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // 下次再说 closes
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button closes the dialog and changes no switch.
        assertFalse(dialog.isShowing());
        assertEquals("on on on", switches(start(SetActivity.class)));
        // 不再提示 stores the prompt switch off, and the next start asks no more
        click(set.findViewById(R.id.set_rl_update));
        dialog = updateDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button closes the dialog and turns the update prompt, the second switch,
        // off.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("on off on", switches(start(SetActivity.class)));
        ShadowDialog.reset();
        start(MainActivity.class);
        // Polls for about 1.5 s (30 × 50 ms) to give MainActivity's startup check time to answer
        // before asserting that it showed nothing.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateRules() throws Exception {
        // an important update comes with the prompt off, and can only be taken
        SetActivity set = start(SetActivity.class);
        // Turns the prompt off first, so the dialog below shows that an important update ignores
        // it.
        click(set.findViewById(R.id.set_rl_autoupdate));
        serverUpdate("2.0", "1");
        start(MainActivity.class);
        Dialog dialog = updateDialog();
        // An important update offers only the positive button.
        assertFalse(shown(dialog, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(shown(dialog, DialogInterface.BUTTON_NEUTRAL));
        assertTrue(shown(dialog, DialogInterface.BUTTON_POSITIVE));

        // 立刻升级 without storage: the storage error
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Without mounted storage the upgrade stops with update_error and sd_error joined by ':'.
        assertEquals(app().getString(R.string.update_error) + ":" + app().getString(R.string.sd_error),
                ShadowToast.getTextOfLatestToast());

        // no newer version: the hint, when asked from settings
        serverUpdate("1.0", "0");
        // Turns the prompt back on before asking from settings.
        click(set.findViewById(R.id.set_rl_autoupdate));
        ShadowDialog.reset();
        click(set.findViewById(R.id.set_rl_update));
        waitFor("hint", () -> app().getString(R.string.hint_update).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void upgradeDownloadsAndRefusesAnUnsignedPackage() throws Exception {
        // Mounted storage lets the download go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetActivity set = start(SetActivity.class);
        click(set.findViewById(R.id.set_rl_update));
        ((android.support.v7.app.AlertDialog) updateDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the final error toast; the start toast must have come before it, and no
        // success toast at all.
        waitFor("download", () -> ShadowToast.showedToast("下载出错"));
        assertTrue(ShadowToast.showedToast("开始下载"));
        assertFalse(ShadowToast.showedToast("下载成功"));
        boolean refused = false;
        // The package's signature check is logged under H5APP and must report a mismatch.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("H5APP")) {
            refused |= item.msg.endsWith("apk signature mismatch");
        }
        assertTrue(refused);
        // The file was written even though it was refused, and no install screen follows.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "H5APP.apk").length() > 0);
        assertNull(nextStarted());
    }

    @Test
    public void shareTheAppCompletes() throws Exception {
        SetActivity set = start(SetActivity.class);
        click(set.findViewById(R.id.set_rl_share));
        PopupWindow share = shadowOf(app()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        RecyclerView platforms = share.getContentView().findViewById(R.id.share_rv);
        // The share popup loads its five platforms asynchronously, so the count is polled.
        waitFor("platforms", () -> platforms.getChildCount() == 5);
        assertTrue(texts(platforms).contains("微信好友"));
        // The second platform is tapped through its item root, which must bring the success toast
        // and close the popup.
        platforms.getChildAt(1).findViewById(R.id.item_share_root).performClick();
        waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isShowing());
    }

    @Test
    public void feedbackIsSentAndAboutUsShowsTheVersion() throws Exception {
        MainActivity main = start(MainActivity.class);
        SetActivity set = start(SetActivity.class, drawerRow(main, 3));
        click(set.findViewById(R.id.set_rl_feedback));
        FeedBackActivity feedback = start(FeedBackActivity.class, opened(FeedBackActivity.class));
        click(feedback.findViewById(R.id.feedback_tv_submit));
        // Empty content is refused with a toast and sends nothing.
        assertEquals("反馈内容为空，请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et_content)).setText("希望多一些棋牌游戏");
        click(feedback.findViewById(R.id.feedback_tv_submit));
        // The screen finishes once the server has taken the feedback.
        waitFor("feedback sent", () -> feedback.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        AboutUsActivity about = start(AboutUsActivity.class, drawerRow(main, 4));
        String shown = texts(about.getWindow().getDecorView());
        // About us must show the app name and the version 1.0 somewhere in its window.
        assertTrue(shown, shown.contains(app().getString(R.string.app_name)) && shown.contains("1.0"));
    }

    @Test
    public void logoutRemovesPlayerAndPlatformAccounts() throws Exception {
        // Logged out, the logout link is hidden.
        assertEquals(View.GONE, start(SetActivity.class).findViewById(R.id.set_tv_out).getVisibility());
        LoginActivity login = start(LoginActivity.class);
        // The third-party button logs in without a password, and the screen finishes when it is
        // done.
        click(login.findViewById(R.id.login_tv_wechat));
        waitFor("third-party login", () -> login.isFinishing());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView header = main.findViewById(R.id.navigation_header_tv_logintext);
        // The drawer header shows the platform account's name.
        assertEquals("微信用户", header.getText().toString());
        SetActivity set = start(SetActivity.class, drawerRow(main, 3));
        // MainActivity is paused and stopped so that restart and resume later reload the header.
        controller.pause().stop();
        View out = set.findViewById(R.id.set_tv_out);
        assertEquals(View.VISIBLE, out.getVisibility());
        click(out);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        // Logout shows a toast and closes the settings screen.
        assertTrue(set.isFinishing());
        controller.restart().resume();
        // After logout the header is back to the default login prompt.
        assertEquals(app().getString(R.string.nav_logintext), header.getText().toString());

        // the platform account went too: the WeChat button signs in afresh and logs in again
        LoginActivity again = start(LoginActivity.class);
        click(again.findViewById(R.id.login_tv_wechat));
        waitFor("third-party login again", () -> again.isFinishing());
    }
}
