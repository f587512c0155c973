/*
 * Forwards Aria download callbacks to a DownloadIntentService, passing a task on only when
 * keyMapping has no key set for that event or the set holds the task's key.
 */
package com.tallavel.livewallpaper.service;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class DownloadIntentService$$DownloadListenerProxy
    extends AptNormalTaskListener<DownloadTask> {
  /**
   * Assigned by setListener, which must run before any callback, or the forwarding calls fail on
   * null.
   */
  private DownloadIntentService obj;

  /**
   * Starts empty and this class adds no entries, so here every task passes.
   */
  private Map<String, Set<String>> keyMapping = new HashMap<>();

  @Override public void onTaskRunning(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskRunning");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.taskRunning(task);
      }
    } else {
      obj.taskRunning(task);
    }
  }

  @Override public void onTaskComplete(DownloadTask task) {
    Set<String> keys = keyMapping.get("taskComplete");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.taskComplete(task);
      }
    } else {
      obj.taskComplete(task);
    }
  }

  @Override public void setListener(Object obj) {
    this.obj = (DownloadIntentService) obj;
  }
}
