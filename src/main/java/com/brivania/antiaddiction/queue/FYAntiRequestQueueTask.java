/*
 * Describes one queued request (id, url, params) and converts it to and from a plain Map for
 * storage. getMap leaves out empty fields, and getTask reads them back with casts, giving null
 * when a cast fails. failureTimes is not stored and must be set by the caller.
 */
package com.brivania.antiaddiction.queue;

import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYAntiRequestQueueTask {

  private String taskId; // 唯一标识
  private String url;
  private Map params;
  /**
   * Not written by getMap, so it is always 0 for a task rebuilt by getTask.
   */
  private int failureTimes; // 需要手动设值

  public FYAntiRequestQueueTask(String taskId, String url, Map params) {
    this.taskId = taskId;
    this.url = url;
    this.params = params;
    this.failureTimes = 0;
  }

  /**
   * Empty fields are omitted; for example, taskId "t1" with an empty url and empty params gives
   * only {taskId: t1}.
   */
  public Map getMap() {

    Map map = new HashMap();

    if (!FYStringUtils.isEmpty(taskId)) {
      map.put("taskId", taskId);
    }

    if (!FYStringUtils.isEmpty(url)) {
      map.put("url", url);
    }

    if (params != null && !params.isEmpty()) {
      map.put("params", params);
    }

    return map;
  }

  /**
   * Missing keys give null fields rather than failure. Params stored as a Map other than HashMap,
   * or a null argument, raise an exception that is caught, and the method returns null.
   */
  public static FYAntiRequestQueueTask getTask(Map param) {

    String taskId;
    String url;
    HashMap params;
    try {
      taskId = (String) param.get("taskId");
      url = (String) param.get("url");
      params = (HashMap) param.get("params");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return new FYAntiRequestQueueTask(taskId, url, params);
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Map getParams() {
    return params;
  }

  public void setParams(Map params) {
    this.params = params;
  }

  public int getFailureTimes() {
    return failureTimes;
  }

  public void setFailureTimes(int failureTimes) {
    this.failureTimes = failureTimes;
  }
}
