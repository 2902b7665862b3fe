package com.meituan.robust;

/**
 * Stand-in for the Robust hot-patch hook type (outside code). A downloaded patch would install one
 * of these in a class's static changeQuickRedirect field; no patch is ever installed here.
 */
public interface ChangeQuickRedirect {
}
