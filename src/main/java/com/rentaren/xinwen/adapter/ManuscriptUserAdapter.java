/*
 * Lists the users who viewed a remote manuscript, one row each with avatar, name and the time of
 * their action. setManuscriptUser supplies the list, onBindViewHolder reads it by position, and a
 * null list shows no rows.
 */
package com.rentaren.xinwen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miriria.widget.RoundImageView;
import com.rentaren.xinwen.R;
import com.rentaren.xinwen.bean.entity.ManuscriptUserInfo;
import com.rentaren.xinwen.libs.imageloader.ImageLoaderUtils;
import com.rentaren.xinwen.utils.DateTimeUtils;

import java.util.ArrayList;

/**
 * 查看远程新闻稿被哪些人查看过的列表适配器
 */
public class ManuscriptUserAdapter extends RecyclerView.Adapter
{
    private ArrayList<ManuscriptUserInfo> manuscriptUser;

    private Context                       context;

    public ArrayList<ManuscriptUserInfo> getManuscriptUser()
    {
        return manuscriptUser;
    }

    /**
     * Stores the list by reference; rows show changes only once they are rebound.
     */
    public void setManuscriptUser(ArrayList<ManuscriptUserInfo> manuscriptUser)
    {
        this.manuscriptUser = manuscriptUser;
    }

    /**
     * Only the context is stored; the list stays null, and the adapter empty, until
     * setManuscriptUser is called.
     */
    public ManuscriptUserAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * All rows use one layout regardless of viewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.remote_manuscript_user_item,
                parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ItemViewHolder)
        {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ManuscriptUserInfo user = manuscriptUser.get(position);
            // The name view is written only when the name is non-empty.
            if (!TextUtils.isEmpty(user.getName()))
            {
                itemViewHolder.tvManuscriptUserName.setText(user.getName());
            }
            // The avatar is passed to displayImageForDefaultHead on every bind, whatever getHead
            // returns.
            ImageLoaderUtils.displayImageForDefaultHead(itemViewHolder.rivManuscritpUserHead,
                    user.getHead());
            // Reads the same element as user; getActionTime goes straight to
            // DateTimeUtils.formatTime.
            itemViewHolder.tvManuscriptUseTime.setText(DateTimeUtils.formatTime(manuscriptUser
                    .get(position).getActionTime()));
        }
    }

    @Override
    public int getItemCount()
    {
        return manuscriptUser == null ? 0 : manuscriptUser.size();
    }

    /**
     * Caches the three row views found once in the constructor.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        // 新闻稿通过各种方式查阅过的用户的信息
        RoundImageView rivManuscritpUserHead;

        TextView       tvManuscriptUserName;

        // 使用上述方式查看该文章的时间
        TextView       tvManuscriptUseTime;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            this.rivManuscritpUserHead = (RoundImageView) itemView
                    .findViewById(R.id.rivManuscritpUserHead);
            this.tvManuscriptUserName = (TextView) itemView.findViewById(R.id.tvManuscriptUserName);
            this.tvManuscriptUseTime = (TextView) itemView.findViewById(R.id.tvManuscriptUseTime);
        }
    }
}
