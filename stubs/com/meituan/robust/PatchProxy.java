package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch dispatcher (outside code). No patch is installed, so every proxy
 * call declines (returns null) and the original method body runs.
 */
public final class PatchProxy {

    private PatchProxy() {
    }

    public static PatchProxyResult proxy(Object[] args, Object thiz, ChangeQuickRedirect redirect,
            boolean isStatic, String methodId) {
        return null;
    }
}
