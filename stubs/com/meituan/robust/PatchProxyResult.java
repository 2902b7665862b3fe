package com.meituan.robust;

/** Stand-in for Robust's patch result (outside code): the value a patch returned in place of the body. */
public class PatchProxyResult {
    /**
     * Robust's PatchProxyResult also has isSupported.
     */
    public Object result;
}
