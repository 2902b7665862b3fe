/*
 * Holds the anti-addiction settings in one lazily created shared instance. The constructor first
 * fills in defaults: flags off, an age range, a play window, three pay tiers and notice templates.
 * It then starts a request queue. configFromServer asks the server for the config; a successful
 * reply with status 0 replaces the settings through setConfig. When that request fails, it is
 * signed and handed to the queue, whose listener applies a later successful reply the same way.
 * Server time is kept as a recorded time plus the boot-clock second it was recorded at, and
 * getServerTime adds the boot seconds elapsed since.
 */
package com.brivania.antiaddiction.manager;

import android.os.SystemClock;

import com.brivania.antiaddiction.queue.FYAntiRequestQueue;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.antiaddiction.util.FYDateUtil;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.queue.FYRequestQueueTask;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.volley.FYVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷服务端配置（单例）
 * 初始化的时候，先加载本地的默认数据，之后以服务器返回的配置覆盖
 */
public class FYANServerConfigManager {
    /**
     * Passed to FYAntiRequestQueue as the name of this manager's queue.
     */
    public static final String FLAG = "FYAntiAddiction";

    /**
     * 系统启动开始到当前的时间
     */
    private Long mFirstOpenTime = 0L;
    /**
     * 服务器的时间
     */
    private Long currentTime;
    /**
     * 当前的时间与服务器的时间差
     */
    private Long mDiffTime;


    /**
     * 游戏相关
     */
    private int gameDuration;
    /**
     * Set from is_anti_addiction in a server reply and false by default.
     */
    private boolean isAntiAddiction;
    private boolean isPayLimit;

    /**
     * Two numbers for an age range, 1 and 18 by default, replaced as a whole by age_section.
     */
    private JSONArray ageSection;
    /**
     * The first two entries are what getMinTime and getMaxTime return.
     */
    private JSONArray gameSection;
    /**
     * Array of tier objects, each with a section age pair, every_time and every_month limits, and
     * three message templates.
     */
    private JSONArray paySection;
    private String platform;

    /**
     * 返回的提示
     */
    private String mGameDurationMsg;
    private String mGameSectionMsg;
    private String ageLimitMsg;
    private String loginLimitMsg;
    private String payLimitMsg;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static FYANServerConfigManager instance;

    /**
     * Returns the time as last recorded, without the time elapsed since then; getServerTime gives
     * the running value.
     */
    public long getCurrentTime() {
        return currentTime;
    }

    public String getGameDurationMsg() {
        return mGameDurationMsg;
    }

