/*
 * Shows toasts while keeping at most one of its own alive: the current toast sits in a static
 * field and is cancelled before a replacement is made. showToast runs on the calling thread with
 * default styling. showOnMainThread posts to the main looper and styles the text color, background
 * and position from static fields before showing.
 */
package app.touch;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastUtil {
    // 当前显示的Toast实例
    private static Toast currentToast;
    // 主线程Handler，用于在UI线程显示Toast
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 标记未设置的整型值
    private static int unsetMarker = -1;
    // Toast显示位置
    private static int gravity = 81;
    // X轴偏移
    private static int xOffset = 0;
    // Y轴偏移
    private static int yOffset = 0;
    // 背景颜色
    private static int backgroundColor = -24606584;
    // 背景资源ID
    private static int backgroundResource = -1;
    // 文字颜色
    private static int textColor = -16777217;

    // 显示普通Toast
    public static void showToast(Context context, String str, int duration) {
        // 取消之前的Toast
        if (currentToast != null) {
            // Each makeText creates a new toast, so without this an earlier one could stay on
            // screen while the new one waits.
            currentToast.cancel();
        }
        // 创建新的Toast
        currentToast = Toast.makeText(context, str, duration);
        // 设置Toast文本
        currentToast.setText(str);
        // 设置Toast显示时长
        currentToast.setDuration(duration);
        // 显示Toast
        currentToast.show();
    }

    // 通过资源ID显示Toast
    public static void showToast(Context context, int i, int duration) {
        // An id with no string resource makes getString throw before any toast is touched.
        showToast(context, context.getString(i), duration);
    }

    // 取消当前Toast
    public static void cancel() {
        if (currentToast != null) {
            currentToast.cancel();
            // Cleared so that a later cancel does not act on a toast that was already cancelled.
            currentToast = null;
        }
    }

    // 在主线程显示Toast
    public static void showOnMainThread(final Context context, final CharSequence message, final int duration) {
        // Posting lets callers use this from any thread. The captured context and message are used
        // later, so the toast appears after this method returns.
        mainHandler.post(new Runnable() {
            // Runs on the main thread: it cancels first and sets the text style before applyStyle
            // sets the background and position.
            @Override
            public void run() {
                // 取消旧Toast
                ToastUtil.cancel();
                // 创建新Toast
                ToastUtil.currentToast = Toast.makeText(context, message, duration);
                // 获取Toast消息文本视图
                TextView messageTextView = (TextView) ToastUtil.currentToast.getView().findViewById(android.R.id.message);
                // 设置文本样式
                TextViewCompat.setTextAppearance(messageTextView, android.R.style.TextAppearance);
                // 设置文字颜色
                messageTextView.setTextColor(ToastUtil.textColor);
                // 应用样式
                ToastUtil.applyStyle(context);
                // 显示Toast
                ToastUtil.currentToast.show();
            }
        });
    }

    // 应用Toast样式
    private static void applyStyle(Context context) {
        // 获取Toast视图
        View view = ToastUtil.currentToast.getView();
        // 设置背景资源
        if (ToastUtil.backgroundResource != -1) {
            // A background resource, when set, takes precedence, and the color tint is tried only
            // when no resource is set.
            view.setBackgroundResource(ToastUtil.backgroundResource);
            // 设置背景颜色
        } else if (ToastUtil.backgroundColor != -16777217) {
            // SRC_IN keeps the background's shape and replaces its color with backgroundColor.
            view.getBackground().setColorFilter(new PorterDuffColorFilter(ToastUtil.backgroundColor, PorterDuff.Mode.SRC_IN));
        }
        // 默认Y轴偏移
        if (ToastUtil.yOffset == 0) {
            // Converts 64 dp to pixels, rounded: density 2.0 gives 128.5, so 128. The result is
            // written back to the static field, so it is computed once and reused for every later
            // toast.
            ToastUtil.yOffset = (int) ((context.getResources().getDisplayMetrics().density * 64.0f) + 0.5d);
        }
        // 设置Toast位置
        ToastUtil.currentToast.setGravity(ToastUtil.gravity, ToastUtil.xOffset, ToastUtil.yOffset);
    }

    // 显示短时间Toast
    public static void showShort(Context context, @NonNull CharSequence str) {
        // 0 and 1 are the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
        showOnMainThread(context, str, 0);
    }

    // 显示长时间Toast
    public static void showLong(Context context, @NonNull CharSequence str) {
        showOnMainThread(context, str, 1);
    }

    // 空日志方法
    public static void noOpLog(String tag) {
        // 不执行任何操作
    }

    // 空日志键值对方法
    public static void noOpLogPair(String tag, String message) {
        // 不执行任何操作
    }
}
