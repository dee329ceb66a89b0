/*
 * Lists saved parameter files as rows showing a device icon and a title, and lets the user pick
 * one row or ask to remove it. setData wraps each file in an unselected ParamsItem, and
 * onBindViewHolder and the row click handler read and write the selection on those wrappers. A row
 * click clears every other selected wrapper, restyling visible rows in place and rebinding
 * offscreen ones, then highlights the clicked row and reports its file. A remove click is
 * forwarded only while the deleting flag is clear, and only setData clears the flag again.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.touch.ParamsItem;

public class ConfigLoadSaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ConfigLoadSaveAdapter.class.getSimpleName();

    public interface OnSelectListener {
        void onSelect(int id, ParamsFileBean params);
    }

    public interface OnRemoveListener {
        void onRemove(int id, ParamsFileBean params);
    }

    private Context context;
    private OnSelectListener selectListener;
    private OnRemoveListener removeListener;
    private List<ParamsItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Set by the first remove click that reaches the listener and cleared by setData. While it is
     * true, row clicks are ignored and later remove clicks are not forwarded.
     */
    private AtomicBoolean deleting = new AtomicBoolean(false);

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The recycler view is kept so the click handlers can look up holders by layout position;
        // the context is needed by updateItemState for colours.
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    /**
     * Rebuilds the rows from data and resets the deleting flag so rows respond to clicks again.
     * Every wrapper starts unselected, so any previous selection is dropped, and null data leaves
     * the list empty. With needUpdate false, the caller must notify the adapter itself.
     */
    public void setData(List<ParamsFileBean> data, boolean needUpdate) {
        deleting.set(false);
        int oldSize = this.items.size();
        if (oldSize > 0) {
            this.items.clear();
        }
        if (null != data) {
            for (ParamsFileBean fileItem : data) {
                ParamsItem item = new ParamsItem(fileItem, false);
                items.add(item);
            }
        }
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is refreshed from the parent as well as in onAttachedToRecyclerView, so
        // updateItemState has a context when the holder is bound.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.config_load_for_save_item_view, parent, false);
        ConfigLoadSaveItemHolder holder = new ConfigLoadSaveItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ConfigLoadSaveItemHolder fileItemHolder = (ConfigLoadSaveItemHolder) holder;
        final ParamsItem item = items.get(position);
        fileItemHolder.icon.setImageResource(KeysMapToolBar.getToolbarIcon(item.getDevice()));
        fileItemHolder.nameView.setText(item.getTitle());
        // Binding passes triggerAnim false, so only the background, the remove button and the text
        // colour follow the wrapper; the views' own selected state changes only on clicks.
        if (item.isSelected()) {
            updateItemState(fileItemHolder, true, false);
        } else {
            updateItemState(fileItemHolder, false, false);
        }
        // Both listeners read the wrapper back from the view tag, so a recycled holder that is
        // rebound to another row acts on its new item.
        fileItemHolder.removeButton.setTag(item);
        fileItemHolder.itemView.setTag(item);
        fileItemHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compareAndSet lets only the first remove click through. The flag then stays set
                // until setData runs, which blocks row clicks too. The id passed is always 0.
                if (null != removeListener
                        && deleting.compareAndSet(false, true)
                        && null != v.getTag()) {
                    ParamsItem rmvItem = (ParamsItem) v.getTag();
                    removeListener.onRemove(0, rmvItem.getParamsFile());
                }
            }
        });
        fileItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleting.get()) {
                    MelvivanLog.warn(TAG, "itemView onClick > deleting processing, and dismissed.");
                    return;
                }
                ParamsItem clickItem = (ParamsItem) v.getTag();
                // This is the index of the tagged wrapper in the current list. A result of -1
                // means the row no longer belongs to the list, and the click is dropped.
                int clickIdx = items.indexOf(clickItem);
                if (-1 != clickIdx) {
                    int selectedIdx;
                    // The loop clears every selected wrapper, including the clicked one if it was
                    // already selected. Visible rows are restyled with animation, and rows without
                    // a holder are rebound through notifyItemChanged. Example: with rows A, B and
                    // C, B selected and C clicked, index 1 is restyled as unselected and B is
                    // cleared; then C is highlighted and its file is passed to onSelect.
                    for (selectedIdx = 0; selectedIdx < items.size(); ++selectedIdx) {
                        ParamsItem iterItem = items.get(selectedIdx);
                        if (iterItem.isSelected()) {
                            ConfigLoadSaveItemHolder iterHolder = (ConfigLoadSaveItemHolder) recyclerView.findViewHolderForLayoutPosition(selectedIdx);
                            if (iterHolder != null) {
                                updateItemState(iterHolder, false, true);
                            } else {
                                notifyItemChanged(selectedIdx);
                            }
                            iterItem.setSelected(false);
                            items.set(selectedIdx, iterItem);
                        }
                    }
                    // The clicked row is styled after the loop so the loop cannot undo it.
                    updateItemState(fileItemHolder, true, true);
                    clickItem.setSelected(true);
                    items.set(clickIdx, clickItem);
                    if (null != selectListener) {
                        selectListener.onSelect(0, clickItem.getParamsFile());
                    }
                } else {
                    MelvivanLog.warn(TAG, "invalid itemView is clicked, and is dismissed.");
                }
            }
        });
    }

    /**
     * triggerAnim also sets the selected state of the row and the icon; without it, only the
     * background, the remove button and the text colour change. INVISIBLE keeps the remove
     * button's space, so the row layout does not shift.
     */
    private void updateItemState(ConfigLoadSaveItemHolder fileItemHolder, boolean select, boolean triggerAnim) {
        if (triggerAnim) {
            fileItemHolder.itemView.setSelected(select);
            fileItemHolder.icon.setSelected(select);
        }
        int state = select ? R.color.config_load_item_name_selected : R.color.config_load_item_name_normal;
        if (select) {
            fileItemHolder.backView.setBackgroundResource(R.drawable.drag_view_focu_btn);
            fileItemHolder.removeButton.setVisibility(View.VISIBLE);
        } else {
            fileItemHolder.backView.setBackground(null);
            fileItemHolder.removeButton.setVisibility(View.INVISIBLE);
        }
        fileItemHolder.nameView.setTextFillColor(ContextCompat.getColor(context, state));
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    /**
     * Holds the four views of one row, found once by id when the holder is created.
     */
    class ConfigLoadSaveItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private SuperTextView nameView;
        private View backView;
        private ImageView removeButton;

        public ConfigLoadSaveItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_type_icon);
            nameView = (SuperTextView) itemView.findViewById(R.id.drag_load_stv_name);
            removeButton = (ImageView) itemView.findViewById(R.id.drag_load_iv_remove);
            backView = itemView.findViewById(R.id.drag_load_back_view);
        }
    }
}
