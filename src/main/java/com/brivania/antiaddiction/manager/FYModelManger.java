/*
 * Holds the latest server results shared across the anti-addiction flow: the init config from
 * FYANConfigManager, the login check result, and the player and guardian real-name results. Each
 * getter creates an empty model on first use, so callers never receive null. A setter given null
 * just makes the next get return a fresh empty object, and each setter replaces the whole object
 * rather than merging fields.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.model.FYANInitConfig;
import com.brivania.antiaddiction.model.FYGuardianRealNameResult;
import com.brivania.antiaddiction.model.FYLoginCheckResult;
import com.brivania.antiaddiction.model.FYRealNameResult;

/**
 * 数据model管理
 */

public class FYModelManger {

    private FYRealNameResult realNameResult;
    private FYLoginCheckResult loginCheckResult;
    private FYANInitConfig initConfig;
    private FYGuardianRealNameResult guardianRealNameResult;

    private static FYModelManger instance;

    public static FYModelManger getInstance() {
        if (instance == null) {
            instance = new FYModelManger();
        }
        return instance;
    }

    private FYModelManger() {
    }

    /**
     * The online check reads ping_interval from here; until the server config is stored, that
     * value comes from an empty FYANInitConfig.
     */
    public FYANInitConfig getInitConfig() {
        if (initConfig == null) {
            initConfig = new FYANInitConfig();
        }
        return initConfig;
    }

    public void setInitConfig(FYANInitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public FYRealNameResult getRealNameResult() {
        if (realNameResult == null) {
            realNameResult = new FYRealNameResult();
        }
        return realNameResult;
    }

    public void setRealNameResult(FYRealNameResult realNameResult) {
        this.realNameResult = realNameResult;
    }

    public FYLoginCheckResult getLoginCheckResult() {
        if (loginCheckResult == null) {
            loginCheckResult = new FYLoginCheckResult();
        }
        return loginCheckResult;
    }

    public void setLoginCheckResult(FYLoginCheckResult loginCheckResult) {
        this.loginCheckResult = loginCheckResult;
    }

    public FYGuardianRealNameResult getGuardianRealNameResult() {
        if (guardianRealNameResult == null) {
            guardianRealNameResult = new FYGuardianRealNameResult();
        }
        return guardianRealNameResult;
    }

    public void setGuardianRealNameResult(FYGuardianRealNameResult guardianRealNameResult) {
        this.guardianRealNameResult = guardianRealNameResult;
    }

}
