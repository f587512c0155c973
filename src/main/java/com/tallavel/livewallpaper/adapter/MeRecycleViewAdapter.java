/*
 * Binds BitmapEntity items to rows with a thumbnail, a name and a size, and reports row clicks and
 * long clicks with the position kept in the row tag. The thumbnail comes from the item's thumbnail
 * file when its path is non-empty; otherwise a 200 by 250 frame is rendered from the video URI
 * while binding. The size is shown through TimeChange.bytes2kb, and a null list gives zero rows.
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
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.entity.BitmapEntity;
import com.tallavel.livewallpaper.unit.MyBitmapUtils;
import com.tallavel.livewallpaper.unit.PicassoUtils;
import com.tallavel.livewallpaper.unit.TimeChange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeRecycleViewAdapter extends RecyclerView.Adapter<MeRecycleViewAdapter.VideoHolder>
        implements View.OnClickListener,View.OnLongClickListener {
    public static final String TAG = "MeRecycleViewAdapter";
    /**
     * The constructor replaces this with the caller's list reference.
     */
    private List<BitmapEntity> mObjects = new ArrayList<>();

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;
    private Handler myHandler;
    private VideoBeanDao beanDao;
    public MeRecycleViewAdapter(Context context, List<BitmapEntity> objects, Handler handler) {
        mObjects = objects;
        myHandler=handler;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_me_recycle, parent, false);
        VideoHolder vh = new VideoHolder(view);
        // The adapter is the one listener for every row, and rows are told apart by their tag.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        BitmapEntity object = mObjects.get(position);

        // An empty thumbnail path means the thumbnail is rendered from the video itself, which
        // happens again on each bind.
        if(!"".equals(object.getUri_thumb())){
          PicassoUtils.getInstance(mContext).bindImage(new File(object.getUri_thumb()),
               holder.imageView);
        }else{
            holder.imageView.setImageBitmap(MyBitmapUtils.getInstance().createVideoThumbnail(object.getUri(),200, 250));
        }

        holder.nameText.setText(object.getName());
        holder.sizeText.setText(TimeChange.bytes2kb(object.getSize()));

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
            // The cast unboxes the Integer stored in the tag.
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
            // True consumes the long press so no click follows; when no listener is set, false
            // lets the click through.
            return true;
        }
        return false;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_me_image)
        ImageView imageView;
        @BindView(R.id.item_me_videoname)
        TextView nameText;
        @BindView(R.id.item_me_videosize)
        TextView sizeText;

        VideoHolder(View view) {
            super(view);
            // Fills the three @BindView fields from the row view before any bind uses them.
            ButterKnife.bind(this, view);
        }
    }
}
