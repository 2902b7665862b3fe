/*
 * Holds one queued request (id, URL, params, extra and a failure count) and converts it to and
 * from a plain Map for storage. getMap writes only non-empty fields and never failureTimes, so a
 * task rebuilt by getTask always starts with zero failures.
 */
package com.brivania.combine.adtracking;

import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYRequestQueueTask {
    private String taskId; //任务id
    private String url; //请求地址
    private Map params; //请求参数 包含可变参数和固定参数
    //固定参数在addTask时直接加到params，之后动态更新的参数在updateTask时加到params里
    private Map extra; //其他参数
    private int failureTimes; //请求失败的次数

    public FYRequestQueueTask(String taskId, String url, Map params) {
        this.taskId = taskId;
        this.url = url;
        // params is never null after construction, so callers such as FYRequestQueue can call
        // putAll on it directly; this three-argument constructor leaves extra null.
        this.params = (params == null ? new HashMap() : params);
        failureTimes = 0;
    }

    public FYRequestQueueTask(String taskId, String url, Map params, Map extra) {
        this.taskId = taskId;
        this.url = url;
        this.params = (params == null ? new HashMap() : params);
        this.extra = extra == null ? new HashMap() : extra;
        failureTimes = 0;
    }

    /**
     * Empty strings and empty maps are left out; e.g. a task with id "7", a URL and no params
     * yields a map holding only taskId and url.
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
        if (extra != null && !extra.isEmpty()) {
            map.put("extra", extra);
        }
        return map;
    }

    /**
     * Returns null when reading fails, e.g. a null map makes map.get throw and the catch turns
     * that into null; a missing or non-String id or url becomes null instead of failing.
     */
    public static FYRequestQueueTask getTask(Map map) {
        String taskId;
        String url;
        Map params = new HashMap();
        Map extra = new HashMap();
        try {
            Object o = map.get("taskId");
            taskId = (o instanceof String ? (String) o : null);
            o = map.get("url");
            url = (o instanceof String ? (String) o : null);
            o = map.get("params");
            //非HashMap的Map复制为HashMap，保证之后可以调用put方法
            if (o instanceof HashMap) {
                // A HashMap is reused as it is rather than copied, so later changes to the task's
                // params also change this object inside the given map.
                params = (HashMap) o;
            } else if (o instanceof Map) {
                params = new HashMap((Map) o);
            }
            o = map.get("extra");
            if (o instanceof HashMap) {
                extra = (HashMap) o;
            } else if (o instanceof Map) {
                extra = new HashMap((Map) o);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new FYRequestQueueTask(taskId, url, params, extra);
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
        this.params = (params == null ? new HashMap() : params);
    }

    public Map getExtra() {
        return extra;
    }

    public void setExtra(Map extra) {
        this.extra = extra == null ? new HashMap() : extra;
    }

    public int getFailureTimes() {
        return failureTimes;
    }

    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }
}
