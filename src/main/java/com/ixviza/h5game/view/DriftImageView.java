/*
 * Floating image button that follows the finger, stays within the screen bounds, and on release
 * either opens a popup menu or slides to the nearest screen edge. A release within 8 pixels of the
 * press counts as a tap and calls toggle. Otherwise nearestEdge picks an edge, a
 * TranslateAnimation slides the view toward it, and DriftAnimationListener lays the view out 15
 * pixels inside that edge. The chosen edge also sets mExpandDirection, which toggle uses to pick
 * the menu layout, the popup position and a ball icon that reverts when the popup closes.
 */
package com.ixviza.h5game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixviza.h5game.R;

import java.util.Arrays;
import java.util.HashMap;

import org.xutils.common.util.DensityUtil;

/**
 * 可拖动的悬浮按钮
 */
public class DriftImageView extends ImageView {

    /**
     * The direction the popup menu opens in. toggle uses the horizontal menu layout for LEFT and
     * RIGHT and the vertical one for UP and DOWN.
     */
    public static final int EXPAND_UP = 0;
    public static final int EXPAND_DOWN = 1;
    public static final int EXPAND_LEFT = 2;
    public static final int EXPAND_RIGHT = 3;

    private static final String TAG = "DriftImageView";

    // 屏幕宽高
    private int screenWidth;
    /**
     * init stores the display height minus 50 pixels. That reduced value is the lower bound for
     * dragging and the reference for snapping to the bottom.
     */
    private int screenHeight;

    // 拖动过程中Image边框的坐标
    private int mTop;
    private int mLeft;
    private int mRight;
    private int mBottom;
    // 第一次按下按钮的坐标
    private int mFirstX;
    private int mFirstY;
    // 最近一次触摸事件的坐标(包括move事件)
    private int mLastX;
    /**
     * Updated after every move, so dx and dy in ACTION_MOVE are per-event deltas. On release these
     * are compared with mFirstX and mFirstY to tell a tap from a drag.
     */
    private int mLastY;
    //最靠近的屏幕边缘
    private String mark = "right";

    // 按钮是否展开状态
    private boolean mExpanded;

    private Animation onTouchTranslateAnimation = null;
    private Animation flyIntoTranslateAnimation = null;
    private Animation flyOutTranslateAnimation = null;


    // 按钮展开的方向，默认向左
    private int mExpandDirection;



    // 监听事件
    private OnDriftClickListener mOnDriftClickListener;
    private OnFloatingActionsMenuUpdateListener mOnFloatingActionsMenuUpdateListener;

    private OnShareClickListener mOnShareClickListener;
    private OnExitClickListener mOnExitClickListener;


    public DriftImageView(Context context) {
        super(context);
        init(context, null);
    }

    public DriftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public DriftImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        // The screen size is read only here and used for every later bound and snap target.
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels - 50;

        // The one-argument constructor passes a null attrs, so only theme and default values apply
        // and the direction falls back as below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DriftImageView, 0, 0);
        // Reads the expandDirection attribute, using EXPAND_LEFT when it is not set.
        mExpandDirection = a.getInt(R.styleable.DriftImageView_expandDirection, EXPAND_LEFT);

