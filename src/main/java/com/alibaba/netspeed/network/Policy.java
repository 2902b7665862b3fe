/*
 * Pulls a network-probe policy as JSON from a remote endpoint over HTTPS and turns it into
 * scheduled probe runs on the device. syncPolicy fetches the policy, and parsePolicy applies geo,
 * log credentials and pull circle from every response before acting on its action field. A
 * periodic policy becomes a BusinessPolicy, is cached in mBusinessPolicy, and is stored on disk
 * under the current policy key so getBusinessPolicy can rebuild it lazily. BusinessPolicy keeps
 * only the destinations this device takes part in and groups their targets by interval into
 * PolicyExecuteUnits. Each unit, when due, probes its targets one by one on its own thread through
 * executeOneTask, which hands a protocol config to Diagnosis. pullPolicy loops forever and
 * re-pulls once mCircle seconds have passed since mLastPolicyPullTime.
 */
package com.alibaba.netspeed.network;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so policy state, pull timing and the cached policy are shared by the
 * whole process.
 */
public class Policy {
    private static final String TAG = "ns-policy";

    // 解析好的业务探测策略
    private static BusinessPolicy mBusinessPolicy = null;

    // 运营优先级，true, 业务优先
    private static boolean mBusinessFirst = false;

    // 上一次拉取策略的时间
    static long mLastPolicyPullTime = 0;

    // 获取对接平台分配的domain
    private static String policyDomain = "er.ns.aliyuncs.com";

    // 解析协议prefer选项, int类型
    private static final int PREFER_V4 = 0;
    /**
     * Destination maps its prefer string onto these codes, which travel via Target.prefer into
     * each task's prefer field.
     */
    private static final int PREFER_V6 = 1;
    private static final int ONLY_V4 = 2;
    private static final int ONLY_V6 = 3;

    // 每次拉起的时间间隔
    static int mCircle = 600;

    /**
     * Set only once syncPolicyOnce has issued a request, so the inner pull happens at most once
     * per process after a policy key exists.
     */
    private static boolean hadSyncPolicy = false;
    /**
     * Skips when Diagnosis.auxiliaryPolicy() is false or a pull was already made; with no policy
     * key it returns without setting the flag, so a later call can still try.
     */
    static void syncPolicyOnce() {
        if (!Diagnosis.auxiliaryPolicy()) {
            Log.w(TAG, "auxiliary turn off");
            return;
        }

        if (hadSyncPolicy) {
            return ;
        }

        String policyKey = Crypto.getPolicyKey();
        if (Utils.isEmpty(policyKey)) {
            return;
        }

        syncPolicy(policyKey, "inner");

        // Set whatever the response code or parse result, because syncPolicy handles all its
        // errors itself and reports nothing back.
        hadSyncPolicy = true;
    }

