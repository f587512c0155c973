/*
 * Lists the wallpapers saved locally as VideoBean rows in the greenDAO database "videobean.db",
 * and lets the user open, rename or delete them. initData opens the DAO and sets up
 * pull-to-refresh. onResume, pull-to-refresh and the BROADCAST receiver each reload beans from the
 * database and post to mHandler, which rebuilds the adapter through updataAdapter. beans is shared
 * with the current adapter, and every row callback uses its position to index into that list and
 * to delete or update the matching database row. The toolbar edit button toggles isEdit, which
 * decides which toolbar icons show and is handed to each new adapter. The receiver is registered
 * in onViewCreated and unregistered in onDestroyView.
 */
package com.tallavel.livewallpaper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tallavel.livewallpaper.R;
import com.tallavel.livewallpaper.activity.ImageActivity;
import com.tallavel.livewallpaper.activity.VipActivity;
import com.tallavel.livewallpaper.activity.WallPaperActivity;
import com.tallavel.livewallpaper.adapter.DownloadRecycleViewAdapter;
import com.tallavel.livewallpaper.adapter.OnItemClickListener;
import com.tallavel.livewallpaper.adapter.OnItemLongClickListener;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.DaoSession;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.settingcommon.SettingActivity;
import com.tallavel.livewallpaper.settingcommon.utils.SPUtil;
import com.tallavel.livewallpaper.unit.ToastUitl;
import com.tallavel.livewallpaper.wallpaper.VideoWallPaper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我
 */
public class DownLoadFragment extends BaseFragment {

    public static final String TAG = "DownLoadFragment";
    /**
     * Bound by ButterKnife; recyclerView and refreshLayout must be bound before initData uses
     * them.
     */
    @BindView(R.id.download_recycle)
    EmptyRecyclerView recyclerView;
    @BindView(R.id.download_refreshlayout)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Set in initData; onResume, refresh and the receiver all query through it, so they rely on
     * initData having run first.
     */
    private VideoBeanDao beanDao;
    /**
     * Replaced as a whole on each reload and handed to the adapter built next; callback positions
     * index into this list.
     */
    private List<VideoBean> beans = new ArrayList<>();
    private VideoWallPaper mVideoWallpaper = new VideoWallPaper();
    private DownloadRecycleViewAdapter adapter;
    private int mPosition;
    /*自定义广播*/
    private Receiver mReceiver;
    /**
     * Any broadcast with this action makes Receiver reload the list from the database.
     */
    public static final String BROADCAST = "com.tallavel.livewallpaper.download";
    private VideoBean bean;
    //完成按钮
    private TextView download_edit_finish;
    //编辑按钮
    private Button toolbar_download_edit;

    /**
     * Holds the most recent delete dialog and is overwritten on each long press or delete tap.
     */
    private MaterialDialog dialog;

    /**
     * True while edit mode is on; it controls toolbar visibility and is passed to every new
     * adapter.
     */
    private boolean isEdit;
    /**
     * Set to true by every UseWallPaper callback.
     */
    private boolean isUse;

    private ImageView me_comment_close;

    /*-----顶部工具条----*/
    private TextView toolbar_title;
    /**
     * Here these are Buttons, not the RelativeLayouts used in CategoryFragment.
     */
    private Button  toolbar_setting,toolbar_comment;

