/*
 * Edits a list of SupSection records in place: each row shows a one-based title, three numeric
 * fields (stand, squat, down) and a time value shown both as a text field and as a seek bar. Each
 * field has a text watcher that parses and clamps the text and writes it straight into the section
 * bound to that row. Watchers are kept in the EditText tags so that each bind can remove the
 * previous row's watchers before setting new text. A custom ViewHolder is produced through the
 * createBaseViewHolder override, which is what lets convert cast the holder.
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.repo.BubbleSeekBar;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;

import java.util.List;
import java.util.Locale;

public class SupDataSectionAdapter extends BaseQuickAdapter<FourTimeFireSupBean.SupSection, BaseViewHolder> {
    /**
     * When true, the three count fields accept only unsigned numbers and negatives clamp to 0;
     * when false the lower limit is -max.
     */
    private final boolean nonNegative;

    public SupDataSectionAdapter(@Nullable List<FourTimeFireSupBean.SupSection> data, boolean nonNegative) {
        super(R.layout.item_sup_section, data);
        this.nonNegative = nonNegative;
    }

    @Override
    protected void convert(BaseViewHolder helper, FourTimeFireSupBean.SupSection item) {
        bindItem((ViewHolder) helper, item);
    }

    protected void bindItem(ViewHolder viewHolder, FourTimeFireSupBean.SupSection supSection) {
        // For example, position 0 shows "第1段：".
        viewHolder.titleView.setText(String.format(Locale.CHINA, "第%d段：", viewHolder.getAdapterPosition() + 1));
        // The last section hides only the time text field; its seek bar stays visible and
        // editable.
        if (viewHolder.getAdapterPosition() == getData().size() - 1) {
            viewHolder.timeTextInput.setVisibility(View.GONE);
        } else {
            viewHolder.timeTextInput.setVisibility(View.VISIBLE);
        }
        // Must come before setText: on a recycled view the old watchers would otherwise write this
        // section's values into the previously bound section.
        EditTextWatcher.detach(viewHolder.standInput);
        EditTextWatcher.detach(viewHolder.squatInput);
        EditTextWatcher.detach(viewHolder.downInput);
        EditTextWatcher.detach(viewHolder.timeTextInput);
        viewHolder.standInput.setText(supSection.getStand() + "");
        viewHolder.squatInput.setText(supSection.getSquat() + "");
        viewHolder.downInput.setText(supSection.getDown() + "");
        viewHolder.timeTextInput.setText(supSection.getTime() + "");
        // The seek bar writes time only when the finger lifts, and it does not update the time
        // text field, or the reverse, until the row is bound again.
        viewHolder.timeSeekBar.setProgress(supSection.getTime());
        viewHolder.timeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                supSection.setTime(progress);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });
        if (nonNegative) {
            viewHolder.standInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            viewHolder.squatInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            viewHolder.downInput.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        }
        // Attached after setText, so filling the fields does not write back into the section.
        EditTextWatcher.attach(viewHolder.standInput, text -> updateStand(supSection, text));
        EditTextWatcher.attach(viewHolder.squatInput, text -> updateSquat(supSection, text));
        EditTextWatcher.attach(viewHolder.downInput, text -> updateDown(supSection, text));
        EditTextWatcher.attach(viewHolder.timeTextInput, text -> updateTime(supSection, text));
    }

    private void updateStand(FourTimeFireSupBean.SupSection supSection, String text) {
        // For example, "150" gives 99, and "" or "abc" gives 1.
        int value = parseClamped(text, 1, 99);
        supSection.setStand(value);
    }

    private void updateSquat(FourTimeFireSupBean.SupSection supSection, String text) {
        int value = parseClamped(text, 1, 99);
        supSection.setSquat(value);
    }

    private void updateDown(FourTimeFireSupBean.SupSection supSection, String text) {
        int value = parseClamped(text, 1, 99);
        supSection.setDown(value);
    }

    private void updateTime(FourTimeFireSupBean.SupSection supSection, String text) {
        // For example, "20000" gives 10000.
        int value = parseClamped(text, 1, 10000);
        supSection.setTime(value);
    }

    /**
     * min is only the fallback for text that does not parse (empty, a lone "-", or a number beyond
     * int range), not a lower bound. With nonNegative, "0" stays 0 and "-5" becomes 0; without it,
     * "-150" with max 99 becomes -99.
     */
    private int parseClamped(String text, int min, int max) {
        try {
            int i = Integer.parseInt(text);
            if (nonNegative) {
                if (i < 0)
                    i = 0;
            } else {
                if (i < -max)
                    i = -max;
            }
            if (i > max)
                i = max;
            return i;
        } catch (Exception e) {
            return min;
        }
    }

    /**
     * Makes the library build this adapter's ViewHolder, and createViewHolder lets subclasses
     * supply their own.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return createViewHolder(view);
    }

    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    public static class ViewHolder extends BaseViewHolder {
        private TextView titleView;
        private EditText standInput;
        private EditText squatInput;
        private EditText downInput;
        private EditText timeTextInput;
        private BubbleSeekBar timeSeekBar;

        public ViewHolder(View view) {
            super(view);
            standInput = (EditText) view.findViewById(R.id.mStand);
            squatInput = (EditText) view.findViewById(R.id.mSquat);
            downInput = (EditText) view.findViewById(R.id.mDown);
            timeTextInput = (EditText) view.findViewById(R.id.mTimeText);
            timeSeekBar = (BubbleSeekBar) view.findViewById(R.id.mSeekbarTime);
            titleView = (TextView) view.findViewById(R.id.mTitle);
        }
    }

    /**
     * The EditText's tag holds its single watcher, so the tag must not be used for anything else,
     * and each attach must be preceded by detach, or the earlier watcher stays registered and can
     * no longer be removed.
     */
    private static class EditTextWatcher implements TextWatcher {
        public static void attach(EditText editText, EditTextWatcher.AfterChangeListener listener) {
            EditTextWatcher editTextWatcher = new EditTextWatcher(listener);
            editText.addTextChangedListener(editTextWatcher);
            editText.setTag(editTextWatcher);
        }

        public static void detach(EditText editText) {
            Object tag = editText.getTag();
            if (tag != null) {
                EditTextWatcher editTextWatcher = (EditTextWatcher) tag;
                editText.removeTextChangedListener(editTextWatcher);
            }
            editText.setTag(null);
        }

        private final EditTextWatcher.AfterChangeListener listener;

        public EditTextWatcher(EditTextWatcher.AfterChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires on every edit with the whole text, so each keystroke writes a freshly clamped
            // value.
            listener.afterChange(s.toString());
        }

        public interface AfterChangeListener {
            void afterChange(String s);
        }
    }
}
