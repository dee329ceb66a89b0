/*
 * Settings panel with one switch that reflects the "show_skill" preference. The inflated layout
 * fills the container, and the switch starts from the stored value. Turning it on stores true only
 * if overlay permission is already granted. Otherwise a dialog offers to open the permission
 * settings. Cancelling, or failing to open those settings, sets the switch back to off.
 */
package com.melvivan.utman.drag.views.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.utman.R;
import com.melvivan.utman.drag.custom.FloatDialog;
import com.melvivan.utman.drag.manager.FloatWindowManager;
import com.suke.widget.SwitchButton;

import app.touch.PrefsManager;

public class DragViewTipsShowContainer extends ViewGroup {
    private static final String TAG = "DragViewTipsShowContainer";

	private SwitchButton mouseToggle;

	public DragViewTipsShowContainer(Context context) {
		this(context, null);
	}

	public DragViewTipsShowContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Inflated without a parent, so the layout's own root params are not applied; the
		// MATCH_PARENT params passed to addView are used instead.
		View view = LayoutInflater.from(context).inflate(R.layout.drag_setting_tips_show_view, null);
		addView(view, lp);

		initView(view);
	}

	private void initView(View view) {
		mouseToggle = (SwitchButton) view.findViewById(R.id.drag_setting_mouse_toggle);
		mouseToggle.setOnCheckedChangeListener((view1, isChecked) -> onToggleChanged(view1, isChecked));

		// Defaults to false when nothing is stored; the cast expects the stored value to be a
		// Boolean.
		Boolean isShow = (Boolean) PrefsManager.getInstance().getValue("show_skill", false);
		mouseToggle.setChecked(isShow);
	}

	private void onToggleChanged(SwitchButton view1, boolean isChecked) {
		if (isChecked) {
			// 是否有权限
			if (!FloatWindowManager.getInstance().hasOverlayPermission(getContext())) {
				FloatDialog dialog = new FloatDialog.Builder(getContext(), DragViewTipsShowContainer.this)
						.setTitle(R.string.setting_activity_float_dialog_title)
						.setMessage(R.string.setting_activity_float_dialog_message)
						.setNegativeButton(R.string.setting_activity_float_dialog_to_open, view2 -> onDialogConfirm(view2))
						.setPositiveButton(R.string.cancel, view3 -> onDialogCancel(view3))
						.build();
				dialog.show();
			} else {
                PrefsManager.getInstance().putValue("show_skill", true);
			}
		} else {
            PrefsManager.getInstance().putValue("show_skill", false);
		}
	}

	private void onDialogConfirm(FloatDialog view) {
		try {
			FloatWindowManager.getInstance().openPermissionSettings(getContext());
		} catch (Exception e) {
			onDialogCancel(view);
		}
	}

	private void onDialogCancel(FloatDialog view) {
		mouseToggle.setChecked(false);
		view.dismiss();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i=0; i<count; i++) {
			View view = getChildAt(i);
			// Every child gets the full container size, in coordinates relative to this view.
			view.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i=0; i<count; i++) {
			View view = getChildAt(i);
			// Children receive the parent's own measure specs, so each can take up the whole
			// container.
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
