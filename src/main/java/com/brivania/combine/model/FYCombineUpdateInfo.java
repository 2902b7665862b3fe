/*
 * Data holder for an update check: version strings, two download URLs, package name, file
 * validation settings and force-update flags. Most string getters pass their field through
 * FYStringUtils.clearNull, while setters store values as given, so normalization happens only on
 * read. The int and boolean fields read as 0 and false until set.
 */
package com.brivania.combine.model;

import com.brivania.core.utils.FYStringUtils;

/**
 * 更新对象
 */
public class FYCombineUpdateInfo {

    /**
     * The int fields default to 0; the code gives no meaning to particular values.
     */
    private int force_channel_info_id;
    private String channel_id;
    private String file_etag;
    private String file_valid_type;
    private String file_valid_uniq;
    private String info;
    private String min_version;
    private String target_version;
    private String trigger_version;
    private String source_url;
    private String source_url2;
    private String shop_package_name;
    private int force_update_mode;
    private boolean need_upgrade;
    private boolean is_force_update;
    private boolean file_valid_enable;

    public String getChannel_id() {
        return FYStringUtils.clearNull(channel_id);
    }

    /**
     * This accessor pair is named enable_file_valid but reads and writes the field
     * file_valid_enable, so the accessor name and the field name differ.
     */
    public boolean getEnable_file_valid() {
        return file_valid_enable;
    }

    /**
     * Unlike the other string getters, this one skips clearNull and returns the field unchanged,
     * which can be null.
     */
    public String getFile_etag() {
        return file_etag;
    }

    public String getFile_valid_type() {
        return FYStringUtils.clearNull(file_valid_type);
    }

    public String getFile_valid_uniq() {
        return FYStringUtils.clearNull(file_valid_uniq);
    }

    public int getForce_channel_info_id() {
        return force_channel_info_id;
    }

    public int getForce_update_mode() {
        return force_update_mode;
    }

    public String getInfo() {
        return FYStringUtils.clearNull(info);
    }

    public String getMin_version() {
        return FYStringUtils.clearNull(min_version);
    }

    public String getShop_package_name() {
        return FYStringUtils.clearNull(shop_package_name);
    }

    public String getSource_url() {
        return FYStringUtils.clearNull(source_url);
    }

    public String getSource_url2() {
        return FYStringUtils.clearNull(source_url2);
    }

    public String getTarget_version() {
        return FYStringUtils.clearNull(target_version);
    }

    public String getTrigger_version() {
        return FYStringUtils.clearNull(trigger_version);
    }

    /**
     * The code does not tie this flag to force_update_mode; each is set and read independently.
     */
    public boolean isIs_force_update() {
        return is_force_update;
    }

    public boolean isNeed_upgrade() {
        return need_upgrade;
    }

    /**
     * Setters store raw values, including null, and leave any cleanup to the matching getter.
     */
    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setEnable_file_valid(boolean enable_file_valid) {
        this.file_valid_enable = enable_file_valid;
    }

    public void setFile_etag(String file_etag) {
        this.file_etag = file_etag;
    }

    public void setFile_valid_type(String file_valid_type) {
        this.file_valid_type = file_valid_type;
    }

    public void setFile_valid_uniq(String file_valid_uniq) {
        this.file_valid_uniq = file_valid_uniq;
    }

    public void setForce_channel_info_id(int force_channel_info_id) {
        this.force_channel_info_id = force_channel_info_id;
    }

    public void setForce_update_mode(int force_update_mode) {
        this.force_update_mode = force_update_mode;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIs_force_update(boolean is_force_update) {
        this.is_force_update = is_force_update;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public void setNeed_upgrade(boolean need_upgrade) {
        this.need_upgrade = need_upgrade;
    }

    public void setShop_package_name(String shop_package_name) {
        this.shop_package_name = shop_package_name;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public void setSource_url2(String source_url2) {
        this.source_url2 = source_url2;
    }

    public void setTarget_version(String target_version) {
        this.target_version = target_version;
    }

    public void setTrigger_version(String trigger_version) {
        this.trigger_version = trigger_version;
    }
}
