/*
 * Pairs Aria download completions with the requests that started this service. Each start intent
 * is stored under its wallpaper's file URL. When Aria reports a task complete with that key, the
 * entry is removed, a VideoBean row is inserted and DownLoadFragment.BROADCAST is sent.
 */
package com.tallavel.livewallpaper.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.tallavel.livewallpaper.dao.DaoMaster;
import com.tallavel.livewallpaper.dao.VideoBean;
import com.tallavel.livewallpaper.dao.VideoBeanDao;
import com.tallavel.livewallpaper.entity.GitVideoEntity;
import com.tallavel.livewallpaper.fragment.DownLoadFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 等待 PreviewActivity 开始的下载完成，把下载好的文件记入 videobean.db，并广播通知“我的”页面。
 * Aria 的回调在主线程上到达，所以这是一个普通的 Service，直到最后一个下载完成才停止。
 */
public class DownloadIntentService extends Service {
    private static final String TAG = "DownloadIntentService";
    private VideoBeanDao beanDao;
    /**
     * 下载地址 --> 启动服务的 Intent（带着条目和保存路径）
     */
    private Map<String, Intent> tasks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // DevOpenHelper opens or creates videobean.db, and the DAO uses this writable handle for
        // every insert.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, "videobean.db", null).getWritableDatabase();
        beanDao = new DaoMaster(db).newSession().getVideoBeanDao();
        // Registering makes Aria deliver the annotated taskRunning and taskComplete callbacks to
        // this instance; onDestroy undoes it.
        Aria.download(this).register();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            GitVideoEntity.CategaryBean.ContentBean bean = intent.getParcelableExtra("service_intent_bean");
            // The key is the file URL, which must equal the Aria task key for taskComplete to find
            // it. A second request for the same URL replaces the first.
            tasks.put(bean.getFileUrl(), intent);
        }
        // Not restarted after the system kills it, so any pending requests are then forgotten.
        return START_NOT_STICKY;
    }

    @Download.onTaskRunning
    void taskRunning(DownloadTask task) {
        Log.i(TAG, "taskRunning: " + task.getKey() + " " + task.getPercent() + "%");
    }

    @Download.onTaskComplete
    void taskComplete(DownloadTask task) {
        // A completed task that was not started through this service finds no intent, and nothing
        // is inserted for it.
        Intent intent = tasks.remove(task.getKey());
        if (intent != null) {
            GitVideoEntity.CategaryBean.ContentBean bean = intent.getParcelableExtra("service_intent_bean");
            // service_intent_string carries the saved file path; the file URL is stored as the
            // key.
            beanDao.insert(new VideoBean(null, bean.getHimageUrl(), intent.getStringExtra("service_intent_string"),
                    bean.getName(), bean.getSize(), bean.getFileUrl(), bean.isHasImage()));
            sendBroadcast(new Intent(DownLoadFragment.BROADCAST));
        }
        // Checked for every completion, including unknown ones, so the service stops as soon as
        // nothing is pending.
        if (tasks.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
