/*
 * Carries a player's openId and unionId and can serialize both into one JSON string through
 * FYJSONUtils.mapToJSON. The getters and the JSON output both pass the values through clearNull.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYANUserInfo {
    private String openId;
    private String unionId;

    public String getOpenId() {
        return FYStringUtils.clearNull(openId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return FYStringUtils.clearNull(unionId);
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * 角色相关参数拼接为JSON字符串
     */
    public String getParams(){
        // Both keys are always present; a null id is sent through clearNull rather than dropped.
        Map<String, Object> map = new HashMap();
        map.put("openId", FYStringUtils.clearNull(openId));
        map.put("unionId", FYStringUtils.clearNull(unionId));
        // Key order in the output follows HashMap iteration, so it need not match the order the
        // keys were put in.
        return FYJSONUtils.mapToJSON(map);
    }
}
