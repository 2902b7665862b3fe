package com.brivania.cedar;

/**
 * Stand-in for the SDK's hidden-string decoder. It decodes nothing and holds no keys: m3 returns
 * "" for every input, so settings read through it (the log store credentials) stay empty.
 */
public class FYCedar {

    public static String m3(String data, String key, String version) {
        return "";
    }
}
