/*
 * Shows MacroItem rows inflated from adapter_item_macro_list, each with an optional icon, a title
 * and a detail view that can be hidden. Taps on the title and taps on the detail view go to two
 * separate ItemClickListeners, identified by the holder's adapter position at the time of the tap.
 * setItems swaps in a new list and redraws, and a null list shows as empty. The constructors also
 * convert the dp sizes to pixels and store the padding, minimum height and gravity.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.utman.R;

import java.util.ArrayList;

public class MacroListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MacroListAdapter";
    private ArrayList<MacroItem> items;
    private Context context;
    private int width;
    private int height;
    private int measuredHeight;
    private int paddingStart;
    private int minHeight;
    private int gravity;
    private ItemClickListener titleClickListener;
    private ItemClickListener detailClickListener;

    /**
     * Shorthand with height 0, minimum height 48 and Gravity.START.
     */
    public MacroListAdapter(Context context, ArrayList<MacroItem> items, int widthDps, int paddingStart) {
        this(context, items, widthDps, 0, paddingStart, 48, Gravity.START);
    }

    public MacroListAdapter(Context context, ArrayList<MacroItem> items, int widthDps, int heightDps, int paddingStart, int minHeight, int gravity) {
        this.context = context;
        // Width and height are converted from dp to pixels here. paddingStart and minHeight are
        // stored exactly as passed.
        this.width = DensityUtils.dp2px(widthDps);
        this.height = DensityUtils.dp2px(heightDps);
        this.minHeight=minHeight;
        this.paddingStart = paddingStart;
        this.gravity = gravity;
        this.items = items;
    }

    public void setItems(ArrayList<MacroItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnTitleClickListener(ItemClickListener listener) {
        titleClickListener = listener;
    }

    public void setOnDetailClickListener(ItemClickListener listener) {
        detailClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.adapter_item_macro_list, parent, false);
        // The view has only been inflated at this point and has not been measured or laid out.
        measuredHeight= itemView.getMeasuredHeight();
       return new MacroViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only MacroViewHolder rows are bound, and onCreateViewHolder creates no other kind.
        if (holder instanceof MacroViewHolder) {
            MacroViewHolder mHolder = (MacroViewHolder) holder;
            View itemView = mHolder.itemView;
            // The views are looked up on every bind because MacroViewHolder caches none of them.
            ImageView iconView = itemView.findViewById(R.id.macro_icon);
            TextView titleView = itemView.findViewById(R.id.macro_title);
            TextView detailView = itemView.findViewById(R.id.macro_detail);
            MacroItem itemData = items.get(position);
            titleView.setText(itemData.getTitle());
            // An icon resource of -1, which the two-argument MacroItem constructor sets, hides the
            // icon. INVISIBLE keeps its layout space, unlike GONE.
            if (itemData.getIconRes() == -1) {
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                // Decodes the resource into a new bitmap on every bind, on the calling thread.
                iconView.setImageBitmap(BitmapFactory.decodeResource(itemView.getResources(), itemData.getIconRes()));
            }
            // INVISIBLE keeps the detail view's layout space whether or not it is shown.
            if (!itemData.isDetailShown()) {
                detailView.setVisibility(View.INVISIBLE);
            } else {
                detailView.setVisibility(View.VISIBLE);
            }

            // The listeners capture the holder rather than the position. A tap therefore reports
            // getAdapterPosition at tap time, which follows later inserts and removals.
            titleView.setOnClickListener(v -> {
                notifyTitleClick(holder, v);
            });
            itemView.findViewById(R.id.macro_detail).setOnClickListener(v -> {
                notifyDetailClick(holder, v);
            });
            measuredHeight= itemView.getHeight();
        }
    }

    private void notifyTitleClick(RecyclerView.ViewHolder holder, View v) {
        if (titleClickListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or an update is waiting for layout, and a listener may receive that value.
            titleClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    private void notifyDetailClick(RecyclerView.ViewHolder holder, View v) {
        if (detailClickListener != null) {
            detailClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    class MacroViewHolder extends RecyclerView.ViewHolder{
        public MacroViewHolder(View itemView){
            super(itemView);
        }
    }
    /**
     * Row data holding a title, an icon resource (-1 for none) and whether the detail view shows.
     * extraId, subtitle and detail are optional extras, set through setters that return the same
     * item.
     */
    public static class MacroItem {
        private int iconRes;
        private String title;
        private boolean showDetail;
        private int extraId;
        private String subtitle;
        private String detail;

        public MacroItem(String title, int iconRes, boolean showDetail) {
            this.iconRes = iconRes;
            this.title = title;
            this.showDetail = showDetail;
        }

        public MacroItem(String title, boolean showDetail) {
            this(title, -1, showDetail);
        }

        public boolean isDetailShown() {
            return showDetail;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }


        public int getExtraId() {
            return extraId;
        }

        /**
         * Returns this so extras can be chained onto the constructor, as in new MacroItem("A",
         * true).setExtraId(5).setDetail("x").
         */
        public MacroItem setExtraId(int extraId) {
            this.extraId = extraId;
            return this;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public MacroItem setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public String getDetail() {
            return detail;
        }

        public MacroItem setDetail(String detail) {
            this.detail = detail;
            return this;
        }
    }

    public interface ItemClickListener {
        public abstract void onItemClick(int position);
    }
}
