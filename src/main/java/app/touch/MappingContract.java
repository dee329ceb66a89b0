package app.touch;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.utman.beans.ExchangeDataResultBean;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.helper.StrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.List;

public class MappingContract {

	public interface Model extends IModel {

		/**
		 * Returns false when no device is selected; the item getters stay empty until this
		 * succeeds.
		 */
		boolean loadData(Context context);

		HJDevice getDevice();

		List<MappingItemBean> getPresetItems();

		List<MappingItemBean> getDeviceCustomItems();

		/**
		 * Custom items for this device, followed by those saved for other device types.
		 */
		List<MappingItemBean> getAllItems();

		/**
		 * True gives the preset list; false gives only this device's custom items.
		 */
		List<MappingItemBean> getItems(boolean isPresetGroup);

		LastUseBean getLastUse();

		StrategyHelper.Strategy getConfigManager();

		/**
		 * Returns -1 when no item in the chosen group is selected.
		 */
		int indexOfSelected(boolean isPresetGroup);

		Observable<HjNetData<GameWhiteList>> fetchWhiteList();

		String getStoreName();
	}

	public interface View2 extends IView {
		void setLoading(boolean ing);

		void showDialog(String id, String message);

		void showMessage(String message);

		FragmentActivity getActivity();

		void updateSelection(boolean isPresetGroup, int index);

		void onParamsSelected(ParamsFileBean bean);

		void onDataLoaded();

		void onExchangeDataResult(ExchangeDataResultBean result);

		void onDataSaved();

		void onDataCleared();

		void onRefresh();

		void onDismiss();

		void onError();
	}
}
