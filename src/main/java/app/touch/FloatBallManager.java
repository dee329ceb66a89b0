/*
 * Shows a draggable floating ball as a system overlay window and manages the panels opened from
 * it. attachHandler must run first: it creates the views, the WindowManager and the layout
 * parameters, adds the ball window and starts an idle timer. Touches on the icon drag the window.
 * A tap opens the key-map screen, and a release after a drag snaps the ball to the nearest screen
 * edge. When the timer fires, a ball resting on an edge is shrunk, faded and pushed half
 * off-screen, and the next touch restores it. MenuHandler runs delayed work: a failure toast,
 * making the ball visible, and a fallback edge snap.
 */
package app.touch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.GestureUtils;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.base.utils.NumberUtils;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.WindowTypeUtils;
import com.melvivan.utman.app.ActivityLifecycleTracker;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.drag.views.setting.FloatSupportConfigContainer;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDevice;
import com.sdsmdg.tastytoast.TastyToast;
import com.sta.mz.R;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.AutoSizeCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance per process, obtained through getInstance and cleared by release. It implements
 * IdleTimer.IdleCallback so that the idle timer can call onIdle.
 */
public class FloatBallManager implements IdleTimer.IdleCallback{

    private static final String        TAG                 = "ze";
    /**
     * Raw screen point of the last move that actually repositioned the window. It is only updated
     * when a move passes the 10 px threshold, so small jitters add up until they cross it.
     */
    private              int           mLastRawX           = -1;
    private              int           mLastRawY           = -1;
    private int    mRefCount;
    /**
     * A MenuHandler created in the constructor, which carries the delayed MSG_SHOW_GUIDE,
     * MSG_SHOW_FLOAT and MSG_MOVE_TO_BORDER messages.
     */
    private Handler mEventHandler;
    /**
     * True while the support-config panel has been added through showMenu; the tap runnable reads
     * it to close the panel first.
     */
    boolean mMenuShown;

    private              double        mTouchAccumulator   = 0;
    /**
     * Animates window coordinates during an edge snap; moveToBorder cancels any earlier one before
     * creating a new one.
     */
    private              ValueAnimator mMoveAnimator       = null;
    /**
     * Animates view properties (scale, translation, alpha) during a collapse;
     * cancelRunningAnimator undoes it.
     */
    private              ValueAnimator mCollapseAnimator;
    /**
     * Static, so it survives release; updateBallBackground passes it to the strategy lookup.
     */
    private static       String        sSceneKey;
    /**
     * Shared duration, in milliseconds, of both the edge-snap and the collapse animations.
     */
    private        final int           mAnimDurationMs     = 300;
    /**
     * Raw point of ACTION_DOWN. ACTION_UP uses it to measure total displacement for tap detection,
     * unlike mLastRawX/Y, which track per-move deltas.
     */
    private        int                 mDownRawX;
    private        int                 mDownRawY;

    private float mBallScale      = 1.4f;
    /**
     * Ball window size in pixels. It ends up as 48 dp for both sides, which is why
     * getCollapseOffset can use the height on either axis.
     */
    private int mBallWidth;
    private int mBallHeight;
    private Context mAppContext;
    /**
     * Only the first non-null handler passed to attachHandler is kept; it posts the delayed 3 s
     * reposition of the ball.
     */
    private Handler mUiHandler;
    /**
     * Written by getBallPosition and read by collapseBall. It is "translationX" for left, right or
     * off-edge positions and "translationY" for top or bottom.
     */
    private String  mTranslationProperty;

    /**
     * Root of the ball window. Null means not yet initialised or already released; a non-null
     * parent means the window is currently attached.
     */
    private              LinearLayout mBallLayout;
    private              ImageView    mBallIcon;
    private WindowManager mWindowManager;

    private              long                       mDownTime       = 0;
    /**
     * Window parameters for the ball. The drag and snap code mutate x and y in place and push them
     * with updateViewLayout.
     */
    private              WindowManager.LayoutParams mBallLayoutParams;
    /**
     * Parameters for the support-config panel; their x is derived from the ball's x when they are
     * built.
     */
    private              WindowManager.LayoutParams mMenuLayoutParams;
    private              WindowManager.LayoutParams mSecondaryLayoutParams;

    private static FloatBallManager sInstance;

    private ScrollView                 mMenuContainer;
    private FloatSupportConfigContainer mSupportConfigView;


