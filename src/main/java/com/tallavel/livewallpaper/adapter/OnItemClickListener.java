/*
 * Callback a list adapter invokes when a row is tapped, passing its position.
 */
package com.tallavel.livewallpaper.adapter;

import android.view.View;

/**
 * 列表条目的点击回调，position来自条目的tag
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
