/*
 * Builds a dialog as an ordinary view tree, inflated from a layout and added to a caller-supplied
 * ViewGroup rather than to a separate window. Builder collects texts and listeners, and build
 * passes them to the private constructor. The constructor inflates the layout, binds its views and
 * shrinks the title and checkbox rows when they are unused. show sets the card's margins, centres
 * it vertically and attaches a full-size view that swallows touches outside the card; each button
 * dismisses the dialog first and then calls its listener.
 */
package com.melvivan.utman.drag.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;

public class FloatDialog {
    private static final String LOG_TAG = "a";

    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private CheckBox checkBox;
    private TextView assertView;
    private TextView messageView;
    private TextView titleView;
    private LinearLayout titleContainer;
    private ClickListener positiveListener;
    private CheckedChangeListener checkedListener;
    private ClickListener negativeListener;
    private ClickListener neutralListener;
    private final Context context;
    /**
     * The parent that show adds the dialog to and dismiss removes it from.
     */
    private final ViewGroup container;
    private View dialogView;
    /**
     * The inner card whose margins show sets; it lies inside the full-size dialogView.
     */
    private View contentView;

    private FloatDialog(Builder builder) {
        super();
        this.context = builder.context;
        this.container = builder.container;
        // Inflated without a parent so that show can attach it later with its own MATCH_PARENT
        // parameters.
        dialogView = LayoutInflater.from(this.context).inflate(R.layout.float_dialog, null, false);
        // bindViews sets the default confirm and cancel labels, so the builder's texts below
        // replace them only when they are not empty.
        bindViews();
        this.messageView.setText(builder.messageText);

        if(!TextUtils.isEmpty(builder.positiveText)){
            this.positiveButton.setText(builder.positiveText);
        }
        if(!TextUtils.isEmpty(builder.negativeText)){
            this.negativeButton.setText(builder.negativeText);
        }

        // The neutral button appears only when a neutral text is given; a listener alone does not
        // make it visible.
        if ( !TextUtils.isEmpty(builder.neutralText)){
            this.neutralButton.setText(builder.neutralText);
            this.neutralButton.setVisibility(View.VISIBLE);
        }else {
            this.neutralButton.setVisibility(View.GONE);
        }

        ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) this.titleContainer.getLayoutParams();
        // An empty title makes its row INVISIBLE and shrinks it to 1 px in height, so the view
        // stays in the layout but takes almost no space.
        if(!TextUtils.isEmpty(builder.titleText)){
            this.titleContainer.setVisibility(View.VISIBLE);
            titleLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleContainer.setLayoutParams(titleLayoutParams);
            this.titleView.setText(builder.titleText);
        }else {
            titleContainer.setVisibility(View.INVISIBLE);
            titleLayoutParams.height = 1;
            titleContainer.setLayoutParams(titleLayoutParams);
        }

        ConstraintLayout.LayoutParams checkboxParams = (ConstraintLayout.LayoutParams) this.checkBox.getLayoutParams();
        ConstraintLayout.LayoutParams assertParams = (ConstraintLayout.LayoutParams) this.assertView.getLayoutParams();
        // The checkbox and its text are shown only when a checked listener was given; otherwise
        // both shrink to 1 px and turn invisible. assertText is applied only in the visible case.
        if(builder.checkedListener != null){
            checkboxParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            assertParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if(!TextUtils.isEmpty(builder.assertText)){
                this.assertView.setText(builder.assertText);
            }
        }else {
            checkboxParams.height = 1;
            assertParams.height = 1;
            this.checkBox.setVisibility(View.INVISIBLE);
            this.assertView.setVisibility(View.INVISIBLE);
        }

        this.checkBox.setLayoutParams(checkboxParams);
        this.assertView.setLayoutParams(assertParams);


