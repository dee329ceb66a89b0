/*
 * Shows a list of Item entries as single-line gray TextViews that are built in code, each with an
 * optional square icon on one side, and reports taps to a listener as the adapter position of the
 * tapped row. The items list is held by reference: setItems swaps it and redraws everything, while
 * edits to the same list need the caller to notify. itemHeight is first taken by measuring each
 * new view in onCreateViewHolder, then replaced by the real height of laid-out views in
 * onBindViewHolder, and getItemHeight returns the latest value.
 */
package com.melvivan.utman.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.MelvivanLog;

import java.util.ArrayList;

public class SimpleTextRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SimpleTextRvAdapter";
    private Context context;
    private ArrayList<Item> items;
    private int verticalPadding;
    private int horizontalPadding;
    private int gravity;
    private int textSize;
    /**
     * Used directly as the pixel width and height of the icon bounds, with no dp conversion.
     */
    private int iconSize;
    private OnItemClickListener itemClickListener;
    /**
     * Stays 0 until the first view holder is created.
     */
    private int itemHeight;

    public SimpleTextRvAdapter(Context context, ArrayList<Item> citems, int verticalPadding, int textSize) {
        // Defaults are no horizontal padding, 48 px icons and start gravity.
        this(context, citems, verticalPadding, 0, textSize, 48, Gravity.START);
    }

    public SimpleTextRvAdapter(Context context, ArrayList<Item> citems, int verticalPadding, int horizontalPadding, int textSize, int iconSize, int gravity) {
        this.context = context;
        // Only the paddings go through dpToPx; textSize and iconSize are used as pixels exactly as
        // passed.
        this.verticalPadding = DensityUtils.dpToPx(verticalPadding);
        this.horizontalPadding = DensityUtils.dpToPx(horizontalPadding);
        this.iconSize = iconSize;
        this.textSize = textSize;
        this.gravity = gravity;
        this.items = citems;
    }

    public void setItems(ArrayList<Item> citems) {
        this.items = citems;
        this.notifyDataSetChanged();

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView itemView = new TextView(context);
        itemView.setPadding(horizontalPadding, verticalPadding,
                horizontalPadding, verticalPadding);
        // Full width and content height, so the measured height depends on padding and text size.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        itemView.setSingleLine();
        itemView.setGravity(gravity);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A 0 spec means UNSPECIFIED, so the view gets its natural height (text plus both vertical
        // paddings) before it is attached, and each new holder overwrites itemHeight.
        itemView.measure(0, 0);
        itemView.setTextColor(Color.GRAY);
        itemHeight = itemView.getMeasuredHeight();
        return new ItemViewHolder(itemView);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            TextView itemView = (TextView) holder.itemView;
            Item item = items.get(position);
            itemView.setText(item.getText());
            // -1 means keep the view's current color instead of setting one.
            if (item.textColor!= -1){
                itemView.setTextColor(item.textColor);
            }
            MelvivanLog.info(TAG, "onBindViewHolder, item:%s, res:%d, direction:%d.", item.getText(), item.getIconRes(), item.direction);
            // Clears any icon left on a recycled view, so an item without an icon does not show
            // the previous row's icon.
            itemView.setCompoundDrawables(null, null, null, null);
            if (item.getIconRes() != -1) {
                Drawable drawable = ContextCompat.getDrawable(context, item.getIconRes());
                // setCompoundDrawables draws a drawable at its own bounds, so without these bounds
                // the icon would have zero size.
                drawable.setBounds(0, 0, iconSize, iconSize);
                // direction: 1 top, 2 bottom, 3 left, 4 right
                switch (item.direction) {
                    case 1:
                        itemView.setCompoundDrawables(null, drawable, null, null);
                        break;
                    case 2:
                        itemView.setCompoundDrawables(null, null, null, drawable);
                        break;
                    case 3:
                        itemView.setCompoundDrawables(drawable, null, null, null);
                        break;
                    case 4:
                        itemView.setCompoundDrawables(null, null, drawable, null);
                        break;
                    // Any other direction value binds no icon even when iconRes is set.
                    default:
                        break;
                }
            }
            // The position is read when the tap happens, so moves after binding are reflected; it
            // can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            itemView.setOnClickListener((View v) -> notifyItemClicked(holder, v));
            // Height is 0 before the view's first layout, so only laid-out views replace the
            // measured estimate.
            if (itemView.getHeight() > 0) {
                itemHeight = itemView.getHeight();
            }
        }
    }

    private void notifyItemClicked(RecyclerView.ViewHolder holder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the list's contents with plain text items (no icon, direction 3). A null list is
     * ignored, and no adapter is notified.
     */
    public static void fillItems(ArrayList<Item> items, String... texts) {
        if (items == null) {
            return;
        }
        items.clear();
        for (String text : texts) {
            items.add(new Item(text));
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * iconRes -1 means no icon, direction 1 to 4 picks top, bottom, left or right, and textColor
     * -1 keeps the view's color.
     */
    public static class Item {
        private int iconRes;
        private String text;
        private int direction;
        private int textColor;
        private ArrayList<Item> children;

        public Item(String text, int iconRes, int direction) {
            this(text, iconRes, direction, -1);
        }

        public Item(String text, int iconRes, int direction, int textColor) {
            this.iconRes = iconRes;
            this.text = text;
            this.direction = direction;
            this.textColor = textColor;
        }

        public Item(String text) {
            this(text, -1, 3);
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getText() {
            return text;
        }

        /**
         * Created on first access, so callers never get null.
         */
        public ArrayList<Item> getChildren() {
            if (this.children == null) {
                this.children = new ArrayList<>();
            }
            return children;
        }
    }
}
