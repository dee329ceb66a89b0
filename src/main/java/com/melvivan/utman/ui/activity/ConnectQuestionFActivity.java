/*
 * Screen shown after a device connection attempt fails; the failure case arrives as the intent
 * action, set by Start. While it sets up, it asks for permissions through the shared
 * PermissionManager and routes the system result back into that manager. For the INIT_FAILED
 * action with connection type 2, it bumps a click count kept in the app's RuntimeState and may
 * show a tip. The back button does not simply close the screen; it asks whether to exit the whole
 * app.
 */
package com.melvivan.utman.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.app.ActivityLifecycleTracker;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.app.RuntimeState;
import com.melvivan.utman.base.BaseConnectActivity;
import com.melvivan.utman.ui.fragment.ConnectQuestionFragment;
import com.melvivan.utman.ui.fragment.MainDeleteGameDialog;

import app.touch.DialogContract;
import app.touch.PermissionManager;
import app.touch.ScreenEventReader;

/**
 * <pre>
 *     desc   : Shows help and options after a failed device connection.
 * </pre>
 */
@Route(path = "/ui/activity/fquestion")
public class ConnectQuestionFActivity extends BaseConnectActivity implements PermissionManager.PermissionCallback, DialogContract.DialogListener {
	/**
	 * Callers pass one of these strings as the intent action to pick the failure case; of them,
	 * this class itself reads only INIT_FAILED.
	 */
	public static final String INIT_FAILED = "melvivan.goplay.init.failed";
	public static final String BOND_FAILED = "melvivan.goplay.bond.failed";
	public static final String CONNECTION_FAILED_TIMES_OVER = "melvivan.goplay.failed.overtimes";
	public static final String DEVICE_DISCONNECTED = "melvivan.goplay.connection.disconnected";
	public static final String HID_CONNECT_FAILED = "melvivan.goplay.hid.connect.failed";
	public static final String DEFAULT_FAILED = "melvivan.goplay.default.failed";
	public static final String NO_CONNECTING_EVENT_FAILED = "melvivan.goplay.no.connecting.event.failed";
	/**
	 * Created lazily on the first qualifying initOthers and reused by any later call on the same
	 * instance.
	 */
	private Snackbar snackbar;
	private PermissionManager permissionUtil;

	public static void Start(Context context, String action) {
		MelvivanLog.debug("ConnectQuestionActivity Started by:" + context.getClass().getSimpleName());
		final Intent connect = new Intent(context, ConnectQuestionFActivity.class);
		connect.setAction(action);
		context.startActivity(connect);
	}

	@Override
	public void initContentView() {
		super.initContentView();
		ARouter.getInstance().inject(this);
	}

	@Override
	public void initOthers() {
		super.initOthers();
		initPermission();
		final String action = getIntent().getAction();
		final RuntimeState state = HjApp.getInstance().getRuntimeState();
		// The counter goes up each time this screen opens for INIT_FAILED while the connection type is
		// 2. The tip is shown on the fifth such opening and every one after it, since the count is
		// never reset here.
		if (INIT_FAILED.equals(action) && state.getConnectionType() == 2) {
			state.increaseClickCount();
			if (state.getClickCount() >= 5) {
				if (snackbar == null) {
					// The snackbar is anchored on the base class view vp and stays up until OK is
					// tapped. The OK lambda can read the snackbar field because it runs only after
					// the field has been assigned.
					snackbar = Snackbar.make(vp, R.string.tips_usb_connect_fail_manytimes, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.okey, view -> snackbar.dismiss());
					// Raising the line limit keeps the long tip text from being cut short.
					final TextView message = snackbar.getView().findViewById(R.id.snackbar_text);
					message.setMaxLines(10);
				}
				snackbar.show();
			}
		}
		ScreenEventReader.getInstance().sendWithFlag(false, "");
	}

	@Override
	protected Fragment getFirstFragment() {
		return new ConnectQuestionFragment();
	}

	@Override
	protected String getFirstTab() {
		return getString(R.string.device_manage);
	}

	private void initPermission() {
		permissionUtil = PermissionManager.getInstance();
		// Request code 200; the system answers through onRequestPermissionsResult, which hands the
		// result back to the same manager.
		permissionUtil.requestPermissions(this, 200, this);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only forwards once initPermission has set the manager; before that, results are passed
		// to super only.
		if (permissionUtil != null) {
			permissionUtil.handlePermissionResult(this, permissions, grantResults, this);
		}
	}

	@Override
	public void onBackPressed() {
		// The prompt text includes the app name. The dialog gets an empty second text and the
		// confirm label.
		MainDeleteGameDialog.createWithTexts(getString(R.string.back_to_exit_tips, getString(R.string.app_name)), "", getString(R.string.drag_config_text_confirm))
				.setConfirmListener((dialog, which) -> {
					// Only which == 1 exits the app; any other button value just closes the
					// dialog.
					if (which == 1) {
						ActivityLifecycleTracker.getInstance().exitApp();
					}
					// The allowing-state-loss variant does not throw if the dialog is dismissed
					// after the activity state was saved.
					dialog.dismissAllowingStateLoss();
				})
				.show(getSupportFragmentManager(), "close_app");
	}

	@Override
	public void onPermissionSuccess() {

	}

	@Override
	public void onPermissionFail() {

	}

	@Override
	public void onPermissionReject(String permission) {

	}
}
