/*
 * Drives the topic screens under Robolectric against the portal server the base class runs: the
 * topic tab, a topic page with its floors, praising a floor, replying to a topic, commenting on a
 * floor, and the offline tip. Each test starts activities and waits with list until a
 * RecyclerView's adapter holds an expected row count. It then reads rows through row and checks
 * their texts, the intents they start and the latest toast. Tests that need a signed-in user call
 * login and then start the screen again. Several tests stop and restart the server to reach
 * failure paths, and sleep 600 ms between taps so a tap is not dropped as a double click.
 */
package com.ixviza.h5game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviza.h5game.ui.CommentActivity;
import com.ixviza.h5game.ui.ImagesBrowseActivity;
import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.ui.PraiseActivity;
import com.ixviza.h5game.ui.TopicConentActivity;
import com.ixviza.h5game.ui.TopicEditActivity;
import com.ixviza.h5game.ui.TopicReplyActivity;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.view.TopicHomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic tab, the topic page, praise, replies and comments. */
public class TopicTest extends PortalTestBase {

    @Test
    public void topicTabShowsRowsOfThreeKindsThatOpenTheTopic() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Clicking the topic radio button shows the topic tab, whose list must then hold the five
        // seeded topics.
        main.findViewById(R.id.bottommenu_rb_topic).performClick();
        RecyclerView list = list(main, R.id.topichome_rv, 5);
        // newest first: topics 5 (type 3), 4 (2), 3 (3), 2 (2), 1 (1)
        int[] roots = {R.id.topic_homepage_two_layout, R.id.topic_homepage_one_layout, R.id.topic_homepage_two_layout,
                R.id.topic_homepage_one_layout, R.id.topic_homepage_banner_layout};
        // The row's root layout follows the topic type: type 3 uses the two layout, type 2 the one
        // layout and type 1 the banner layout, so positions 0 to 4 pair with types 3, 2, 3, 2, 1.
        for (int i = 0; i < roots.length; i++) {
            assertTrue("row " + i, row(list, i).getId() == roots[i]);
        }
        // As every expected string in this class shows, texts gives a row's texts in order, each
        // followed by a bar.
        assertEquals("成都麻将新手指南|换三张、定缺、血战到底，一篇看懂基本规则。|", texts(row(list, 0)));
        // Tapping the last row, topic 1, must open the topic page with id and type passed as
        // string extras, the same extras topic builds.
        row(list, 4).performClick();
        Intent intent = nextStarted();
        assertEquals(TopicConentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("topicid"));
        assertEquals("1", intent.getStringExtra("topictype"));
    }

    @Test
    public void topicPageShowsTheTopicAboveItsFloors() throws Exception {
        TopicConentActivity page = start(TopicConentActivity.class, topic("1", "1"));
        // One head row plus two floors.
        RecyclerView list = list(page, R.id.topic_content_rv, 3);
        assertEquals("新游《雷霆飞机》上线啦|全新飞行射击游戏上线，快来挑战首领！|", texts(row(list, 0)));
        // Floors follow the head in posting order, so 10:20 comes before 13:00.
        assertEquals("09-01 10:20|星星猎人|期待很久了！|2|2|", texts(row(list, 1)));
        assertEquals("09-01 13:00|小游|已经打到第三关了|1|2|", texts(row(list, 2)));
        // The first preview opens the image browser at index 0 with the topic's one image URL; the
        // double slash in that URL is expected as it is.
        row(list, 0).findViewById(R.id.topic_content_head_iv_preview1).performClick();
        Intent browse = nextStarted();
        assertEquals(ImagesBrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(0, browse.getIntExtra("current_pic", -1));
        assertEquals(Arrays.asList("http://media.h5portal.example//images/topic_1.png"), browse.getStringArrayListExtra("imageurls"));
        // With floors present, the sofa hint in the head stays hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.topicconent_tv_shafa).getVisibility());

        // a topic nobody answered: the sofa hint
        TopicConentActivity empty = start(TopicConentActivity.class, topic("5", "3"));
        // Topic 5 has no floors, so only the head row loads and its hint shows.
        RecyclerView head = list(empty, R.id.topic_content_rv, 1);
        assertEquals(View.VISIBLE, row(head, 0).findViewById(R.id.topicconent_tv_shafa).getVisibility());
    }

    @Test
    public void praiseNeedsLoginThenSetsAndClearsItForTheAuthor() throws Exception {
        TopicConentActivity page = start(TopicConentActivity.class, topic("2", "2"));
        // Row 1 is the first floor; logged out, tapping its praise only toasts and opens the login
        // screen.
        row(list(page, R.id.topic_content_rv, 4), 1).findViewById(R.id.topic_content_body_ll_praise).performClick();
        assertEquals("登录后，才能点赞哦", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        Thread.sleep(600); // past CommonUtils.isFastDoubleClick
        login();
        // Started again after login so the page is built for the signed-in user.
        page = start(TopicConentActivity.class, topic("2", "2"));
        final View floor = row(list(page, R.id.topic_content_rv, 4), 1); // 小游's own floor, praised by three
        final TextView count = (TextView) floor.findViewById(R.id.topic_content_body_tv_praise);
        ImageView icon = (ImageView) floor.findViewById(R.id.topic_content_body_iv_praise);
        assertEquals("3", count.getText().toString());
        floor.findViewById(R.id.topic_content_body_ll_praise).performClick();
        // The praise request is asynchronous, so the count is polled until it moves from 3 to 4;
        // the pressed icon and primary colour are checked after that.
        waitFor("praise", () -> "4".equals(count.getText().toString()));
        assertEquals(R.mipmap.icon_comment_praise_press, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(page.getResources().getColor(R.color.colorPrimary), count.getCurrentTextColor());

        PraiseActivity praise = start(PraiseActivity.class);
        // The new praise appears at the top of the praise list, which now has six entries.
        assertTrue(texts(row(list(praise, R.id.praise_rv, 6), 0)).contains("小游在晒出你的消灭星星最高分中赞了你|"));

        Thread.sleep(600); // past CommonUtils.isFastDoubleClick
        // A second tap on a praised floor withdraws it: the count goes back to 3, with the plain
        // icon and gray text.
        floor.findViewById(R.id.topic_content_body_ll_praise).performClick();
        waitFor("praise cleared", () -> "3".equals(count.getText().toString()));
        assertEquals(R.mipmap.icon_comment_praise, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(page.getResources().getColor(R.color.gray_font), count.getCurrentTextColor());
        // Withdrawing the praise also removes its entry, leaving five.
        list(start(PraiseActivity.class), R.id.praise_rv, 5);

        // a praise that fails changes nothing: the next tap praises again
        mServer.stop();
        Thread.sleep(600);
        floor.findViewById(R.id.topic_content_body_ll_praise).performClick();
        // With the server down, the request ends in the network error toast and the count stays at
        // 3.
        waitFor("failed praise", () -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", count.getText().toString());
        // Once the server is back, the unchanged state means the next tap praises again, to 4.
        restartPortal();
        Thread.sleep(600);
        floor.findViewById(R.id.topic_content_body_ll_praise).performClick();
        waitFor("praise again", () -> "4".equals(count.getText().toString()));
    }

    @Test
    public void replyToTheTopicAddsAFloor() throws Exception {
        TopicConentActivity page = start(TopicConentActivity.class, topic("5", "3"));
        // Logged out, the edit button only toasts and opens login.
        click(page.findViewById(R.id.topic_iv_edit));
        assertEquals("登录后才能回复", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        page = start(TopicConentActivity.class, topic("5", "3"));
        // Waiting for the head row makes sure the topic has loaded before the edit button is used.
        list(page, R.id.topic_content_rv, 1);
        click(page.findViewById(R.id.topic_iv_edit));
        // The edit screen is started for a result, and this recorded request is used below to hand
        // that result back.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TopicEditActivity.class.getName(), request.intent.getComponent().getClassName());
        final TopicEditActivity edit = start(TopicEditActivity.class, request.intent);
        // An empty reply is refused with a toast, and the edit screen stays open.
        click(edit.findViewById(R.id.ivbtn_titlebar_send));
        assertEquals("评论内容为空，请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.topic_edit_et_content)).setText("我来坐沙发");
        click(edit.findViewById(R.id.ivbtn_titlebar_send));
        // Sending is asynchronous; on success the edit screen finishes with RESULT_OK and a code
        // extra of "ok".
        waitFor("reply", edit::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("ok", shadowOf(edit).getResultIntent().getStringExtra("code"));

        // The edit screen's result is delivered to the page by hand through its shadow; the page
        // then reloads to two rows.
        shadowOf(page).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        RecyclerView list = list(page, R.id.topic_content_rv, 2);
        // The new floor is last: the current time in MM-dd HH:mm form, the logged-in user, the
        // text, and both trailing numbers 0.
        assertTrue(texts(row(list, 1)).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d\\|小游\\|我来坐沙发\\|0\\|0\\|"));
        // Now that the topic has a floor, the sofa hint is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.topicconent_tv_shafa).getVisibility());
    }

    @Test
    public void replyAfterTheTopicFailedToLoadLoadsIt() throws Exception {
        login();
        // The first load fails while the server is down, and the server is restarted before the
        // reply is sent.
        mServer.stop();
        TopicConentActivity page = start(TopicConentActivity.class, topic("5", "3"));
        waitFor("load failed", () -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        restartPortal();
        click(page.findViewById(R.id.topic_iv_edit));
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        TopicEditActivity edit = start(TopicEditActivity.class, request.intent);
        ((EditText) edit.findViewById(R.id.topic_edit_et_content)).setText("我来坐沙发");
        click(edit.findViewById(R.id.ivbtn_titlebar_send));
        waitFor("reply", edit::isFinishing);
        shadowOf(page).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Delivering the reply result loads the topic in full, so the head and the new floor
        // appear even though the first load failed.
        assertTrue(texts(row(list(page, R.id.topic_content_rv, 2), 1)).contains("我来坐沙发"));
    }

    @Test
    public void aFloorOpensItsCommentsAndACommentReachesItsAuthor() throws Exception {
        login();
        TopicConentActivity page = start(TopicConentActivity.class, topic("1", "1"));
        // Tapping the second floor opens the reply screen for that floor.
        row(list(page, R.id.topic_content_rv, 3), 2).performClick();
        Intent intent = nextStarted();
        assertEquals(TopicReplyActivity.class.getName(), intent.getComponent().getClassName());
        final TopicReplyActivity reply = start(TopicReplyActivity.class, intent);
        // The reply screen shows the floor itself as a head row, followed by its one comment.
        RecyclerView list = list(reply, R.id.topic_reply_rv, 2);
        assertEquals("09-01 13:00|小游|已经打到第三关了|", texts(row(list, 0)));
        assertEquals("回复|星星猎人|09-01 14:10|厉害|", texts(row(list, 1)));

        row(list, 0).findViewById(R.id.topic_reply_head_iv_preview1).performClick();
        Intent browse = nextStarted();
        assertEquals(ImagesBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The floor's preview opens the browser with that floor's single image URL.
        assertEquals(Arrays.asList("http://res.gamehub.example//images/topic_1.png"), browse.getStringArrayListExtra("imageurls"));

        final EditText box = (EditText) reply.findViewById(R.id.topicreply_et_send);
        box.setText("继续加油");
        // Sending appends a row with the reply label, the user, the current time and the text, and
        // then clears the box.
        click(reply.findViewById(R.id.topicreply_tv_send));
        list = list(reply, R.id.topic_reply_rv, 3);
        assertEquals("", box.getText().toString());
        assertTrue(texts(row(list, 2)).matches("回复\\|小游\\|\\d\\d-\\d\\d \\d\\d:\\d\\d\\|继续加油\\|"));

        CommentActivity comments = start(CommentActivity.class);
        // The comment shows up at the top of the comment list, which holds three entries.
        assertTrue(texts(row(list(comments, R.id.comment_rv, 3), 0)).contains("小游在新游《雷霆飞机》上线啦中回复了你|"));
    }

    @Test
    public void sendingRefusesLoggedOutEmptyPrefixSelfAndDoubleTaps() throws Exception {
        // The reply screen is opened directly with topic id, floor and parent id extras instead of
        // through a floor tap.
        Intent intent = new Intent(app(), TopicReplyActivity.class).putExtra("topicId", "1").putExtra("floor", "1").putExtra("parentId", "2");
        TopicReplyActivity reply = start(TopicReplyActivity.class, intent);
        RecyclerView list = list(reply, R.id.topic_reply_rv, 3);
        // Logged out, both replying to a comment and sending show a login toast and open login.
        row(list, 1).findViewById(R.id.topic_reply_body_tv_reply).performClick();
        assertEquals("登陆后才能回复", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(reply.findViewById(R.id.topicreply_tv_send));
        assertEquals("登录后才能回复", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login();
        reply = start(TopicReplyActivity.class, intent);
        list = list(reply, R.id.topic_reply_rv, 3);
        EditText box = (EditText) reply.findViewById(R.id.topicreply_et_send);
        row(list, 2).findViewById(R.id.topic_reply_body_tv_reply).performClick(); // 小游's own comment
        assertEquals("不能回复自己哦", ShadowToast.getTextOfLatestToast());
        // Replying to another user's comment prefills the box with a reply prefix that names that
        // comment's author.
        row(list, 1).findViewById(R.id.topic_reply_body_tv_reply).performClick();
        assertEquals("回复 棋圣老王：", box.getText().toString());
        // A box that holds only the prefix counts as empty.
        click(reply.findViewById(R.id.topicreply_tv_send));
        assertEquals("评论内容为空，请输入内容", ShadowToast.getTextOfLatestToast());
        // A send with only blanks is tried after the double-click window; the final count of four
        // shows that it added no row.
        box.setText("   ");
        Thread.sleep(600);
        click(reply.findViewById(R.id.topicreply_tv_send));

        // Picking the comment again puts the prefix back in place of the blanks, and the text is
        // appended after it.
        row(list, 1).findViewById(R.id.topic_reply_body_tv_reply).performClick();
        box.append("好的");
        Thread.sleep(600);
        click(reply.findViewById(R.id.topicreply_tv_send));
        click(reply.findViewById(R.id.topicreply_tv_send)); // at once: ignored
        // Only one row is added for the two taps.
        list = list(reply, R.id.topic_reply_rv, 4);
        assertEquals("", box.getText().toString());
        assertTrue(texts(row(list, 3)).matches("回复\\|小游\\|\\d\\d-\\d\\d \\d\\d:\\d\\d\\|回复 棋圣老王：好的\\|"));
        // After a further wait and idle the count is still four, so the ignored tap did not send
        // later either.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineTopicScreensShowTheTipAndRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screens take their offline path; the earlier network info is
        // kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.bottommenu_rb_topic).performClick();
        // Idling lets the topic tab run its load on the main looper before the tip is checked.
        ShadowLooper.idleMainLooper();
        TopicConentActivity page = start(TopicConentActivity.class, topic("1", "1"));
        Intent intent = new Intent(app(), TopicReplyActivity.class).putExtra("topicId", "1").putExtra("floor", "1").putExtra("parentId", "2");
        TopicReplyActivity reply = start(TopicReplyActivity.class, intent);
        View[] tips = {main.findViewById(R.id.topichome_rl_tip), page.findViewById(R.id.topic_content_rl_tip),
                reply.findViewById(R.id.topic_reply_rl_tip)};
        for (View tip : tips) {
            assertEquals(View.VISIBLE, tip.getVisibility());
        }
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, tapping each tip starts a retry: the shared progress dialog shows
        // and the tip hides.
        for (View tip : tips) {
            tip.performClick();
            assertTrue(MyApplication.progressDialog.isShowing());
            assertEquals(View.GONE, tip.getVisibility());
        }
        // Each retry then fills its list with the same counts as the online tests.
        list(main, R.id.topichome_rv, 5);
        list(page, R.id.topic_content_rv, 3);
        list(reply, R.id.topic_reply_rv, 3);
    }

    @Test
    public void topicRequestFailingAfterTheTabClosedIsDropped() throws Exception {
        // The shared base-class scenario is run for the topic tab and its fragment class.
        failAfterTabClosed(R.id.bottommenu_rb_topic, TopicHomeFragment.class);
    }

    private static Intent topic(String id, String type) {
        // Both id and type go in as strings, matching the extras the topic tab sends.
        return new Intent(app(), TopicConentActivity.class).putExtra("topicid", id).putExtra("topictype", type);
    }

    /** Waits until the activity's RecyclerView holds an adapter of that many items. */
    static RecyclerView list(final Activity activity, final int id, final int count) throws Exception {
        // Polls until the view exists, has an adapter and holds exactly that count; fewer or more
        // rows keep it waiting.
        waitFor(count + " rows", () -> {
            RecyclerView list = (RecyclerView) activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        // The view is looked up again here instead of being taken from the lambda.
        return (RecyclerView) activity.findViewById(id);
    }

    /** The row view at that position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        // Scrolling and idling the main looper let RecyclerView lay out the holder; an off-screen
        // position would otherwise have no holder, and findViewHolderForAdapterPosition would
        // return null.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

}
