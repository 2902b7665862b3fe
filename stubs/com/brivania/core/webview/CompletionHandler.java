package com.brivania.core.webview;

/**
 * Stand-in for DSBridge's CompletionHandler (renamed copy of DSBridge-Android): the answer of an
 * asynchronous JS bridge call.
 */
public interface CompletionHandler<T> {
    /**
     * DSBridge's CompletionHandler also has complete() and setProgressData.
     */
    void complete(T retValue);
}
