/*
 * Fragment template for the tabs. onCreateView asks the subclass for its view and binds annotated
 * fields to it. initData runs later, in onActivityCreated, once the host activity exists, so it
 * may use getContext, getActivity and the bound views.
 */
package com.tallavel.livewallpaper.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 碎片基类：initView创建布局并绑定控件，视图创建后调用initData
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is handed on as given; the subclasses shown inflate without a parent.
        View view = initView(inflater);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData();
}
