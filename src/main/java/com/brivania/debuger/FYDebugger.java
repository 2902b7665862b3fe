package com.brivania.debuger;

import com.brivania.core.utils.FYLog;
import com.brivania.debuger.model.FYDRegistModuleInfo;
import com.brivania.debuger.model.FYDRegistVersionInfo;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-house debugger's store: the registered modules and versions (one entry per module, the
 * latest registration wins), the call log and the sent entries. Each entry is also written through
 * FYLog. The debugger's panel, which would show them, is not part of this tree.
 */
public class FYDebugger {
    private static FYDebugger instance;

    private final Map<String, FYDRegistModuleInfo> modules = new LinkedHashMap<>();
    private final Map<String, FYDRegistVersionInfo> versions = new LinkedHashMap<>();
    private final List<FYDebuggerLogInfo> logs = new ArrayList<>();
    private final List<FYDebuggerInfo> sent = new ArrayList<>();

    public static FYDebugger getInstance() {
        if (instance == null) {
            instance = new FYDebugger();
        }
        return instance;
    }

    public synchronized void registModule(FYDRegistModuleInfo info) {
        // Keyed by module id. A new registration replaces the old value but keeps its first
        // position in the LinkedHashMap order, and a null info throws here.
        modules.put(info.getModule(), info);
        FYLog.d("FYDebugger module: " + info);
    }

    public synchronized void registVersion(FYDRegistVersionInfo info) {
        // Versions have their own map, so a module's version entry and its module entry are
        // replaced independently.
        versions.put(info.getModule(), info);
        FYLog.d("FYDebugger version: " + info);
    }

    public synchronized void log(FYDebuggerLogInfo info) {
        // The log and sent lists only grow: this class never removes entries.
        logs.add(info);
        FYLog.d("FYDebugger log: " + info);
    }

    public synchronized void send(FYDebuggerInfo info) {
        sent.add(info);
        FYLog.d("FYDebugger send: " + info);
    }
}
