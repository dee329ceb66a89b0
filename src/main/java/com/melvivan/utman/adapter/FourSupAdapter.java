/*
 * Lists FourTimeFireSupBean entries as item_4sup_config rows through a custom GunViewHolder that
 * caches the title view and two buttons. createBaseViewHolder sends holder creation to
 * createViewHolder, so convert can cast the library's holder to GunViewHolder. bindItem then shows
 * the delete and change buttons only on the selected entry and registers their clicks with the
 * adapter.
 */
package com.melvivan.utman.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melvivan.utman.R;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;

import java.util.List;

public class FourSupAdapter extends BaseQuickAdapter {

    public FourSupAdapter(@Nullable List data) {
        super(R.layout.item_4sup_config, data);
    }

    /**
     * Every holder the library creates goes through here, so each one is a GunViewHolder and the
     * cast in convert holds.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return createViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        GunViewHolder costomHolder= (GunViewHolder) helper;
        bindItem(costomHolder, (FourTimeFireSupBean) item);
    }


    protected void bindItem(GunViewHolder holder, FourTimeFireSupBean item){
        holder.nameView.setText(item.gunName);
        holder.deleteButton.setVisibility(item.isSelected?View.VISIBLE:View.GONE);
        holder.changeButton.setVisibility(item.isSelected?View.VISIBLE:View.GONE);

        // Clicks on these ids go to the adapter's child-click listener together with the row
        // position, not to a listener set on the button itself.
        holder.addOnClickListener(R.id.mBtnDelete);
        holder.addOnClickListener(R.id.mBtnChange);
        // The selected state lets the row's background reflect the entry's isSelected flag.
        holder.itemView.setSelected(item.isSelected);

        holder.deleteButton.setVisibility(item.isSelected?View.VISIBLE:View.GONE);
        holder.changeButton.setVisibility(item.isSelected?View.VISIBLE:View.GONE);


    }
    /**
     * Looks up the three views once per inflated row, so binds do not repeat findViewById.
     */
    static class GunViewHolder extends BaseViewHolder{
        private TextView nameView;
        private Button deleteButton;
        private Button changeButton;

        public GunViewHolder(View itemView) {

            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.mConfigTitleTv);
            deleteButton = (Button)itemView.findViewById(R.id.mBtnDelete);
            changeButton = (Button) itemView.findViewById(R.id.mBtnChange);

        }

    }

    protected GunViewHolder createViewHolder(View view){
        GunViewHolder holder =new GunViewHolder(view);
        return holder;
    }
}