        // The listeners are stored after bindViews, but the click handlers read these fields only
        // when a click happens, so they see the values set here.
        this.positiveListener = builder.positiveListener;
        this.negativeListener = builder.negativeListener;
        this.neutralListener = builder.neutralListener;
        this.checkedListener = builder.checkedListener;
    }

    private void bindViews() {
        positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
        positiveButton.setText(context.getString(R.string.confirm));
        negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
        neutralButton = (Button) dialogView.findViewById(R.id.btn_middle);
        negativeButton.setText(context.getString(R.string.cancel));
        messageView = (TextView) dialogView.findViewById(R.id.message_to_show);
        titleContainer = dialogView.findViewById(R.id.fdialog_title_container);
        titleView = (TextView) dialogView.findViewById(R.id.fdialog_title);
        checkBox = dialogView.findViewById(R.id.fdialog_checkbox);
        assertView = dialogView.findViewById(R.id.fdialog_assert);
        contentView = dialogView.findViewById(R.id.fdialog_bg_view);

        // Each button dismisses first, so its listener runs with the dialog already removed from
        // the container.
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(FloatDialog.this);
                }
            }
        });

        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(FloatDialog.this);
                }
            }
        });

        this.neutralButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                if (neutralListener != null){
                    neutralListener.onClick(FloatDialog.this);
                }
            }
        });

        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedListener != null) {
                   checkedListener.onCheckedChanged2(FloatDialog.this, isChecked);
                }
            }
        });
    }

    /**
     * Each call replaces dialogView's touch listener with one that returns the given flag; show
     * passes true and dismiss passes false.
     */
    private void setOutsideTouchable(final boolean touchable){
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // true consumes touches so they don't reach the views below the dialog
                return touchable;
            }
        });
    }

    public void show() {
        // dialogView fills the container, so its touch listener covers the whole area around the
        // card.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        int orientation = context.getResources().getConfiguration().orientation;
        // Portrait and landscape use separate side margins for the card.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            bgParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.float_dialog_horiz_margin_port);
            bgParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.float_dialog_horiz_margin_port);
        }else {
            bgParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.float_dialog_horiz_margin);
            bgParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.float_dialog_horiz_margin);
        }

        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the result is the
        // content's natural height. The top margin centres that height on the screen, not on the
        // container. Example: a 1920-px screen and a 600-px dialog give a margin of 660, and a
        // dialog taller than the screen gets a negative margin.
        dialogView.measure(0, 0);
        bgParams.topMargin = (int) ((dm.heightPixels - dialogView.getMeasuredHeight()) / 2f);

        contentView.setLayoutParams(bgParams);
        MelvivanLog.debug(LOG_TAG, "show > screenHeight:%d; dialog height:%d(%d); orient:%d.",
                dm.heightPixels, dialogView.getMeasuredHeight(), dialogView.getHeight(), orientation);
        setOutsideTouchable(true);
        // dialogView must not already have a parent, so calling show again before dismiss makes
        // addView throw IllegalStateException.
        container.addView(dialogView, layoutParams);
    }

    /**
     * Does nothing when the container is null; otherwise it stops consuming touches and detaches
     * dialogView, after which show can attach it again.
     */
    public void dismiss() {
        if (container != null){
            setOutsideTouchable(false);
            container.removeView(dialogView);
        }
    }

    /**
     * Receives the dialog and the checkbox's new state each time the checkbox changes.
     */
    public interface CheckedChangeListener{
        void onCheckedChanged2(FloatDialog dialog, boolean isChecked);
    }

    public interface ClickListener {
        void onClick(FloatDialog dialog);
    }

    /**
     * Collects the settings for a dialog. Values that are never set stay null, and the constructor
     * treats null and empty button and title texts alike.
     */
    public static class Builder {

        private final Context context;
        private final ViewGroup container;
        private String titleText;
        private String messageText;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private String assertText;
        private ClickListener positiveListener;
        private ClickListener negativeListener;
        private ClickListener neutralListener;
        private CheckedChangeListener checkedListener;

        public Builder(Context context, ViewGroup container) {
            this.context = context;
            this.container = container;
        }

        public Builder setMessage(String messageText) {
            this.messageText = messageText;
            return this;
        }

        /**
         * The resource variants resolve the string at once, using the builder's context.
         */
        public Builder setMessage(int resId){
            this.messageText = context.getResources().getString(resId);
            return this;
        }

        public Builder setTitle(int resId){
            this.titleText = context.getResources().getString(resId);
            return this;
        }

        public Builder setPositiveButton(String positive, ClickListener positiveListener) {
            this.positiveText = positive;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setPositiveButton(int resId, ClickListener positiveListener){
            this.positiveText = context.getResources().getString(resId);
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(String text, ClickListener listener){
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, ClickListener listener){
            this.negativeText = context.getResources().getString(resId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call creates a separate dialog with its own freshly inflated view tree.
         */
        public FloatDialog build() {
            return new FloatDialog(this);
        }
    }
}
