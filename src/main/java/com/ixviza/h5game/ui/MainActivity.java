/*
 * Hosts the app's main screen: a bottom radio menu swaps four lazily created fragments in one
 * content frame, a side drawer lists navigation entries under a login header, and a collect button
 * opens a popup over a dimming overlay. The fragment tags used when adding fragments are the same
 * strings used to find them again when the activity is recreated, so the current fragment can be
 * restored. switchContent is the one place that hides the current fragment and shows or adds the
 * next one, tracking it in mLastTimeFragment. Back presses close the drawer first, then need a
 * second press within two seconds to quit.
 */
package com.ixviza.h5game.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviza.h5game.R;
import com.ixviza.h5game.adapter.NavigationListAdapter;
import com.ixviza.h5game.base.AppBaseActivity;
import com.ixviza.h5game.entity.NavigationBean;
import com.ixviza.h5game.util.CommonUtils;
import com.ixviza.h5game.util.MyApplication;
import com.ixviza.h5game.view.GameCollectPopupWindow;
import com.ixviza.h5game.view.GameFragment;
import com.ixviza.h5game.view.HomeFragment;
import com.ixviza.h5game.view.MessageFragment;
import com.ixviza.h5game.view.TopicHomeFragment;
import com.ixviza.h5game.widet.CircularImage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends AppBaseActivity {

    private static final String TAG = MainActivity.class.getName();

    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawer;
    //main content
    @ViewInject(R.id.bottommenu_rg)
    private RadioGroup mRgBottomMenu;
    @ViewInject(R.id.bottommenu_rb_home)
    private AppCompatRadioButton mRbHome;
    @ViewInject(R.id.bottommenu_rb_topic)
    private AppCompatRadioButton mRbTopic;
    @ViewInject(R.id.bottommenu_rb_game)
    private AppCompatRadioButton mRbGame;
    @ViewInject(R.id.bottommenu_rb_message)
    private AppCompatRadioButton mRbMessage;
    /**
     * Overlay views shown together with the collect popup; they stay visible until
     * onDismissListener hides both when the popup closes.
     */
    @ViewInject(R.id.main_iv_zhezhao)
    private ImageView mIvZhezhao;
    @ViewInject(R.id.main_iv_collect)
    private ImageView mIvCollect;
    /**
     * Replaced by a new popup on every collect click rather than reused.
     */
    private GameCollectPopupWindow mGameCollectPopupWindow;

    //navigation
    @ViewInject(R.id.main_navigation_lv)
    private ListView mLvNavigation;
    private List<NavigationBean> mNavigationList;
    private View mHeaderView;
    /**
     * Created in setListener and attached to each collect popup, so setListener must have run
     * before the collect button is clicked.
     */
    private PopupWindow.OnDismissListener onDismissListener;
    private FrameLayout mFlHeaderRoot;
    private CircularImage mCiHeaderAvatar;
    private TextView mTvHeaderLoginText;

    /**
     * The fragment currently visible in the content frame; switchContent hides it, so it must be
     * non-null before the first switch, which initData ensures on both the fresh and the restored
     * path.
     */
    private Fragment mLastTimeFragment;
    private TopicHomeFragment mTopicHomeFragment;
    private HomeFragment mHomeFragment;
    private GameFragment mGameFragment;
    private MessageFragment mMessageFragment;

    /**
     * True only during the two-second window after the first back press; a second press while it
     * is set quits the app.
     */
    private boolean isExit;
    /**
     * Any message clears isExit; exit() posts one 2000 ms after the first back press to close the
     * quit window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public void initView() {
        // The update check runs only when CommonUtils reports a connection, skipping it offline.
        if (CommonUtils.isConnect(this)) {
            MyApplication.checkUpdate(this, false);
        }
        // Registers this instance with MyApplication so other code can reach the main activity.
        MyApplication.setMainActivity(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //主页面的碎片布局

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // A null bundle means a fresh start, where only the home fragment is added; otherwise the
        // FragmentManager has already restored the fragments and they must be looked up instead of
        // created again.
        if (savedInstanceState == null) {
            if (mHomeFragment == null)
                mHomeFragment = new HomeFragment();
            // The tag must match the one passed to switchContent and the one looked up on restore,
            // or a recreated activity would not find this fragment.
            fragmentTransaction.add(R.id.main_content_frame, mHomeFragment, "HomeFragment").commit();
            mLastTimeFragment = mHomeFragment;
        } else {
            // 重建时取回恢复的碎片，当前显示的那个作为 mLastTimeFragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Any fragment never opened before recreation comes back null here and is created
            // lazily by the bottom menu listener.
            mHomeFragment = (HomeFragment) fragmentManager.findFragmentByTag("HomeFragment");
            mGameFragment = (GameFragment) fragmentManager.findFragmentByTag("GameFragment");
            mTopicHomeFragment = (TopicHomeFragment) fragmentManager.findFragmentByTag("TopicHomeFragment");
            mMessageFragment = (MessageFragment) fragmentManager.findFragmentByTag("MessageFragment");
            // The last restored fragment that is not hidden becomes current, so the next
            // switchContent hides the right one.
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (!fragment.isHidden()) {
                    mLastTimeFragment = fragment;
                }
            }
        }

        //侧边导航
        mNavigationList = new ArrayList<>();
        // itemIcons and itemTexts are parallel arrays of equal length; their order fixes each
        // entry's list position, which NavigationOnItemClickListener relies on.
        int[] itemIcons = new int[]{R.mipmap.icon_nav_topic, R.mipmap.icon_nav_friends,
                R.mipmap.icon_nav_setting, R.mipmap.icon_nav_us};
        int[] itemTexts = new int[]{R.string.nav_my_topic, R.string.nav_my_friends,
                R.string.nav_setting, R.string.nav_my_us};
        for (int i = 0; i < itemIcons.length; i++) {
            NavigationBean item = new NavigationBean();
            item.setItemIco(itemIcons[i]);
            item.setItemText(itemTexts[i]);
            mNavigationList.add(item);
        }

        //head
        mHeaderView = getLayoutInflater().inflate(R.layout.item_navigation_header, mLvNavigation, false);
        mFlHeaderRoot = (FrameLayout) mHeaderView.findViewById(R.id.navigation_header_root);
        mCiHeaderAvatar = (CircularImage) mHeaderView.findViewById(R.id.navigation_header_ci_avatar);
        mTvHeaderLoginText = (TextView) mHeaderView.findViewById(R.id.navigation_header_tv_logintext);
        // The header occupies list position 0, shifting the four entries to positions 1 through 4.
        mLvNavigation.addHeaderView(mHeaderView);
        mLvNavigation.setAdapter(new NavigationListAdapter(this, mNavigationList));

        mFlHeaderRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header leads to the profile screen when logged in and to login otherwise;
                // onResume refreshes what the header shows after either returns.
                if (MyApplication.isLogin()) {
                    //用户信息
                    turnToNextActivity(UserInfoActivity.class);
                } else {
                    //进入登录页面
                    turnToNextActivity(LoginActivity.class);
                }
            }
        });

    }

    @Override
    public void setListener() {
        // Item clicks are resolved by list position, counting the header.
        mLvNavigation.setOnItemClickListener(new NavigationOnItemClickListener());
        mRgBottomMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch logs an analytics event, creates its fragment on first use, and
                // switches to it under the tag that initData looks up on restore.
                switch (checkedId) {
                    case R.id.bottommenu_rb_home:
                        //umeng statistic
                        MobclickAgent.onEvent(MainActivity.this, "bottommenu_home");

                        if (mHomeFragment == null) {
                            mHomeFragment = new HomeFragment();
                        }
                        switchContent(mHomeFragment, "HomeFragment");
                        break;
                    case R.id.bottommenu_rb_game:
                        //umeng statistic
                        MobclickAgent.onEvent(MainActivity.this, "bottommenu_game");

                        if (mGameFragment == null) {
                            mGameFragment = new GameFragment();
                        }
                        switchContent(mGameFragment, "GameFragment");
                        break;
                    case R.id.bottommenu_rb_topic:
                        //umeng statistic
                        MobclickAgent.onEvent(MainActivity.this, "bottommenu_topic");

                        if (mTopicHomeFragment == null) {
                            mTopicHomeFragment = new TopicHomeFragment();
                        }
                        switchContent(mTopicHomeFragment, "TopicHomeFragment");
                        break;
                    case R.id.bottommenu_rb_message:
                        //umeng statistic
                        MobclickAgent.onEvent(MainActivity.this, "bottommenu_message");

                        if (mMessageFragment == null) {
                            mMessageFragment = new MessageFragment();
                        }
                        switchContent(mMessageFragment, "MessageFragment");
                        break;
                }
            }
        });


        onDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvZhezhao.setVisibility(View.GONE);
                mIvCollect.setVisibility(View.GONE);
            }
        };
    }


    //碎片切换
    public void switchContent(Fragment to, String tag) {
        // Selecting the already visible fragment does nothing, so repeated taps start no
        // transaction.
        if (mLastTimeFragment != to) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fragment is added only the first time it is shown; afterwards it is just hidden
            // and shown, keeping its state and views.
            if (!to.isAdded()) {
                fragmentTransaction.hide(mLastTimeFragment).add(R.id.main_content_frame,
                        to, tag).commit();
            } else {
                fragmentTransaction.hide(mLastTimeFragment).show(to).commit();
            }
            // Updated after the commit is queued, so the next switch hides this fragment.
            mLastTimeFragment = to;
        }
    }


    //侧滑导航的点击事件处理类
    private class NavigationOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, which has its own click listener, so entries start at 1:
            // for example position 2 is the second array entry, the friends item, which only shows
            // the beta hint.
            switch (position) {
                case 1:
                    //我的话题页面
                    if (MyApplication.isLogin()) {
                        // My topics need a logged-in player; otherwise the user is sent to login
                        // with a hint toast.
                        turnToNextActivity(MyTopicActivity.class);
                    } else {
                        turnToNextActivity(LoginActivity.class);
                        CommonUtils.customShortToast(MainActivity.this, getString(R.string.hint_login), false);
                    }
                    break;
                case 2:
                    CommonUtils.customShortToast(MainActivity.this, getString(R.string.hint_beta), false);
                    break;

                case 3:
                    turnToNextActivity(SetActivity.class);
                    break;
                case 4:
                    turnToNextActivity(AboutUsActivity.class);
                    break;
            }
        }
    }

    //切换侧边导航栏
    public void switchNavigation() {
        //切换
        if (drawer.isDrawerOpen(mLvNavigation)) {
            // Toggles the drawer holding mLvNavigation, so callers outside the activity can open
            // or close it.
            drawer.closeDrawer(mLvNavigation);
        } else {
            drawer.openDrawer(mLvNavigation);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is checked by its START edge here, while switchNavigation checks it by the
        // list view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // An open drawer consumes the back press; only with it closed does exit() handle the
            // double-press logic.
            exit();
        }
    }

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, R.string.exitinfo, Toast.LENGTH_SHORT).show();
            // After 2000 ms the handler clears isExit, so a second press later than that starts
            // the window again.
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // The manager is null-checked before notification id 0 is cancelled, then the activity
            // finishes and the process exits.
            if (MyApplication.manager != null) {
                MyApplication.manager.cancel(0);
            }
            finish();
            System.exit(0);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.bottommenu_rb_collect)
    private void onBottomMenuCollectClick(View view) {
        // The popup is anchored to the drawer at the top, and the overlay views are shown after it
        // opens.
        mGameCollectPopupWindow = new GameCollectPopupWindow(this);
        mGameCollectPopupWindow.setOnDismissListener(onDismissListener);
        mGameCollectPopupWindow.showAtLocation(drawer, Gravity.TOP, 0, 0);
        //显示蒙层
        mIvZhezhao.setVisibility(View.VISIBLE);
        mIvCollect.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume so the drawer header reflects logins or logouts made in other
        // screens.
        if (MyApplication.isLogin()) {
            Log.i("IXVIZA", TAG + "," + MyApplication.playerBean.getIcon());
            // Icons already holding a full http address are bound as they are; any other value is
            // treated as a path on the app's server and prefixed with its base address.
            if (MyApplication.playerBean.getIcon().startsWith("http")) {
                x.image().bind(mCiHeaderAvatar, MyApplication.playerBean.getIcon());
            } else {
                x.image().bind(mCiHeaderAvatar, "http://portal.example//" + MyApplication.playerBean.getIcon());
            }
            mTvHeaderLoginText.setText(MyApplication.playerBean.getName());

        } else {
            // Logged out, the header falls back to the default avatar and the login prompt text.
            mCiHeaderAvatar.setImageResource(R.mipmap.icon_default_avatar);
            mTvHeaderLoginText.setText(R.string.nav_logintext);
        }
    }
}
