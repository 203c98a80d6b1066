/*
 * Shows the clips of a remote manuscript as thumbnails and opens a full preview when one is
 * tapped. Image clips load a thumbnail built by OSSThumbUtils.getClipThumb from the clip URL,
 * while video clips load one built by getVideoThumb from the clip's thumb value and show a play
 * icon. Tapping a bound row starts PreviewRemoteClipActivity with the whole list and that row's
 * index.
 */
package com.rentaren.xinwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miriria.widget.CustomRatioImageView;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.activity.PreviewRemoteClipActivity_;
import com.rentaren.xinwen.bean.clip.ClipBean;
import com.rentaren.xinwen.constant.EClipTypes;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.OSSThumbUtils;

import java.util.ArrayList;

public class RemoteClipAdapter extends RecyclerView.Adapter
{
    private ArrayList<ClipBean> clips;

    private Context             context;

    /**
     * clips stays null, which means no rows, until setClips is called.
     */
    public RemoteClipAdapter(Context context)
    {
        this.context = context;
    }

    public ArrayList<ClipBean> getClips()
    {
        return clips;
    }

    public void setClips(ArrayList<ClipBean> clips)
    {
        this.clips = clips;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_clips_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * position is final so the click listener can use it; the preview opens at the index the row
     * had when it was bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ClipBean clipBean = clips.get(position);
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        ItemViewHolder tempHolder = (ItemViewHolder) holder;
        // A null entry is skipped: no thumbnail and no listener are set for it.
        if (clipBean != null)
        {
            // ivPlayVideo is hidden for image clips and shown for video clips.
            if (EClipTypes.IMAGE == clipBean.getTypes())
            {
                // 图片类型
                ImageLoaderUtils.displayImageForIv(tempHolder.ivRemoteClipThumb,
                        OSSThumbUtils.getClipThumb(clipBean.getUrl()));
                tempHolder.ivPlayVideo.setVisibility(View.GONE);
            }
            else if (clipBean.getTypes() == EClipTypes.VIDEO)
            {
                // 视频类型直接拼缩略图
                tempHolder.ivPlayVideo.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageForIv(tempHolder.ivRemoteClipThumb,
                        OSSThumbUtils.getVideoThumb(clipBean.getThumb()));
            }

            tempHolder.rlClipItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The clips list is passed as is with curIndex set to this row, so the preview
                    // can page through every clip.
                    PreviewRemoteClipActivity_.intent(context).clipBeans(clips).curIndex(position)
                            .start();
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return clips == null ? 0 : clips.size();
    }

    /**
     * Caches the row container, thumbnail and play icon views found once in the constructor.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {

        RelativeLayout             rlClipItem;

        // 显示的素材缩略图
        CustomRatioImageView       ivRemoteClipThumb;

        // 是否显示作为视频素材展示
        ImageView                  ivPlayVideo;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.rlClipItem = (RelativeLayout) itemView.findViewById(R.id.rlClipItem);
            this.ivRemoteClipThumb = (CustomRatioImageView) itemView
                    .findViewById(R.id.ivRemoteClipThumb);
            this.ivPlayVideo = (ImageView) itemView.findViewById(R.id.ivPlayVideo);
        }
    }
}