    //设置壁纸的请求码
    public static final int REQUEST_CODE_SET_WALLPAPER = 1;


    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_download, null);

        toolbar_comment = view.findViewById(R.id.toolbar_comment);
        toolbar_download_edit = view.findViewById(R.id.toolbar_download_edit);
        download_edit_finish = view.findViewById(R.id.download_edit_finish);
        toolbar_setting = view.findViewById(R.id.toolbar_setting);
        toolbar_title = view.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.me_toobar_title_wode);

        //----隐藏"点赞图标"
        SharedPreferences sp = getActivity().getSharedPreferences("commentLogoIsInvisible", Context.MODE_PRIVATE);
        // Reads the same "commentLogoIsInvisible" preference as CategoryFragment, and a missing
        // value means the icon is shown.
        Boolean isClickLogo = sp.getBoolean("isClickLogo", false);
        if (isClickLogo){
            toolbar_comment.setVisibility(View.INVISIBLE);
        }else{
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
        // Enters edit mode: the setting icon keeps its space (INVISIBLE), the comment and edit
        // icons are removed (GONE), and the finish button appears in their place.
        toolbar_download_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //将顶部工具条中的图标隐藏，显示完成按钮
                isEdit = true;//根据这个标志进行其他图像的隐藏
                toolbar_setting.setVisibility(View.INVISIBLE);
                toolbar_comment.setVisibility(View.GONE);
                toolbar_download_edit.setVisibility(View.GONE);
                download_edit_finish.setVisibility(View.VISIBLE);
                // This acts on the adapter from the latest updataAdapter call. A resume, refresh
                // or broadcast replaces that adapter, and updataAdapter hands isEdit on to it.
                adapter.changeShowEdit(isEdit);

            }
        });

        //完成编辑
        download_edit_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves edit mode and restores the toolbar.
                isEdit = false;
                toolbar_setting.setVisibility(View.VISIBLE);
                // Reads the preference again at this point, so the icon follows the setting as it
                // is now rather than as it was when initView ran.
                toolbar_comment.setVisibility(getActivity().getSharedPreferences("commentLogoIsInvisible", Context.MODE_PRIVATE)
                        .getBoolean("isClickLogo", false) ? View.INVISIBLE : View.VISIBLE);//按保存的设置决定是否显示"点赞图标"
                toolbar_download_edit.setVisibility(View.VISIBLE);
                download_edit_finish.setVisibility(View.GONE);
                adapter.changeShowEdit(isEdit);

            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // Runs when a show or hide transaction makes the fragment visible again, so a preference
        // change made elsewhere takes effect.
        if (!hidden) {
            //----隐藏"点赞图标"
            SharedPreferences sp = getActivity().getSharedPreferences("commentLogoIsInvisible", Context.MODE_PRIVATE);
            Boolean isClickLogo = sp.getBoolean("isClickLogo", false);
            if (isClickLogo){
                toolbar_comment.setVisibility(View.INVISIBLE);
            }else{
                toolbar_comment.setVisibility(View.VISIBLE);
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*自定义广播*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST);
        mReceiver = new Receiver();
        // Registered on the context, which is why onDestroyView must unregister it; each view
        // creation registers a new Receiver.
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows saved while the user was on another screen appear.
        beans = beanDao.queryBuilder().build().list();
        // Message 1 only rebuilds the adapter; message 2, used by pull-to-refresh, also ends the
        // refresh animation.
        mHandler.sendEmptyMessage(1);

        // The title_setting_new background is used only when all three SPUtil flags are true;
        // otherwise shape_ic_setting_dot is used.
        if (SPUtil.getFeedbackDot() && SPUtil.getQqContactDot() && SPUtil.getSurveyDot()){
            toolbar_setting.setBackground(getResources().getDrawable(R.drawable.title_setting_new));
        }else{
            toolbar_setting.setBackground(getResources().getDrawable(R.drawable.shape_ic_setting_dot));
        }
    }

    @Override
    public void initData() {


        // A span count of 1 lays out the items as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        //列表为空时显示空视图
        recyclerView.setEmptyView(View.inflate(getContext(), R.layout.view_empty_recycle, null));

        DividerItemDecoration mvDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        DividerItemDecoration mhDivider = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        // Adding both dividers draws lines between rows and along the side edges.
        recyclerView.addItemDecoration(mvDivider);
        recyclerView.addItemDecoration(mhDivider);
        // On a schema version change, greenDAO's DevOpenHelper drops and recreates the tables,
        // which removes the saved rows.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getContext(), "videobean.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        beanDao = daoSession.getVideoBeanDao();
        // Only the listener is registered here; the list is first filled by onResume.
        refreshAndLoad();

    }

    /**
     * 初始化刷新和加载数据
     */
    private void refreshAndLoad() {
        //监听下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //从数据库重新查询数据
                beans = beanDao.queryBuilder().build().list();
                mHandler.sendEmptyMessage(2);
            }
        });
        //禁止上拉加载
        refreshLayout.setEnableLoadmore(false);
    }

    /**
     * 刷新列表，下拉刷新时结束刷新动画
     */
    private Handler mHandler = new Handler() {
        // Created with the default constructor, so it runs on the thread that built the fragment.
        // It is also passed to each adapter, and any message posted to it rebuilds the adapter.
        @Override
        public void handleMessage(Message msg) {
            updataAdapter();
            if (msg.what == 2) {
                // beans is rebuilt from a query just before message 2 is sent, so in practice this
                // check passes and the animation ends.
                if (beans != null) {
                    refreshLayout.finishRefreshing();
                }
            }
        }
    };

    /**
     * 更新适配器
     */
    private void updataAdapter() {

        // A new adapter is built on every reload, so each of the listeners below is registered
        // again and refers to the current beans list.
        adapter = new DownloadRecycleViewAdapter(getContext(), beans, mHandler);
        recyclerView.setAdapter(adapter);
        // Without this, a reload during edit mode would show a list that is no longer in edit mode
        // while the toolbar still is.
        adapter.changeShowEdit(isEdit);// 新适配器沿用当前的编辑状态
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A plain tap only does something in edit mode, where it tells the user to press
                // the done button.
                if (download_edit_finish.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getActivity(), R.string.click_btn_done, Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, final int position) {
                dialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.me_delete)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The database row is deleted by id first, then the list entry at
                                // the same position, so the two stay aligned; for example, after
                                // removing position 2 the former position 3 becomes 2.
                                beanDao.deleteByKey(beans.get(position).getId());
                                beans.remove(position);
                                adapter.notifyDataSetChanged();
                                ToastUitl.showShort(R.string.me_is_delete);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                Log.i(TAG, "onItemLongClick: onItemLongClick");
            }
        });
        adapter.resetFileName(new DownloadRecycleViewAdapter.OnClicklistener() {
            @Override
            public void UpDateFileName(final int position) {
                // The dialog's positive button runs checks in order: the name must not be empty,
                // must be at most 16 characters, and must not match any Name already stored.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                final EditText editText = new EditText(getActivity());
                dialog.setTitle(R.string.dwonload_inputNewFileName);
                dialog.setCancelable(true);
                dialog.setView(editText);
                dialog.setPositiveButton(R.string.dwonload_reset_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String updateName = editText.getText().toString();
                        // The text is not trimmed, so a name made only of spaces passes this
                        // check.
                        if (!"".equals(updateName)) {
                            if (updateName.length() <= 16){
                                // The query includes the row being renamed, so entering its
                                // current name is reported as already existing.
                                List<VideoBean> list = beanDao.queryBuilder().where(VideoBeanDao.Properties.Name.eq(updateName)).list();
                                if (list.size() > 0) {
                                    Toast.makeText(getActivity(), R.string.dwonload_reset_FileExsist, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Builds a copy with the same id and all fields except the
                                    // name, and update() writes it to the row with that key.
                                    VideoBean videoBean = new VideoBean(beans.get(position).getId(),
                                            beans.get(position).getPre_image_path(),
                                            beans.get(position).getFile_path(), updateName
                                            , beans.get(position).getSize(), beans.get(position).getKey(), beans.get(position).isHasImage());
                                    beanDao.update(videoBean);
                                    // Also updates the in-memory bean, so the list shows the new
                                    // name without another query.
                                    beans.get(position).setName(updateName);
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                Toast.makeText(getActivity(), R.string.edit_prompt, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.dwonload_reset_FileNameIsEmpty, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.setNegativeButton(R.string.dwonload_reset_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
            }
        });
        adapter.deleteVideoItem(new DownloadRecycleViewAdapter.OnClicklistener2() {
            @Override
            public void DeleteItem(final int position) {
                // The same confirm-and-delete flow as the long press, started from the adapter's
                // delete control.
                dialog = new MaterialDialog.Builder(getContext())
                        .title(R.string.me_delete)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                beanDao.deleteByKey(beans.get(position).getId());
                                beans.remove(position);
                                adapter.notifyDataSetChanged();
                                ToastUitl.showShort(R.string.me_is_delete);
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });
        adapter.perUseWallPaper(new DownloadRecycleViewAdapter.OnClicklistener3() {
            @Override
            public void UseWallPaper(final int position) {

                // Opening a wallpaper only works outside edit mode, which is when the finish
                // button is GONE.
                if (download_edit_finish.getVisibility() == View.GONE) {

                    // If the file behind the row no longer exists, the user is told and the row is
                    // removed from both the database and the list.
                    File file = new File(beans.get(position).getFile_path());
                    if (file.exists()) {
                        // Beans with an image open ImageActivity, others open WallPaperActivity.
                        // Both read the bean from the "wallpaperBean" extra, which needs
                        // VideoBean to be Parcelable.
                        if (beans.get(position).isHasImage()) {
                            Intent intent = new Intent(getContext(), ImageActivity.class);
                            intent.putExtra("wallpaperBean", beans.get(position));
                            startActivity(intent);
                        } else {
                            //把数据传递到WallPaperActivity里
                            Intent intent = new Intent(getContext(), WallPaperActivity.class);
                            intent.putExtra("wallpaperBean", beans.get(position));
                            startActivity(intent);
                        }

                        Log.d(TAG, "bit.get(position).getSize():" + beans.get(position).getSize());
                    } else {
                        ToastUitl.showLong(R.string.dwonload_delete);
                        beanDao.deleteByKey(beans.get(position).getId());
                        beans.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.click_btn_done, Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch, including edit mode and the missing-file case.
                isUse = true;
                adapter.changeUseWallPaper(isUse, position);

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated.
        getContext().unregisterReceiver(mReceiver);
    }

    /**
     * 广播的接收类
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads everything from the database rather than applying a single change.
            beans = beanDao.queryBuilder().build().list();//从数据库中查出数据
            mHandler.sendEmptyMessage(1);
        }
    }
}
