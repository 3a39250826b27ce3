/*
 * Exercises the message tab: each row clears its unread badge and stored flag, opens its list
 * screen and, for a logged-in player, lists entries from the test server whose rows lead to the
 * reply screen. It also checks the all-read broadcast, sent only once no flag is left unread, and
 * the offline path where a stopped server makes both the tab and the list report a network error.
 * Badges are forced visible and flags set through SettingUtil before each click, so no test waits
 * on real incoming messages.
 */
package com.ixviza.h5game;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixviza.h5game.ui.CommentActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.OfficialNoticeActivity;
import com.ixviza.h5game.ui.PraiseActivity;
import com.ixviza.h5game.ui.TopicReplyActivity;
import com.ixviza.h5game.util.SettingUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message page's official notice, comments and praise. */
public class MessageTest extends PortalTestBase {

    @Test
    public void officialNotice() throws Exception {
        // On a fresh install the notice badge and flag start set; one click clears both before the
        // notice screen opens.
        MainActivity main = messageTab();
        View badge = main.findViewById(R.id.message_item_prompt_officialnotice);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(SettingUtil.isOfficialNotification());
        click(main.findViewById(R.id.rl_officialnotice));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(SettingUtil.isOfficialNotification());
        OfficialNoticeActivity notice = start(OfficialNoticeActivity.class, opened(OfficialNoticeActivity.class));
        assertEquals("10-14 10:18|快玩小助手|欢迎你，正式加入快玩！快来一起玩游戏，聊话题，和朋友燥起来！|",
                texts(notice.findViewById(R.id.officialnotice_rv)));
    }

    @Test
    public void comments() throws Exception {
        MainActivity main = messageTab();
        // Logged out, the comment row shows the login hint and opens login instead of the list.
        click(main.findViewById(R.id.rl_comment));
        assertEquals(app().getString(R.string.hint_login), ShadowToast.getTextOfLatestToast());
        opened(LoginActivity.class);

        login();
        main = messageTab();
        View badge = unread(main, R.id.message_item_prompt_comment);
        // The flag is set as a new comment would set it, so the click can be seen clearing it.
        SettingUtil.setCommentStatus("1");
        click(main.findViewById(R.id.rl_comment));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(SettingUtil.isCommentStatus());
        CommentActivity comments = start(CommentActivity.class, opened(CommentActivity.class));
        RecyclerView rv = comments.findViewById(R.id.comment_rv);
        // Comments arrive asynchronously, so the test waits for both rows before reading them.
        waitFor("comments", () -> rv.getChildCount() == 2);
        assertEquals("09-02 10:25|跑酷少女在晒出你的消灭星星最高分中回复了你|09-01 14:10|星星猎人在新游《雷霆飞机》上线啦中回复了你|", texts(rv));
        // The second row leads to the reply screen for floor 2 of topic 1.
        rv.getChildAt(1).performClick();
        assertReply(opened(TopicReplyActivity.class), "2", "1");
    }

    @Test
    public void praise() throws Exception {
        login();
        MainActivity main = messageTab();
        View badge = unread(main, R.id.message_item_prompt_praise);
        SettingUtil.setPraiseStatus("1");
        click(main.findViewById(R.id.rl_praise));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(SettingUtil.isPraiseStatus());
        PraiseActivity praise = start(PraiseActivity.class, opened(PraiseActivity.class));
        RecyclerView rv = praise.findViewById(R.id.praise_rv);
        // Five praise rows are awaited; only the first and last are checked by text.
        waitFor("praise", () -> rv.getChildCount() == 5);
        assertTrue(texts(rv), texts(rv).startsWith("09-02 10:20|跑酷少女在晒出你的消灭星星最高分中赞了你|"));
        assertTrue(texts(rv), texts(rv).endsWith("|09-01 14:00|星星猎人在新游《雷霆飞机》上线啦中赞了你|"));
        rv.getChildAt(4).performClick();
        assertReply(opened(TopicReplyActivity.class), "2", "1");
    }

    @Test
    public void allReadBroadcast() throws Exception {
        click(messageTab().findViewById(R.id.rl_officialnotice));
        // Clearing the only unread flag on a fresh install sends one broadcast; reading newmessage
        // with a default of true makes a missing extra fail the check.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("cn.ixviza.h5game.MSGRECEIVER", sent.get(0).getAction());
        assertFalse(sent.get(0).getBooleanExtra("newmessage", true));
    }

    @Test
    public void noBroadcastWhileAFlagIsUnread() throws Exception {
        login();
        MainActivity main = messageTab();
        SettingUtil.setPraiseStatus("1");
        // While praise is still unread, clearing the notice sends nothing; clearing praise last
        // sends the one broadcast.
        click(main.findViewById(R.id.rl_officialnotice));
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
        click(main.findViewById(R.id.rl_praise));
        assertEquals(1, shadowOf(app()).getBroadcastIntents().size());
    }

    @Test
    public void offline() throws Exception {
        login();
        MainActivity main = messageTab();
        // With the server stopped, both the tab's click request and the list's fetch fail.
        mServer.stop();
        SettingUtil.setCommentStatus("1");
        click(main.findViewById(R.id.rl_comment));
        // the flag is cleared and the list opened before News/click fails
        assertFalse(SettingUtil.isCommentStatus());
        Intent intent = opened(CommentActivity.class);
        waitForError("MessageFragment");
        CommentActivity comments = start(CommentActivity.class, intent);
        waitForError("CommentActivity");
        // The list screen started offline reports its own error and never gets an adapter.
        assertNull(((RecyclerView) comments.findViewById(R.id.comment_rv)).getAdapter());
    }

    private static MainActivity messageTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottommenu_rb_message).performClick();
        // Idling lets the tab's fragment transaction commit before its views are searched.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Waits for the request error that the class reports (MyApplication.sendErrorInfo) and its toast. */
    private static void waitForError(String className) throws Exception {
        // The class name is matched with a leading dot and a trailing comma, so one class's error
        // is not taken for another whose name ends the same way.
        waitFor(className + " error", () -> ShadowLog.getLogsForTag("H5APP").stream()
                .anyMatch(log -> log.msg.contains("error:0x004") && log.msg.contains("." + className + ",")));
        assertEquals(app().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    /** The badge, shown as a new comment or praise would show it. */
    private static View unread(MainActivity main, int id) {
        // Forcing the badge visible gives the click something to hide, since no real message
        // arrives in the test.
        View badge = main.findViewById(id);
        badge.setVisibility(View.VISIBLE);
        return badge;
    }

    private static void assertReply(Intent reply, String floor, String topicId) {
        assertEquals(topicId, reply.getStringExtra("topicId"));
        assertEquals(floor, reply.getStringExtra("floor"));
        // Every reply opened in these tests is for player 1.
        assertEquals("1", reply.getStringExtra("playerId"));
    }

    /** The next started screen, which must be of the given type. */
}
