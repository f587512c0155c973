/*
 * Builds the recommendation screen, which has a toolbar titled "推荐", an auto-scrolling banner of
 * four bundled images, and a column of category rows fetched over the network. initView inflates
 * the layout and wires up the toolbar. initData then uses the banner and container views that
 * initView stored, so it depends on initView having run first. downloadJSON queues a Retrofit
 * request, and its callback appends one RecycelView per category to linearLayout. onResume and
 * onPause start and stop the banner's paging, and tapping any banner page or the comment icon
 * opens VipActivity.
 */
package com.tallavel.livewallpaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.activity.VipActivity;
import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.retrofit.CatRetrofitUtils;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.unit.ToastUitl;
import com.tallavel.livewallpaper.view.RecycelView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 轮播图所用的fragment
 */
public class CategoryFragment extends BaseFragment implements OnItemClickListener {
    /**
     * Set in initView, then configured in initData and started or stopped by the lifecycle
     * callbacks below.
     */
    private ConvenientBanner mCb;
    private RecycelView recycelView;  //自定义的recyleview
    private LinearLayout linearLayout;//布局,为了将自定义的recycelview添加到这个布局中
    /**
     * Replaced by each response body, so it is null after a response that has no body.
     */
    private GitVideoEntity buffEntity;//接口返回的分类数据

    /*-----顶部工具条----*/
    private TextView toolbar_title;
    /**
     * Both views are looked up inside the included toolbar.
     */
    private RelativeLayout toolbar_setting, toolbar_comment;


    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_categary, null);
        mCb = view.findViewById(R.id.id_cb);
        linearLayout = view.findViewById(R.id.contentView);
        // Each toolbar view is searched for inside the toorbar_tuijian container, so these ids
        // resolve within that toolbar only.
        toolbar_comment = view.findViewById(R.id.toorbar_tuijian).findViewById(R.id.toolbar_comment);
        toolbar_setting = view.findViewById(R.id.toorbar_tuijian).findViewById(R.id.toolbar_setting);
        toolbar_title = view.findViewById(R.id.toorbar_tuijian).findViewById(R.id.toolbar_title);

        toolbar_title.setText("推荐");

        //----隐藏"点赞图标"
        SharedPreferences sp = getActivity().getSharedPreferences("commentLogoIsInvisible", Context.MODE_PRIVATE);
        // The flag defaults to false, so the comment icon is shown until the preference is saved
        // as true; INVISIBLE keeps its space so the title does not shift.
        Boolean isClickLogo = sp.getBoolean("isClickLogo", false);
        if (isClickLogo) {
            toolbar_comment.setVisibility(View.INVISIBLE);
        } else {
            toolbar_comment.setVisibility(View.VISIBLE);
        }

        toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VipActivity.class));

            }
        });
        toolbar_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));

            }
        });

        return view;
    }


    @Override
    public void initData() {
        //本地图片集合
        ArrayList<Integer> ls = new ArrayList<>();
        // Each entry is a drawable resource id, which LocalImageHolderView.UpdateUI receives as
        // its data.
        ls.add(R.mipmap.banner1);
        ls.add(R.mipmap.banner2);
        ls.add(R.mipmap.banner3);
        ls.add(R.mipmap.banner4);
        //开始设置
        mCb.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, ls)
                //开始自动滑动
                .startTurning(3000)
                //设置两个点图片作为翻页指示器 ，默认显示在底部中间
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(this);

        // Runs after the banner is set up; the category rows arrive later through the callback.
        downloadJSON();

    }

    private void downloadJSON() {
        // On Android, Retrofit runs the callback on the main thread by default, so the callback
        // can add views directly.
        CatRetrofitUtils.getInstance().getGitCall().enqueue(new Callback<GitVideoEntity>() {
            @Override
            public void onResponse(Call<GitVideoEntity> call, Response<GitVideoEntity> response) {
                // Without this check, getContext() and getActivity() can return null once the
                // fragment is detached.
                if (!isAdded()) {// 请求返回前碎片已离开界面
                    return;
                }
                  // Retrofit leaves the body null for non-2xx responses, and the null check below
                  // handles that case.
                  buffEntity = response.body();
                // 非成功响应时没有响应体
                if (buffEntity == null) {
                    ToastUitl.showShort(getContext().getString(R.string.video_no_video_error));
                    return;
                }
                Log.i("test", "json1------->" + buffEntity.getState());

                //判断json，如果解析完整的话，才添加布局
                if (buffEntity.getState() == 200) {
                    // Rows are appended to whatever linearLayout already holds; for example, three
                    // categories add three RecycelViews stacked in list order.
                    if (buffEntity.getCategary().size() > 0) {
                        for (int i = 0; i < buffEntity.getCategary().size(); i++) {
                            RecycelView recycelView = new RecycelView(getActivity());
                            recycelView.setTitleTextView(buffEntity.getCategary().get(i).getCatName(), buffEntity.getCategary().get(i).getContent());
                            linearLayout.addView(recycelView);
                        }
                    } else {
                        ToastUitl.showShort(getContext().getString(R.string.video_no_video_error));


                    }
                } else {
                    // The status is appended to the message, so a state of 404 shows the error
                    // text followed by "404".
                    ToastUitl.showShort(getContext().getString(R.string.video_status_error)
                            + buffEntity.getState());
                }
            }

            @Override
            public void onFailure(Call<GitVideoEntity> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Covers network errors and responses that could not be parsed.
                ToastUitl.showShort(getContext().getString(R.string.video_no_video_error));
            }

        });

    }


    @Override
    public void onResume() {
        // Restarts paging after onPause stopped it, using the same 3000 ms interval that initData
        // sets.
        super.onResume();
        //开始自动翻页
        mCb.startTurning(3000);
    }

    @Override
    public void onPause() {
        // Paging is stopped while the fragment is paused, and onResume starts it again.
        super.onPause();
        //停止翻页
        mCb.stopTurning();
    }

    @Override
    public void onItemClick(int position) {
        // The position is ignored, so every banner page opens the same screen.
        getActivity().startActivity(new Intent(getActivity(), VipActivity.class));
    }

    /**
     * The banner calls createView to build each page view and UpdateUI to bind an image id to it,
     * so UpdateUI relies on imageView having been set by createView on the same holder.
     */
    public class LocalImageHolderView implements Holder<Integer> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            // data is one of the mipmap ids from the list built in initData.
            imageView.setImageResource(data);
        }
    }
}
