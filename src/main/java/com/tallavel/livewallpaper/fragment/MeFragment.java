/*
 * Lists the device's videos, newest first, in a one-column grid, and opens CropVideoActivity for
 * the tapped one. The list is rebuilt from the media library on the first data load and again each
 * time the tab becomes visible. Each rebuild replaces both the list and the adapter, and the click
 * listener looks up the tapped entry by position in that list. Without storage permission the list
 * is simply empty.
 */
package com.tallavel.livewallpaper.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.activity.CropVideoActivity;
import com.tallavel.livewallpaper.adapter.MeRecycleViewAdapter;
import com.tallavel.livewallpaper.adapter.OnItemClickListener;
import com.tallavel.livewallpaper.entity.BitmapEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的视频：本机媒体库里的视频，点击进入裁剪
 */
public class MeFragment extends BaseFragment {

    public static final String TAG = "MeFragment";
    @BindView(R.id.me_recycle)
    RecyclerView recyclerView;
    private List<BitmapEntity> entities = new ArrayList<>();
    private MeRecycleViewAdapter adapter;

    /*-----顶部工具条----*/
    private TextView toolbar_title;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_me, null);
        toolbar_title = view.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.me_toobar_title_me);
        return view;
    }

    @Override
    public void initData() {
        // With a span count of one, the grid behaves as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Added only here, not in updataAdapter, so repeated refreshes do not stack dividers.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        updataAdapter();
    }

    /**
     * The tab is added at start, maybe before storage is granted, so it reads again when shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updataAdapter();
        }
    }

    /**
     * 从媒体库读取本机视频，没有存储权限时列表为空
     */
    private List<BitmapEntity> queryVideos() {
        List<BitmapEntity> list = new ArrayList<>();
        // The permission is checked first, so the media library is only queried when read access
        // has been granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return list;
        }
        ContentResolver resolver = getContext().getContentResolver();
        // The columns are read by index below: 0 is the id, 1 the file path, 2 the title and 3 the
        // size in bytes. DATE_ADDED descending puts the newest videos first.
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor from the resolver yields an empty list.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // Each video row triggers one more thumbnail query, so the cost grows with the number
            // of videos.
            list.add(new BitmapEntity(cursor.getString(1), queryThumb(resolver, cursor.getLong(0)),
                    cursor.getString(2), cursor.getLong(3)));
        }
        cursor.close();
        return list;
    }

    /**
     * 媒体库里已有的缩略图路径，没有时为""，由适配器从视频取一帧
     */
    private String queryThumb(ContentResolver resolver, long videoId) {
        String thumb = "";
        Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{String.valueOf(videoId)}, null);
        if (cursor != null) {
            // A thumbnail row whose file no longer exists counts as missing, so the path stays "".
            if (cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                thumb = cursor.getString(0);
            }
            cursor.close();
        }
        return thumb;
    }

    /**
     * 更新适配器
     */
    private void updataAdapter() {
        // A new list and a new adapter each time, so the previous adapter and its listener are
        // dropped.
        entities = queryVideos();
        // The Handler is bound to the looper of the calling thread, which here is the main thread.
        adapter = new MeRecycleViewAdapter(getContext(), entities, new Handler());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), CropVideoActivity.class);
                // position indexes the same list this adapter was built from, because both were
                // set in this call.
                intent.putExtra(CropVideoActivity.CROP_VEDIO_ENTITY, entities.get(position));
                startActivity(intent);
            }
        });
    }
}
