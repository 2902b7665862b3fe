package com.brivania.platform.model;

/**
 * The account-deletion page (/recommendPosition/getContent, position game_deregistration).
 */
public class GameLogoutTextModel {
    /**
     * There is no setter, so only deserialisation fills it. Renaming the field breaks the mapping.
     */
    private String deregistration_url;

    public String getDeregistration_url() {
        return deregistration_url;
    }
}
