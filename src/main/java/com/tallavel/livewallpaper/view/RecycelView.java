/*
 * Builds one recommend-page section in code. It inflates a title and a RecyclerView into this
 * vertical LinearLayout and lays the list out horizontally. setTitleTextView fills both parts, and
 * a tap on a wallpaper opens PreviewActivity with that entry.
 */
package com.tallavel.livewallpaper.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.activity.PreviewActivity;
import com.tallavel.livewallpaper.adapter.MyAdapter;
import com.tallavel.livewallpaper.adapter.OnItemClickListener;
import com.tallavel.livewallpaper.entity.GitVideoEntity;

import java.util.List;

/**
 * 推荐页的一个分类：标题在上，下面是可横向滑动的壁纸列表。点击壁纸打开PreviewActivity
 */
public class RecycelView extends LinearLayout {
    private TextView titleTextView;
    private RecyclerView recyclerView;

    public RecycelView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        // attachToRoot true places the inflated views inside this layout, so the findViewById
        // calls below can find them.
        LayoutInflater.from(activity).inflate(R.layout.view_recycel, this, true);
        titleTextView = findViewById(R.id.recycel_title);
        recyclerView = findViewById(R.id.recycel_list);
        // false keeps the normal left-to-right item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * 显示分类名和它的壁纸
     */
    public void setTitleTextView(String catName, final List<GitVideoEntity.CategaryBean.ContentBean> content) {
        titleTextView.setText(catName);
        // MyAdapter only keeps the handler, so none is needed here.
        MyAdapter adapter = new MyAdapter(getContext(), content, null);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), PreviewActivity.class);
                // position indexes the same content list the adapter shows, so the tapped entry is
                // the one sent as the NETBEAN extra.
                intent.putExtra(PreviewActivity.NETBEAN, content.get(position));
                // The view's context is the Activity given to the constructor, so the start needs
                // no new-task flag.
                getContext().startActivity(intent);
            }
        });
        // Each call builds a new adapter, so calling again replaces the earlier list.
        recyclerView.setAdapter(adapter);
    }
}