        // The TypedArray goes back to a shared pool, so it must not be read after this call.
        a.recycle();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true and never calls super, so the view gets the whole gesture. A plain
        // OnClickListener is therefore not called; taps are reported through
        // setDriftOnClickListener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so the deltas stay correct while the
                // view moves under the finger.
                mFirstX = mLastX = (int) event.getRawX();
                mFirstY = mLastY = (int) event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                // Clamping example with a view 100 pixels wide at left 20: dx of -50 gives mLeft
                // -30, which is clamped to 0 with mRight 100. On a screen 1080 wide, a right edge
                // of 1050 moved by 60 gives 1110, which is clamped to mRight 1080 and mLeft 980.
                int dx = (int) event.getRawX() - mLastX;
                int dy = (int) event.getRawY() - mLastY;
                mLeft = getLeft() + dx;
                mRight = getRight() + dx;
                mTop = getTop() + dy;
                mBottom = getBottom() + dy;
                if (mLeft < 0) {
                    mLeft = 0;
                    mRight = mLeft + getWidth();
                }
                if (mTop < 0) {
                    mTop = 0;
                    mBottom = mTop + getHeight();
                }
                if (mRight > screenWidth) {
                    mRight = screenWidth;
                    mLeft = mRight - getWidth();
                }
                if (mBottom > screenHeight) {
                    mBottom = screenHeight;
                    mTop = mBottom - getHeight();
                }
                // Moves the view by setting its bounds directly; its LayoutParams are left as they
                // were.
                layout(mLeft, mTop, mRight, mBottom);
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                mark = nearestEdge(this);
                // Both axes must stay under 8 pixels. A press at (500, 800) whose last move ended
                // at (505, 803) is a tap. mLastX and mLastY change only on moves, so a press with
                // no move is always a tap.
                if (Math.abs(mFirstX - mLastX) < 8 && Math.abs(mFirstY - mLastY) < 8) {
                    toggle();
                    if (mOnDriftClickListener != null) {
                        mOnDriftClickListener.onClick();
                    }
                } else {
                    onTouchTranslateAnimation = null;
                    int centerX = mLeft + getWidth() / 2;
                    int centerY = mTop + getHeight() / 2;

                    switch (mark) {
                        case "top":
                            Log.i("MainActivity","上");
                            // TranslateAnimation takes fromX, toX, fromY, toY in pixels relative
                            // to the current position. A toY of 15 - getY() leaves the top 15
                            // pixels below the parent's top: getY() 215 gives toY -200.
                            onTouchTranslateAnimation = new TranslateAnimation(
                                    0.1f,
                                    0.1f,
                                    0.1f,
                                    15 - getY());
                            // Each edge sets the opposite opening direction, so the menu always
                            // opens away from the edge the button sits on.
                            mExpandDirection=EXPAND_DOWN;
                            break;
                        case "bottom":
                            Log.i("MainActivity","下");
                            // Example on the bottom edge: with screenHeight 1870, getY() 1500 and
                            // height 120, toY is 235, so the bottom ends at 1855, 15 pixels above
                            // screenHeight.
                            onTouchTranslateAnimation = new TranslateAnimation(
                                    0.1f,
                                    0.1f,
                                    0.1f,
                                    screenHeight - getY() - getHeight() - 15
                            );
                            mExpandDirection=EXPAND_UP;

                            break;
                        case "left":
                            Log.i("MainActivity","左");
                            onTouchTranslateAnimation = new TranslateAnimation(
                                    0.1f,
                                    15 - getX(),
                                    0.1f,
                                    0.1f);

                            mExpandDirection=EXPAND_RIGHT;
                            break;
                        case "right":
                            Log.i("MainActivity","右");
                            onTouchTranslateAnimation = new TranslateAnimation(
                                    0.1f,
                                    screenWidth - getX() - getWidth() - 15,
                                    0.1f,
                                    0.1f);
                            mExpandDirection=EXPAND_LEFT;

                            break;
                    }
                    // setFillAfter keeps the view drawn at the end position until onAnimationEnd
                    // clears the animation and moves the real bounds there. Without it the view
                    // would jump back for a frame.
                    onTouchTranslateAnimation.setDuration(500);
                    onTouchTranslateAnimation.setFillAfter(true);
                    // The listener captures this mark, so the final layout matches the edge this
                    // animation aimed at.
                    onTouchTranslateAnimation.setAnimationListener(new DriftAnimationListener(this,mark));
                    startAnimation(onTouchTranslateAnimation);
                }

