/*
 * Guides the user through granting permissions for the tutorial. It checks overlay permission and
 * the model's flags, opens the overlay, notification, usage-access and system settings screens,
 * and can poll in the background until permission is granted and then finish the tutorial.
 * Subscriptions go through addDisposable. While paused it listens on the bus and closes the view
 * on a type 3 event.
 */
package com.melvivan.utman.mvp.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RomUtils;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.MainActivity;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.helper.HjStrategyHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.touch.BasePresenter;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import app.touch.PermissionUtils;
import io.reactivex.schedulers.Schedulers;
import app.touch.TutorialContract;

public class TutorialPresenter extends BasePresenter<TutorialContract.View2, TutorialContract.Model> {

    /**
     * Set by the first startPermissionPolling call and never cleared, so later calls only reopen
     * the settings screen.
     */
    private Disposable disposable;

    public TutorialPresenter(TutorialContract.View2 view, TutorialContract.Model model) {
        super(view, model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean isPermissionGranted() {
        // True when overlay permission is held or when the model's permission flag is set.
        return getModel().getPermissionHelper().hasOverlayPermission(getView().getContext()) || getModel().isPermissionFlag();
    }

    public void checkPermissions(final Context context) {
        TutorialPresenter tutorial = this;
        // There is no subscribeOn, so the model check runs on the calling thread; only the result
        // is delivered on the main thread.
        addDisposable(Observable.just(0)
                .map(i-> this.isServiceEnabled(context, i))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b-> tutorial.onPermissionResult(b)));
    }

    private Boolean isServiceEnabled(final Context context, Integer delay){
        return getModel().checkServiceEnabled(context);
    }

    private void onPermissionResult(Boolean result){
        getView().onPermissionChecked(result.booleanValue());
    }

    public void openOverlaySettings() {
        RomUtils.openOverlayPermission(getView().getContext());
    }

    public void openNotificationSettings() {
        RomUtils.openNotificationPermission(getView().getContext());
    }

    /**
     * Opens the permission settings on every call, but starts the poll only once.
     */
    public void startPermissionPolling() {
        getModel().getPermissionHelper().openPermissionSettings(getView().getContext());
        if (disposable == null) {
            TutorialPresenter tutorial = this;
            // After a one-second delay the poll runs off the main thread; once permission is
            // granted, the tutorial is finished on the main thread.
            disposable = Observable.just(1)
                    .delay(1, TimeUnit.SECONDS)
                    .map(dela -> tutorial.pollPermission(dela))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b-> tutorial.onPermissionGranted(b));
            addDisposable(disposable);
        }
    }

    private Boolean pollPermission(Integer dela) throws InterruptedException {
        // Checks every 500 ms and blocks its thread until permission is granted; if it is never
        // granted, nothing is emitted.
        while (!isPermissionGranted()) {
            Thread.sleep(500);
            MelvivanLog.info("TutorialPresenter", "do check:false");
        }
        MelvivanLog.info("TutorialPresenter", "do check:true");
        return true;
    }

    private void onPermissionGranted(Boolean b){
        getView().finishTutorial(true);
    }

    public String getTutorialText(Context context){
        return PermissionUtils.GuideResources.getUsageStatsGuide(context);
    }

    public boolean openUsageAccessSettings(Context context) {
        // Below API 21, opens accessibility settings instead; any exception returns false.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                return true;
            } catch (Exception ignored) {
            }
            return false;
        }

        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // From API 26 on, the intent gets FLAG_ACTIVITY_NEW_TASK; if no activity handles it, false
        // is returned.
        if (Build.VERSION.SDK_INT >= 26)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean openSystemSettings(Context context) {
        return startActivityIfResolvable(context, new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Starts the intent only if at least one default activity resolves it, adding
     * FLAG_ACTIVITY_NEW_TASK; no match or any exception returns false.
     */
    private boolean startActivityIfResolvable(Context context, Intent intent) {
        List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info.size() > 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        TutorialPresenter tutorial = this;
        // A new bus subscription is added on each pause; only type 3 events act, closing the view.
        addDisposable(RxBus.getInstance()
                .observe(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(busEvent-> tutorial.onBusEvent(busEvent), GlobalExceptionHelper.getInstance()));
    }

    private void onBusEvent(BusEvent busEvent){
        if (busEvent.getType() == 3) {
            getView().finishView();
        }
    }

    public void goBackToMainActivity() {
        // Does nothing without a context; otherwise returns to MainActivity with
        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
        if (getView().getContext() != null) {
            MelvivanLog.logStackTrace("TutorialPresenter", "jdoe, goBackToActivity");
            Intent mainActivityIntent = new Intent(getView().getContext(), MainActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getView().getContext().startActivity(mainActivityIntent);
        }
    }

    public void setPermissionState(boolean permissionState) {
        getModel().setPermissionState(permissionState);
    }

    public void setPermissionFlag(boolean PermissionFlag) {
        getModel().setPermissionFlag(PermissionFlag);
    }

    public void showTutorialDialog(final Context context, String msg, View.OnClickListener onConfirmListener, String confirmText, View.OnClickListener onCancelListener){
        // The window's view is set up only when it is not already showing, then it is shown with
        // the given message and actions.
        if (!PermissionUtils.FloatTipsWindow.getInstance().isShowing())
            PermissionUtils.FloatTipsWindow.getInstance().initView(context);

        PermissionUtils.FloatTipsWindow.getInstance().showWithJumpAction(msg, onConfirmListener, confirmText, onCancelListener);
    }

    public void dismissTutorialDialog(){
        PermissionUtils.FloatTipsWindow.getInstance().dismiss();
    }

    public HjStrategyHelper.Strategy getHelperForDevice(String type){
        // Asks the strategy helper using the view's context, the selected device and the given
        // type.
        return HjStrategyHelper.getInstance().currentOrDefaultStrategy(getView().getContext(), HJDeviceManager.getInstance().getSelectedHJDevice(), type);
    }
}
