/*
 * A test screen that shows live input from the selected device: key events, rocker and touch
 * positions, absolute pad coordinates and mouse movement. Fragments chosen by the device type in
 * the start intent fill two holders. onStart binds the device service, and onServiceConnected then
 * registers testCallBack. Its handlers post each event to the main thread, pass it to whichever
 * test fragment sits in the matching holder, and write a one-line text summary. onStop unregisters
 * the callback, unbinds, and undoes the counter and connect type changes made in onStart.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.IDeviceActionCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.HJDeviceService;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.ui.fragment.HjDevKeyTestFragment;
import com.melvivan.utman.ui.fragment.MouseTestFragment;
import com.melvivan.utman.ui.fragment.RockerAndTouchTestFragment;

import java.util.Locale;

import app.touch.FloatBallManager;

public class HjDevTestActivity extends AppCompatActivity implements HJDeviceManager.ServiceConnectionListener {
    private static final String TAG = HjDevTestActivity.class.getSimpleName();
    private static final String EXTRA_DEV_TYPE = "hj_dev_type";
    private TextView mDevDataTV;
    /**
     * Created during construction on the main thread, so runnables posted to it run there. The
     * AIDL callbacks below may arrive on binder threads, so they post their view work here instead
     * of touching views directly.
     */
    private Handler mHandler = new Handler();
    //摇杆位置
    private int mMotionLeftX = 0;
    /**
     * The last rocker coordinates seen for motion ids 1 and 2. They let onMotion skip a fragment
     * update when a position repeats.
     */
    private int mMotionLeftY = 0;

    private int mMotionRightX = 0;
    private int mMotionRightY = 0;
    //鼠标位置
    private int mMotionX = 0;
    private int mMotionY = 0;

    /**
     * Registered in onServiceConnected and unregistered in onStop. Each handler looks up the
     * fragment by holder id when the event is delivered, so an event with no matching fragment
     * attached only updates the text line.
     */
    public IDeviceActionCallback testCallBack = new IDeviceActionCallback.Stub() {
        @Override
        public void onKey(final HJDevice device, final KeyEventArgs args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MelvivanLog.info(TAG, "keycode:" + args.getKey() + " action:" + args.getAction());
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder1);
                    if (fragment instanceof HjDevKeyTestFragment) {
                        HjDevKeyTestFragment keyTestFragment = (HjDevKeyTestFragment) fragment;
                        keyTestFragment.addKey2(args.getKey(), args.getAction());
                    }
                    showKeyData(String.format(Locale.CHINA, " keycode:%d; action:%d;", args.getKey(), args.getAction()));
                }
            });
        }

        @Override
        public void onMotion(final HJDevice device, final MotionEventArgs args) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mMotionLeftX == args.getX() && mMotionLeftY == args.getY() && mMotionRightX == args.getX() && mMotionRightY == args.getY()) {
                        return;
                    }
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder2);
                    if (fragment instanceof RockerAndTouchTestFragment) {
                        // Motion id 1 moves the rocker test marker and id 2 the rocker touch
                        // marker; other ids update no fragment but are still printed. For example,
                        // id 1 at (10, 20) twice redraws only the first time, because the stored
                        // left position then equals the event.
                        RockerAndTouchTestFragment keyTestFragment = (RockerAndTouchTestFragment) fragment;
                        //判断是否要刷新界面
                        if (1 == args.getMotionId()) {
                            if (mMotionLeftX != args.getX() || mMotionLeftY != args.getY()) {
                                keyTestFragment.setRockerTestPosition(args.getX(), args.getY());
                            }
                            mMotionLeftX = args.getX();
                            mMotionLeftY = args.getY();
                        } else if (2 == args.getMotionId()) {
                            if (mMotionRightX != args.getX() || mMotionRightY != args.getY()) {
                                keyTestFragment.setRockerTouchPosition(args.getX(), args.getY());
                            }
                            mMotionRightX = args.getX();
                            mMotionRightY = args.getY();
                        }
                    }

                    showKeyData(String.format(Locale.CHINA, " x:%s;y:%s;", args.getX(), args.getY()));
                }
            });
        }

        @Override
        public void onAbsPad(HJDevice device, final float x, final float y) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder2);
                    if (fragment instanceof RockerAndTouchTestFragment) {
                        RockerAndTouchTestFragment keyTestFragment = (RockerAndTouchTestFragment) fragment;
                        // Float pad coordinates are scaled by 127 and truncated for the fragment.
                        // For example, x = 0.5 becomes 63 in the fragment, while the text shows
                        // 63.5.
                        keyTestFragment.setRockerTouchPosition((int) (x * 127), (int) (y * 127));
                    }
                    showKeyData("X:" + x * 127 + "  " + "Y:" + y * 127);
                }
            });
        }

        @Override
        public void onMouse(HJDevice device, final int x, final int y) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dev_test_fragment_holder2);
                    if (fragment instanceof MouseTestFragment) {
                        MouseTestFragment keyTestFragment = (MouseTestFragment) fragment;
                        keyTestFragment.moveCursor(x, y);
                    }
                    showKeyData(String.format(Locale.CHINA, " x:%d; y:%d; ", x, y));
                }
            });
        }

        @Override
        public void onMousez(HJDevice device, int z) {

        }

        @Override
        public void onPadActionChange(HJDevice device, int action) {

        }
    };

    /**
     * Callers choose the test layout through devType, which initData reads back from the same
     * extra key.
     */
    public static void startActivity(Context context, int devType) {
        Intent intent = new Intent(context, HjDevTestActivity.class);
        intent.putExtra(EXTRA_DEV_TYPE, devType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before the layout is inflated, so the setting applies to the drawables that layout
        // references.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_hj_dev_test);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.common_tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.activity_hj_dev_test_title);
        toolbar.setNavigationOnClickListener(v -> finish());
        initViews();
        initData();
    }

    private void initViews() {
        mDevDataTV = findViewById(R.id.dev_test_data);
    }

    private void initData() {
        // A missing extra falls back to 2, which selects the key fragment and the rocker/touch
        // fragment.
        int devType = getIntent().getIntExtra(EXTRA_DEV_TYPE, 2);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Types 6, 259, 387, 1 and 3 get the key and mouse fragments. Types 2, 4 and 8 get the key
        // fragment plus a rocker/touch fragment that receives the type as arg_dev_type. Any other
        // type adds no fragment, so the holders stay empty and events only update the text line.
        switch (devType) {
            case 6:
            case 259:
            case 387:
                HjDevKeyTestFragment keyTestFragment = new HjDevKeyTestFragment();
                MouseTestFragment mouseTestFragment = new MouseTestFragment();
                ft.replace(R.id.dev_test_fragment_holder1, keyTestFragment)
                        .replace(R.id.dev_test_fragment_holder2, mouseTestFragment)
                        .commit();
                break;
            case 1:
            case 3:
                keyTestFragment = new HjDevKeyTestFragment();
                mouseTestFragment = new MouseTestFragment();
                ft.replace(R.id.dev_test_fragment_holder1, keyTestFragment)
                        .replace(R.id.dev_test_fragment_holder2, mouseTestFragment)
                        .commit();
                break;
            case 2:
            case 4:
            case 8:
                keyTestFragment = new HjDevKeyTestFragment();
                RockerAndTouchTestFragment mRockerAndTouchTestFragment = new RockerAndTouchTestFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("arg_dev_type", devType);
                mRockerAndTouchTestFragment.setArguments(bundle);
                ft.replace(R.id.dev_test_fragment_holder1, keyTestFragment)
                        .replace(R.id.dev_test_fragment_holder2, mRockerAndTouchTestFragment)
                        .commit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            MelvivanLog.info(TAG, "R.andorid.id.home is selected.");
            // After going back, the method still falls through to the superclass and returns its
            // result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showKeyData(String data) {
        mDevDataTV.setText(data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, so the floating ball counter stays balanced across
        // each start and stop.
        FloatBallManager.getInstance(this).updateRefCount(true);
        // The callback is not registered here; that happens later, in onServiceConnected.
        HJDeviceManager.getInstance().bindService(this, HJDeviceService.class);
        HJDeviceManager.getInstance().setConnectType(HJDeviceManager.getInstance().getSelectedHJDevice(), 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FloatBallManager.getInstance(this).updateRefCount(false);
        // Unregistering comes before unbinding, the reverse of the order used across onStart and
        // onServiceConnected.
        HJDeviceManager.getInstance().unregisterDeviceActionCallback(testCallBack);
        HJDeviceManager.getInstance().unbindService(this);
        // Sets connect type 0 on the selected device, undoing the 1 set in onStart.
        HJDeviceManager.getInstance().setConnectType(HJDeviceManager.getInstance().getSelectedHJDevice(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onServiceConnected() {
        //注册测试用Callback
        HJDeviceManager.getInstance().registerDeviceActionCallback(testCallBack);
    }

    @Override
    public void onServiceDisconnected() {

    }
}
