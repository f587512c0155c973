/*
 * Binds a category's content entries to rows with a network thumbnail, a VIP badge, a name and a
 * size string, and reports row clicks and long clicks with the position stored in the row tag. If
 * the constructor receives a null list, mObjects stays null and getItemCount reports zero rows.
 * Images load through PicassoUtils.bindNetImage for both filled and empty URLs.
 */
package com.tallavel.livewallpaper.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.unit.PicassoUtils;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.VideoHolder> implements View.OnClickListener, View.OnLongClickListener {
    public static final String TAG = "MeRecycleViewAdapter";
    /**
     * Null when the constructor received null, a case getItemCount guards against.
     */
    private List<GitVideoEntity.CategaryBean.ContentBean> mObjects;

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;
    private Handler myHandler;

    public MyAdapter(Context context, List<GitVideoEntity.CategaryBean.ContentBean> objects, Handler handler) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // With a null list, both mObjects and myHandler stay null.
        if (objects != null) {
            mObjects = objects;
            myHandler = handler;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_recycle, parent, false);
        VideoHolder vh = new VideoHolder(view);
        // The adapter is the shared listener, and rows are told apart by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        GitVideoEntity.CategaryBean.ContentBean object = mObjects.get(position);

        // An empty URL loads nothing: Picasso takes null as no image, cancels the row's earlier
        // load and clears the picture a recycled row still shows.
        if (!"".equals(object.getHimageUrl())) {
            PicassoUtils.getInstance(mContext).bindNetImage(object.getHimageUrl(),
                    holder.imageView);
        } else {
            PicassoUtils.getInstance(mContext).bindNetImage(null, holder.imageView);
        }

        // Both branches set visibility because a recycled row keeps the badge state of its
        // previous item.
        if (object.isVip()) {
            holder.vipview.setVisibility(View.VISIBLE);
        } else {
            holder.vipview.setVisibility(View.GONE);
        }

        holder.nameText.setText(object.getName());
        // Shown exactly as the entry supplies it, with no formatting.
        holder.sizeText.setText(object.getSize());
        // onClick and onLongClick read this back as the position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The cast unboxes the Integer held in the tag.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public boolean onLongClick(View view) { //长按事件
        if (onItemLongClickListener != null) {
            onItemLongClickListener.onItemLongClick(view, (int) view.getTag());
            // True consumes the long press so no ordinary click follows.
            return true;
        }
        return false;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        /**
         * The row layout reuses the item_me_* ids and adds vip_jiaobiao for the badge.
         */
        @BindView(R.id.item_me_image)
        ImageView imageView;
        @BindView(R.id.item_me_videoname)
        TextView nameText;
        @BindView(R.id.item_me_videosize)
        TextView sizeText;
        @BindView(R.id.vip_jiaobiao)
        ImageView vipview;

        VideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