                break;
        }
        return true;
    }

    /**
     * Builds a new popup on every call. The layout and size depend on mExpandDirection, the
     * position is worked out from the button's screen location, and the button shows a
     * direction-specific ball icon until the popup is dismissed.
     */
    public void toggle() {
        PopupWindow popupWindow = null;

        int popupWidth = 0;
        int popupHeight = 0;
        if (mExpandDirection == EXPAND_LEFT || mExpandDirection == EXPAND_RIGHT) {
            View menuView = LayoutInflater.from(getContext()).inflate(
                    R.layout.drift_menu_horizontal, null);

            // The decoded pixel size of the menu image is taken as the popup size in the offsets
            // below.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            BitmapFactory.decodeResource(this.getResources(), R.mipmap.view_drift_menu_horizontal, opts);
            popupWidth = opts.outWidth;
            popupHeight = opts.outHeight;

            TextView tvHQuit = (TextView)menuView.findViewById(R.id.tv_driftMenu_horizontal_quit);
            TextView tvHShare = (TextView)menuView.findViewById(R.id.tv_driftMenu_horizontal_share);
            tvHQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exit and share listeners must be set before a menu entry can be tapped.
                    mOnExitClickListener.onExitClick();
                }
            });
            tvHShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnShareClickListener.onShareClick();
                }
            });
            // The popup is focusable and has a background, so a touch outside it or Back dismisses
            // it, which runs the dismiss listener set at the end.
            popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        }else if (mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN) {
            View menuView = LayoutInflater.from(getContext()).inflate(
                    R.layout.drift_menu_vertical, null);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            BitmapFactory.decodeResource(this.getResources(), R.mipmap.view_drift_menu_vertical, opts);
            popupWidth = opts.outWidth;
            popupHeight = opts.outHeight;

            TextView tvVQuit = (TextView)menuView.findViewById(R.id.tv_driftMenu_vertical_quit);
            TextView tvVShare = (TextView)menuView.findViewById(R.id.tv_driftMenu_vertical_share);
            tvVQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnExitClickListener.onExitClick();
                }
            });
            tvVShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnShareClickListener.onShareClick();
                }
            });
            popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        }
        //获取按钮在屏幕上的位置
        int loc[] =new int[2];
        // Holds the button's top-left corner in screen pixels. With NO_GRAVITY, each
        // showAtLocation offset is measured from this point.
        getLocationOnScreen(loc);
        int ballIcon = R.mipmap.icon_ball;
        // px2dip gives the popup size in dp; those numbers are used in the UP and LEFT offsets.
        int popupWidthDP = DensityUtil.px2dip(popupWidth);
        int popupHeightDP = DensityUtil.px2dip(popupHeight);
        // A 5dp gap in pixels, used only when the menu opens to the right.
        int distance = DensityUtil.dip2px(5);
        //屏幕像素密度
        double density =getContext().getResources().getDisplayMetrics().density;
        switch (mExpandDirection){
            case EXPAND_UP:
                ballIcon=R.mipmap.icon_ball_up;
                // Offsets exist for densities 2.0 and 3.0; any other density takes the nearer one.
                if(density<2.5){
                    // Trace at density below 2.5 with loc (900, 1200), height 120 and
                    // popupHeightDP 60: y = 1200 - 50 - 120 - 60 - 35 = 935.
                    popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]-15,loc[1]-50-getHeight()-popupHeightDP-35);

                }else{
                    popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]-20,loc[1]-50-getHeight()-popupHeightDP-150);
                }

                break;
            case EXPAND_DOWN:
                ballIcon=R.mipmap.icon_ball_down;
                if(density<2.5){
                    // Here y depends only on the button height. DOWN is set when a drag snaps the
                    // button to 15 pixels below the top, so its vertical position is then fixed.
                    popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]-15,getHeight()+70);

                }else{
                    popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]-20,getHeight()+100);

                }
                break;
            case EXPAND_LEFT:
                ballIcon=R.mipmap.icon_ball_left;
                if(density<2.5){
                    popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]-getWidth()-getWidth()-popupWidthDP-15,loc[1]-15);

                }else{
                    popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]-getWidth()-getWidth()-getWidth()-popupWidthDP,loc[1]-15);

                }

                break;
            case EXPAND_RIGHT:
                ballIcon=R.mipmap.icon_ball_right;
                popupWindow.showAtLocation(this,Gravity.NO_GRAVITY,loc[0]+getWidth()+distance,loc[1]-15);

                break;

        }
        // The direction icon stays until the popup is dismissed.
        setBackgroundResource(ballIcon);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundResource(R.mipmap.icon_ball);
            }
        });

    }

    private void expand() {
        if (mExpanded) return;


    }

    private void collapse() {
        if (!mExpanded) return;

    }


    // 获取离哪个最近
    private String nearestEdge(View v) {
        //从上往下开始
        double distanceTop=v.getY();
        double distanceBottom=screenHeight-v.getY()-v.getHeight();
        double distanceLeft=v.getX();
        double distanceRight=screenWidth - v.getX() - v.getWidth();

        // Equal distances share one Double key, so a later put overwrites an earlier one. Ties are
        // won in the order right, left, bottom, top: if left equals right, the result is "right".
        HashMap<Double, String> map = new HashMap<>();
        map.put(distanceTop,"top");
        map.put(distanceBottom,"bottom");
        map.put(distanceLeft,"left");
        map.put(distanceRight,"right");
        Object[] result=map.keySet().toArray();
        // Boxed Doubles sort in natural ascending order, so result[0] is the smallest distance.
        Arrays.sort(result);
        return map.get(result[0]);
    }


    public int getExpandDirection() {
        return mExpandDirection;
    }

    public void setExpandDirection(int expandDirection) {
        // Any later drag that ends in a snap overwrites the value set here.
        mExpandDirection = expandDirection;
    }

    /**
     * 点击事件监听
     *
     * @param onDriftClickListener
     */
    public void setDriftOnClickListener(OnDriftClickListener onDriftClickListener) {
        // Called only for taps, after toggle has opened the menu.
        mOnDriftClickListener = onDriftClickListener;
    }

    public void setmOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener
                                                                mOnFloatingActionsMenuUpdateListener) {
        this.mOnFloatingActionsMenuUpdateListener = mOnFloatingActionsMenuUpdateListener;
    }

    public void setExitOnClickListener(OnExitClickListener onExitClickListener) {
        this.mOnExitClickListener = onExitClickListener;
    }

    public void setShareOnClickListener(OnShareClickListener onShareClickListener) {
        this.mOnShareClickListener = onShareClickListener;
    }

    public interface OnDriftClickListener {
        public void onClick();
    }

    public static interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }


    public interface OnExitClickListener {
        public void onExitClick();
    }

    public interface OnShareClickListener {
        public void onShareClick();
    }
    /**
     * Finishes an edge snap by laying the view out 15 pixels inside the chosen edge and keeping
     * the other axis unchanged. This is needed because a TranslateAnimation moves only the
     * drawing, not the view's bounds or touch area.
     */
    private class DriftAnimationListener implements Animation.AnimationListener {
        private View v;
        private String mark;
        public DriftAnimationListener(View view, String mark) {
            this.v = view;
            this.mark=mark;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The filled-after offset must be removed before the new layout, otherwise the
            // translation would be applied on top of the moved bounds.
            v.clearAnimation();
            switch (mark){
                case "top":
                    v.layout(v.getLeft(), 15, v.getRight(),
                            v.getHeight() + 15);
                    break;
                case "bottom":
                    v.layout(v.getLeft(), screenHeight - 15 - v.getHeight(), v.getRight(),
                            screenHeight - 15);
                    break;
                case "right":
                    // Example on the right edge: with screenWidth 1080 and width 120, the view
                    // ends with left 945 and right 1065.
                    v.layout(screenWidth - v.getWidth() - 15, v.getTop(), screenWidth
                            - 15, v.getBottom());
                    break;
                case "left":
                    v.layout(15, v.getTop(), v.getWidth() + 15, v.getBottom());
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }
}
