/*
 * Shows search results, a list of remote manuscript beans, in a RecyclerView with
 * search_manuscript_item rows bound to image, name, description and creation time. It has no view
 * types, classification label or used state, and it reads the holder's public fields directly. The
 * list is set by reference through setData, and a tap on a row passes that bean's unique id to the
 * SearchPresenter.
 */
package com.rentaren.xinwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.bean.manuscript.RemoteManuscriptBean;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.presenter.SearchPresenter;
import com.rentaren.xinwen.utils.DateTimeUtils;

import java.util.ArrayList;

public class SearchManuscriptAdapter extends RecyclerView.Adapter {
    /**
     * Null until setData is called; getItemCount returns 0 meanwhile, so no bind runs.
     */
    private ArrayList<RemoteManuscriptBean> data;
    private Context context;
    /**
     * May be null; a click then does nothing.
     */
    private SearchPresenter searchPresenter;

    public SearchManuscriptAdapter(Context context, SearchPresenter searchPresenter) {
        this.context = context;
        this.searchPresenter = searchPresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout; attachToRoot is false because RecyclerView attaches the
        // row.
        View view = LayoutInflater.from(context).inflate(R.layout.search_manuscript_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final RemoteManuscriptBean remoteManuscriptBean = data.get(position);
            ItemViewHolder tempHolder = ((ItemViewHolder) holder);
            // Only a non-empty URL is loaded, and it is passed unchanged; for an empty URL the
            // image view is not touched in this bind, so a recycled holder keeps whatever it last
            // showed.
            if(!TextUtils.isEmpty(remoteManuscriptBean.getBgurl())){
                ImageLoaderUtils.displayImageForIv(tempHolder.ivLocalManuImg, remoteManuscriptBean.getBgurl());
            }
            tempHolder.tvLocalManuscriptDesc.setText(remoteManuscriptBean.getDescription());
            tempHolder.tvLocalManuscriptName.setText(remoteManuscriptBean.getName());
            tempHolder.tvLocalManuscriptTime.setText(DateTimeUtils.formatTime(remoteManuscriptBean.getCreatedtime()));
            // A new listener is set on each bind and captures this row's bean, so a recycled
            // holder's click always uses the bean it was last bound to.
            tempHolder.llRemoteManuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchPresenter != null) {
                        searchPresenter.getRemoteManuById(remoteManuscriptBean.getUniqueid());
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public ArrayList<RemoteManuscriptBean> getData() {
        return data;
    }

    /**
     * Stores the caller's list object without notifying the RecyclerView; the caller must trigger
     * a redraw.
     */
    public void setData(ArrayList<RemoteManuscriptBean> data) {
        this.data = data;
    }

    /**
     * Caches the row's child views once at creation; the fields are public and are read directly
     * by onBindViewHolder.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLocalManuImg;
        public TextView tvLocalManuscriptName;
        public TextView tvLocalManuscriptDesc;
        public TextView tvLocalManuscriptTime;
        public LinearLayout llRemoteManuItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivLocalManuImg = (ImageView) itemView.findViewById(R.id.ivLocalManuImg);
            tvLocalManuscriptName = (TextView) itemView.findViewById(R.id.tvLocalManuscriptName);
            tvLocalManuscriptDesc = (TextView) itemView.findViewById(R.id.tvLocalManuscriptDesc);
            tvLocalManuscriptTime = (TextView) itemView.findViewById(R.id.tvLocalManuscriptTime);
            llRemoteManuItem = (LinearLayout) itemView.findViewById(R.id.llRemoteManuItem);
        }
    }
}
