/*
 * Model for the key-mapping screen. loadData fills three lists from TouchDataStore for the
 * selected device and the current package store, and the getters then return them. Preset params
 * whose device type matches become the official list, and custom files are split into a matching
 * list and a foreign list. Until the first successful loadData, device and lastUse are null and
 * the lists are empty.
 */
package app.touch;

import android.content.Context;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.LogUtils;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.Observable;

public class MappingPresenter extends BaseModel implements MappingContract.Model {

	private HJDevice device;
	private ArrayList<MappingItemBean> deviceItems = new ArrayList<>();
	private ArrayList<MappingItemBean> deviceCustomItems = new ArrayList<>();
	private ArrayList<MappingItemBean> foreignCustomItems = new ArrayList<>();
	private LastUseBean lastUse;

	@Override
	public boolean loadData(Context context) {
		// Sleeps 500 ms on the calling thread before any state is read.
		ThreadUtils.sleepQuietly(500L);

		device = HJDeviceManager.getInstance().getSelectedHJDevice();
		// With no selected device, the method returns before clearing, so the previous lists and
		// lastUse stay as they were.
		if (device == null)
			return false;

		// Sets the static limit shared by all MacroKeyBean users: 10 for a USB device, otherwise
		// 5.
		MacroKeyBean.MACRO_KEY_LIMIT = device.isUsbDevice() ? 10 : 5;
		// Preset params are read by ratio for the current store name; the loop below keeps only
		// those whose device type equals the selected device's.
		List<ParamsFileBean> fileBeans = TouchDataStore.getParamsByRatio(context, getStoreName());

		// The preset and custom lists are reset so each load rebuilds them.
		deviceItems.clear();
		deviceCustomItems.clear();
		foreignCustomItems.clear();
		for (ParamsFileBean bean : fileBeans) {
			if (bean.device == device.getDeviceType()) {
				// The first constructor flag is true for preset items here and false for the
				// custom items below.
				MappingItemBean itemBean = new MappingItemBean(true, false, bean);
				deviceItems.add(itemBean);
			}
		}

		// Each custom file is kept. It goes to deviceCustomItems when its device type matches and
		// to foreignCustomItems otherwise; for example, two files where one matches leave one file
		// in each list.
		List<ParamsFileBean> paramsFiles = TouchDataStore.getParamsFiles(getStoreName(), true);
		LogUtils.error("TAG_NO_EXTRA_DEBUG", "READ CUSTOM SIZE:" + paramsFiles.size());
		for (ParamsFileBean bean : paramsFiles) {
			MappingItemBean itemBean = new MappingItemBean(false, false, bean);
			if (bean.device != device.getDeviceType()) {
				foreignCustomItems.add(itemBean);
				LogUtils.error("TAG_NO_EXTRA_DEBUG", "read other bean:" + itemBean);
			} else {
				deviceCustomItems.add(itemBean);
				LogUtils.error("TAG_NO_EXTRA_DEBUG", "read useful bean:" + itemBean);
			}
		}
		lastUse = TouchDataStore.loadLastUse(getStoreName());
		return true;
	}

	@Override
	public String getStoreName() {
		// Reads the static ServiceConstants.currentPackage on every call, so the store follows
		// whichever package is current at that moment.
		return ServiceConstants.currentPackage;
	}

	@Override
	public HJDevice getDevice() {
		return device;
	}

	@Override
	public List<MappingItemBean> getOfficialMappings() {
		// Returns the live list, which the next successful loadData clears and refills in place.
		return deviceItems;
	}

	@Override
	public List<MappingItemBean> getCustomMappings() {
		return deviceCustomItems;
	}

	@Override
	public List<MappingItemBean> getAllItems() {
		// Builds a new list, so callers can change it without affecting the model. Matching custom
		// items come first, followed by foreign ones; preset items are not included.
		ArrayList<MappingItemBean> beans = new ArrayList<>(deviceCustomItems);
		beans.addAll(foreignCustomItems);
		return beans;
	}

	@Override
	public List<MappingItemBean> getItems(boolean isPresetGroup) {
		// true selects the preset list and false the matching custom list; foreign items never
		// appear here.
		return isPresetGroup ? getOfficialMappings() : getCustomMappings();
	}

	@Override
	public LastUseBean getLastUse() {
		return lastUse;
	}

	@Override
	public HjStrategyHelper.Strategy getConfigManager() {
		return HjStrategyHelper.getInstance().getCurrentStrategy();
	}

	@Override
	public int indexOfSelected(boolean isPresetGroup) {
		// Returns the position of the first selected item, or -1 when the list is empty or nothing
		// is selected. For example, selections at 2 and 4 give 2.
		List<MappingItemBean> items = getItems(isPresetGroup);

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSelected()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Observable<HjNetData<GameWhiteList>> fetchWhiteList() {
		// Requests the game white list with the fixed key "utman-new".
		return getApi().getGameWhiteList("utman-new");
	}
}
