/*
 * Forwards Aria download events to a PreviewActivity, passing running and completed tasks to its
 * taskRunning and taskComplete methods. setListener must supply the activity before any event
 * arrives. A per-event key set could limit forwarding to certain task keys, but keyMapping stays
 * empty here, so every event is forwarded.
 */
package com.tallavel.livewallpaper.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PreviewActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private Map<String, Set<String>> keyMapping = new HashMap<>();

  private PreviewActivity obj;

  @Override
  public void setListener(Object obj) {
    this.obj = (PreviewActivity) obj;
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskRunning");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.taskRunning(task);
      }
    } else {
      obj.taskRunning(task);
    }
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskComplete");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.taskComplete(task);
      }
    } else {
      obj.taskComplete(task);
    }
  }
}