    public void setGameDurationMsg(String gameDurationMsg) {
        this.mGameDurationMsg = gameDurationMsg;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    public JSONArray getAgeSection() {
        return ageSection;
    }

    public void setAgeSection(JSONArray ageSection) {
        this.ageSection = ageSection;
    }

    public JSONArray getGameSection() {
        return gameSection;
    }

    public void setGameSection(JSONArray gameSection) {
        this.gameSection = gameSection;
    }

    public boolean isAntiAddiction() {
        return isAntiAddiction;
    }

    public void setAntiAddiction(boolean antiAddiction) {
        isAntiAddiction = antiAddiction;
    }

    public boolean isPayLimit() {
        return isPayLimit;
    }

    public void setPayLimit(boolean payLimit) {
        isPayLimit = payLimit;
    }

    public JSONArray getPaySection() {
        return paySection;
    }

    public void setPaySection(JSONArray paySection) {
        this.paySection = paySection;
    }

    @Deprecated
    public String getPlatform() {
        return platform;
    }

    @Deprecated
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getGameDuration() {
        return gameDuration;
    }

    public void setGameDuration(int gameDuration) {
        this.gameDuration = gameDuration;
    }

    public String getmGameSectionMsg() {
        return mGameSectionMsg;
    }

    public void setmGameSectionMsg(String mGameSectionMsg) {
        this.mGameSectionMsg = mGameSectionMsg;
    }

    //--------------获取提示------------------

    public String getAgeLimitMsg() {
        // Each limit message getter passes the stored text through FYStringUtils.clearNull before
        // returning it.
        return FYStringUtils.clearNull(ageLimitMsg);
    }

    public void setAgeLimitMsg(String ageLimitMsg) {
        this.ageLimitMsg = ageLimitMsg;
    }

    public String getLoginLimitMsg() {
        return FYStringUtils.clearNull(loginLimitMsg);
    }

    public void setLoginLimitMsg(String loginLimitMsg) {
        this.loginLimitMsg = loginLimitMsg;
    }

    public String getPayLimitMsg() {
        return FYStringUtils.clearNull(payLimitMsg);
    }

    public void setPayLimitMsg(String payLimitMsg) {
        this.payLimitMsg = payLimitMsg;
    }


    /**
     * The first call runs the constructor, which loads the defaults and ticks the queue once.
     */
    public static FYANServerConfigManager getInstance() {
        if (instance == null) {
            instance = new FYANServerConfigManager();
        }
        return instance;
    }

    /**
     * queue
     */
    private FYAntiRequestQueue mQueue;

    /**
     * queue的callback
     */
    private FYAntiRequestQueue.FYAntiRequestQueueListener queueListener = new FYAntiRequestQueue.FYAntiRequestQueueListener() {
        @Override
        public void response(boolean status, String data, Map header, FYRequestQueueTask task) {
            // A failed queued request leaves the current settings unchanged.
            if (!status) {
                //服务器的请求失败了
                return;
            }
            JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(data);
            if (jsonObject == null) {
                return;
            }

            // optString turns a numeric 0 into "0", so the check below matches the status whether
            // it arrives as a number or as text.
            String code = jsonObject.optString("status", "");
            String message = jsonObject.optString("message", "");
            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
            if ("0".equals(code)) {
                setConfig(jsonObject1);
            }
        }
    };

    /**
     * queueListener is an instance field initializer, so it is already assigned when it is passed
     * to the queue below.
     */
    private FYANServerConfigManager() {
        initConfig();
        // The defaults are in place before the queue exists, so nothing the queue delivers can be
        // overwritten by initConfig.
        mQueue = new FYAntiRequestQueue(FLAG, queueListener);
        mQueue.tick();
    }

    /**
     * 服务器配置
     */
    public void configFromServer() {
        // The reply is handled asynchronously, so the settings keep their previous values until it
        // arrives.
        FYAntiActionHttpUtil.getInstance().getConfig(new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean statusCode, String data, Map header) {
                if (statusCode) {
                    // An empty body keeps every current setting.
                    if (FYStringUtils.isEmpty(data)) {
                        //服务器返回的数据为空的时候，全部按照之前的来
                        return;
                    }
                    JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(data);
                    if (jsonObject == null) {
                        return;
                    }
                    // The status is read as an int and compared as text, unlike the queue
                    // listener, which reads it with optString.
                    String code = String.valueOf(jsonObject.optInt("status"));
                    if ("0".equals(code)) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                        setConfig(jsonObject1);
                    }
                } else {
                    //服务器请求失败
                    //要加入队列中
                    String nonce = FYStringUtils.getRandomUUID().substring(0, 8);
                    // The map built here is the body of the queued retry, and tickTaskWithAction
                    // adds its sign.
                    String is_debug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
                    HashMap params = new HashMap<>();
                    params.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
                    params.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
                    params.put("device_id", FYDeviceInfo.getDeviceUUID());
                    // The timestamp comes from the core FYServerConfigManager, not from this
                    // class's getServerTime.
                    params.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
                    params.put("sdk_version", "3.3.52");
                    params.put("sign_type", "md5");
                    params.put("sign_nonce", nonce);
                    params.put("sign_version", "1.0");
                    params.put("is_debug", is_debug);
                    params.put("api_version", "1.1");
                    // The action is appended to FYANURLManager's base URL to form the request
                    // address.
                    tickTaskWithAction("health/config/get", params);
                }

            }
        });
    }

    /**
     * 初始化，防沉迷设置
     * 1、启动时间
     * 2、设置默认值，20点到21点
     * 3、设置提示语
     */
    private void initConfig() {
        /**
         * 系统启动开始到当前的时间
         */
        mFirstOpenTime = getBootTime();
        // Both switches start off, so nothing is restricted until a server reply enables it.
        setAntiAddiction(false);
        setPayLimit(false);
        // The device clock is paired with the boot time taken just above. For example, a device
        // time of 1000 recorded at boot second 50 gives getServerTime 1120 at boot second 170.
        setCurrentTime(System.currentTimeMillis() / 1000);
        setGameDuration(5400);
        setmGameSectionMsg("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未成年玩家游戏时间为周五、周末、法定节假日的{可玩时段}，请合理安排时间，享受健康生活。");
        setGameDurationMsg("您今日游戏时长已达{限时}小时，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您今日不能再开始新的游戏，请合理安排时间，享受健康生活。");
        setAgeLimitMsg("本游戏仅对已满17周岁用户开放，感谢您对游戏的支持。");
        setLoginLimitMsg("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未实名账号不可体验游戏，感谢您对游戏的支持。");
        setPayLimitMsg("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未实名用户不能进行游戏充值，感谢您对游戏的支持。");
        //ageSection 1-18
        JSONArray ageArray = new JSONArray();
        // Default age section runs from 1 to 18.
        ageArray.put(1);
        ageArray.put(18);
        setAgeSection(ageArray);

        //gameSection 20-21
        JSONArray gameSectinoArray = new JSONArray();
        // The window comes from FYDateUtil.getEndTime called with 20 and 21, and it stays in use
        // until a server game_section replaces it.
        long startTime = FYDateUtil.getEndTime(20);
        long endTime = FYDateUtil.getEndTime(21);
        gameSectinoArray.put(startTime);
        gameSectinoArray.put(endTime);
        setGameSection(gameSectinoArray);

        //payment配置
        JSONArray paySectionArray = new JSONArray();
        JSONObject one_pay = new JSONObject();
        JSONArray one_pay_age = new JSONArray();
        JSONObject two_pay = new JSONObject();
        JSONArray two_pay_age = new JSONArray();
        JSONObject three_pay = new JSONObject();
        JSONArray three_pay_age = new JSONArray();
        // JSONObject.put declares JSONException, so the tier building sits in this try block.
        try {
            //未满8周岁不能充值
            one_pay_age.put(1);
            one_pay_age.put(8);
            one_pay.put("section", one_pay_age);
            // The first tier, with ages 1 to 8, has both limits set to 0.
            one_pay.put("every_time", 0);
            one_pay.put("every_month", 0);
            one_pay.put("every_time_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您单笔充值不能超过{单笔限额}元，感谢您对游戏的支持。");
            one_pay.put("every_month_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您本月充值金额限额{月付限额}元，感谢您对游戏的支持。");
            one_pay.put("disabled_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您暂不能进行游戏充值，感谢您对游戏的支持，健康系统和你一起健康成长。");


            //8到16周岁，单笔上限5000，每月上限20000
            two_pay_age.put(8);
            two_pay_age.put(16);
            two_pay.put("section", two_pay_age);
            // The second tier, with ages 8 to 16, gets a single limit of 5000 and a monthly limit
            // of 20000.
            two_pay.put("every_time", 5000);
            two_pay.put("every_month", 20000);
            two_pay.put("every_time_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您单笔充值不能超过{单笔限额}元，感谢您对游戏的支持。");
            two_pay.put("every_month_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您本月充值金额限额{月付限额}元，感谢您对游戏的支持。");
            two_pay.put("disabled_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您暂不能进行游戏充值，感谢您对游戏的支持，健康系统和你一起健康成长。");

            //16到18周岁，单笔上限10000，每月上限40000
            three_pay_age.put(16);
            three_pay_age.put(18);
            three_pay.put("section", three_pay_age);
            // The third tier, with ages 16 to 18, gets 10000 and 40000.
            three_pay.put("every_time", 10000);
            three_pay.put("every_month", 40000);
            three_pay.put("every_time_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您单笔充值不能超过{单笔限额}元，感谢您对游戏的支持。");
            three_pay.put("every_month_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您本月充值金额限额{月付限额}元，感谢您对游戏的支持。");
            three_pay.put("disabled_msg", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您暂不能进行游戏充值，感谢您对游戏的支持，健康系统和你一起健康成长。");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These puts sit outside the try block, so all three tier objects are added even if a put
        // inside it threw.
        paySectionArray.put(one_pay);
        paySectionArray.put(two_pay);
        paySectionArray.put(three_pay);
        setPaySection(paySectionArray);

    }

    /**
     * 从服务器设置的配置
     */
    private void setConfig(JSONObject jsonObject1) {
        // A missing data object keeps the current settings.
        if (jsonObject1 == null) {
            return;
        }
        // Flags absent from the reply read as 0 through optInt.
        int anti = jsonObject1.optInt("is_anti_addiction");
        int game = jsonObject1.optInt("is_real_name");
        int paylimit = jsonObject1.optInt("is_pay_limit");

        // Each flag is passed to FYStringUtils.isEnable as its decimal string.
        setAntiAddiction(FYStringUtils.isEnable(String.valueOf(anti)));
        setPayLimit(FYStringUtils.isEnable(String.valueOf(paylimit)));
        // A missing "current_time" sets the time to 0, from which getServerTime then counts on.
        setCurrentTime(jsonObject1.optLong("current_time"));
        // The boot time is re-recorded right after current_time is stored, so getServerTime counts
        // elapsed seconds from this reply.
        mFirstOpenTime = getBootTime();

        // A key missing from the reply sets its array to null, so getMinTime and getMaxTime then
        // return 0.
        setAgeSection(jsonObject1.optJSONArray("age_section"));
        setGameDuration(jsonObject1.optInt("game_duration"));
        setGameSection(jsonObject1.optJSONArray("game_section"));
        setPaySection(jsonObject1.optJSONArray("pay_section"));

        // optString gives an empty string for a missing key, and that replaces the default
        // template.
        setGameDurationMsg(jsonObject1.optString("game_duration_msg"));
        setmGameSectionMsg(jsonObject1.optString("game_section_msg"));
        setAgeLimitMsg(jsonObject1.optString("age_limit_msg"));
        setLoginLimitMsg(jsonObject1.optString("login_limit_msg"));
        setPayLimitMsg(jsonObject1.optString("pay_limit_msg"));

    }


    /**
     * 获取服务器的时间
     */
    public long getServerTime() {
        // The recorded time moves on by the seconds since boot that passed after it was set.
        return getCurrentTime() + getBootTime() - mFirstOpenTime;
    }

    /**
     * 开机到现在的秒数，包括休眠时间
     */
    public long getBootTime() {
        // elapsedRealtime counts deep sleep and is unaffected by changes to the wall clock;
        // dividing by 1000 truncates to whole seconds.
        return SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * 往队列中增加任务
     */
    private void tickTaskWithAction(String action, HashMap<String, String> params) {
        // Each guard logs and drops the task without queueing anything.
        if (mQueue == null) {
            FYLog.d("queue is null");
            return;
        }
        if (FYStringUtils.isEmpty(action)) {
            FYLog.d("action is null");
            return;
        }
        if (params == null) {
            FYLog.d("params is null");
            return;
        }

        // Each task gets a fresh full random UUID as its id.
        String taskId = FYStringUtils.getRandomUUID();
        String url = FYANURLManager.getInstance().getBaseURL() + action;

        //sign
        String sign = FYSignUtils.sign(params, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        // The signature is computed before the sign key is added, so it covers only the other
        // parameters.
        params.put("sign", sign);
        FYRequestQueueTask task = new FYRequestQueueTask(taskId, url, params);
        // Tick runs right after the task is added, as it does once in the constructor.
        mQueue.addTask(task);
        mQueue.tick();
    }

    /**
     * 获取合法时间的最小值
     */
    public long getMinTime() {
        // Both bounds need at least two entries; with fewer, both getters return 0.
        if (gameSection != null && gameSection.length() > 1) {
            // optLong also yields 0 when the entry is not a number.
            return gameSection.optLong(0);
        }
        return 0;
    }

    /**
     * 获取合法时间的最大值
     */
    public long getMaxTime() {
        // Reads the second entry of the same game section whose first entry getMinTime returns.
        if (gameSection != null && gameSection.length() > 1) {
            return gameSection.optLong(1);
        }
        return 0;
    }
}
