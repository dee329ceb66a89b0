/*
 * Drives the sign-in screen: it swaps the fragments shown in the user sign-in container, fills the
 * phone field of the current sign-in fragment with numbers from the device owner's profile, builds
 * the clickable agreement text and checks form fields for blanks. currentFragment is shared state:
 * showFragment updates it and fillAccountSuggestions reads it, so numbers that arrive before a
 * sign-in fragment is shown are dropped. Numbers come in through the loader callbacks, and
 * onLoadFinished hands the cursor to readPhoneNumbers.
 */
package com.melvivan.utman.mvp.presenter;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.ui.fragment.NameModifyFragment;
import com.melvivan.utman.ui.fragment.PasswordModifyFragment;
import com.melvivan.utman.ui.fragment.PasswordRegisterFragment;
import com.melvivan.utman.ui.fragment.PasswordResetFragment;
import com.melvivan.utman.ui.fragment.PasswordSignInFragment;
import com.melvivan.utman.ui.fragment.SetMoreFragment;
import com.melvivan.utman.ui.fragment.SmsSignInFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.touch.BasePresenter;
import app.touch.EmptyContract;
import app.touch.ToastUtil;

public class UserLoginPresenter extends BasePresenter<EmptyContract.View2, EmptyContract.Model> implements
		LoaderManager.LoaderCallbacks {

	/**
	 * The fragment now visible in the container. It is null until the first successful
	 * showFragment call, and it is hidden whenever another tag is shown.
	 */
	private Fragment currentFragment;

	public UserLoginPresenter(EmptyContract.View2 view, EmptyContract.Model model) {
		super(view, model);
	}

	@Override
	public void onCreate(Bundle arguments) {
		super.onCreate(arguments);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows the fragment for a tag and hides the one shown before. A known tag with no fragment in
	 * the manager gets a new instance, an existing fragment is shown again, and asking for the
	 * current one does nothing. Commits allow state loss, so a call made after the activity saved
	 * its state does not throw.
	 */
	public void showFragment(String tag) {
		FragmentManager manager = getView().getActivity().getSupportFragmentManager();
		Fragment found = manager.findFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		HjBaseFragment fragment;
		// A new instance is built only when no fragment with this tag is in the manager yet.
		if (null == found) {
			switch (tag) {
				case "password_sign_in":
					fragment = new PasswordSignInFragment();
					((PasswordSignInFragment) fragment).setListener(new PasswordSignInFragment.SignInListener() {
					});
					break;
				case "password_register":
					fragment = new PasswordRegisterFragment();
					break;
				case "password_reset":
					fragment = new PasswordResetFragment();
					break;
				case "set_more":
					fragment = new SetMoreFragment();
					break;
				case "password_modify":
					fragment = new PasswordModifyFragment();
					break;
				case "name_modify":
					fragment = new NameModifyFragment();
					break;
				// An unknown tag only logs a warning and returns, leaving currentFragment and the
				// screen unchanged and the transaction uncommitted.
				default:
					MelvivanLog.warn("UserLogin", "unknown fragment tag");
					return;
			}

			// A freshly built instance never equals currentFragment, so it is always added here.
			// The hide step is skipped on the first call, when nothing is shown yet.
			if (fragment != currentFragment) {
				if (null != currentFragment) {
					fragmentTransaction.add(R.id.user_sign_in_content, fragment, tag)
							.hide(currentFragment).show(fragment).commitAllowingStateLoss();
				} else {
					fragmentTransaction.add(R.id.user_sign_in_content, fragment, tag)
							.show(fragment).commitAllowingStateLoss();
				}
				currentFragment = fragment;
			}
		} else if (found != currentFragment) {
			FragmentTransaction transaction = manager.beginTransaction();
			if (null != currentFragment) {
				transaction.hide(currentFragment);
			}
			// A fragment found by tag but not added is put back into the container under the same
			// tag before it is shown.
			if (found.isAdded()) {
				transaction.show(found).commitAllowingStateLoss();
			} else {
				MelvivanLog.warn("UserLogin", "found by tag, but not added:%s.", tag);
				transaction.add(R.id.user_sign_in_content, found, tag)
						.show(found).commitAllowingStateLoss();
			}
			currentFragment = found;
		}
	}

	/**
	 * The adapter is set only when the current fragment is a password or SMS sign-in fragment; for
	 * any other fragment the numbers are discarded.
	 */
	public void fillAccountSuggestions(List<String> phones) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getView().getActivity(),
				android.R.layout.simple_dropdown_item_1line, phones);
		if (currentFragment instanceof PasswordSignInFragment) {
			((PasswordSignInFragment) currentFragment).setPhoneNumAdapter(adapter);
		} else if (currentFragment instanceof SmsSignInFragment) {
			((SmsSignInFragment) currentFragment).setPhoneNumAdapter(adapter);
		}
	}

	/** Columns read from the phone entries of the device owner's profile; the number comes first. */
	private interface PhoneProjection {
		/**
		 * readPhoneNumbers reads the number by column index 0, so reordering this array changes
		 * what is collected.
		 */
		String[] columns = {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Email.IS_PRIMARY
		};
	}

	/**
	 * Queries the data rows of the owner's profile and keeps only rows whose MIME type is a phone
	 * number. Primary entries are sorted first, so the primary number leads the suggestion list.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		MelvivanLog.info("UserLogin", "onCreateLoader:%d.", id);
		return new CursorLoader(getView().getActivity(),
				Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
						ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
				PhoneProjection.columns,
				ContactsContract.CommonDataKinds.Phone.MIMETYPE + " = ?",
				new String[]{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
				ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC");
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		readPhoneNumbers(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * An empty cursor yields an empty list. The cursor belongs to the loader and is not closed
	 * here.
	 */
	public void readPhoneNumbers(Loader<Cursor> loader, Cursor data) {
		MelvivanLog.info("UserLogin", "onLoadFinished, count:%d.", data.getCount());
		List<String> phones = new ArrayList<>();
		// Rewinding first means every row is read, whatever position the cursor was left at.
		data.moveToFirst();
		while (!data.isAfterLast()) {
			String phone = data.getString(0);
			MelvivanLog.info("UserLogin", "onLoadFinished, item:%s.", phone);
			phones.add(phone);
			data.moveToNext();
		}
		fillAccountSuggestions(phones);
	}

	/**
	 * Builds the consent sentence with two clickable parts, one for the user agreement and one for
	 * the privacy policy. Each part opens the in-app web page route and is drawn in the primary
	 * colour without underline.
	 */
	public SpannableStringBuilder buildAgreementText() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("注册/登录即同意《用户协议》《隐私政策》");
		ClickableSpan agreement = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				ARouter.getInstance().build("/ui/activity/web")
						.withString("web_extra_url", "http://www.vendor.example/help/zwagreenment.html")
						.navigation();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ContextCompat.getColor(getView().getActivity(), R.color.colorPrimary));
				ds.setUnderlineText(false);
			}
		};
		ClickableSpan privacy = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				ARouter.getInstance().build("/ui/activity/web")
						.withString("web_extra_url", "http://www.vendor.example/help/zwpolicy.html")
						.navigation();
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ContextCompat.getColor(getView().getActivity(), R.color.colorPrimary));
				ds.setUnderlineText(false);
			}
		};
		// The sentence is 20 characters: 0–7 are the lead-in, 8–13 the bracketed agreement title
		// and 14–19 the bracketed policy title, so each span covers its title with its brackets.
		// Changing the sentence needs new offsets.
		builder.setSpan(agreement, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(privacy, 14, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	/**
	 * Walks the fields in the map's insertion order and toasts the key of the first field whose
	 * value is an empty string, then returns false; the key itself is the message. A null value
	 * does not count as empty.
	 */
	public boolean checkFieldsFilled(LinkedHashMap<String, String> mapping) {
		for (String key : mapping.keySet()) {
			if ("".equals(mapping.get(key))) {
				ToastUtil.showToast(getView().getActivity(), key, Toast.LENGTH_SHORT);
				return false;
			}
		}
		return true;
	}

}
