/*
 * Callback a list adapter invokes when a row is long-pressed, passing its position.
 */
package com.tallavel.livewallpaper.adapter;

import android.view.View;

/**
 * 列表条目的长按回调，position来自条目的tag
 */
public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
