/*
 * Placeholder tab that only sets its toolbar title and loads no data.
 */
package com.tallavel.livewallpaper.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tallavel.livewallpaper.R;

/**
 * 搞笑恶整
 */
public class JokeFragment extends BaseFragment {

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflated without a parent, so the root view's layout params from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_joke, null);
        TextView toolbar_title = view.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.tab_joke);
        return view;
    }

    @Override
    public void initData() {
    }
}
