/*
 * Contract for the splash screen: the model is empty, and the view supplies an activity, a context
 * and an SMS sign-in view, and shows a phone error by an int help tip.
 */
package app.touch;

import android.app.Activity;
import android.content.Context;

import com.melvivan.utman.mvp.presenter.SmsSignInPresenter;

public class SplashContract {

	public interface Model extends IModel {
	}

	public interface View2 extends IView {
		Activity getActivity();

		SmsSignInPresenter.View2 getSmsView();

		Context getContext();

		void showPhoneError(int helpTip);
	}
}