    /**
     * Keeps only the application context, so the long-lived singleton does not hold on to an
     * activity.
     */
    private FloatBallManager(Context context) {
        LogUtils.debug("init MenuUtils,context:" + context);
        this.mAppContext = context.getApplicationContext();
        mEventHandler = new MenuHandler(this);
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void updateRefCount(boolean isIncrease) {
        if (isIncrease) {
            mRefCount++;
        } else {
            mRefCount--;
        }
    }

    /** 取消浮点收缩/隐藏动画. */
    private void cancelCollapseAnimation() {
        cancelRunningAnimator();
    }

    /**
     * Acts only while the collapse animator is running or started. It cancels the animator and
     * snaps scale, translation and alpha back to their identity values, so the ball reappears full
     * size at its window position.
     */
    private void cancelRunningAnimator() {
        if (mCollapseAnimator != null && (mCollapseAnimator.isRunning() || mCollapseAnimator.isStarted())) {
            mCollapseAnimator.cancel();
            mCollapseAnimator = null;
            if (mBallLayout != null) {
                mBallLayout.setScaleX(1f);
                mBallLayout.setScaleY(1f);
                mBallLayout.setTranslationX(0f);
                mBallLayout.setTranslationY(0f);
                mBallLayout.setAlpha(1f);
            }
        }
    }

    /**
     * show binds the current button configuration and adds the panel window; false removes it. The
     * flag mirrors the requested state either way.
     */
    private void showMenu(boolean show) {
        if (show) {      //展示可配置按钮ui
            mSupportConfigView.bindParams(FloatSupportConfigContainer.currentParams);   //设置当前button配置
            addViewSafely(mWindowManager, mSupportConfigView, mMenuLayoutParams);
            mMenuShown = true;

        } else {
            removeViewSafely(mWindowManager, mSupportConfigView);
        }
        mMenuShown = show;
    }

    /**
     * Places the panel just right of the ball: x is ball x plus ball width, y is 10 dp, width is
     * 400 dp and height wraps. For example, a ball at x=100 with width 144 px puts the panel at
     * x=244. It reads mBallLayoutParams, so it must run after initBallLayoutParams.
     * FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
     */
    private void initMenuLayoutParams() {
        mMenuLayoutParams = new WindowManager.LayoutParams();
        mMenuLayoutParams.type = WindowTypeUtils.getOverlayWindowType();
        mMenuLayoutParams.format = PixelFormat.TRANSPARENT;
        mMenuLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mMenuLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mMenuLayoutParams.x = mBallLayoutParams.x + mBallLayoutParams.width;
        mMenuLayoutParams.y = DensityUtils.dp2px(mAppContext,10.0f);
        mMenuLayoutParams.width = DensityUtils.dp2px(mAppContext,400.0f);
        mMenuLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public static void setSceneKey(String key) {
        sSceneKey = key;
    }

    public static String getSceneKey() {
        return sSceneKey;
    }

    /**
     * Double-checked creation under the class lock. When no instance exists and context is null,
     * it returns null instead of creating one.
     */
    public static FloatBallManager getInstance(Context context) {

        if (sInstance == null) {
            synchronized (FloatBallManager.class) {
                if (sInstance == null && context != null) {
                    sInstance = new FloatBallManager(context);
                }
            }
        }
        return sInstance;
    }
    //使用后释放，防止内存泄露
    public void release() {
        if (mSupportConfigView != null) {
            EventBus.getDefault().unregister(mSupportConfigView);
        }
        try {
            if (mBallLayout != null && mBallLayout.getParent() != null) {
                mWindowManager.removeView(mBallLayout);
            }
            if (mMenuContainer != null && mMenuContainer.getParent() != null) {
                mWindowManager.removeView(mMenuContainer);
            }
            if (mSupportConfigView != null && mSupportConfigView.getParent() != null) {
                mWindowManager.removeView(mSupportConfigView);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "release > failed to remove view from window manager.", e);
        }
        mBallIcon = null;
        mBallLayout = null;
        mWindowManager = null;
        mMenuContainer = null;
        mSupportConfigView = null;
        mAppContext = null;
        sInstance = null;
    }

    /**
     * Maps connected to 0.3 and disconnected to the FLOAT_STATE_DISCONNECTED sentinel, then
     * applies the icon for that state.
     */
    public void setConnectionState(boolean connected) {
        applyStateIcon(connected ? 0.3f : FLOAT_STATE_DISCONNECTED);
    }

    /**
     * 根据连接状态设置浮球图标和透明度
     */
    public void applyStateIcon(float state) {
        if (mBallIcon != null) {
            if (state == FLOAT_STATE_DISCONNECTED && NumberUtils.isEqual(mBallIcon.getAlpha(), 1.0f)) {
                mBallIcon.setAlpha(0.9f);
                mBallIcon.setImageResource(R.drawable.float_dev_disconnected2);
            } else if (state >= 0.3f && !NumberUtils.isEqual(mBallIcon.getAlpha(), 1.0f)) {
                mBallIcon.setAlpha(1.0f);
                mBallIcon.setImageResource(R.drawable.float_dev_connected2);
            }

        }
    }

    /**
     * 可见状态定义为: 浮球layout存在, 且显示在窗口中
     */
    public boolean isBallShown() {
        // getParent proves the window is attached; isShown also requires every ancestor to be
        // visible.
        return mBallLayout != null && mBallLayout.getParent() != null && mBallLayout.getVisibility() == View.VISIBLE && mBallLayout.isShown();
    }

    /**
     * The handler is set once, and the full setup runs only while the ball layout is null and a
     * context is present. After release, mAppContext is null, so calling this on the old instance
     * does nothing more. Order matters: initViews supplies the WindowManager and icon;
     * initBallLayoutParams adds the ball; the secondary and menu params derive their x from the
     * ball params; and the icon must exist before the background and touch listener are set.
     */
    public void attachHandler(Handler handler) {

        if (mUiHandler == null) {
            mUiHandler = handler;
        }
        if(RomUtils.shouldAdaptDensity()){
            AutoSizeCompat.autoConvertDensity(mAppContext.getResources(),360f, false);
        }
        if (mBallLayout == null && mAppContext != null) {
            initViews();
            initBallLayoutParams();
            initSecondaryLayoutParams();
            initMenuLayoutParams();
            updateBallBackground();
            HjStrategyHelper.getInstance().getCurrentStrategy();
            mBallIcon.setOnTouchListener(new TouchListener());
            //timer 只初始化一次，监听配置的超时时间, 时间到后折叠浮球
            IdleTimer.getInstance().setTimeoutMillis(3000);
            IdleTimer.getInstance().setCallback(this);
            IdleTimer.getInstance().startTimer();
        }

    }

    /**
     * Same placement as the menu panel (right of the ball, 10 dp from the top), but both
     * dimensions wrap their content.
     */
    private void initSecondaryLayoutParams() {
        mSecondaryLayoutParams = new WindowManager.LayoutParams();
        mSecondaryLayoutParams.type = WindowTypeUtils.getOverlayWindowType();
        mSecondaryLayoutParams.format = PixelFormat.TRANSPARENT;
        mSecondaryLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mSecondaryLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mSecondaryLayoutParams.x = mBallLayoutParams.x + mBallLayoutParams.width;
        mSecondaryLayoutParams.y = DensityUtils.dp2px(mAppContext,10.0f);
        mSecondaryLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mSecondaryLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    /**关闭浮点界面*/
    public void dismissAll() {
        DetectManager2.getInstance(mAppContext).showFloat();
        hideBall();
        mEventHandler.removeMessages(MSG_SHOW_GUIDE);
    }

    /** 显示按键配置界面。*/
    private void openKeyMapSettings() {
        LogUtils.info(TAG, "TYPE_OPEN_KEY_MAP_UI >>send show setting ui event");
        ARouter.getInstance().build("/drag/config_select").navigation();
        mEventHandler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 3000);
    }

    /**
     * Detaches the window only; the views and parameters stay ready for showBall.
     */
    public void hideBall() {
        if (mBallLayout != null && mBallLayout.getParent() != null) {
            removeViewSafely(mWindowManager, mBallLayout);
        }
    }

    private static final int MSG_SHOW_GUIDE = 20;
    private static final int MSG_SHOW_FLOAT = 15;

    /** 浮球吸附到最近的屏幕边缘. */
    public void moveToBorder() {
        if (mBallLayout == null || mBallLayout.getParent() == null) {
            LogUtils.warn(TAG, "beginMoveToBorder, floatball is removed, dimiss this move.");
            return;
        }

        int[] pos = new int[2];
        mBallLayout.getLocationOnScreen(pos);
        final int x = pos[0];
        final int y = pos[1];

        int width = ScreenUtils2.getWidthWithOrientation(mAppContext, true);
        int height = ScreenUtils2.getHeightWithOrientation(mAppContext, true);

        int r = width - pos[0];
        int b = height - pos[1];

        LogUtils.info(TAG, "beginMoveToBorder, loc(%d,%d), screen(%d,%d)", pos[0], pos[1], width, height);

        final int dl = x;
        final int dt = y;
        final int dr = r - mBallLayout.getWidth();
        final int db = b - mBallLayout.getHeight();

        int minX = Math.min(dl, dr);
        int minY = Math.min(dt, db);

        final int TOP = 0;
        final int BOTTOM = 1;
        final int LEFT = 2;
        final int RIGHT = 3;

        // 水平与垂直距离相同时优先水平吸边
        int side = RIGHT;
        if (minX > minY) {
            side = minY == dt ? TOP : BOTTOM;
        } else if (minX == dl) {
            side = LEFT;
        }
        if (mMoveAnimator != null) {
            mMoveAnimator.cancel();
        }
        switch (side) {
        case TOP:
            // Each listener fixes the other coordinate at its captured start value and skips the
            // window update once the ball has been detached mid-animation.
            mMoveAnimator = ValueAnimator.ofInt(y, 0);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (mBallLayout != null) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        mBallLayoutParams.x = x;
                        mBallLayoutParams.y = animatedValue;
                        LogUtils.info(TAG, "moving up, y:%d > %s", animatedValue, mBallLayout.getParent() != null);
                        if (mBallLayout.getParent() != null) {
                            mWindowManager.updateViewLayout(mBallLayout, mBallLayoutParams);
                        }
                    }
                }
            });
            break;
        case BOTTOM:
            mMoveAnimator = ValueAnimator.ofInt(y, height);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (mBallLayout != null) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        mBallLayoutParams.x = x;
                        mBallLayoutParams.y = animatedValue;
                        if (mBallLayout.getParent() != null) {
                            mWindowManager.updateViewLayout(mBallLayout, mBallLayoutParams);
                        }
                    }
                }
            });
            break;
        case LEFT:
            mMoveAnimator = ValueAnimator.ofInt(x, 0);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (mBallLayout != null) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        mBallLayoutParams.x = animatedValue;
                        mBallLayoutParams.y = y;
                        if (mBallLayout.getParent() != null) {
                            mWindowManager.updateViewLayout(mBallLayout, mBallLayoutParams);
                        }
                    }
                }
            });
            break;
        case RIGHT:
            mMoveAnimator = ValueAnimator.ofInt(x, width);
            mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (mBallLayout != null) {
                        int animatedValue = (int) valueAnimator.getAnimatedValue();
                        mBallLayoutParams.x = animatedValue;
                        mBallLayoutParams.y = y;
                        if (mBallLayout.getParent() != null) {
                            mWindowManager.updateViewLayout(mBallLayout, mBallLayoutParams);
                        }
                    }
                }
            });
            break;
        }

        mMoveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Runs when the snap finishes, and also when it is cancelled, since a cancelled
            // Android animator still reports its end. It drops the update listeners and rearms the
            // 3 s idle timer, so the ball collapses 3 s after settling on an edge, provided onIdle
            // then finds it shown.
            @Override
            public void onAnimationEnd(Animator animator) {
                if (mMoveAnimator != null) {
                    mMoveAnimator.removeAllUpdateListeners();
                }
                //移动完成后自动透视（注：这里onIdle判断isBallShow()保证了展示float时才透视）
                IdleTimer.getInstance().setTimeoutMillis(3000);
                IdleTimer.getInstance().setCallback(FloatBallManager.this);
                IdleTimer.getInstance().startTimer();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // Every side case assigns a new animator above, so this always applies the 300 ms duration
        // and starts it.
        if (mMoveAnimator != null) {
            mMoveAnimator.setDuration(mAnimDurationMs);
            if (!mMoveAnimator.isRunning()) {
                mMoveAnimator.start();
            } else {
                mMoveAnimator.cancel();
                mMoveAnimator.start();
            }
        }
    }

    /**
     * Classifies the ball by its on-screen location, testing left, right, top and bottom in that
     * order, so a corner counts as left or right. Example: x=0 gives POS_LEFT with translationX. A
     * ball touching no edge returns -1. A view already scaled below 0.99 returns POS_INCORRECT
     * whatever its location, which stops a collapsed ball from collapsing again.
     */
    private int getBallPosition() {
        int pos = -1;
        int[] location = new int[2];
        mBallLayout.getLocationOnScreen(location);
        int width = ScreenUtils2.getWidthWithOrientation(mAppContext, true);
        int height = ScreenUtils2.getHeightWithOrientation(mAppContext, true);
        int ballWidth = mBallLayout.getWidth();
        int ballHeight = mBallLayout.getHeight();
        LogUtils.info(TAG, "getBallPosition > current(%d, %d) screen(%d, %d) ball(%d, %d)", location[0], location[1], width, height, ballWidth, ballHeight);
        if (location[0] <= 0) {//left
            mTranslationProperty = "translationX";
            pos = POS_LEFT;
        } else if (location[0] >= (width - ballWidth)) {//right
            mTranslationProperty = "translationX";
            pos = POS_RIGHT;
        } else if (location[1] <= 0) {//top
            mTranslationProperty = "translationY";
            pos = POS_TOP;
        } else if (location[1] >= (height - ballHeight)) {//bottom
            mTranslationProperty = "translationY";
            pos = POS_BOTTOM;
        } else {
            mTranslationProperty = "translationX";
        }
        if (mBallLayout.getScaleX() < 0.99f || mBallLayout.getScaleY() < 0.99f) {
            pos = POS_INCORRECT;
        }

        return pos;
    }


    /**
     * Scale factor applied to the ball during a collapse.
     */
    private static final float WEIGHT = 0.67f;
    /** 折叠偏移: 浮球缩小后向所在边缘移出半个浮球大小.*/
    private float getCollapseOffset(int pos) {
        float offset = 0;
        switch (pos) {
        case POS_INCORRECT:
            break;
        case POS_LEFT:
        case POS_TOP:
            offset = 0 - (mBallHeight / 2.0f);
            break;
        case POS_BOTTOM:
        case POS_RIGHT:
            offset = (mBallHeight / 2.0f);
            break;
        }
        return offset;
    }

    /**
     * Position codes from getBallPosition; -1 (no edge) is not among them, and collapseBall
     * rejects it as well as POS_INCORRECT.
     */
    private static final int POS_INCORRECT = -2;
    private static final int POS_LEFT      = 1;
    private static final int POS_RIGHT     = 2;
    private static final int POS_TOP       = 3;
    private static final int POS_BOTTOM    = 4;

    /** 变小. */
    private void collapseBall() {
        if (mBallLayout == null) {
            return;
        }

        int pos = getBallPosition();
        if (pos == POS_INCORRECT || pos == -1) {
            LogUtils.warn(TAG, "collapseFloatBall > pos:%d is incorrect, dismiss.", pos);
            return;
        }
        float tx = getCollapseOffset(pos);

        PropertyValuesHolder scx = PropertyValuesHolder.ofFloat("scaleX", 1f, WEIGHT);
        PropertyValuesHolder scy = PropertyValuesHolder.ofFloat("scaleY", 1f, WEIGHT);
        PropertyValuesHolder trax = PropertyValuesHolder.ofFloat(mTranslationProperty, 0.0f, tx);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f);
        mCollapseAnimator = ObjectAnimator.ofPropertyValuesHolder(mBallLayout, scx, scy, trax, alpha);
        mCollapseAnimator.setDuration(mAnimDurationMs);
        mCollapseAnimator.start();
    }

    @Override
    public void onIdle() {
        LogUtils.debug(TAG, "on idle timeout");
        //空闲超时后折叠浮球
        if (isBallShown()) {
            collapseBall();
        }
    }


    /**
     * Chooses the icon background from the mode of the selected device's strategy for the current
     * scene key. Modes 0 and 3 share a drawable. With no selected device or any other mode, the
     * background stays as it was. It needs mBallIcon, so it runs after initViews.
     */
    private void updateBallBackground() {
        //根据当前是那种风格来改变
        HJDevice device = HJDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null) {
            switch (HjStrategyHelper.getInstance().currentOrDefaultStrategy(mAppContext,device, sSceneKey).getMode()) {
                case 0:
                    mBallIcon.setBackground(mAppContext.getResources().getDrawable(R.drawable.float_ball_round_bg_carefree));
                    break;
                case 1:
                    mBallIcon.setBackground(mAppContext.getResources().getDrawable(R.drawable.float_ball_round_bg_touchgen));
                    break;
                case 2:
                    mBallIcon.setBackground(mAppContext.getResources().getDrawable(R.drawable.float_ball_round_bg_goplay));
                    break;
                case 3:
                    mBallIcon.setBackground(mAppContext.getResources().getDrawable(R.drawable.float_ball_round_bg_carefree));
                    break;
            }
        }
    }
    /** 显示浮球. */
    public void showBall() {
        if (isBallShown()) {
            return;
        }
        updateBallBackground();
        if (mBallLayout != null) {
            addViewSafely(mWindowManager, mBallLayout, mBallLayoutParams);
            //布局回调未及时到达时，1500ms后直接吸边
            mEventHandler.sendEmptyMessageDelayed(MSG_MOVE_TO_BORDER, 1500);
            mBallLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mEventHandler.hasMessages(MSG_MOVE_TO_BORDER)) {
                        mEventHandler.removeMessages(MSG_MOVE_TO_BORDER);
                    }
                    if (mBallLayout != null) {
                        mBallLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    moveToBorder();
                }
            });
            // A hidden layout is made visible through the handler, via MSG_SHOW_FLOAT.
            if (mBallLayout.getVisibility() != View.VISIBLE) {
                mEventHandler.sendEmptyMessage(MSG_SHOW_FLOAT);
            }
        }
    }

    /**
     * Adds only a view with no parent. An IllegalStateException is logged. A rejected window token
     * (BadTokenException) is reported with a long toast instead of failing the caller. Other
     * exceptions propagate.
     */
    public static void addViewSafely(WindowManager windowManager, View v, WindowManager.LayoutParams params) {
        if (v != null && v.getParent() == null) {
            try {
                windowManager.addView(v, params);
            } catch (IllegalStateException ise) {// just after judge.
                LogUtils.debug(TAG, "unexpected exception, just after judge.", ise);
            } catch (WindowManager.BadTokenException bte) {
                ToastUtil.showToast(v.getContext(), R.string.setting_activity_float_dialog_message, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Removes only a view that is attached; an IllegalStateException raised anyway is logged and
     * swallowed.
     */
    public static void removeViewSafely(WindowManager windowManager, View v) {
        if (v != null && v.getParent() != null) {
            try {
                windowManager.removeView(v);
            } catch (IllegalStateException ise) { // just after judge.
                LogUtils.debug(TAG, "unexpected exception when remove view.", ise);
            }
        }
    }

    /**
     * True once the views have been created, even while the window is detached; use isBallShown to
     * learn whether it is on screen.
     */
    public boolean isBallAttached() {
        return mBallLayout != null;
    }

    /**
     * Sets the ball size to 48 dp, and the starting x to a quarter of the larger screen side minus
     * half the ball, at the top edge. Example: a 2340x1080 screen and a 144 px ball give
     * 585-72=513. The ball window is added right away.
     */
    private void initBallLayoutParams() {
        mBallLayoutParams = new WindowManager.LayoutParams();
        mBallLayoutParams.type = WindowTypeUtils.getOverlayWindowType();
        mBallLayoutParams.format = PixelFormat.TRANSPARENT;
        mBallLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mBallLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mBallWidth = mBallHeight = mAppContext.getResources().getDimensionPixelSize(R.dimen.floating_ball_size);
        mBallWidth = mBallHeight = DensityUtils.dp2px(mAppContext,48.0f);
        int width = ScreenUtils2.getWidthWithOrientation(mAppContext, true);
        int height = ScreenUtils2.getHeightWithOrientation(mAppContext, true);
        mBallLayoutParams.x = (int) (Math.max(width, height) * 1f / 4) - mBallWidth / 2;
        mBallLayoutParams.y = 0;
        LogUtils.info(TAG, "create float, screen(%d,%d); float size:%d,%d.", width, height, mBallWidth, mBallHeight);
        mBallLayoutParams.width = mBallWidth;
        mBallLayoutParams.height = mBallHeight;
        addViewSafely(mWindowManager, mBallLayout, mBallLayoutParams);
        // After 3 s, x is recomputed from the current orientation-aware width rather than the
        // larger side. In portrait, 1080/4-72 gives 198. The runnable bails out if release has
        // cleared the context in the meantime.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppContext == null) {
                    return;
                }
                int width = ScreenUtils2.getWidthWithOrientation(mAppContext, true);
                int height = ScreenUtils2.getHeightWithOrientation(mAppContext, true);
                LogUtils.info(TAG, "after 3s, width:%d; height:%d.", width, height);
                mBallLayoutParams.x = (int) (width * 1f / 4) - mBallWidth / 2;
                mBallLayoutParams.y = 0;
                updateViewSafely(mWindowManager, mBallLayout, mBallLayoutParams);
            }
        }, 3000);
    }

    /**
     * Skips views that are null or detached, and logs an IllegalStateException from the update
     * instead of throwing.
     */
    public static void updateViewSafely(WindowManager windowManager, View v, WindowManager.LayoutParams params) {
        if (v == null || v.getParent() == null) {
            return;
        }
        try {
            windowManager.updateViewLayout(v, params);
        } catch (IllegalStateException ise) { // just after judge.
            LogUtils.debug(TAG, "unexpected exception, just after judge.", ise);
        }
    }

    /**
     * Must run before any layout-parameter setup, because it supplies mWindowManager and
     * mBallIcon. Density adaptation is cancelled before inflating. Views are inflated without a
     * parent because each one becomes the root of its own window.
     */
    private void initViews() {
        mWindowManager = (WindowManager) mAppContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        AutoSizeCompat.cancelAdapt(mAppContext.getResources());
        LayoutInflater inflater = LayoutInflater.from(mAppContext);
        mBallLayout = (LinearLayout) inflater.inflate(R.layout.floatball_layout2, null);
        mBallIcon = (ImageView) mBallLayout.findViewById(R.id.floatball);
        initSupportConfig(inflater);
        bindMenuViews(inflater);
    }

    /**
     * Wires the six menu entries. Every entry except close-app also removes the menu window when
     * clicked.
     */
    private void bindMenuViews(LayoutInflater inflater) {
        mMenuContainer = (ScrollView) inflater.inflate(R.layout.float_menu_container, null);
        mMenuContainer.findViewById(R.id.tv_start_map_setting).setOnClickListener(this::onStartMapSetting);
        mMenuContainer.findViewById(R.id.tv_start_support_setting).setOnClickListener(this::onStartSupportSetting);
        mMenuContainer.findViewById(R.id.tv_go_gome).setOnClickListener(this::onGoHome);
        mMenuContainer.findViewById(R.id.tv_close_menu).setOnClickListener(this::onCloseMenu);
        mMenuContainer.findViewById(R.id.tv_close_float).setOnClickListener(this::onCloseFloat);
        mMenuContainer.findViewById(R.id.tv_close_app).setOnClickListener(mCloseAppClickListener);
    }

    private void onStartMapSetting(View v)  {
        openKeyMapSettings();
        removeViewSafely(mWindowManager, mMenuContainer);

    }
    /**
     * Rebuilds the panel parameters first, so the panel opens beside the ball's current x rather
     * than where it stood at attach time.
     */
    private void onStartSupportSetting(View v)  {
        initMenuLayoutParams();
        showMenu(true);
        removeViewSafely(mWindowManager, mMenuContainer);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the view's context is the application context, not
     * an activity.
     */
    private void onGoHome(View v)  {
        removeViewSafely(mWindowManager, mMenuContainer);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        v.getContext().startActivity(intent);
    }

    private void onCloseMenu(View v) {
            removeViewSafely(mWindowManager, mMenuContainer);
    }

    /**
     * Hides the floats through FloatViewManager and stores false for the show-float preference.
     */
    private void onCloseFloat(View v)  {
            removeViewSafely(mWindowManager, mMenuContainer);
            FloatViewManager.getInstance().hideFloats(mAppContext);
            PrefsManager.getInstance().setNeedsShowFloat(false);
    }

    // 两次点击（2秒内）才退出应用
    View.OnClickListener mCloseAppClickListener = new View.OnClickListener() {

        boolean mClickArmed;

        private void disarm() {
            mClickArmed = false;
        }

        @Override
        public void onClick(View v) {
            if(mClickArmed) {
                ActivityLifecycleTracker.getInstance().exitApp();
            } else {
                mClickArmed = true;

                TastyToast.makeText(mAppContext, mAppContext.getString(R.string.click_to_close_app), 0, 3);

                v.postDelayed(() -> disarm(), 2000);
            }
        }
    };


    /**
     * Holds the manager through a WeakReference, so queued delayed messages do not keep it
     * reachable on their own.
     */
    static class MenuHandler extends Handler {

        WeakReference<FloatBallManager> mOwner;

        public MenuHandler(FloatBallManager service) {
            this.mOwner = new WeakReference<>(service);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.debug(TAG, "handleMessage:%d.", msg.what);
            switch (msg.what) {
            case MSG_SHOW_GUIDE:
                ToastUtil.showShort(HjApp.getInstance().getApplicationContext(),HjApp.getInstance().getApplicationContext().getString(R.string.drag_aty_start_fail));
                break;
            case MSG_SHOW_FLOAT:
                LogUtils.error(TAG, "showGuideView0");
                mOwner.get().mBallLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_MOVE_TO_BORDER:
                mOwner.get().moveToBorder();
                break;
            }
        }
    }

    /**
     * Builds the config panel; its close callback goes through showMenu(false) so that mMenuShown
     * stays in step with the window.
     */
    private void initSupportConfig(LayoutInflater inflater) {
        mSupportConfigView = new FloatSupportConfigContainer(mAppContext);
        mSupportConfigView.setmCallBack(new FloatSupportConfigContainer.CloseCallback() {
            @Override
            public void onClose() {
                showMenu(false);
            }
        });

    }

    /**
     * Consumes every event on the icon by returning true. DOWN records the start point and time,
     * stops the idle timer and undoes any collapse. MOVE drags the window, and UP either treats
     * the gesture as a tap or snaps the ball to an edge.
     */
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            final int rawX = (int) event.getRawX();
            final int rawY = (int) event.getRawY();


            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mDownRawX = mLastRawX = rawX;
                mDownRawY = mLastRawY = rawY;
                mDownTime = System.currentTimeMillis();

                IdleTimer.getInstance().stopTimer();

                cancelCollapseAnimation();
                break;

            case MotionEvent.ACTION_MOVE:
                if (v.getId() != R.id.floatball) {
                    break;
                }
                int dx = rawX - mLastRawX;
                int dy = rawY - mLastRawY;
                // Any movement GestureUtils counts as moving restores a ball that is still
                // collapsing.
                if (GestureUtils.isMoving(dx, dy)) {
                    cancelCollapseAnimation();
                }

                // A move is applied only with one pointer and more than 10 px from the last
                // applied point. Example: dx=6, dy=8 gives exactly 10.0 and is ignored, while
                // dx=9, dy=8 gives about 12.04 and moves the window.
                if (event.getPointerCount() == 1 && Math.sqrt(dx * dx + dy * dy) > 10.0) {
                        LogUtils.verbose(TAG, "action_move > rawx:%f; rawy:%f.", event.getRawX(), event.getRawY());
                        // Centres the window on the finger using the icon's measured size, so the
                        // ball does not jump to the touch point's top-left corner.
                        mBallLayoutParams.x = rawX - mBallIcon.getMeasuredWidth() / 2; // 减去图片本身一半的宽/高度
                        mBallLayoutParams.y = rawY - mBallIcon.getMeasuredHeight() / 2;
                        mWindowManager.updateViewLayout(mBallLayout, mBallLayoutParams);
                        mLastRawX = rawX;
                        mLastRawY = rawY;
                } else {
                    LogUtils.debug(TAG, "action_move > pcount:%d. move:%f.", event.getPointerCount(), Math.sqrt(dx * dx + dy * dy));
                }
                break;

            case MotionEvent.ACTION_UP:
                int dx2 = rawX - mDownRawX;
                int dy2 = rawY - mDownRawY;
                // The tap test uses the total displacement since DOWN, not the last move delta, so
                // many small moves that add up to a drag are not taken for a tap.
                boolean isTap = GestureUtils.isTap(mDownTime, dx2, dy2);
                LogUtils.debug(TAG, "action_up, clicked:%b.", isTap);
                if (isTap) {
                    mPendingClickAction = new Runnable() {
                        @Override public void run() {
                            if (mMenuShown) {
                                showMenu(false);
                            }
                            (v.getId() == R.id.floatball ? mBallIcon : v).performClick();
                        }
                    };
                    openKeyMapSettings();
                } else {
                        moveToBorder();
                }
                cancelCollapseAnimation();
                mDownTime = 0;
                break;
            }

            return true;
        }
    }

    /**
     * Set on each tap. When run, it closes the config panel if it is open, then performs a click
     * on the icon or on the touched view.
     */
    Runnable mPendingClickAction;

    /**
     * Sentinel for the disconnected state, kept below the 0.3 threshold that applyStateIcon treats
     * as connected.
     */
    private static final float FLOAT_STATE_DISCONNECTED = -4.0f;

    /**
     * Fallback message from showBall that snaps the ball to an edge when no layout callback
     * arrives within 1500 ms.
     */
    private static final int MSG_MOVE_TO_BORDER = 1026;

}
