/*
 * Keeps an ordered queue of HTTP tasks, persisted through FYStorageUtils, and sends them one at a
 * time on a timer. Each queue is scoped by flag: tasks are stored under flag_taskId and the id
 * list under flag_REQUEST_QUEUE_LIST, and the constructor reloads both. addTask, updateTask and
 * removeTask change the in-memory list, the map and the storage together under the instance lock.
 * tick starts a loop on the main looper that waits delay ms, sends the head task, hands the result
 * to the listener and schedules the next round until the list is empty.
 */
package com.brivania.combine.adtracking;

import android.os.Handler;
import android.os.Looper;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FYRequestQueue {
    private Handler mHandler;
    private FYVolley volley;
    private FYStorageUtils storageUtils; //内存读写工具类
    private FYRequestQueueListener requestQueueListener;

    /**
     * After a reload this can hold ids that have no cacheMap entry because their stored map was
     * missing or empty; findFirst drops those, and getAllTask returns null in their slots.
     */
    private ArrayList<String> cacheList; //缓存任务id列表，用于保持顺序
    private Map<String, FYRequestQueueTask> cacheMap; //缓存任务，用于请求的时候对可变参数进行更新
    /**
     * Set under the lock in tick but cleared without it on the main thread when the loop finds the
     * queue empty; volatile makes that write visible to the next tick.
     */
    private volatile boolean isExecuting;

    private int failureTimes; //请求失败的次数
    /**
     * Starts at 1000 and resetDelay restores 1000; it is the wait before each send round.
     */
    private int delay; //请求延迟时间 毫秒

    private String flag; //标志位 用于区分请求队列
    private String password; //存内存时加密的密码 如果为空则不加密

    public FYRequestQueue(String flag) {
        this(flag, null, null);
    }

    public FYRequestQueue(String flag, String password) {
        this(flag, password, null);
    }

    public FYRequestQueue(String flag, FYRequestQueueListener requestQueueListener) {
        this(flag, null, requestQueueListener);
    }

    public FYRequestQueue(String flag, String password, FYRequestQueueListener requestQueueListener) {
        this.flag = flag;
        this.password = password;
        this.requestQueueListener = requestQueueListener;

        cacheList = new ArrayList<>();
        cacheMap = new HashMap<>();
        isExecuting = false;
        delay = 1000;
        failureTimes = 0;

        volley = new FYVolley(0);
        storageUtils = new FYStorageUtils();
        // Because the handler uses the main looper, each send round starts on the main thread,
        // whichever thread called tick.
        mHandler = new Handler(Looper.getMainLooper());

        //从内存中读取缓存的任务列表
        loadFromStorage(appendFlag(REQUEST_QUEUE_LIST));
    }

    //添加任务 每次添加任务都会存内存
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

        // The task is only queued here; it is sent when a running tick loop finds it at the head
        // of the list.
        synchronized (this) {
            //添加到缓存中
            addTaskToCache(appendFlag(task.getTaskId()), task);
            //添加到内存中
            addTaskToStorage(appendFlag(task.getTaskId()), task);
        }
    }

    //更新任务 每次更新任务都会存内存
    public void updateTask(String taskId, Map params) {
        if (FYStringUtils.isEmpty(taskId)) {
            FYLog.i("taskId empty");
            return;
        }
        if (params == null || params.isEmpty()) {
            FYLog.i("params empty");
            return;
        }

        // Params are merged with putAll, so new keys are added and existing keys overwritten, e.g.
        // {a=1} updated with {a=2,b=3} becomes {a=2,b=3}; a taskId not in the cache leaves the
        // cache unchanged.
        synchronized (this) {
            //更新缓存中的任务
            updateTaskFromCache(appendFlag(taskId), params);
            //更新内存中的任务
            updateTaskFromStorage(appendFlag(taskId), params);
        }
    }

    //删除任务 每次删除任务都会存内存
    public void removeTask(String taskId) {
        // Besides dropping the task from cache and storage, removal sets the delay back to 1000 ms
        // for the following rounds.
        if (FYStringUtils.isEmpty(taskId)) {
            FYLog.i("taskId empty");
            return;
        }
        //删除任务
        removeTaskWithFlagTaskId(appendFlag(taskId));
        //清空失败次数及间隔时长
        resetDelay();
    }

    //将任务移动到队列末尾 该方法只改变缓存的任务列表 不对内存做变更
    public void moveTaskToEnd(String taskId) {
        if (FYStringUtils.isEmpty(taskId)) {
            FYLog.i("taskId empty");
            return;
        }

        // Only cacheList changes and the stored id list keeps its old order, so after the queue is
        // rebuilt from storage the task is back in its original place. With the task at the end,
        // the next round sends the new head instead.
        String flagTaskId = appendFlag(taskId);
        synchronized (this) {
            if (!cacheList.contains(flagTaskId)) {
                FYLog.i("task not found: " + taskId);
                return;
            }

            // A single task is already both first and last, so nothing moves.
            if (cacheList.size() <= 1) {
                return;
            }

            //从列表中删除
            cacheList.remove(flagTaskId);
            //加到列表结尾
            cacheList.add(flagTaskId);

            FYLog.d("flag:" + flag + ">>moved task to end: " + taskId);
        }
    }

    //获取单个任务
    public FYRequestQueueTask getTask(String taskId) {
        if (FYStringUtils.isEmpty(taskId)) {
            return null;
        }
        synchronized (this) {
            // Returns null for an empty queue and also for an unknown id or one whose task failed
            // to load.
            if (cacheList.isEmpty()) {
                return null;
            }

            String flagTaskId = appendFlag(taskId);
            return cacheMap.get(flagTaskId);
        }
    }

    //获取所有任务
    public List<FYRequestQueueTask> getAllTask() {
        synchronized (this) {
            // Returns null rather than an empty list when nothing is queued; entries follow
            // cacheList order.
            if (cacheList.isEmpty()) {
                return null;
            }

            List<FYRequestQueueTask> result = new ArrayList<>();
            for (String flagTaskId : cacheList) {
                result.add(cacheMap.get(flagTaskId));
            }
            return result;
        }
    }

    //开始执行请求
    public void tick() {
        // Check and set run under the lock, so of two threads calling at the same time only one
        // starts a loop.
        synchronized (this) {
            if (isExecuting) {
                FYLog.d("flag:" + flag + ">>request is already executing, skip");
                return;
            }
            isExecuting = true;
        }

        // startRequest runs outside the lock and only posts a delayed Runnable, so tick returns at
        // once.
        startRequest();
    }

    //添加标记
    private String appendFlag(String str) {
        // For example, flag "ad" and id "42" give "ad_42", so queues with different flags use
        // separate storage keys for the same id.
        return flag + "_" + str;
    }

    private static final String REQUEST_QUEUE_LIST = "REQUEST_QUEUE_LIST";

    //读取内存
    private void loadFromStorage(String requestQueueKey) {
        List<String> taskIdList;
        try {
            // A read failure is treated like an empty store, so the queue starts empty instead of
            // failing construction.
            taskIdList = storageUtils.getList(requestQueueKey);
        } catch (Exception e) {
            e.printStackTrace();
            taskIdList = null;
        }
        if (taskIdList == null || taskIdList.isEmpty()) {
            return;
        }

        //加到缓存列表中
        cacheList.addAll(taskIdList);

        //遍历列表，加入到缓存任务集合中
        for (String flagTaskId : taskIdList) {
            // Stored ids already carry the flag prefix, so they are used as keys directly without
            // appendFlag.
            Map map;
            if (FYStringUtils.isEmpty(password)) {
                map = storageUtils.getMap(flagTaskId);
            } else {
                map = storageUtils.getDecryptMap(flagTaskId, password);
            }

            // An id whose stored map is missing or empty stays in cacheList without a cacheMap
            // entry; findFirst later removes it from both.
            if (map != null && !map.isEmpty()) {
                FYRequestQueueTask task = FYRequestQueueTask.getTask(map);
                //添加到缓存中
                cacheMap.put(flagTaskId, task);
            }
        }

        FYLog.d("flag:" + flag + ">>cacheList:" + cacheList);
        FYLog.d("flag:" + flag + ">>cacheMap:" + cacheMap);
    }

    //根据带标记的taskId删除任务
    private void removeTaskWithFlagTaskId(String flagTaskId) {
        if (FYStringUtils.isEmpty(flagTaskId)) {
            FYLog.i("flagTaskId empty");
            return;
        }

        synchronized (this) {
            //从缓存中删除
            removeTaskFromCache(flagTaskId);
            //从内存中删除
            removeTaskFromStorage(flagTaskId);
        }
    }

    //获取列表中排第一的任务
    private FYRequestQueueTask findFirst() {
        String topFlagTaskId;
        FYRequestQueueTask task;

        synchronized (this) {
            if (cacheList.isEmpty()) {
                return null;
            }
            topFlagTaskId = cacheList.get(0);
            if (FYStringUtils.isEmpty(topFlagTaskId)) {
                return null;
            }

            task = cacheMap.get(topFlagTaskId);
        }

        // The lock is released before removal and retry. Each pass removes one id that has no
        // task, so the recursion ends when a real task is found or the list is empty.
        if (task == null) {
            removeTaskWithFlagTaskId(topFlagTaskId);
            return findFirst();
        } else {
            return task;
        }
    }

    //根据delay设置循环请求
    private void startRequest() {
        // Each round reads the head again through findFirst, so tasks added, removed or moved
        // during the wait are taken into account.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FYRequestQueueTask first = findFirst();
                if (first != null) {
                    request(first);
                } else {
                    // Clearing the flag ends the loop, and the next tick starts a new one; a task
                    // added after this point waits until tick is called again.
                    isExecuting = false;
                }
            }
        }, delay);
    }

    //请求
    private void request(final FYRequestQueueTask task) {
        // Duration is stop minus start; e.g. a request started at 1000 and answered at 1250
        // reports 250 ms.
        final long clientStartTime = System.currentTimeMillis();
        volley.request(task.getUrl(), task.getParams(), new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isConnectSuccess, String response, Map netCodes) {
                final long clientStopTime = System.currentTimeMillis();

                //发送日志
                FYCLogService.init()
                        .eventId("2001")
                        .desc("第三方广告上报业务-"+task.getUrl())
                        .project("FYCombine")
                        .projectVersion("3.4.3")
                        .addExtra("params", FYURLUtils.mapToURLParamPlus(task.getParams()))
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isConnectSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientStopTime))
                        .addExtra("duration", String.valueOf(clientStopTime - clientStartTime))
                        .addJsonExtra("response", FYStringUtils.clearNull(response))
                        .addNetCodeExtra(netCodes)
                        .addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
                        .addExtra("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID)
                        .netWorkReport();

                //增加失败次数
                task.setFailureTimes(task.getFailureTimes() + 1);

                // The task's count was raised on every response, whatever isConnectSuccess is,
                // before the listener sees the task; the listener decides whether to remove it,
                // move it or leave it.
                if (requestQueueListener != null) {
                    requestQueueListener.response(isConnectSuccess, response, netCodes, task);
                }

                // Rescheduling happens after the listener returns; if the listener neither removes
                // nor moves the task, the same task is sent again after delay ms.
                startRequest();
            }
        });
    }

    //重置当前时长和失败次数
    private void resetDelay() {
        failureTimes = 0;
        delay = 1000;
    }

    //添加到缓存列表和缓存任务集合中
    private void addTaskToCache(String flagTaskId, FYRequestQueueTask task) {
        // Appends at the end, so tasks are sent in the order they were added.
        cacheList.add(flagTaskId);
        cacheMap.put(flagTaskId, task);
    }

    //添加到内存中
    private void addTaskToStorage(String flagTaskId, FYRequestQueueTask task) {
        // The id goes into the stored list and the task goes under its own key, so a reload can
        // rebuild both the order and the content.
        storageUtils.setListItem(appendFlag(REQUEST_QUEUE_LIST), flagTaskId);
        Map taskMap = task.getMap();
        if (FYStringUtils.isEmpty(password)) {
            storageUtils.setMap(flagTaskId, taskMap);
        } else {
            storageUtils.setEncryptMap(flagTaskId, taskMap, password);
        }
    }

    //根据带标记的taskId更新缓存中的任务
    private void updateTaskFromCache(String flagTaskId, Map params) {
        FYRequestQueueTask taskInCache = cacheMap.get(flagTaskId);
        if (taskInCache == null) {
            return;
        }
        Map paramsInCache = taskInCache.getParams();
        if (paramsInCache == null) {
            return;
        }
        // Mutates the cached task's params map in place, so the put back into cacheMap stores the
        // same object.
        paramsInCache.putAll(params);

        taskInCache.setParams(paramsInCache);

        //更新到缓存中
        cacheMap.put(flagTaskId, taskInCache);
    }

    //根据带标记的taskId更新内存中的任务
    private void updateTaskFromStorage(String flagTaskId, Map params) {
        Map taskMapInStorage;
        if (FYStringUtils.isEmpty(password)) {
            taskMapInStorage = storageUtils.getMap(flagTaskId);
        } else {
            taskMapInStorage = storageUtils.getDecryptMap(flagTaskId, password);
        }
        if (taskMapInStorage == null) {
            return;
        }
        // The stored copy is rebuilt into a task, merged and written back whole, so storage keeps
        // the merged params across restarts.
        FYRequestQueueTask taskInStorage = FYRequestQueueTask.getTask(taskMapInStorage);
        if (taskInStorage == null) {
            return;
        }
        Map paramsInStorage = taskInStorage.getParams();
        if (paramsInStorage == null) {
            return;
        }
        paramsInStorage.putAll(params);

        taskInStorage.setParams(paramsInStorage);

        Map newTaskMap = taskInStorage.getMap();

        //更新到内存中
        if (FYStringUtils.isEmpty(password)) {
            storageUtils.setMap(flagTaskId, newTaskMap);
        } else {
            storageUtils.setEncryptMap(flagTaskId, newTaskMap, password);
        }
    }

    private void removeTaskFromCache(String flagTaskId) {
        cacheList.remove(flagTaskId);
        cacheMap.remove(flagTaskId);
    }

    private void removeTaskFromStorage(String flagTaskId) {
        // Clears both the id in the stored list and the task's own key, matching what
        // addTaskToStorage wrote.
        storageUtils.removeListItem(appendFlag(REQUEST_QUEUE_LIST), flagTaskId);
        storageUtils.removeValue(flagTaskId);
    }

    /**
     * Called after every response, success or not, with the task whose failure count has already
     * been raised.
     */
    public interface FYRequestQueueListener {
        void response(boolean isConnectSuccess, String response, Map netCodes, FYRequestQueueTask task);
    }
}
