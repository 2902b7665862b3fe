package com.bytedance.frankie;

/** Stand-in for the Frankie hotfix configuration (outside code): where patches are kept. */
public class FrankieConfig {
    private final String patchDirName;

    public FrankieConfig(String patchDirName) {
        this.patchDirName = patchDirName;
    }

    /** Also the name of the preferences file that records the applied patch. */
    public String getPatchDirName() {
        return patchDirName;
    }
}
