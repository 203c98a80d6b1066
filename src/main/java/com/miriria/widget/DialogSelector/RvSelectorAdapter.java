/*
 * Shows a list of strings as RecyclerView rows, each with its text and a selected or unselected
 * icon, and tracks one chosen string. onBindViewHolder seeds selectResult with curIp the first
 * time that row binds while nothing is chosen, marks the row whose text equals selectResult, and
 * installs a click listener that moves the mark. tempHolder keeps the holder last marked, so a
 * click can clear its icon without a rebind. Callers pass the data with setDataList and read the
 * choice back through getSelectResult.
 */
package com.miriria.widget.DialogSelector;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miriria.widget.R;

import java.util.ArrayList;

public class RvSelectorAdapter extends RecyclerView.Adapter {
    /**
     * Null until setDataList runs; getItemCount reports 0 in that case.
     */
    private ArrayList<String> dataList;

    private Context context;
    /**
     * The value treated as chosen before any click, once its row is bound.
     */
    private String curIp;

    public RvSelectorAdapter(Context context, String ip) {
        this.context = context;
        this.curIp = ip;
    }

    /**
     * Holder whose icon was last set to selected; a click resets its icon before marking the
     * clicked row.
     */
    private ItemViewHolder tempHolder = null;

    /**
     * An empty value means nothing is chosen yet, which is the only state in which binding copies
     * curIp in.
     */
    private String selectResult = "";

    public String getSelectResult() {
        return selectResult;
    }

    /**
     * A non-empty value set before binding stops the curIp seeding and decides which row gets
     * marked.
     */
    public void setSelectResult(String selectResult) {
        this.selectResult = selectResult;
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    /**
     * Stores the reference only; the adapter is not notified here.
     */
    public void setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;
    }

    /**
     * Every row uses the same layout, whatever the viewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View v = LayoutInflater.from(context).inflate(R.layout.item_dialog_selector,parent,false);
        // 实例化viewholder
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder curHolder = (ItemViewHolder) holder;
            // Null or empty entries keep whatever text the holder already showed.
            final String bean = dataList.get(position);
            if (!TextUtils.isEmpty(bean)) {
                curHolder.tvServerIp.setText(bean);
                // Binding the current value also seeds selectResult, so reading it before any
                // click returns curIp. A choice already made is kept.
                if (bean.equals(curIp) && TextUtils.isEmpty(selectResult)) {
                    selectResult = curIp;
                }
            }
            // The mark follows selectResult, so a reused holder drops the mark of its old row.
            if (!TextUtils.isEmpty(bean) && bean.equals(selectResult)) {
                tempHolder = curHolder;
                curHolder.ivSelectFlag.setImageResource(R.mipmap.icon_selected);
            } else {
                curHolder.ivSelectFlag.setImageResource(R.mipmap.icon_unselect);
            }
            // A new listener on each bind captures this holder and its bean, so a reused holder
            // acts for its current row.
            curHolder.rlSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null until some row has been marked or clicked.
                    if (tempHolder != null) {
                        tempHolder.ivSelectFlag.setImageResource(R.mipmap.icon_unselect);
                    }
                    curHolder.ivSelectFlag.setImageResource(R.mipmap.icon_selected);
                    // Clicking a row with an empty entry marks its icon but leaves the previous
                    // selectResult unchanged.
                    if (!TextUtils.isEmpty(bean)) {
                        selectResult = bean;
                    }
                    tempHolder = curHolder;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSelectFlag;
        TextView tvServerIp;
        RelativeLayout rlSelector;

        /**
         * The three ids must exist in item_dialog_selector with matching view types, or the casts
         * fail.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            ivSelectFlag = (ImageView) itemView.findViewById(R.id.ivSelectFlag);
            tvServerIp = (TextView) itemView.findViewById(R.id.tvServerIp);
            rlSelector = (RelativeLayout) itemView.findViewById(R.id.rlSelector);
        }
    }
}