    /**
     * Blocking GET whose query is rebuilt from current state on each call: policyVersion comes
     * from getBusinessPolicy, which may first read the stored policy from disk and reparse it. A
     * non-null src adds a biz parameter; pullPolicy passes an empty string, so its requests carry
     * an empty biz value.
     */
    public static void syncPolicy(String policyKey, String src) {
        // sync, 同步拉去策略
        String str = "https://" + getPolicyDomain() + "/policy?policyKey=" + policyKey
                    + "&policyVersion=" + getPolicyVersion() + "&aliyunId=" + Utils.getAliyunUid()
                    + "&ipaAppId=" + Utils.getIpaAppId() + "&deviceId=" + Utils.getDeviceId()
                    + "&sdkVer=" + Version.getVersion();
        if (src != null) {
            str += "&biz=" + src;
        }
        Log.i(TAG, "syncPolicy now");
        HttpURLConnection connection = null;
        try {
            // Recorded before connecting so a timeout or error also counts as a pull for the
            // isPullPolicy interval.
            mLastPolicyPullTime = System.currentTimeMillis();

            URL url = new URL(str);
            connection = (HttpURLConnection) url.openConnection();
            // Ten seconds to connect and twenty to read, so one call can block its thread for
            // about half a minute.
            connection.setConnectTimeout(1000 * 10);
            connection.setReadTimeout(1000 * 20);
            connection.setUseCaches(false);
            connection.connect();
            // Any status other than 200 changes nothing beyond the pull time already recorded.
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[1024*10];
                int ch;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies the body in 10 KiB chunks into memory until the stream reports its end;
                // the whole body is then decoded as UTF-8 text.
                while ((ch = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, ch);
                }
                byte[] data = baos.toByteArray();
                String json = new String(data, "utf-8");
                JSONObject jo = new JSONObject(json);

                // 解析策略
                boolean isBusinessPolicy = parsePolicy(jo);

                if (isBusinessPolicy) {
                    // 持久化保存策略
                    jo.remove("slsCred");
                    jo.remove("slsCredSg");
                    storeBusinessPolicy(jo);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection and its stream whatever the pull's outcome.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The file name ends with the current policy key, so each key keeps its own copy;
     * getBusinessPolicy and deletePolicy build the same path and must stay in step with it.
     */
    private static void storeBusinessPolicy(JSONObject jo) {
        // 持久化保存策略
        String policyKey = Crypto.getPolicyKey();
        String path = Utils.getStoragePath() + "/.business_policy_" + policyKey;
        Utils.storeJsonObject(jo, path);
    }

    /**
     * Fixed-name JSON file in the storage directory, shared by the last-execute-time helpers
     * below.
     */
    public static void savePersistentConfig(JSONObject jo) {
        String path = Utils.getStoragePath() + "/.persistent_config";
        Utils.storeJsonObject(jo, path);
    }

    public static JSONObject getPersistentConfig() {
        String path = Utils.getStoragePath() + "/.persistent_config";
        return Utils.readJsonObject(path);
    }

    /**
     * Read-modify-write on the persistent config: when getPersistentConfig returns null, nothing
     * is written, so the time is only kept once some config object has been saved.
     */
    public static void saveLastPolicyExecuteTime(long timeStamp) {
        JSONObject jo = getPersistentConfig();
        if (jo != null) {
            try {
                jo.put("lastPolicyExecuteTime", timeStamp);
                savePersistentConfig(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Yields 0 when no config is readable or it lacks lastPolicyExecuteTime, since getLong throws
     * and the exception is caught here.
     */
    public static long getLastPolicyExecuteTime() {
        JSONObject jo = getPersistentConfig();
        if (jo != null) {
            try {
                return jo.getLong("lastPolicyExecuteTime");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /*
     * 兼容old policy
     */
    static JSONObject convertOldPolicy(JSONObject oldOne) {
        if (oldOne == null) {
            return null;
        }
        try {
            if (!oldOne.has("methods")) {
                return null;
            }
            JSONArray methods = oldOne.getJSONArray("methods");
            if (methods.length() == 0) {
                return null;
            }

            if (!oldOne.has("destination")) {
                return null;
            }
            JSONArray destinations = oldOne.getJSONArray("destination");
            if (destinations.length() == 0) {
                return null;
            }

            JSONObject newOne = new JSONObject();
            // The old switch key is renamed to switcher, the name BusinessPolicy reads.
            if (oldOne.has("switch")) {
                String switcher = oldOne.getString("switch");
                newOne.put("switcher", switcher);
            }
            if (oldOne.has("periodicity")) {
                boolean periodicity = oldOne.getBoolean("periodicity");
                newOne.put("periodicity", periodicity);
            }
            if (oldOne.has("version")) {
                int version = oldOne.getInt("version");
                newOne.put("version", version);
            }
            if (oldOne.has("whitelist")) {
                JSONArray whitelist = oldOne.getJSONArray("whitelist");
                JSONArray newWhiteList = new JSONArray();
                for (int i=0; i<whitelist.length(); i++) {
                    newWhiteList.put(whitelist.getString(i));
                }
                newOne.put("whitelist", newWhiteList);
            }

            // Top-level interval and ratio, or these defaults when absent, are copied onto every
            // converted destination.
            int defaultInterval = 600;
            long defaultExpiration = 2524608000L; // 2050-01-01 0:0:0
            int defaultRatio = 10;

            int interval = oldOne.optInt("interval", defaultInterval);
            long expiration = oldOne.optLong("expiration", defaultExpiration);
            int ratio = oldOne.optInt("ratio", defaultRatio);

            JSONArray newDestations = new JSONArray();
            for (int i=0; i<destinations.length(); i++) {
                JSONObject oneDestination = destinations.getJSONObject(i);

                // A missing or empty siteId becomes public, which BusinessPolicy's site filter
                // lets through on every device.
                String siteId = "public";
                String s = oneDestination.optString("siteId");
                if (s != null && !s.equalsIgnoreCase("")) {
                    siteId = s;
                }

                JSONObject newOneDestination = new JSONObject();
                newOneDestination.put("interval", interval);
                newOneDestination.put("multiPort", true);
                newOneDestination.put("ratio", ratio);
                newOneDestination.put("siteId", siteId);
                
                JSONArray newTargets = new JSONArray();
                if (oneDestination.has("ips")) {
                    JSONArray ips = oneDestination.getJSONArray("ips");
                    List<String> iplist = new ArrayList<>();
                    List<String> pinglist = new ArrayList<>();
                    List<String> mtrlist = new ArrayList<>();
                    for (int j=0; j<ips.length(); j++) {
                        String ip = ips.getString(j);
                        // Any colon marks a host:port entry, which goes to the tcp list whatever
                        // the methods say; other entries are added once per ping or mtr method,
                        // and other method names add nothing.
                        if (ip.contains(":") || ip.contains("]:")) {
                            // tcp
                            iplist.add(ip);
                        } else {
                            for (int k=0; k<methods.length(); k++) {
                                String method = methods.getString(k);
                                if (method.equalsIgnoreCase("ping")) {
                                    pinglist.add(ip);
                                } else if (method.equalsIgnoreCase("mtr")) {
                                    mtrlist.add(ip);
                                }
                            }
                        }
                    }

                    if (iplist.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("tcp://").append(iplist.get(0));
                        for (int j=1; j<iplist.size(); j++) {
                            sb.append(",").append(iplist.get(j));
                        }

                        newTargets.put(sb.toString());
                    }
                    if (pinglist.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("ping://").append(pinglist.get(0));
                        for (int j=1; j<pinglist.size(); j++) {
                            sb.append(",").append(pinglist.get(j));
                        }
                        newTargets.put(sb.toString());
                    }
                    if (mtrlist.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("mtr://").append(mtrlist.get(0));
                        for (int j=1; j<mtrlist.size(); j++) {
                            sb.append(",").append(mtrlist.get(j));
                        }
                        newTargets.put(sb.toString());
                    }
                }
                // URLs are joined as they are; Destination treats a string starting with http as
                // one http target. An empty urls array makes getString(0) throw, and the whole
                // conversion then yields null.
                if (oneDestination.has("urls")) {
                    JSONArray urls = oneDestination.getJSONArray("urls");
                    StringBuilder sb = new StringBuilder();
                    sb.append(urls.getString(0));
                    for (int j=1; j<urls.length(); j++) {
                        sb.append(",").append(urls.getString(j));
                    }
                    newTargets.put(sb.toString());
                }

                newOneDestination.put("target", newTargets);

                newDestations.put(newOneDestination);
            }

            newOne.put("destination", newDestations);

            return newOne;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Applies geo, credentials and circle from every response first, then branches on action. A
     * missing action or none gives false; once runs the embedded policy at once without caching or
     * storing it. delete, stop and frozen remove the stored policy, and frozen also calls the
     * native setAppFrozen. Any other action needs a nested policy body. Any Throwable gives false,
     * possibly after some side effects have already been applied.
     */
    static boolean parsePolicy(JSONObject jo) {
        try {
            parsePolicyGeo(jo);
            parsePolicy4SlsCred(jo);
            parsePolicyCircle(jo);
            String action = jo.optString("action", null);
            if (action == null || action.equalsIgnoreCase("none")) {
                return false;
            } else if (action.equalsIgnoreCase("once")) {
                JSONObject policy = jo.optJSONObject("policy");
                // 执行once的探测
                executeOncePolicy(policy);
                return false;
            } else if (action.equalsIgnoreCase("delete") || action.equalsIgnoreCase("stop") || action.equalsIgnoreCase("frozen")) {
                deletePolicy();

                if (action.equalsIgnoreCase("frozen")) {
                    setAppFrozen();
                }

                return false;
            }

            // The outer policy object carries log sink settings; its nested policy object is the
            // body that BusinessPolicy reads.
            JSONObject policy = jo.optJSONObject("policy");
            if (policy == null) {
                return false;
            }

            parsePolicy4Sls(policy);

            JSONObject policyBody = policy.optJSONObject("policy");
            if (policyBody == null) {
                return false;
            }

            // A body that sets periodicity to false is rejected; one that leaves it out passes.
            if (policyBody.has("periodicity") && !policyBody.optBoolean("periodicity")) {
                Log.e(TAG, "the policy not once and not periodicity, check policy config");
                return false;
            }

            // Read from the top-level response: a missing priority resets business-first to false,
            // business sets it, and any other value leaves it unchanged.
            String priority = jo.optString("priority", null);
            if (priority == null) {
                mBusinessFirst = false;
            } else if (priority.equalsIgnoreCase("business")) {
                mBusinessFirst = true;
            }

            // The new object brings its own execute units, whose last-run times start at 0, so
            // their groups are due on the next executeBusinessPolicy call.
            mBusinessPolicy = new BusinessPolicy(policyBody);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Built and run without caching; its units start with lastExecuteTime 0, so each group starts
     * a thread at once if the policy is switched on and has destinations.
     */
    private static void executeOncePolicy(JSONObject once) {
        if (once == null) {
            return;
        }
        BusinessPolicy bp = new BusinessPolicy(once);
        executeBusinessPolicy(bp);
    }

    /**
     * Runs before BusinessPolicy is built in parsePolicy, so the country id set here is the one
     * the site filter compares against when the device has no site id.
     */
    private static void parsePolicyGeo(JSONObject jo) {
        JSONObject geo = jo.optJSONObject("geo");
        if (geo == null) {
            return ;
        }
        // 通过策略返回的 geo
        Channel.ConnectivityManagerDelegate.setIpInfoWithCode("default", geo);
        String cId = geo.optString("ip_country_id");
        if (cId == null) {
            return;
        }
        Utils.setCountryId(cId);
    }

    /**
     * Each credential is replaced only when present in the response; an absent key keeps the
     * previous value.
     */
    private static void parsePolicy4SlsCred(JSONObject jo) {
        if (jo == null) {
            return;
        }

        JSONObject slsCred = jo.optJSONObject("slsCred");
        if (slsCred != null) {
            Log.setSlsCred(slsCred);
        }

        JSONObject slsCredSg = jo.optJSONObject("slsCredSg");
        if (slsCredSg != null) {
            Log.setOverseaCred(slsCredSg);
        }
    }

    /**
     * Main and oversea log sinks are each updated only when all three of their fields are
     * non-empty; a partial set is ignored.
     */
    private static void parsePolicy4Sls(JSONObject jo) {
        if (jo == null) {
            return;
        }

        String slsEndpoint = jo.optString("slsEndpoint");
        String slsProject = jo.optString("slsProject");
        String slsLogstore = jo.optString("slsLogstore");
        if (!Utils.isEmpty(slsEndpoint) && !Utils.isEmpty(slsProject) && !Utils.isEmpty(slsLogstore)) {
            Log.setSlsInfo(slsEndpoint, slsProject, slsLogstore);
        }

        String slsOverseaEndpoint = jo.optString("slsOverseaEndpoint");
        String slsOverseaProject = jo.optString("slsOverseaProject");
        String slsOverseaLogstore = jo.optString("slsOverseaLogstore");
        if (!Utils.isEmpty(slsOverseaEndpoint) && !Utils.isEmpty(slsOverseaProject) && !Utils.isEmpty(slsOverseaLogstore)) {
            Log.setOverseaSlsInfo(slsOverseaEndpoint, slsOverseaProject, slsOverseaLogstore);
        }
    }

    /**
     * Version sent with each pull; 0 when there is neither a cached nor a stored policy, and
     * reaching it may trigger a disk read.
     */
    private static int getPolicyVersion() {
        BusinessPolicy bp = getBusinessPolicy();
        if (bp == null) {
            return 0;
        } else {
            return bp.version;
        }
    }

    static boolean isBusinessFirst() {
        return mBusinessFirst;
    }

    /**
     * Makes the next isPullPolicy check due, provided external network info is enabled.
     */
    static void resetPolicyPullTime() {
        mLastPolicyPullTime = 0;
    }

    /**
     * circle is the pull period in seconds; it is applied only when the key is present, and a
     * value that is not a number keeps the current mCircle.
     */
    private static void parsePolicyCircle(JSONObject policy) {
        if (policy == null) {
            return ;
        }

        if (policy.has("circle")) {
            int circle = policy.optInt("circle", mCircle);
            mCircle = circle;
        }
    }

    /**
     * Due once more than mCircle seconds have passed since the last attempt. Example: mCircle 600
     * and the last pull at T ms make a pull due after T + 600000 ms.
     */
    private static boolean isPullPolicy() {
        if (!Utils.isExNetInfoEnable()) {
            return false;
        }

        if (System.currentTimeMillis() > mLastPolicyPullTime + mCircle * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Never returns and blocks its calling thread. It checks once a minute, so a pull may start up
     * to a minute after becoming due; errors are logged and the loop carries on.
     */
    public static void pullPolicy() {
        while (true) {
            try {
                if (isPullPolicy()) {
                    String policyKey = Crypto.getPolicyKey();
                    if (!Utils.isEmpty(policyKey)) {
                        syncPolicy(policyKey, "");
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "" + e.getMessage());
            }

            try {
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kept after the first non-null read of the .policy file; while the read yields null, every
     * call reads the file again.
     */
    private static JSONObject mPolicy = null;
    static JSONObject getPolicy() {
        if (mPolicy == null) {
            // 读取本地，刷新
            String path = Utils.getStoragePath() + "/.policy";
            JSONObject local = Utils.readJsonObject(path);
            if (local != null) {
                mPolicy = local;
            }
        }
        return mPolicy;
    }

    /**
     * With nothing cached, reads the stored copy for the current key and runs it through
     * parsePolicy, which also re-applies geo and circle from it. Returns null without a key or
     * when the stored copy yields no policy, and the next call tries the disk again.
     */
    static BusinessPolicy getBusinessPolicy() {
        if (mBusinessPolicy == null) {
            // 读取本地，刷新
            String policyKey = Crypto.getPolicyKey();
            if (policyKey == null || policyKey.equalsIgnoreCase("")) {
                return null;
            }

            String path = Utils.getStoragePath() + "/.business_policy_" + policyKey;
            JSONObject local = Utils.readJsonObject(path);
            if (local != null) {
                parsePolicy(local);
            }
        }
        return mBusinessPolicy;
    }

    static String getPolicyDomain() {
        return policyDomain;
    }

    /**
     * Takes effect on the next URL that syncPolicy builds.
     */
    static void setPoilicyDomain(String domain) {
        if (domain != null && !domain.equalsIgnoreCase("")) {
            policyDomain = domain;
        }
    }

    /**
     * Removes the stored copy for the current key and clears the cache, so getBusinessPolicy
     * returns null until a new periodic policy is stored; mBusinessFirst is left as it was.
     */
    static void deletePolicy() {
        String policyKey = Crypto.getPolicyKey();
        String path = Utils.getStoragePath() + "/.business_policy_" + policyKey;
        Utils.deleteFile(path);
        mBusinessPolicy = null;
    }

    /**
     * Each unit decides for itself whether its interval has passed and whether a previous pass is
     * still running, so repeated calls start a unit only when it is due.
     */
    public static void executeBusinessPolicy(BusinessPolicy policy) {
        if (!policy.switcher) {
            return;
        }
        if (policy.destinations.size() <= 0) {
            return;
        }
        for (Integer key : policy.executeMap.keySet()) {
            policy.executeMap.get(key).execute();
        }
    }

    /**
     * Picks the destinations this device takes part in from a policy body and groups their targets
     * by interval into execute units.
     */
    static class BusinessPolicy {
        public boolean switcher = false;
        public boolean periodicity = false;
        public int version = 0;
        public ArrayList<String> whiteList = new ArrayList<>();
        public ArrayList<Destination> destinations = new ArrayList<>();
        /**
         * Keyed by destination interval in seconds; each key has one unit holding the targets of
         * all destinations that share that interval.
         */
        private Map<Integer, PolicyExecuteUnit> executeMap = new HashMap<>();
        public String traceId;
        public BusinessPolicy(JSONObject jo) {
            switcher = jo.optString("switcher", "on").equalsIgnoreCase("on");
            periodicity = jo.optBoolean("periodicity", false);
            version = jo.optInt("version", 0);
            // A switched-off policy keeps no destinations and no units, so executeBusinessPolicy
            // does nothing for it.
            if (!switcher) {
                return ;
            }

            traceId = jo.optString("traceId", null);

            try {
                String deviceId = Utils.getDeviceId();
                // Device bucket 0 to 999 from the device id hash, compared with each destination's
                // ratio. Example: bucket 7 with ratio 10 takes part; bucket 11 does not.
                int innerBucket = Math.abs(deviceId.hashCode()) % 1000;
                boolean isTestDevice = false;
                // A device listed in the whitelist joins every destination that passes the site
                // filter whatever its ratio, except system report destinations, whose ratio check
                // comes first.
                JSONArray jwhite = jo.optJSONArray("whitelist");
                if (jwhite != null) {
                    for (int i = 0; i < jwhite.length(); i++) {
                        String item = jwhite.getString(i);
                        if (item.equals(deviceId)) {
                            isTestDevice = true;
                        }
                        whiteList.add(item);
                    }
                }

                JSONArray jdestinations = jo.optJSONArray("destination");
                if (jdestinations == null) {
                    return ;
                }

                int ratio = 10, r;
                String reportType, ipaAid;
                for (int i=0; i<jdestinations.length(); i++) {
                    JSONObject jd = jdestinations.getJSONObject(i);

                    // 控制下发
                    String siteId = jd.optString("siteId", "public");
                    String curSiteId = Utils.getSiteId();
                    if ((!siteId.equalsIgnoreCase("public"))) {
                        if (curSiteId != null && !curSiteId.equalsIgnoreCase("")) {
                            if (!curSiteId.equalsIgnoreCase(siteId)) {
                                continue;
                            }
                        } else {
                            if (!siteId.equalsIgnoreCase(Utils.getCountryId())) {
                                continue;
                            }
                        }
                    }

                    // Per-destination ratio, 10 when absent.
                    r = jd.optInt("ratio", ratio);

                    ipaAid = jd.optString("ipaAid");

                    reportType = jd.optString("reportType");
                    // For system reports the bucket is recomputed from a SHA-256 of the device id
                    // on KitKat and later, and the recomputed value stays in innerBucket for the
                    // remaining destinations of this loop.
                    if (reportType != null && reportType.equalsIgnoreCase("system")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            MessageDigest digest = null;
                            try {
                                digest = MessageDigest.getInstance("SHA-256");
                                byte[] hashbytes = digest.digest(deviceId.getBytes(StandardCharsets.UTF_8));
                                innerBucket = Math.abs(Arrays.hashCode(hashbytes)) % 1000;
                            } catch (NoSuchAlgorithmException e) {
                                // Rethrown unchecked, so it escapes the JSONException handler and
                                // the constructor; parsePolicy's Throwable handler then returns
                                // false.
                                throw new RuntimeException(e);
                            }
                        }

                        if (innerBucket > r) {
                            continue;
                        }
                    }

                    if (isTestDevice || innerBucket <= r) {
                        Destination destination = new Destination(jd);
                        // A destination with no parsable targets adds neither a destination nor a
                        // unit.
                        if (destination.targets.size() > 0) {
                            destinations.add(destination);

                            // The first destination with a given interval creates the unit with
                            // the policy's traceId; later ones append their targets, and the list
                            // is reshuffled.
                            Integer key = destination.interval;
                            PolicyExecuteUnit unit;
                            if (!executeMap.containsKey(key)) {
                                unit = new PolicyExecuteUnit(destination);
                                unit.traceId = traceId;
                                executeMap.put(key, unit);
                            } else {
                                unit = executeMap.get(key);
                                unit.addList(destination.targets);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs its targets one after another on a new thread at most once per interval; the executing
     * flag keeps passes from overlapping.
     */
    private static class PolicyExecuteUnit {
        int interval;
        ArrayList<Target> list = new ArrayList<>();
        long lastExecuteTime;
        /**
         * Written by the worker thread and read by execute on the caller's thread, hence volatile.
         */
        volatile boolean executing;
        String traceId; // 根据探测任务traceId区分任务

        public PolicyExecuteUnit(Destination destination) {
            this.interval = destination.interval;
            this.lastExecuteTime = 0;
            this.executing = false;
            list.addAll(destination.targets);

            // Shuffled so the order of targets in a pass is random.
            shuffleList();
        }

        /**
         * Makes size random pairwise swaps; an empty list makes no swaps, so nextInt is never
         * called with zero.
         */
        private void shuffleList() {
            int size = list.size();
            Random r = new Random();
            int i1, i2;
            Target tmp;
            for (int i = 0; i < size; i++) {
                i1 = r.nextInt(size);
                i2 = r.nextInt(size);
                tmp = list.get(i1);
                list.set(i1, list.get(i2));
                list.set(i2, tmp);
            }
        }

        public void addList(ArrayList<Target> tlist) {
            if (tlist == null || tlist.size() == 0) {
                return ;
            }
            list.addAll(tlist);

            shuffleList();
        }

        public synchronized void execute() {
            long now = System.currentTimeMillis();
            // If the clock moved back behind the last run, the time is pulled back to now, so the
            // unit waits one full interval instead of stalling until the old time returns.
            if (now < lastExecuteTime) {
                lastExecuteTime = now;
            }
            
            // Example: interval 600 and a last run at T ms; the next pass may start once now
            // reaches T + 600000.
            if (now < lastExecuteTime + interval * 1000) {
                // 下次执行时间还没到，返回
                return ;
            }

            // A pass still running skips this call without touching lastExecuteTime, so a later
            // call can start as soon as the pass ends.
            if (executing) {
                return;
            }

            executing = true;
            lastExecuteTime = now;

            // 根据traceId区分任务
            if (traceId != null && !traceId.equalsIgnoreCase("")) {
                Log.i(TAG, "run once policy execute unit: " + interval + ", traceId: " + traceId);
            } else {
                Log.i(TAG, "run policy execute unit: " + interval);
            }

            Thread thread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Spreads the interval across the targets, clamped to 0.5 to 10
                            // seconds. Example: 600 s over 100 targets gives 6000 ms; 30 s over
                            // 100 targets gives 300 ms, raised to 500.
                            int interv = (interval*1000) / list.size();
                            if (interv < 500) {
                                interv = 500;
                            }
                            if (interv > 10 * 1000) {
                                interv = 10 * 1000;
                            }

                            for (int i=0; i<list.size(); i++) {
                                Target target = list.get(i);

                                try {
                                    // One item per target per pass, chosen at random when the
                                    // target lists several.
                                    String item = target.items.get(0);
                                    if (target.items.size() > 1) {
                                        int r = new Random().nextInt(target.items.size());
                                        item = target.items.get(r);
                                    }
                                    if (traceId != null && !traceId.equalsIgnoreCase("")) {
                                        Log.i(TAG, "start detect " + item + "(at " + i + ") by protool " + target.protocol + " with interval " + interv + " with traceId: " + traceId);
                                    } else {
                                        Log.i(TAG, "start detect " + item + "(at " + i + ") by protool " + target.protocol + " with interval " + interv);
                                    }

                                    JSONObject extra = null;
                                    // Extra data is attached only when the target has an ipaAid
                                    // and its report type is system.
                                    if (target.ipaAid != null && !target.ipaAid.equalsIgnoreCase("")) {
                                        if (target.reportType != null && target.reportType.equalsIgnoreCase("system")) {
                                            extra = new JSONObject();
                                            extra.put("ipaAid", target.ipaAid);
                                            extra.put("reportType", target.reportType);
                                        }
                                    }

                                    executeOneTask(target.protocol, item, traceId, target.prefer, target.multiPort, extra);

                                    // A failure in executeOneTask skips this sleep and the loop
                                    // moves straight on to the next target.
                                    Thread.sleep(interv);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // Cleared only after every target has been tried, so the next execute
                            // call can start a new pass.
                            executing = false;
                        }
                    }
            );

            thread.start();
        }
    }

    /**
     * One destination entry from a policy body: its settings are copied onto every Target parsed
     * from its target strings.
     */
    private static class Destination {
        public String siteId;
        public int ratio;
        public int interval;
        public int prefer;
        public boolean multiPort;
        public String ipaAid;
        public String reportType;
        public ArrayList<Target> targets = new ArrayList<>();

        public Destination(JSONObject jo) {
            siteId = jo.optString("siteId");
            ratio = jo.optInt("ratio", 10);
            interval = jo.optInt("interval", 600);
            multiPort = jo.optBoolean("multiPort", true);
            ipaAid = jo.optString("ipaAid");
            reportType = jo.optString("reportType");

            // An unrecognised prefer value leaves this.prefer at 0, the same code as PREFER_V4.
            String prefer = jo.optString("prefer", "preferV4").toLowerCase();
            switch (prefer) {
                case "preferv4":
                    this.prefer = PREFER_V4;
                    break;
                case "preferv6":
                    this.prefer = PREFER_V6;
                    break;
                case "onlyv4":
                    this.prefer = ONLY_V4;
                    break;
                case "onlyv6":
                    this.prefer = ONLY_V6;
                    break;
                default:
                    break;
            }

            JSONArray jtargets = jo.optJSONArray("target");
            if (jtargets == null) {
                return ;
            }

            try {
                String pps, hostPort;
                String[] ps1, ps2;
                for (int i=0; i<jtargets.length(); i++) {
                    pps = jtargets.getString(i);

                    ps1 = pps.split("://");
                    if (ps1.length < 2) {
                        Log.e(TAG, "parse destination failed, target: " + pps);
                        continue;
                    }

                    String protocol = ps1[0];
                    hostPort = ps1[1];
                    if (ps1[0].startsWith("http")) {
                        protocol = "http";
                        hostPort = pps;
                    }
                    ps2 = hostPort.split(",");

                    Target target = new Target();
                    target.multiPort = multiPort;
                    target.protocol = protocol;
                    target.prefer = this.prefer;
                    target.ipaAid = ipaAid;
                    target.reportType = reportType;
                    for (String ps : ps2) {
                        target.items.add(ps);
                    }

                    if (target.items.size() > 0) {
                        targets.add(target);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One probe group: a protocol plus alternative items, of which each pass probes one.
     */
    private static class Target {
        public boolean multiPort;
        public String  protocol;
        public ArrayList<String> items = new ArrayList<>();
        public int prefer;
        public String ipaAid;
        public String reportType;
    }

    /**
     * Builds a config for the protocol and hands it to Diagnosis, with src set to policy, or to
     * oncePolicy with taskId set when traceId is non-empty; unknown protocols are only logged.
     */
    static void executeOneTask(String protocol, String item, String traceId, int prefer, boolean multiPort, Object extra) {
        DetectConfig task = null;
        TcpPingConfig tcpTask = null;
        switch (protocol.toLowerCase()) {
            case "http":
            case "httpping":
                task = new HttpConfig(null, item, null, null, extra);
                task.prefer = prefer;
                task.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    task.taskId = traceId;
                    task.src = "oncePolicy";
                }
                task.setMultiplePortsDetect(multiPort);
                Diagnosis.startHttpPing((HttpConfig)task);
                break;
            case "ping":
                task = new PingConfig(null, item, 16, 10, 2000, null, extra);
                task.prefer = prefer;
                task.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    task.taskId = traceId;
                    task.src = "oncePolicy";
                }
                task.setMultiplePortsDetect(multiPort);
                Diagnosis.startPing((PingConfig) task);
                break;
            case "dnsa":
            case "dnsaaaa":
            case "dns":
                // dnsaaaa queries AAAA; dns and dnsa both query A.
                String dtyp = "A";
                if (protocol.equalsIgnoreCase("dnsaaaa")) {
                    dtyp = "AAAA";
                }
                task = new DnsConfig(null, null, item, dtyp, 3000, null, extra);
                task.prefer = prefer;
                task.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    task.taskId = traceId;
                    task.src = "oncePolicy";
                }
                task.setMultiplePortsDetect(multiPort);
                Diagnosis.startDns((DnsConfig) task);
                break;
            case "tcpping":
            case "tcp":
                // Bracketed form [addr]:port splits into an empty string, addr and port; fewer
                // than three parts drops the task. Example: "[::1]:443" gives host ::1 and port
                // 443, and "example.com:80" gives example.com and 80. A port that is not a number
                // throws to the caller.
                if (item.startsWith("[")) {
                    String[] lns = item.split("\\[|\\]\\:");

                    if (lns.length < 3) {
                        return ;
                    }

                    tcpTask = new TcpPingConfig(null, lns[1], Integer.parseInt(lns[2]), 10, 2000, null, extra);
                } else {
                    String[] lns = item.split(":");
                    tcpTask = new TcpPingConfig(null, lns[0], Integer.parseInt(lns[1]), 10, 2000, null, extra);
                }
                tcpTask.prefer = prefer;
                tcpTask.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    tcpTask.taskId = traceId;
                    tcpTask.src = "oncePolicy";
                }
                tcpTask.setMultiplePortsDetect(multiPort);
                Diagnosis.startTcpPing(tcpTask);
                break;
            case "udp":
            case "quic":
                    String ip = null;
                    int port = 0;
                    String appKey = "";

                    if (item.startsWith("[")) {
                        String[] ls = item.split("\\[|\\]\\:");

                        if (ls.length < 3) {
                            return;
                        }

                        ip = ls[1];
                        // 端口部分形如 port|appKey
                        String[] ps = ls[2].split("\\|");
                        port = Integer.parseInt(ps[0]);
                        if (protocol.toLowerCase().equalsIgnoreCase("udp")) {
                            if (ps.length > 1) {
                                appKey = ps[1];
                            }
                        }
                    } else {
                        String[] ls = item.split(":");
                        ip = ls[0];
                        String[] ps = ls[1].split("\\|");
                        port = Integer.parseInt(ps[0]);
                        if (protocol.toLowerCase().equalsIgnoreCase("udp")) {
                            if (ps.length > 1) {
                                appKey = ps[1];
                            }
                        }
                    }

                    if (protocol.equalsIgnoreCase("udp")) {
                        task = new UdpDetectConfig(null, ip, port, appKey, 10, 2000, null, extra);
                    } else if (protocol.equalsIgnoreCase("quic")) {
                        task = new QuicDetectConfig(null, ip, port, 10, 2000, null, extra);
                    }

                    task.prefer = prefer;
                    task.src = "policy";
                    if (traceId != null && !traceId.equalsIgnoreCase("")) {
                        task.taskId = traceId;
                        task.src = "oncePolicy";
                    }
                    task.setMultiplePortsDetect(multiPort);
                    if (protocol.equalsIgnoreCase("udp")) {
                        Diagnosis.startUdpDetect((UdpDetectConfig) task);
                    } else if (protocol.equalsIgnoreCase("quic")) {
                        Diagnosis.startQuicDetect((QuicDetectConfig) task);
                    }
                break;
            case "mtr":
                task = new MtrConfig(null, item, 30, 1, 10, 1000, null, extra);
                task.prefer = prefer;
                task.src = "policy";
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    task.taskId = traceId;
                    task.src = "oncePolicy";
                }
                task.setMultiplePortsDetect(multiPort);
                Diagnosis.startMtr((MtrConfig) task);
                break;
            default:
                Log.e(TAG, "executeOneTask protocol: " + protocol + " no recognize");
                break;
        }
    }

    /**
     * Declared native; parsePolicy calls setAppFrozen for the frozen action.
     */
    public static native int appValid();
    private static native void updateSlsAkSk(String ak, String sk);
    private static native void setAppFrozen();
}
