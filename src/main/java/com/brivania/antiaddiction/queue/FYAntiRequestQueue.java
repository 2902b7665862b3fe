/*
 * Runs a persistent queue that sends HTTP requests one at a time, keeping the head task until it
 * succeeds. Each task is keyed as "flag_taskId" and held in memory as an ordered list plus a map.
 * The same data is mirrored to storage: the list sits under "flag_REQUEST_QUEUE_LIST" and each
 * task map under its own key, encrypted when a password is given, so the constructor can reload
 * pending work. tick starts a loop on the main-thread Handler: after the current delay the head
 * task goes through FYVolley. Success removes it and resets the delay, failure keeps it and
 * lengthens the delay, and either way the listener is told and another round is scheduled until
 * the queue is empty.
 */
package com.brivania.antiaddiction.queue;

import android.os.Handler;
import android.os.Looper;

import com.brivania.core.queue.FYRequestQueueTask;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.volley.FYVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FYAntiRequestQueue {

  private String flag;
  private String password;
  private static final String REQUEST_QUEUE_LIST = "REQUEST_QUEUE_LIST";
  private ArrayList<String> cacheList;
  private Map<String, FYRequestQueueTask> cacheMap;
  /**
   * Set by tick and cleared only when a round finds no task, so repeated ticks do not start a
   * second loop.
   */
  private boolean isExecuting;
  /**
   * Milliseconds to wait before each round: 10 s by default, raised by upDelay and restored by
   * resetDelay.
   */
  private int delay;
  /**
   * Counts failures since the last success or removeTask call, and is copied into each task handed
   * to the listener.
   */
  private int failureTimes;
  private FYVolley volley;
  private FYStorageUtils storageUtils;
  private Handler mHandler;
  private FYAntiRequestQueueListener requestQueueListener;

  public FYAntiRequestQueue(String flag) {
    this(flag, null, null);
  }

  public FYAntiRequestQueue(String flag, String password) {
    this(flag, password, null);
  }

  public FYAntiRequestQueue(String flag, FYAntiRequestQueueListener requestQueueListener) {
    this(flag, null, requestQueueListener);
  }

  public FYAntiRequestQueue(
      String flag, String password, FYAntiRequestQueueListener requestQueueListener) {
    this.flag = flag;
    this.password = password;
    this.requestQueueListener = requestQueueListener;
    cacheList = new ArrayList<String>();
    cacheMap = new HashMap<String, FYRequestQueueTask>();
    isExecuting = false;
    delay = 1000 * 10;
    failureTimes = 0;
    volley = new FYVolley(0);
    storageUtils = new FYStorageUtils();
    // Every round is posted to the main looper, so findFirst and request start on the main thread
    // whichever thread called tick.
    mHandler = new Handler(Looper.getMainLooper());
    // Restores tasks saved by earlier queues with the same flag before any addTask can run.
    loadFromStorage(appendFlag(REQUEST_QUEUE_LIST));
  }

  /**
   * Null tasks, empty ids and empty urls are logged and dropped. A repeated taskId appends a
   * second list entry while the map keeps only the newer task.
   */
  public void addTask(FYRequestQueueTask task) {

    if (task == null) {
      FYLog.i("task null");
      return;
    }

    if (FYStringUtils.isEmpty(task.getTaskId())) {
      FYLog.i("taskId empty");
      return;
    }

    if (FYStringUtils.isEmpty(task.getUrl())) {
      FYLog.i("url empty");
      return;
    }

    // Memory and storage are updated under one lock so a concurrent remove cannot interleave
    // between them.
    synchronized (this) {
      addTaskToCache(appendFlag(task.getTaskId()), task);
      addTaskToStorage(appendFlag(task.getTaskId()), task);
    }
  }

  /**
   * Merges into the existing params: same keys are overwritten and new ones added. For example,
   * {a:1} updated with {a:2,b:3} becomes {a:2,b:3}. An unknown id or a task without params is
   * silently skipped.
   */
  public void updateTask(String taskId, Map params) {

    if (FYStringUtils.isEmpty(taskId)) {
      FYLog.i("taskId empty");
      return;
    }

    if (params == null || params.isEmpty()) {
      FYLog.i("params empty");
      return;
    }

    synchronized (this) {
      updateTaskFromCache(appendFlag(taskId), params);
      updateTaskFromStorage(appendFlag(taskId), params);
    }
  }

  public void removeTask(String taskId) {

    if (FYStringUtils.isEmpty(taskId)) {
      FYLog.i("taskId empty");
      return;
    }

    removeTaskWithFlagTaskId(appendFlag(taskId));

    // Removing any task also clears the failure count and returns the delay to 10 s.
    resetDelay();
  }

  public FYRequestQueueTask getTask(String taskId) {

    if (FYStringUtils.isEmpty(taskId)) {
      return null;
    }

    synchronized (this) {

      if (cacheList.isEmpty()) {
        return null;
      }

      String flagTaskId = appendFlag(taskId);

      return cacheMap.get(flagTaskId);
    }
  }

  /**
   * Returns null instead of an empty list when nothing is queued. Otherwise tasks come in queue
   * order and may include null for an id whose stored map could not be loaded.
   */
  public List<FYRequestQueueTask> getAllTask() {

    synchronized (this) {
      if (cacheList.isEmpty()) {
        return null;
      }

      List<FYRequestQueueTask> list = new ArrayList<FYRequestQueueTask>();

      for (String flagTaskId : cacheList) {
        list.add(cacheMap.get(flagTaskId));
      }

      return list;
    }
  }

  /**
   * The first send happens only after the current delay, not at once.
   */
  public void tick() {

    if (isExecuting) {
      return;
    }

    isExecuting = true;
    startRequest();
  }

  /**
   * For example, flag "an" and id "42" give "an_42"; the prefix keeps queues with different flags
   * apart in shared storage.
   */
  private String appendFlag(String key) {
    return flag + "_" + key;
  }

  /**
   * A getList failure is logged and treated as an empty queue. Ids whose map is missing or empty
   * stay in cacheList with no map entry, and findFirst later discards them.
   */
  private void loadFromStorage(String key) {

    List<String> list = null;
    try {
      list = storageUtils.getList(key);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (list == null || list.isEmpty()) {
      return;
    }

    cacheList.addAll(list);

    for (String flagTaskId : list) {
      Map map;
      if (FYStringUtils.isEmpty(password)) {
        map = storageUtils.getMap(flagTaskId);
      } else {
        map = storageUtils.getDecryptMap(flagTaskId, password);
      }
      if (map == null || map.isEmpty()) {
        continue;
      }
      cacheMap.put(flagTaskId, FYRequestQueueTask.getTask(map));
    }

    FYLog.d("flag:" + flag + ">>cacheList:" + cacheList);
    FYLog.d("flag:" + flag + ">>cacheMap:" + cacheMap);
  }

  private void removeTaskWithFlagTaskId(String flagTaskId) {

    if (FYStringUtils.isEmpty(flagTaskId)) {
      FYLog.i("flagTaskId empty");
      return;
    }
    synchronized (this) {
      removeTaskFromCache(flagTaskId);
      removeTaskFromStorage(flagTaskId);
    }
  }

  /**
   * Reads the head under the lock but removes a stale head outside it, then recurses. Each step
   * removes the head entry, so it ends at a task or an empty list. An empty key at the head
   * returns null, which stops the loop.
   */
  private FYRequestQueueTask findFirst() {

    String flagTaskId;
    FYRequestQueueTask task;
    synchronized (this) {
      if (cacheList.isEmpty()) {
        return null;
      }
      flagTaskId = cacheList.get(0);
      if (FYStringUtils.isEmpty(flagTaskId)) {
        return null;
      }
      task = cacheMap.get(flagTaskId);
    }

    if (task == null) {
      removeTaskWithFlagTaskId(flagTaskId);
      return findFirst();
    }

    return task;
  }

  private void startRequest() {

    // The delay is read when the round is posted, so a change from upDelay or resetDelay applies
    // to the next round.
    mHandler.postDelayed(
        new Runnable() {
          @Override
          public void run() {

            FYRequestQueueTask task = findFirst();

            if (task != null) {
              request(task);
            } else {
              // The only place the loop stops; a later tick starts it again.
              isExecuting = false;
            }
          }
        },
        delay);
  }

  /**
   * On failure the task stays at the head and is retried next round. On success it is removed by
   * its own id, so the listener sees failureTimes 0. A new round is always scheduled, keeping the
   * loop alive until the queue drains.
   */
  private void request(final FYRequestQueueTask task) {
    volley.request(
        task.getUrl(),
        task.getParams(),
        new FYVolley.FYVolleyResponse() {
          @Override
          public void onResponse(boolean success, String message, Map result) {
            if (success) {
              removeTaskWithFlagTaskId(appendFlag(task.getTaskId()));
              resetDelay();
            } else {
              upDelay();
            }

            if (requestQueueListener != null) {
              task.setFailureTimes(failureTimes);
              requestQueueListener.response(success, message, result, task);
            }

            startRequest();
          }
        });
  }

  /**
   * The delay stays 10 s for the first 10 failures, then 20 s from the 11th, 30 s from the 21st
   * and 40 s from the 31st on. For example, 25 failures give 30 s.
   */
  private void upDelay() {

    failureTimes++;

    if (failureTimes > 10) {
      delay = 1000 * 20;
    }
    if (failureTimes > 20) {
      delay = 1000 * 30;
    }

    if (failureTimes > 30) {
      delay = 1000 * 40;
    }
  }

  private void resetDelay() {
    failureTimes = 0;
    delay = 1000 * 10;
  }

  private void addTaskToCache(String flagTaskId, FYRequestQueueTask task) {
    cacheList.add(flagTaskId);
    cacheMap.put(flagTaskId, task);
  }

  /**
   * Written the same way loadFromStorage reads it: plain when no password is set, encrypted with
   * the password otherwise.
   */
  private void addTaskToStorage(String flagTaskId, FYRequestQueueTask task) {

    // list
    storageUtils.setListItem(appendFlag(REQUEST_QUEUE_LIST), flagTaskId);
    // map
    Map map = task.getMap();
    if (FYStringUtils.isEmpty(password)) {
      storageUtils.setMap(flagTaskId, map);
    } else {
      storageUtils.setEncryptMap(flagTaskId, map, password);
    }
  }

  /**
   * Changes the cached task's params map in place, so holders of that task see the new values.
   */
  private void updateTaskFromCache(String flagTaskId, Map params) {

    FYRequestQueueTask task = cacheMap.get(flagTaskId);

    if (task == null) {
      return;
    }

    Map oldParams = task.getParams();

    if (oldParams == null) {
      return;
    }

    oldParams.putAll(params);

    task.setParams(oldParams);

    cacheMap.put(flagTaskId, task);
  }

  /**
   * Rereads, merges and rewrites the stored copy on its own, so storage stays current even where
   * the cached task lacks params.
   */
  private void updateTaskFromStorage(String flagTaskId, Map params) {

    Map map;
    if (FYStringUtils.isEmpty(password)) {
      map = storageUtils.getMap(flagTaskId);
    } else {
      map = storageUtils.getDecryptMap(flagTaskId, password);
    }
    if (map == null) {
      return;
    }
    FYRequestQueueTask task = FYRequestQueueTask.getTask(map);
    if (task == null) {
      return;
    }
    Map oldParams = task.getParams();
    if (oldParams == null) {
      return;
    }
    oldParams.putAll(params);
    task.setParams(oldParams);
    Map finalMap = task.getMap();
    if (FYStringUtils.isEmpty(password)) {
      storageUtils.setMap(flagTaskId, finalMap);
    } else {
      storageUtils.setEncryptMap(flagTaskId, finalMap, password);
    }
  }

  private void removeTaskFromCache(String flagTaskId) {
    cacheList.remove(flagTaskId);
    cacheMap.remove(flagTaskId);
  }

  /**
   * Drops both the list entry and the stored task map so the task is not reloaded by a later
   * queue.
   */
  private void removeTaskFromStorage(String flagTaskId) {
    // list
    storageUtils.removeListItem(appendFlag(REQUEST_QUEUE_LIST), flagTaskId);
    // task value
    storageUtils.removeValue(flagTaskId);
  }

  /**
   * Called after every response, success or failure, with the task that was sent.
   */
  public interface FYAntiRequestQueueListener {
    void response(boolean success, String message, Map result, FYRequestQueueTask task);
  }
}
