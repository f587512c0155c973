/*
 * Binds a list of VideoBean to download rows that show a thumbnail, a shortened name, a size and
 * three row buttons. The thumbnail source depends on the bean. An empty key means a local item,
 * read from its preview image file or, if there is none, rendered from the video file; a non-empty
 * key means the preview path is loaded from the network. The row buttons report their position to
 * callbacks registered through resetFileName, deleteVideoItem and perUseWallPaper. changeShowEdit
 * switches every row between edit mode (rename and delete) and normal mode (use), and whole-row
 * clicks and long clicks reach the item listeners with the position stored in the row's tag.
 */
package com.tallavel.livewallpaper.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.unit.MyBitmapUtils;
import com.tallavel.livewallpaper.unit.PicassoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadRecycleViewAdapter extends RecyclerView.Adapter<DownloadRecycleViewAdapter.VideoHolder>
        implements View.OnClickListener,View.OnLongClickListener {
    public static final String TAG = "DownloadRecycleViewAdapter";
    /**
     * The constructor replaces this with the caller's list, so the caller's later changes show up
     * once it calls a notify method.
     */
    private List<VideoBean> mObjects = new ArrayList<>();

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener onItemLongClickListener = null;
    private Handler myHandler;
    /**
     * Edit-mode flag read on every bind and set through changeShowEdit.
     */
    private boolean  isShow;
    private boolean isUsing;
    private int mPosition;
    public DownloadRecycleViewAdapter(Context context, List<VideoBean> objects, Handler handler) {
        mObjects = objects;
        myHandler=handler;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }
    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_download_recycle, parent, false);
        VideoHolder vh = new VideoHolder(view);
        // The adapter itself is the single click and long-click listener for all rows; the tag set
        // in onBindViewHolder tells the rows apart.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        VideoBean object = mObjects.get(position);
        // An empty key marks a local item; otherwise the preview path is treated as a URL.
        if("".equals(object.getKey())){
            if(!"".equals(object.getPre_image_path())){
                PicassoUtils.getInstance(mContext).bindImage(new File(object.getPre_image_path()),
                        holder.imageView);
            }else {
                // Renders a 135 by 85 frame from the video each time the row is bound, on the
                // binding thread.
                holder.imageView.setImageBitmap(MyBitmapUtils.getInstance().createVideoThumbnail(object.getFile_path(),135, 85));
            }
        }else{//先下载缩略图，有了再用。
            PicassoUtils.getInstance(mContext).bindNetImage(object.getPre_image_path(), holder.imageView);
        }

        String name;
        // Keeps the last 16 characters so the extension stays visible: "my_summer_beach_video.mp4"
        // (25 chars) becomes substring(9, 25), which is "_beach_video.mp4".
        if (object.getName().length()>16){
            name = object.getName().substring(object.getName().length()-16, object.getName().length());
        }else {
            name = object.getName();
        }
        holder.nameText.setText(name);


        // The size string may hold two comma-separated parts, and the second wins unless it is
        // "0.0K". "12.3M,512.0K" shows "512.0K", "12.3M,0.0K" shows "12.3M", and "12.3M" with no
        // comma shows as it is.
        String[] split = object.getSize().split(",");
        if(split.length>1){
            if(split[1].equals("0.0K")){
                holder.sizeText.setText(split[0]);
            }else{
                holder.sizeText.setText(split[1]);
            }
        }else{
            holder.sizeText.setText(split[0]);
        }
        // onClick and onLongClick read this back as the item position.
        holder.itemView.setTag(position);
        // The button listeners capture position at bind time, so a change to the list reaches them
        // only after the adapter is notified and the rows rebind.
        holder.tv_resetFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are ignored until a callback has been registered.
                if(mOnClicklistener!=null){
                mOnClicklistener.UpDateFileName(position);
                }

            }
        });
        holder.download_delate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClicklistener2!=null){
                    mOnClicklistener2.DeleteItem(position);
                }
            }
        });
        holder.btn_download_usewall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClicklistener3!=null){
                    mOnClicklistener3.UseWallPaper(position);
                }
            }
        });
        // Edit mode shows rename and delete and removes the use button from the layout; normal
        // mode does the reverse.
        if(isShow){
            holder.tv_resetFileName.setVisibility(View.VISIBLE);
            holder.download_delate.setVisibility(View.VISIBLE);
            holder.btn_download_usewall.setVisibility(View.GONE);
        }else{
            holder.tv_resetFileName.setVisibility(View.GONE);
            holder.download_delate.setVisibility(View.GONE);
            holder.btn_download_usewall.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag holds a boxed Integer, which the cast unboxes.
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
            // Returning true consumes the long press, so no ordinary click follows; with no
            // listener the method returns false and the click proceeds.
            return true;
        }
        return false;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public OnClicklistener mOnClicklistener;
    public OnClicklistener2 mOnClicklistener2;
    public OnClicklistener3 mOnClicklistener3;
    public void resetFileName(OnClicklistener onClicklistener) {
        this.mOnClicklistener = onClicklistener;
    }

    public interface OnClicklistener {
        void UpDateFileName(int position);
    }
    /**
     * Rebinds all rows so the new mode applies at once to the visible ones.
     */
    public void changeShowEdit(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }
    public void changeUseWallPaper(boolean isUsing, int position) {
        this.isUsing = isUsing;
        this.mPosition = position;
        notifyDataSetChanged();
    }
    public  void deleteVideoItem(OnClicklistener2 onClicklistener2){
            this.mOnClicklistener2 = onClicklistener2;
    }
    public  void perUseWallPaper(OnClicklistener3 onClicklistener3){
        this.mOnClicklistener3 = onClicklistener3;
    }
    public interface OnClicklistener2{
        void DeleteItem(int position);
    }
    public interface OnClicklistener3{
        public void UseWallPaper(int position);
    }
    class VideoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_download_image)
        ImageView imageView;
        @BindView(R.id.item_download_name)
        TextView nameText;
        @BindView(R.id.item_download_size)
        TextView sizeText;
        ImageView tv_resetFileName;
        ImageView download_delate;
        Button btn_download_usewall;

        /**
         * ButterKnife fills the three annotated views, and the other three are looked up by hand.
         */
        VideoHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            tv_resetFileName = view.findViewById(R.id.tv_resetFileName);
            download_delate = view.findViewById(R.id.download_delate);
            btn_download_usewall = view.findViewById(R.id.btn_download_usewall);
        }
    }
}
