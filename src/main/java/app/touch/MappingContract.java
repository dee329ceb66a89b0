package app.touch;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.melvivan.base.beans.HjNetData;
import com.melvivan.utman.beans.ExchangeDataResultBean;
import com.melvivan.utman.beans.GameWhiteList;
import com.melvivan.utman.beans.MappingItemBean;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.List;
import io.reactivex.Observable;

public class MappingContract {

	public interface Model extends IModel {

		/**
		 * Returns false when no device is selected; the item getters stay empty until this
		 * succeeds.
		 */
		boolean loadData(Context context);

		HJDevice getDevice();

		List<MappingItemBean> getOfficialMappings();

		List<MappingItemBean> getCustomMappings();

		/**
		 * Custom items for this device, followed by those saved for other device types.
		 */
		List<MappingItemBean> getAllItems();

		/**
		 * True gives the preset list; false gives only this device's custom items.
		 */
		List<MappingItemBean> getItems(boolean isPresetGroup);

		LastUseBean getLastUse();

		HjStrategyHelper.Strategy getConfigManager();

		/**
		 * Returns -1 when no item in the chosen group is selected.
		 */
		int indexOfSelected(boolean isPresetGroup);

		Observable<HjNetData<GameWhiteList>> fetchWhiteList();

		String getStoreName();
	}

	public interface View2 extends IView {
		FragmentActivity getHostActivity();

		default FragmentActivity getActivity() {
			return getHostActivity();
		}

		/**
		 * Re-applies the screen's own density before it changes its views.
		 */
		void adaptScreenDensity();

		/**
		 * Fills the list with the official mappings.
		 */
		void onMappingsLoaded();

		void selectTab(boolean isOfficial);

		/**
		 * Shows the tab and selects position in it; -1 selects nothing.
		 */
		void refreshTab(boolean isOfficial, int position);

		/**
		 * bean is null when nothing is selected.
		 */
		void onParamsLoaded(ParamsFileBean bean);

		void showNeedSelectTip();

		void loadPreview(String imgUrl);

		void showDisconnectedView();

		void showShareResult(String shareUrl, String code);

		/**
		 * Points the user at the apply button.
		 */
		void showGuide();

		/**
		 * Asks before importing shared data that does not fully match this device.
		 */
		void confirmExchange(ExchangeDataResultBean resultBean);

		void onApplySuccess();
	}
}
