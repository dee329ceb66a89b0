/*
 * Confirmation dialog fragment whose whole setup travels in its arguments Bundle: the static
 * factories or Builder.build write the bundle, onCreate copies it into fields, and onCreateDialog
 * reads those fields. With an empty checkbox text, no message image and a message that is not a
 * SpannableMessage, it builds a stock alert dialog with standard buttons. Otherwise it inflates a
 * custom layout with its own buttons, an optional checkbox, image and scrolling message, and a
 * countdown. Clicks from either form go to the listener, else to a parent fragment or activity
 * that implements DialogCallback. onResume sizes the window and restarts the countdown, and
 * onDestroyView stops it.
 */
package com.melvivan.utman.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;

import java.util.Locale;

public class SimpleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    protected static final String TAG = SimpleDialogFragment.class.getSimpleName();
    /**
     * Argument keys. newInstanceFull and Builder.build write them and onCreate reads them back, so
     * a key must stay the same in all three places.
     */
    private static final String KEY_REQUEST_CODE        = "KEY_REQUEST_CODE";
    private static final String KEY_MESSAGE             = "KEY_MESSAGE";
    private static final String KEY_TITLE               = "key_title";
    private static final String KEY_POSITIVE_BTN        = "key_dialog_positive_btn";
    private static final String KEY_NEGATIVE_BTN        = "key_dialog_negative_btn";
    private static final String KEY_CENTRAL_BTN         = "key_dialog_central_btn";
    private static final String KEY_CHECK_BOX           = "key_dialog_checkbox";
    private static final String KEY_MSG_DRAWABLE        = "key_dialog_msg_drawable";
    private static final String KEY_DIALOG_TIMEOUT_SEC = "key_dialog_timeout_secs";
    private static final String KEY_OUT_SCALE           = "key_dialog_out_scale";

    /**
     * Sentinel values for msgDrawable. Both hide the message image, but only DRAWABLE_NONE can
     * lead to the plain builder dialog, so RESERVE_BLANK forces the custom layout without an
     * image.
     */
    public static final int DRAWABLE_NONE = -1;
    public static final int RESERVE_BLANK = -2;

    /**
     * Copies of the arguments, set in onCreate before onCreateDialog and onResume read them.
     */
    private CharSequence message;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private CharSequence neutralText;
    private int timeoutSecs;
    private int msgDrawable = DRAWABLE_NONE;
    private String checkboxText;
    private String title;
    private int requestCode;
    /**
     * Kept only in this field, not in the arguments. A fragment re-created by the framework
     * therefore has no listener, and its clicks fall back to the parent fragment or the activity.
     */
    private DialogCallback listener;
    /**
     * Countdown on the negative button. At most one runs at a time because startCountdown cancels
     * the previous one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Window size as fractions of the screen, width then height; see usesOutScale.
     */
    private float[] outScale;

    /**
     * Set only on the custom-layout path. onResume treats a null positiveButton as the plain
     * dialog and skips the countdown and padding work.
     */
    private TextView messageView;
    private View dialogView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;
    private ImageView messageImage;

    /**
     * The framework re-creates fragments through this empty constructor, so all state must go
     * through setArguments.
     */
    public SimpleDialogFragment() {
    }

    /**
     * Passes an empty checkbox text, so with no image and a message that is not a SpannableMessage
     * the result is the plain builder dialog.
     */
    public static SimpleDialogFragment newInstance(int requestCode, String title, CharSequence message, CharSequence
            positiveBtn, CharSequence negativeBtn) {
        return newInstanceWithCheckbox(requestCode, title, message, positiveBtn, negativeBtn, "");
    }

    public static SimpleDialogFragment newInstanceWithCheckbox(int requestCode, String title, CharSequence message,
                                                               CharSequence positiveBtn, CharSequence negativeBtn,
                                                               String extra) {
        // A non-empty extra shows the checkbox row with that label and forces the custom layout.
        // The image and the timeout stay off.
        return newInstanceWithScale(requestCode, title, message, positiveBtn, negativeBtn, extra, -1, 0);
    }

    public static SimpleDialogFragment newInstanceWithScale(int requestCode, String title, CharSequence message,
                                                            CharSequence positiveBtn, CharSequence negativeBtn,
                                                            String extra, int drawableId, int timeoutSec) {
        // A fresh float[2] holds zeros, so usesOutScale is false and onResume sizes the window by
        // orientation. The neutral text is empty, so no neutral button appears. A positive
        // timeoutSec takes effect only on the custom-layout path.
        float[] outScale = new float[2];
        return newInstanceFull(requestCode, title, message, positiveBtn, negativeBtn, "", extra, drawableId, timeoutSec,
                outScale);
    }

    public static SimpleDialogFragment newInstanceWithMsgImage(int requestCode, String title, CharSequence message,
                                                               CharSequence positiveBtn, CharSequence negativeBtn,
                                                               CharSequence extra, String checkItemStr,
                                                               int drawableId) {
        // Here extra becomes the neutral button text and checkItemStr the checkbox label. The
        // timeout is off and outScale is again all zeros.
        float[] outScale = new float[2];
        return newInstanceFull(requestCode, title, message, positiveBtn, negativeBtn, extra, checkItemStr,
                drawableId, 0, outScale);
    }

    public static SimpleDialogFragment newInstanceFull(int requestCode, String title, CharSequence message,
                                                       CharSequence positiveBtn, CharSequence negativeBtn,
                                                       CharSequence extra, String checkItemStr, int drawableId,
                                                       int timeoutSec, final float[] outScale) {
        // Null strings are stored as null, and each field's null case is handled later in onCreate
        // or onCreateDialog.
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        bundle.putString(KEY_TITLE, title);
        bundle.putCharSequence(KEY_MESSAGE, message);
        bundle.putCharSequence(KEY_POSITIVE_BTN, positiveBtn);
        bundle.putCharSequence(KEY_NEGATIVE_BTN, negativeBtn);
        bundle.putCharSequence(KEY_CENTRAL_BTN, extra);
        bundle.putString(KEY_CHECK_BOX, checkItemStr);
        bundle.putInt(KEY_MSG_DRAWABLE, drawableId);
        bundle.putInt(KEY_DIALOG_TIMEOUT_SEC, timeoutSec);
        bundle.putFloatArray(KEY_OUT_SCALE, outScale);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            requestCode = bundle.getInt(KEY_REQUEST_CODE);
            message = bundle.getCharSequence(KEY_MESSAGE);
            title = bundle.getString(KEY_TITLE);
            negativeText = bundle.getCharSequence(KEY_NEGATIVE_BTN);
            positiveText = bundle.getCharSequence(KEY_POSITIVE_BTN);
            neutralText = bundle.getCharSequence(KEY_CENTRAL_BTN);
            checkboxText = bundle.getString(KEY_CHECK_BOX);
            msgDrawable = bundle.getInt(KEY_MSG_DRAWABLE);
            timeoutSecs = bundle.getInt(KEY_DIALOG_TIMEOUT_SEC);
            outScale = bundle.getFloatArray(KEY_OUT_SCALE);
        }
        // A null message becomes empty. A plain String message loses all trailing newlines, so
        // "Done\n\n" becomes "Done". Other CharSequence types, SpannableMessage included, are left
        // as they are, so their spans survive.
        if (message == null) {
            message = "";
        } else if (message instanceof String) {
            String msg = (String) message;
            while (msg.endsWith("\n")) {
                msg = msg.substring(0, msg.length() - 1);
            }
            message = msg;
        }
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FirmAlertDialogBuilder dialogBuilder = new FirmAlertDialogBuilder(getContext());
        MelvivanLog.info(TAG, "onCreateDialog, spannable:%b.", message instanceof SpannableMessage);
        // The plain path needs checkboxText to be exactly "" (null fails TextUtils.equals),
        // msgDrawable DRAWABLE_NONE, and a message that is not a SpannableMessage. Anything else
        // builds the custom layout.
        if (TextUtils.equals(checkboxText, "") && DRAWABLE_NONE == msgDrawable && !(message instanceof SpannableMessage)) {
            if (!TextUtils.isEmpty(title)) {
                dialogBuilder.setTitle(title);
            }

            dialogBuilder.setMessage(message);
            // An empty positive text falls back to the confirm string. A null negative text gets
            // the default cancel label, and an empty one removes the negative button. The neutral
            // button appears only for non-empty text. All builder buttons report to onClick.
            if (!TextUtils.isEmpty(positiveText)) {
                dialogBuilder.setPositiveButton(positiveText, this);
            } else {
                dialogBuilder.setPositiveButton(R.string.common_positive_text_confirm, this);
            }
            if (negativeText == null) {
                dialogBuilder.setNegativeButton(R.string.common_negative_text_cancel, this);
            } else if (negativeText.length() != 0) {
                dialogBuilder.setNegativeButton(negativeText, this);
            }
            if (!TextUtils.isEmpty(neutralText)) {
                dialogBuilder.setNeutralButton(neutralText, this);
            }
        } else {
            // Custom path: the layout's own TextView buttons replace the builder buttons, so
            // clicks reach the on...Clicked handlers instead of onClick.
            dialogView = LayoutInflater.from(getContext()).inflate(R.layout.simple_checkbox_dialog, null);
            dialogBuilder.setView(dialogView);
            positiveButton = dialogView.findViewById(R.id.sc_dialog_positive);
            positiveButton.setOnClickListener(this::onConfirmClicked);
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }

            negativeButton = dialogView.findViewById(R.id.sc_dialog_negative);
            negativeButton.setOnClickListener(this::onCancelClicked);
            if (null != negativeText && negativeText.length() > 0) {
                negativeButton.setText(negativeText);
            }
            // The countdown starts here and again from onResume. The second call cancels this
            // timer and restarts from the full timeout.
            if (timeoutSecs > 0) {
                startCountdown(negativeButton, negativeText, timeoutSecs);
            }
            // Same negative-text rule as the plain path: null or non-empty text shows the button,
            // and "" hides it.
            negativeButton.setVisibility((null == negativeText || negativeText.length() > 0) ?
                    View.VISIBLE : View.GONE);

            neutralButton = dialogView.findViewById(R.id.sc_dialog_neutral);
            if (TextUtils.isEmpty(neutralText)) {
                neutralButton.setVisibility(View.GONE);
            } else {
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText(neutralText);
                neutralButton.setOnClickListener(this::onNeutralClicked);
            }

            CheckBox checkbox = dialogView.findViewById(R.id.sc_dialog_checkbox);
            // The row is shown for any checkboxText other than "", including null; with null, the
            // label keeps the layout's own text.
            if (!"".equals(checkboxText)) {
                dialogView.findViewById(R.id.sc_dialog_checkbox_line).setVisibility(View.VISIBLE);
                if (checkboxText != null) {
                    ((TextView) dialogView.findViewById(R.id.sc_dialog_extra)).setText(checkboxText);
                }
                checkbox.setOnCheckedChangeListener(this::onCheckedChanged);
            } else {
                dialogView.findViewById(R.id.sc_dialog_checkbox_line).setVisibility(View.GONE);
            }

            TextView titleView = dialogView.findViewById(R.id.sc_dialog_title);
            messageView = dialogView.findViewById(R.id.sc_dialog_message);
            // Long messages are capped at nine visible lines and scroll inside the view.
            messageView.setMaxLines(9);
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

            messageImage = dialogView.findViewById(R.id.sc_dialog_msg_image);
            // Glide loads msgDrawable as a resource id only when it is neither sentinel; both
            // sentinels hide the image.
            if (DRAWABLE_NONE != msgDrawable && RESERVE_BLANK != msgDrawable) {
                messageImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(msgDrawable).into(messageImage);
            } else {
                messageImage.setVisibility(View.GONE);
            }

            titleView.setText(title);
            messageView.setText(message);
            // LinkMovementMethod replaces the scrolling method so that clickable spans in a
            // SpannableMessage respond to taps. It extends ScrollingMovementMethod, so scrolling
            // still works.
            if (message instanceof SpannableMessage) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }


        // The flag passed to createDialog is true exactly when the negative text is "", which is
        // the case in which both paths drop the negative button.
        return dialogBuilder.createDialog((null != negativeText && negativeText.length() == 0));
    }


    /**
     * Dispatch order: the explicit listener, else the parent fragment, else the activity, and only
     * the first match is called. A DefaultCallback listener gets the int overload and then the
     * message overload. The dialog is dismissed whether or not anyone handled the click, with
     * state loss allowed.
     */
    private void onConfirmClicked(View view) {
        Fragment fragment = getParentFragment();

        if (listener != null) {
            listener.onConfirm(requestCode);
            if (listener instanceof DefaultCallback) {
                ((DefaultCallback) listener).onConfirm(message, requestCode);
            }
        } else if (fragment != null && (fragment instanceof DialogCallback)) {
            ((DialogCallback) getParentFragment()).onConfirm(requestCode);
        } else if (getActivity() instanceof DialogCallback) {
            ((DialogCallback) getActivity()).onConfirm(requestCode);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Same dispatch order as confirm, followed by dismissal.
     */
    private void onCancelClicked(View view) {
        Fragment fragment = getParentFragment();

        if (listener != null) {
            listener.onCancel(requestCode);
        } else if (fragment != null && (fragment instanceof DialogCallback)) {
            ((DialogCallback) getParentFragment()).onCancel(requestCode);
        } else if (getActivity() instanceof DialogCallback) {
            ((DialogCallback) getActivity()).onCancel(requestCode);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Neutral clicks are handled only through a DefaultCallback listener. With any other listener,
     * or none, the click does nothing and the dialog stays open.
     */
    private void onNeutralClicked(View view) {
        if (listener instanceof DefaultCallback) {
            ((DefaultCallback) listener).onNeutral(requestCode);
            dismissAllowingStateLoss();
        }

    }

    /**
     * The fallback here checks the activity before the parent fragment, the reverse of the button
     * handlers. Toggling the checkbox does not dismiss the dialog.
     */
    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onChecked(requestCode, isChecked);
        } else if (getActivity() instanceof DialogCallback) {
            ((DialogCallback) getActivity()).onChecked(requestCode, isChecked);
        } else if (getParentFragment() instanceof DialogCallback) {
            ((DialogCallback) getParentFragment()).onChecked(requestCode, isChecked);
        }
    }

    /**
     * Disables the button and shows a label such as "Cancel(5s)" until the timer ends. Returns
     * early for a null view or a timeout of zero or less. Any running timer is cancelled first, so
     * repeated calls from onCreateDialog and onResume never stack.
     */
    public void startCountdown(final TextView textView, final CharSequence title, int timeoutSecs) {
        if (textView == null || timeoutSecs <= 0) {
            return;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        textView.setEnabled(false);
        if (getContext() != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray0));
        }
        textView.setText(String.format(Locale.getDefault(), "%s(%ds)", title, timeoutSecs));
        countDownTimer = new CountDownTimer(timeoutSecs * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated, so 4999 ms left shows 4s.
                textView.setText(String.format(Locale.getDefault(), "%s(%ds)", title, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Skipped once the fragment has no context, because the colour lookup needs one.
                if (getContext() != null) {
                    textView.setEnabled(true);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    textView.setText(title);
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();
            int[] screenSize = ScreenUtils2.getScreenSizeArray(getContext(), false);
            // Fractional sizing applies only when there is no message image and usesOutScale
            // holds. If getScreenSizeArray returns {1080, 1920} and outScale is {0.8, 0}, the
            // width becomes 864 and the height is left alone. A first value of 0.1 or less means
            // full width.
            if ((msgDrawable == SimpleDialogFragment.DRAWABLE_NONE || msgDrawable == SimpleDialogFragment.RESERVE_BLANK)
                    && usesOutScale()) {
                if (outScale[0] > 0.1f) {
                    params.width = (int) (screenSize[0] * outScale[0]);
                } else {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                }

                if (outScale[1] > 0.1f) {
                    params.height = (int) (screenSize[1] * outScale[1]);
                }
            } else {
                int orientation = getContext().getResources().getConfiguration().orientation;
                MelvivanLog.info(TAG, "onResume, orientation:%d; w:%d,h:%d; screen(%d,%d).", orientation, params.width, params.height,
                        screenSize[0], screenSize[1]);
                // Otherwise portrait uses the full width. Landscape uses 66% of the first screen
                // dimension, for example 1267 of 1920.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                } else {
                    params.width = (int) (screenSize[0] * 0.66f);
                    params.gravity = Gravity.CENTER_VERTICAL;
                }
            }

            window.setAttributes(params);
        }

        // Plain builder dialogs stop here, with no countdown and no padding adjustment.
        if (null == positiveButton) {
            return;
        }

        // Every resume restarts the countdown from the full timeout and cancels any timer still
        // running.
        startCountdown(negativeButton, negativeText, timeoutSecs);

        // A tag equal to TAG marks a button whose padding was already adjusted, so the layout
        // listener is registered once per view instance.
        if (null != positiveButton.getTag() && positiveButton.getTag().equals(TAG)) {
            MelvivanLog.info(TAG, "reset params already.");
            return;
        }

        ViewTreeObserver viewTreeObserver = positiveButton.getViewTreeObserver();
        // Widths are known only after layout, so the check waits for the first global layout and
        // unregisters itself at once so that it runs a single time.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                positiveButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                positiveButton.setTag(TAG);
                int compareBtnWidth = DensityUtils.dpToPx(72.0f);
                // Buttons wider than DensityUtils.dpToPx(72) get no left padding, and narrower
                // ones get the minimum horizontal padding. Top, right and bottom padding are the
                // same in both cases.
                if (positiveButton.getWidth() > compareBtnWidth) {
                    positiveButton.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.simple_dialog_button_padding_top),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.simple_dialog_button_pn_padding),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
                } else {
                    positiveButton.setPadding(getContext().getResources().getDimensionPixelOffset(R.dimen.simple_dialog_button_min_padding_horiz),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.simple_dialog_button_padding_top),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.simple_dialog_button_pn_padding),
                            getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin));
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Stops the timer before the view goes away, so onTick and onFinish no longer write to a
        // detached button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from showing is caught and the fragment is dismissed with state loss
        // allowed, so callers never see the exception.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * True only for a two-element array with at least one fraction above 0.1. The all-zero arrays
     * from the factories give false.
     */
    private boolean usesOutScale() {
        return null != outScale && outScale.length == 2 && (outScale[0] > 0.1f || outScale[1] > 0.1f);
    }

    /**
     * Implemented by the listener, a parent fragment or the host activity; requestCode lets one
     * receiver tell several dialogs apart.
     */
    public interface DialogCallback {
        void onConfirm(int requestCode);

        void onCancel(int requestCode);

        void onChecked(int requestCode, boolean isChecked);
    }

    /**
     * Receives clicks from the plain builder dialog's buttons and applies the same dispatch and
     * dismissal rules as the custom-layout handlers.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment fragment = getParentFragment();

        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (listener != null) {
                listener.onConfirm(requestCode);
                if (listener instanceof DefaultCallback) {
                    ((DefaultCallback) listener).onConfirm(message, requestCode);
                }
            } else if (fragment != null && (fragment instanceof DialogCallback)) {
                ((DialogCallback) getParentFragment()).onConfirm(requestCode);
            } else if (getActivity() instanceof DialogCallback) {
                ((DialogCallback) getActivity()).onConfirm(requestCode);
            }
            dismissAllowingStateLoss();
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            if (listener != null) {
                listener.onCancel(requestCode);
            } else if (fragment != null && (fragment instanceof DialogCallback)) {
                ((DialogCallback) getParentFragment()).onCancel(requestCode);
            } else if (getActivity() instanceof DialogCallback) {
                ((DialogCallback) getActivity()).onCancel(requestCode);
            }
            dismissAllowingStateLoss();
        } else if (DialogInterface.BUTTON_NEUTRAL == which) {
            if (listener instanceof DefaultCallback) {
                ((DefaultCallback) listener).onNeutral(requestCode);
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Alternative to the factories that also attaches the listener. Positive text, neutral text,
     * timeout and outScale keep their defaults (null, null, 0, null), so the window is sized by
     * orientation. Because checkboxText starts as null rather than "", a build without
     * setCheckboxText takes the custom-layout path.
     */
    public static class Builder {
        private String title;
        private CharSequence message;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private CharSequence neutralText;
        private String checkboxText;
        private DialogCallback listener;
        private int timeoutSecs;
        private int msgDrawable = DRAWABLE_NONE;
        private float[] outScale;
        private int requestCode;

        public Builder(int requestCode) {
            this.requestCode = requestCode;
        }

        public Builder setMsgDrawable(int msgDrawable) {
            this.msgDrawable = msgDrawable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setCheckboxText(String checkboxText) {
            this.checkboxText = checkboxText;
            return this;
        }

        public Builder setListener(DialogCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Writes the same keys as newInstanceFull, then sets the listener directly on the new
         * instance.
         */
        public SimpleDialogFragment build() {
            SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_REQUEST_CODE, requestCode);
            bundle.putString(KEY_TITLE, title);
            bundle.putCharSequence(KEY_MESSAGE, message);
            bundle.putCharSequence(KEY_POSITIVE_BTN, positiveText);
            bundle.putCharSequence(KEY_NEGATIVE_BTN, negativeText);
            bundle.putCharSequence(KEY_CENTRAL_BTN, neutralText);
            bundle.putString(KEY_CHECK_BOX, checkboxText);
            bundle.putInt(KEY_MSG_DRAWABLE, msgDrawable);
            bundle.putInt(KEY_DIALOG_TIMEOUT_SEC, timeoutSecs);
            bundle.putFloatArray(KEY_OUT_SCALE, outScale);
            dialogFragment.setArguments(bundle);
            dialogFragment.setListener(listener);
            return dialogFragment;
        }
    }

    /**
     * No-op base for listeners that need only some callbacks. Its extra onConfirm(message, ...)
     * and onNeutral are called only when the listener is a DefaultCallback.
     */
    public static class DefaultCallback implements DialogCallback {
        public void onConfirm(CharSequence message, int requestCode) {

        }

        @Override
        public void onConfirm(int requestCode) {

        }

        @Override
        public void onCancel(int requestCode) {

        }

        @Override
        public void onChecked(int requestCode, boolean isChecked) {

        }

        public void onNeutral(int requestCode) {

        }
    }

    /**
     * Applies only spans whose range passes isSpanRangeValid against this text; other spans are dropped
     * without error.
     */
    public static class SpannableMessage extends SpannableStringBuilder {
        private CharSequence text;

        /**
         * Any SpannableMessage message makes onCreateDialog use the custom layout with link
         * movement. onCreate leaves it unstripped because it is not a String.
         */
        @Override
        public void setSpan(Object what, int start, int end, int flags) {
            if (isSpanRangeValid(this, start, end)) {
                super.setSpan(what, start, end, flags);
            }
        }
    }

    /**
     * Accepts a non-empty span that lies inside the text. For a text of length 5, (2, 5) passes
     * while (3, 3), (4, 6) and (-1, 2) fail, and null text always fails.
     */
    public static boolean isSpanRangeValid(CharSequence charSequence, int start, int end) {
        return charSequence != null
                && start < end
                && charSequence.length() >= end
                && start >= 0;
    }
}
