package com.brivania.platform.model;

/**
 * Texts of a real-name page (/recommendPosition/getContent): Java-escaped HTML content and the
 * help and child-privacy links.
 */
public class RealNameTextModel {
    /**
     * Java-escaped, so it has to be unescaped before it is rendered as HTML.
     */
    private String content;
    private String problem_url;
    private String children_privacy_url;

    public String getContent() {
        return content;
    }

    public String getProblem_url() {
        return problem_url;
    }

    public String getChildren_privacy_url() {
        return children_privacy_url;
    }
}
