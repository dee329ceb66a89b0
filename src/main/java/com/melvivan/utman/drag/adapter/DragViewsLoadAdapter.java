/*
 * Lists parameter files to load in four kinds of rows: an empty placeholder at position 0, the
 * preset files, one separator, then the custom files. setDevice builds the placeholder, setData
 * wraps the files in unselected ParamsItems, and getItemViewType maps each position to its kind,
 * which onCreateViewHolder, onBindViewHolder and clearSelection all rely on. A click clears the
 * selection in all three groups, highlights the clicked row and reports its kind and its index
 * inside its group; getSelectedParams reads the selection back. With 3 presets and 2 customs there
 * are 7 rows: 0 is the placeholder, 1 to 3 are presets, 4 is the separator, and 5 and 6 are
 * customs.
 */
package com.melvivan.utman.drag.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.container.KeysMapToolBar;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;

import java.util.ArrayList;
import java.util.List;

import app.touch.ParamsItem;

public class DragViewsLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = DragViewsLoadAdapter.class.getSimpleName();

    /**
     * The first call builds the placeholder, with an empty title and params holding a ParamsBean
     * that carries only a description, turned into JSON by Gson. Later calls only change its
     * device and clear its selection. The first call reads a string from context, so it must come
     * after the adapter is attached. It does not notify the adapter.
     */
    public void setDevice(int device) {
        if (null == emptyItem) {
            ParamsBean params = new ParamsBean();
            params.setDescribe(context.getString(R.string.dragv_setting_loader_empty_data_description));
            ParamsFileBean fileItem = new ParamsFileBean();
            fileItem.device = device;
            fileItem.title = "";
            fileItem.params = new Gson().toJson(params);
            emptyItem = new ParamsItem(fileItem, false);
        } else {
            ParamsFileBean fileItem = emptyItem.getParamsFile();
            fileItem.device = device;
            emptyItem.setSelected(false);
        }
    }

    public interface OnLoadItemSelectedListener {
        void onLoadItemSelected(int type, int pos);
    }

    private Context context;
    private OnLoadItemSelectedListener listener;
    /**
     * Selection lives on these wrappers and on emptyItem, not in a position field.
     */
    private List<ParamsItem> presetList = new ArrayList<>(), customList = new ArrayList<>();
    private ParamsItem emptyItem;

    private RecyclerView recyclerView;

    public void setOnLoadItemSelectedListener(OnLoadItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the selected preset or custom file, else emptyItem's file. setDevice must have run
     * first or emptyItem is null.
     */
    public ParamsFileBean getSelectedParams() {
        for (ParamsItem item : presetList) {
            if (item.isSelected()) {
                return item.getParamsFile();
            }
        }
        for (ParamsItem item : customList) {
            if (item.isSelected()) {
                return item.getParamsFile();
            }
        }
        return emptyItem.getParamsFile();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    /**
     * The preset list is replaced without notifying, so the single notify for the custom list,
     * when needUpdate is set, covers both.
     */
    public void setData(List<ParamsFileBean> presetList, List<ParamsFileBean> customList, boolean needUpdate) {
        updateList(this.presetList, presetList, false);
        updateList(this.customList, customList, needUpdate);
    }

    private void updateList(List<ParamsItem> dest, List<ParamsFileBean> src, boolean needUpdate) {
        // A null source keeps the old rows of that group. For the custom list it also skips the
        // notify, even when needUpdate is set.
        if (null == src) {
            MelvivanLog.warn(TAG, "updateDataInternal > empty data is dismissed.");
            return;
        }
        int oldSize = dest.size();
        if (oldSize > 0) {
            dest.clear();
        }
        for (ParamsFileBean fileItem : src) {
            ParamsItem item = new ParamsItem(fileItem, false);
            dest.add(item);
        }
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The separator is a bare View whose height comes from a dimension resource, so it needs
        // no layout file. It uses the context saved in onAttachedToRecyclerView.
        if (viewType == 32) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.dragv_config_load_separator_line_width));
            View separatorLine = new View(context);
            separatorLine.setLayoutParams(params);
            separatorLine.setBackgroundResource(R.drawable.line_config_list_separator);
            holder = new SeparatorViewHolder(separatorLine);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.drag_load_item_view, parent, false);
            holder = new LoadItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Separator rows have nothing to bind and no click handler.
        if (type == 32 || holder instanceof SeparatorViewHolder) {
            return;
        }


        String comment;
        final LoadItemViewHolder fileItemHolder = (LoadItemViewHolder) holder;
        ParamsItem fileItem;
        int setAdapterPosition = 0;

        switch (type) {
            case 17: {
                // Position 0 is the placeholder, so the preset index is the position minus 1.
                setAdapterPosition = position - 1;
                fileItem = presetList.get(setAdapterPosition);
                comment = context.getString(R.string.drag_view_config_load_comment_default);
                fileItemHolder.commentView.setTextColor(ContextCompat.getColor(context, R.color.config_load_file_comment_default));
                fileItemHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.config_load_item_bg_default));
                break;
            }
            case 18: {
                // Skips the placeholder, the presets and the separator; with 3 presets, position 5
                // gives custom index 0.
                setAdapterPosition = position - presetList.size() - 2;
                fileItem = customList.get(setAdapterPosition);
                comment = context.getString(R.string.drag_view_config_load_comment_custom);
                fileItemHolder.commentView.setTextColor(ContextCompat.getColor(context, R.color.config_load_file_comment_custom));
                fileItemHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.config_load_item_bg_custom));
                break;
            }
            case 49: {
                setAdapterPosition = 0;
                comment = context.getString(R.string.dragv_setting_loader_empty_data);
                // emptyItem must already exist through setDevice before position 0 is bound.
                fileItem = emptyItem;
                fileItemHolder.commentView.setTextColor(ContextCompat.getColor(context, R.color.config_load_file_comment_empty));
                fileItemHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.config_load_item_bg_default));
                break;
            }
            default: {
                MelvivanLog.warn(TAG, "unkown type(%d) detected, dismiss this holder setting.", type);
                return;
            }
        }
        // This is the index inside the row's group that is reported to the listener, and it is 0
        // for the placeholder.
        final int finalAdapterPos = setAdapterPosition;


        fileItemHolder.icon.setImageResource(KeysMapToolBar.getToolbarIcon(fileItem.getDevice()));


        // Binding passes triggerAnim false, so only the background and the text colour follow the
        // wrapper.
        if (fileItem.isSelected()) {
            updateItemState(fileItemHolder, true, false);
        } else {
            updateItemState(fileItemHolder, false, false);
        }

        fileItemHolder.commentView.setText(context.getString(R.string.drag_view_config_load_file_comment, comment));
        fileItemHolder.nameView.setText(fileItem.getTitle());
        // The click handler reads the wrapper back from this tag.
        fileItemHolder.itemView.setTag(fileItem);

        fileItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three groups are cleared before the clicked row is marked, so a selection in
                // another group is dropped too. A click on the row that was already selected
                // clears it and then reselects it.
                clearSelection(null, 49);
                clearSelection(presetList, 17);
                clearSelection(customList, 18);

                ParamsItem clickItem = (ParamsItem) v.getTag();
                updateItemState(fileItemHolder, true, true);
                clickItem.setSelected(true);
                // Writes the wrapper back to where it came from; type and finalAdapterPos were
                // fixed when the row was bound.
                if (type == 49) {
                    emptyItem = clickItem;
                } else if (type == 17) {
                    presetList.set(finalAdapterPos, clickItem);
                } else {
                    customList.set(finalAdapterPos, clickItem);
                }

                if (null != listener) {
                    listener.onLoadItemSelected(type, finalAdapterPos);
                }
            }
        });
    }

    /**
     * For type 49, the list argument is ignored and the placeholder at position 0 is cleared
     * whether or not it was selected. For the two groups, each selected index is turned into a
     * layout position with the same offsets as getItemViewType: preset index i sits at i + 1, and
     * custom index i sits at presetCount + 2 + i. Visible holders are restyled with animation, and
     * the rest are rebound by notifyItemChanged.
     */
    private void clearSelection(List<ParamsItem> list, int type) {
        if (type == 49) {
            emptyItem.setSelected(false);
            LoadItemViewHolder iterHolder = (LoadItemViewHolder) recyclerView.findViewHolderForLayoutPosition(0);
            if (iterHolder != null) {
                updateItemState(iterHolder, false, true);
            } else {
                notifyItemChanged(0);
            }
        } else {
            int size = list.size();
            for (int selectedIdx = 0; selectedIdx < size; ++selectedIdx) {
                ParamsItem iterItem = list.get(selectedIdx);
                if (iterItem.isSelected()) {
                    int realPosition = 0;
                    if (type == 18) {
                        realPosition = presetList.size() + 2 + selectedIdx;
                    } else if (type == 17) {
                        realPosition = selectedIdx + 1;
                    } else {
                        realPosition = selectedIdx;
                    }
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(realPosition);
                    // A separator at the computed position ends the whole method, leaving this
                    // wrapper and any later selected wrappers of the group unchanged.
                    if (holder instanceof SeparatorViewHolder) {
                        MelvivanLog.warn(TAG, "unSelectOthers > holder is not an instance of FileItemHolder, dismiss");
                        return;
                    }
                    iterItem.setSelected(false);
                    list.set(selectedIdx, iterItem);
                    LoadItemViewHolder iterHolder = (LoadItemViewHolder) holder;
                    if (iterHolder != null) {
                        updateItemState(iterHolder, false, true);
                    } else {
                        notifyItemChanged(realPosition);
                    }
                }
            }
        }
    }

    /**
     * triggerAnim also sets the selected state of the row and the icon; without it, only the
     * background and the name colour change.
     */
    private void updateItemState(LoadItemViewHolder fileItemHolder, boolean select, boolean triggerAnim) {
        if (triggerAnim) {
            fileItemHolder.itemView.setSelected(select);
            fileItemHolder.icon.setSelected(select);
        }

        int state = select ? R.color.config_load_item_name_selected : R.color.config_load_item_name_normal;
        if (select) {
            fileItemHolder.backView.setBackgroundResource(R.drawable.drag_view_focu_btn);
        } else {
            fileItemHolder.backView.setBackground(null);
        }

        // Context.getColor exists from API 23; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fileItemHolder.nameView.setTextFillColor(context.getColor(state));
        } else {
            fileItemHolder.nameView.setTextFillColor(context.getResources().getColor(state));
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the placeholder and the separator. They are counted even when
        // both lists are empty, which gives 2.
        return (null == presetList ? 0 : presetList.size()) + (null == customList ? 0 : customList.size()) + 2;
    }

    // view types: 49 empty item, 17 preset item, 32 separator, 18 custom item
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (position == 0) {
            viewType = 49;
        } else if (position < presetList.size() + 1) {
            viewType = 17;
        } else if (position == presetList.size() + 1) {
            viewType = 32;
        } else {
            viewType = 18;
        }
        return viewType;
    }

    class SeparatorViewHolder extends RecyclerView.ViewHolder {
        public SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one file row, found once by id.
     */
    class LoadItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        private TextView commentView;
        private SuperTextView nameView;
        private View backView;

        public LoadItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_type_icon);
            commentView = (TextView) itemView.findViewById(R.id.drag_load_item_comment);
            nameView = (SuperTextView) itemView.findViewById(R.id.drag_load_stv_name);
            backView = itemView.findViewById(R.id.drag_load_back_view);
        }
    }
}
