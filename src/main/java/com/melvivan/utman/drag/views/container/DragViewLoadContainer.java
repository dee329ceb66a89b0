/*
 * Non-movable, non-zoomable floating panel for choosing and loading a saved key-mapping parameter
 * file. setDevice fills localParams from the repository's files and serverParams from its cache,
 * keeping only entries for the same device or device group. Each time the panel becomes visible,
 * the selection is cleared and the adapter reloads from these lists. A load click resolves the
 * chosen ParamsFileBean from selectedType and selectedPosition and parses its JSON into a
 * ParamsBean. It may ask whether to save changes first, then makes the file the repository's
 * current one, notifies the OnDataChangedListener and exits through the OnExitListener.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvivan.base.utils.DeviceUtils;
import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.FloatViewManager;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.drag.adapter.DragViewsLoadAdapter;
import com.melvivan.utman.drag.custom.FloatDialog;
import com.melvivan.utman.drag.views.base.DragView;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import app.touch.EventBus2;
import app.touch.FloatBallManager;
import app.touch.ParamsHistory;
import com.lzy.okhttputils.callback.StringCallback;
import okhttp3.Call;
import okhttp3.Response;

public class DragViewLoadContainer extends DragView implements View.OnClickListener {
	private String tag;//日志标记
	private View layoutView;//布局view
	private List<ParamsFileBean> localParams = new ArrayList<>();//从本地加载命令列表
	private List<ParamsFileBean> networkParams;//从网络加载的数据存储
	private List<ParamsFileBean> serverParams = new ArrayList<>();//从服务器获取的数据命令列表
	private DragViewsLoadAdapter adapter;//加载数据的适配器
	private TextView describeText;//描述文本框
	private OnDataChangedListener dataChangedListener;//加载数据成功之后我们需要更新当前的数据
	private Button loadButton;

	private ParamsFileBean selectedBean;//被选中了的文件
	private ParamsBean selectedParams;//被选中的东西解析成ParamsBean
	private int deviceType;
	/**
	 * Source read by the load click: 49 takes the adapter's selection, 17 the local list and 18
	 * the server list, while -1 means nothing is chosen.
	 */
	public int selectedType;
	/**
	 * Index into the list named by selectedType; it is -1 until a choice is made.
	 */
	public int selectedPosition;

	private DragViewSaveContainer.OnExitListener exitListener;

	/**
	 * Must be set before a load click, because confirmBeforeLoad reads its size without a null
	 * check.
	 */
	private ParamsHistory stepRecorder;
	private KeysMapManager paramsRepository;

	protected DragViewLoadContainer(Context context, KeysMapManager paramsRepository) {
		super(context);
		this.paramsRepository = paramsRepository;
	}

	@Override
	protected boolean canMove() {
		return false;
	}

	@Override
	protected View createContentView(Context context) {
		layoutView = LayoutInflater.from(context).
				inflate(R.layout.dragv_setting_load, null);
		loadButton = (Button) layoutView.findViewById(R.id.load_data_btn);
		return layoutView;
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			resetSelection();
			if (adapter != null) {
				// Reloading on every show lets lists refreshed by setDevice appear. Because the
				// selection was just cleared, no stale item stays picked.
				adapter.setData(localParams, serverParams, true);
			}
			bringToFront();
		}
	}

	@Override
	protected boolean isOverDeleteView() {
		return false;
	}

	@Override
	protected boolean shouldSnapToEdge() {
		return false;
	}

	private void resetSelection() {
		selectedType = -1;
		selectedPosition = -1;//默认选中是为-1
		selectedBean = null;
		selectedParams = null;
	}

	/**
	 * Call this before showing the panel; until then both lists are empty and deviceType is 0.
	 */
	public void setDevice(int deviceType) {
		this.deviceType = deviceType;
		filterByDevice(paramsRepository.getParamsFiles(), localParams, deviceType);
		filterByDevice(paramsRepository.getCachedParams(), serverParams, deviceType);
		if (adapter != null) {
			adapter.setDevice(deviceType);
		}
	}

	public void setOnExitListener(DragViewSaveContainer.OnExitListener onExitListener) {
		this.exitListener = onExitListener;
	}

	/**
	 * Clears destList in place and refills it, so the field lists passed in keep their identity. A
	 * bean passes if its device equals device, or if both fall in the first group, or both in the
	 * second; for example, two different devices of the first group match. A null fromList leaves
	 * destList empty.
	 */
	private void filterByDevice(List<ParamsFileBean> fromList, List<ParamsFileBean> destList, int device) {
		if (destList != null && destList.size() > 0) {
			destList.clear();
		} else if (destList == null) {
			destList = new ArrayList<>();
		}

		if (fromList != null) {
			for (ParamsFileBean bean : fromList) {
				if (bean.device == device
						|| (KeysMapToolBar.isFirstDevGroup(bean.device) && KeysMapToolBar.isFirstDevGroup(device))
						|| (KeysMapToolBar.isSecondDevGroup(bean.device) && KeysMapToolBar.isSecondDevGroup(device))) {
					destList.add(bean);
				}
			}
		}
	}


	private void getNetWorkData() {
		OkHttpUtils.post("http://" + DragViewSaveContainer.touchMapHost() + ":9080/touch/downloads/" + FloatBallManager.getSceneKey() + "/" + DeviceUtils.getDeviceId(getContext(), true) + "/a.d")
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						// The first two lines are skipped, and a reply of two lines or fewer
						// changes nothing. Each remaining line is split on '/': field 1 is the
						// device number, field 2 the title and field 3 the params, and later
						// fields are ignored. For example, "a/3/Race/{}" gives device 3, title
						// "Race" and params "{}". Lines with fewer than four fields or a
						// non-numeric device are dropped.
						String[] arrayStrings = s.split("\\n");
						if (arrayStrings.length > 2) {
							if (networkParams == null) {
								networkParams = new ArrayList<>();
							} else {
								networkParams.clear();
							}
							for (int i = 2; i < arrayStrings.length; i++) {
								String[] array = arrayStrings[i].split("\\/");
								if (array.length < 4) {
									continue;
								}
								int device;
								try {
									device = Integer.parseInt(array[1]);
								} catch (NumberFormatException e) {
									continue;
								}
								ParamsFileBean fileBean = new ParamsFileBean();
								fileBean.params = array[3];
								fileBean.device = device;
								fileBean.title = array[2];
								networkParams.add(fileBean);
							}
							// Only entries matching the current deviceType reach serverParams; the
							// adapter is then refreshed with both lists.
							filterByDevice(networkParams, serverParams, deviceType);//过滤数据
							LogUtil.info(tag, "getNetWorkData() onSuccess");
							adapter.setData(localParams, serverParams, true);
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_abnormality), Toast.LENGTH_SHORT).show();
					}
				});

	}

	public void setOnDataChangedListenr(OnDataChangedListener onDataChangedListener) {
		this.dataChangedListener = onDataChangedListener;
	}

	@Override
	public void onClick(View v) {
		// Raises the clicked view above its siblings in this panel.
		v.bringToFront();
		int id = v.getId();
		if (id == R.id.config_exit_btn) {//退出
			exit();
		} else if (id == R.id.load_data_btn) {//导入
			// Both markers must be set; otherwise the click is only logged.
			if (selectedType == -1 || selectedPosition == -1) {
				LogUtil.warn(tag, "load_data_btn clicked, nothing selected.");
				return;
			}

			// The button text is switched per source, even when parsing below then fails.
			if (selectedType == 49) {
				selectedBean = adapter.getSelectedParams();
				loadButton.setText(getContext().getString(R.string.dragv_setting_loader_btn_add_empty));
			} else if (selectedType == 17) {
				selectedBean = localParams.get(selectedPosition);
				loadButton.setText(getContext().getString(R.string.dragv_setting_loader_btn_load));
			} else if (selectedType == 18) {
				selectedBean = serverParams.get(selectedPosition);
				loadButton.setText(getContext().getString(R.string.dragv_setting_loader_btn_load));
			} else {
				selectedBean = null;
			}

			if (selectedBean != null) {
				try {
					// A malformed params string is caught and leaves selectedParams null, so
					// nothing loads and the panel stays open.
					selectedParams = new Gson().fromJson(selectedBean.params, ParamsBean.class);
					if (describeText != null) {
						describeText.setText(selectedParams.getDescribe());
					}
				} catch (Exception e) {
					LogUtil.warn(tag, "load_data_btn clicked, params parse failed: " + e);
					selectedParams = null;
				}

				if (selectedParams != null) {
					confirmBeforeLoad();
				}
			}
		}
	}

	private void confirmBeforeLoad() {
		ParamsFileBean currentFile = paramsRepository.getCurrentFile();
		String currentTitle = currentFile == null ? null : currentFile.title;
		// A history of more than one step together with a titled current file prompts to save
		// first; otherwise loading proceeds at once.
		if (stepRecorder.size() > 1 && !TextUtils.isEmpty(currentTitle)) {
			new FloatDialog.Builder(getContext(), this)
					.setMessage(getContext().getString(R.string.dragv_reminder_data_changed_save, currentTitle))
					.setPositiveButton(null, new FloatDialog.ClickListener() {
						@Override
						public void onClick(FloatDialog popupDialog) {
							// The save request (event 5 with the current title and
							// save_before_load) is dispatched before doDataLoad replaces the
							// current file. Either button ends in a load.
							EventBus2.Event e = new EventBus2.Event();
							e.what = 5;
							Bundle bundle = new Bundle();
							bundle.putString("title", currentTitle);
							bundle.putBoolean("save_before_load", true);
							e.data = bundle;
							EventBus2.getInstance().dispatchEvent(e);

							LogUtil.debug(tag, "load btn click, confirm to save BEFORE DO DATA LOAD");
							doDataLoad();

						}
					}).setNegativeButton(null, new FloatDialog.ClickListener() {
				@Override
				public void onClick(FloatDialog popupDialog) {
					doDataLoad();
				}
			}).build().show();
		} else {
			doDataLoad();
		}
	}

	public void exit() {
		if (exitListener != null) {
			exitListener.onExit();
		}
	}

	private void doDataLoad() {
		if (selectedBean != null && selectedParams != null) {
			// The current file is switched even when no listener is set, and the panel exits
			// afterwards in either case.
			paramsRepository.setCurrentFile(selectedBean);
			LogUtil.info(tag, "doDataLoad, title:%s.", selectedBean.title);
			if (dataChangedListener != null) {
				// Floating views are force-hidden for every source except type 17.
				FloatViewManager.getInstance().setForceHidden((selectedType != 17));
				// A bean without valid data is passed as null, so the listener then gets only the
				// title.
				dataChangedListener.onLoad(selectedParams.hasValidData() ? selectedParams : null, selectedBean.title);
			}
			exit();
		} else {
			LogUtil.warn(tag, "doDataLoad, clicked bean is null!");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// The parent's life listener is reset on attach and released on detach, each time before
		// the superclass call.
		if (parentLifeListener != null) {
			parentLifeListener.reset();
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (parentLifeListener != null) {
			parentLifeListener.release();
		}
		super.onDetachedFromWindow();
	}

	public void setStepRecorder(ParamsHistory stepRecorder) {
		this.stepRecorder = stepRecorder;
	}

	public interface OnDataChangedListener {
		void onLoad(ParamsBean paramsBean, String title);
	}


	@Override
	protected boolean canZoom() {
		return false;
	}
}
