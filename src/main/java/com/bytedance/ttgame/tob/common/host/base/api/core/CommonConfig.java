/*
 * Describes an SDK configuration that Gson reads from JSON, with each field bound to a snake_case
 * key through SerializedName. Alongside the fields it holds constant tables for package kinds,
 * union modes and formal or test package types.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gson builds the object through the implicit no-arg constructor, so the field initializers supply
 * the values used when a key is missing. Without union_mode, unionMode stays UNION_MODE_DEFAULT
 * (100); debugMode stays false and osdkPkgType stays formal (0). client_key is kept as a raw
 * JsonObject rather than mapped to a type.
 */
public class CommonConfig {
    /**
     * String constants of the same kind as the osdkType field, each naming a package kind.
     */
    public static final String OSDK_TYPE_ACTIVITY_LINK = "Omnichannel_ActivityLink";
    public static final String OSDK_TYPE_DATA_LINK = "Omnichannel_DataLink";
    public static final String OSDK_TYPE_MERGE = "Android_Merge";
    public static final String OSDK_TYPE_CONVERT = "Android_Convert";
    public static final String OSDK_TYPE_SECTRANS = "Android_SecTrans";
    public static final String OSDK_TYPE_OFFICIAL = "Android_Official";
    public static final String OSDK_TYPE_GAMEID = "Android_GameId";
    public static final String OSDK_TYPE_ELSE = "Android_Else";

    /**
     * Marker annotation allowed only on fields. SOURCE retention means it is dropped at compile
     * time, so neither reflection nor Gson can see it at run time.
     */
    @Target({ElementType.FIELD})
    // 限定注解只能作用到field上
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {

    }

    //通用渠道
    public static final int UNION_MODE_NORMAL = 0;
    //直播渠道
    public static final int UNION_MODE_LIVE = 1;
    //CPS渠道
    public static final int UNION_MODE_CPS = 2;
    //data link渠道
    public static final int UNION_MODE_DATA_LINK = 11;
    //activity渠道
    public static final int UNION_MODE_ACTIVITY_LINK = 12;

    //非任何渠道
    public static final int UNION_MODE_DEFAULT = 100;
    /*
     * osdk_pkg_type
     */
    //正式包
    public static final int OSDK_PKG_TYPE_FORMAL = 0;
    //测试包
    public static final int OSDK_PKG_TYPE_TEST = 1;
    /*
     * debug_mode
     */
    //是否开启debug模式
    @SerializedName("debug_mode")
    public boolean debugMode = false;
    /*
     * union_mode
     */
    @SerializedName("union_mode")
    public int unionMode = UNION_MODE_DEFAULT;
    /*
     * app_id
     */
    @SerializedName("app_id")
    public String appId;
    /*
     * client_key
     */
    @SerializedName("client_key")
    public JsonObject clientKey;
    /*
     * screen_orientation
     */
    @SerializedName("screen_orientation")
    public String screenOrientation;
    /**
     * 正式包或测试包
     */
    @SerializedName("osdk_pkg_type")
    public int osdkPkgType = OSDK_PKG_TYPE_FORMAL;

    /**
     * 包类型
     */
    @SerializedName("osdk_type")
    public String osdkType;
}
