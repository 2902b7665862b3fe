/*
 * Keeps a process-wide registry of service instances keyed by class and builds missing entries
 * lazily. Modules named by ServiceModuleLoader are loaded through generated register classes,
 * which contribute configs and lifecycle service classes. getService resolves a missing instance
 * from a config, then from a registered creator, then from a reflected Name__ServiceConfig class,
 * and caches whatever it gets. putService fires a one-shot load listener for the class.
 * dispatchLifecycle forwards events to every lifecycle service through getService, and loads
 * modules first while no lifecycle service is known.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import android.content.Context;
import android.util.Log;

import com.bytedance.ttgame.tob.framework.service.annotation.ILifecycleService;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import gbsdk.common.host.ServiceCreator;
import gbsdk.common.host.ServiceInitTask;
import gbsdk.common.host.ServiceLoadListener;
import gbsdk.common.host.ServiceModuleLoader;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceManager {
    private static final String TAG = "ServiceManager";

    /**
     * Resolved instances. registerService can also put entries here directly, and
     * unregisterService can remove them.
     */
    private static final ConcurrentHashMap<Class, IService> SERVICES;
    private static final ConcurrentHashMap<Class, ServiceCreator<?>> SERVICE_CREATORS;
    private static final ConcurrentHashMap<Class, IServiceConfig<?>> SERVICE_CONFIGS;
    private static final ConcurrentHashMap<Class, ServiceLoadListener> SERVICE_LOAD_LISTENERS;
    private static final CopyOnWriteArraySet<Class> LIFECYCLE_SERVICES;
    /**
     * Names of modules whose register class loaded without error; a module that threw is retried
     * on the next load.
     */
    private static final CopyOnWriteArraySet<String> LOADED_MODULES;

    static {
        SERVICES = new ConcurrentHashMap<>();
        SERVICE_CREATORS = new ConcurrentHashMap<>();
        SERVICE_CONFIGS = new ConcurrentHashMap<>();
        SERVICE_LOAD_LISTENERS = new ConcurrentHashMap<>();
        LIFECYCLE_SERVICES = new CopyOnWriteArraySet<>();
        LOADED_MODULES = new CopyOnWriteArraySet<>();
    }

    public static void init(List<ServiceInitTask> initTasks) {
        ServiceModuleLoader.INSTANCE.init(initTasks);
    }

    public static synchronized void dispatchLifecycle(Context context, String event) {
        // Modules are loaded only while no lifecycle service is known: on the first dispatch, or
        // on every dispatch if no module declares any.
        dispatchLifecycle(context, event, LIFECYCLE_SERVICES.isEmpty());
    }

    public static synchronized void dispatchLifecycle(Context context, String event, boolean loadServiceFirst) {
        if (loadServiceFirst) {
            loadServiceFromAssets(context);
        }
        // Each service is resolved through getService, so the first event creates it. A failure
        // for one service, including a class that is not an ILifecycleService, is logged and does
        // not stop the others.
        for (Class key : LIFECYCLE_SERVICES) {
            try {
                ((ILifecycleService) getService(key)).onLifecycle(context, event);
            } catch (Exception e) {
                Log.w(TAG, "Dispatch lifecycle " + event + " to service " + key + " failed", e);
            }
        }
    }

    public static Collection<IService> getServices() {
        return SERVICES.values();
    }

    /**
     * Returns the live registry map rather than a copy, so callers see later changes and can alter
     * entries.
     */
    public static Map<Class, IService> getServicesMap() {
        return SERVICES;
    }

    public static <T extends IService> T getService(Class<T> clazz) {
        // Lock-free fast path; the ConcurrentHashMap read sees instances stored by other threads.
        T service = (T) SERVICES.get(clazz);
        if (service == null) {
            // Configs take priority over creators. Each path checks the cache again under its
            // lock, so a thread that waited there gets the instance the first thread built.
            synchronized (ServiceManager.class) {
                service = (T) SERVICES.get(clazz);
                if (service != null) {
                    return service;
                }
                // 1、由外部定义的本地服务配置获取
                IServiceConfig<T> serviceConfig = (IServiceConfig<T>) SERVICE_CONFIGS.get(clazz);
                if (serviceConfig != null) {
                    service = serviceConfig.newInstance();
                    if (service != null) {
                        putService(clazz, service);
                        return service;
                    }
                }

                // 2、由外部定义的本地服务工厂方法获取
                ServiceCreator<T> serviceCreator = (ServiceCreator<T>) SERVICE_CREATORS.get(clazz);
                if (serviceCreator != null) {
                    service = serviceCreator.create();
                    if (service != null) {
                        putService(clazz, service);
                        return service;
                    }
                }
            }

            // 3、由反射元信息创建获取
            synchronized (clazz) {
                service = (T) SERVICES.get(clazz);
                if (service != null) {
                    return service;
                }
                service = tryGetByReflect(clazz);
                if (service != null) {
                    putService(clazz, service);
                    return service;
                }
            }
            // Null when no source produced an instance. Nothing is cached in that case, so the
            // next call tries all three sources again.
            return service;
        }
        return service;
    }

    /**
     * Stores the instance directly and bypasses putService, so no load listener fires for it.
     */
    public static <T extends IService> void registerService(Class<T> clazz, T service) {
        SERVICES.put(clazz, service);
    }

    public static <T> void registerService(Class<T> clazz, ServiceCreator<T> serviceCreator) {
        SERVICE_CREATORS.put(clazz, serviceCreator);
    }

    public static <T> void unregisterService(Class<T> clazz, T service) {
        // The two-argument remove deletes the entry only when it maps to this same instance.
        SERVICES.remove(clazz, service);
    }

    public static <T> void registerServiceLoadListener(Class<T> clazz, ServiceLoadListener<T> listener) {
        // One listener per class; a later call replaces an earlier listener that has not fired
        // yet.
        SERVICE_LOAD_LISTENERS.put(clazz, listener);
    }

    /**
     * For each module not yet loaded, instantiates ModuleRegister__<module> and merges its configs
     * and lifecycle classes. A config from a later module replaces an earlier one for the same
     * class.
     */
    private static synchronized void loadServiceFromAssets(Context context) {
        String[] modules = ServiceModuleLoader.INSTANCE.getModules(context);
        if (modules == null) {
            return;
        }
        for (String module : modules) {
            if (LOADED_MODULES.contains(module)) {
                continue;
            }
            Log.i(TAG, "Start to init " + module + " service");
            try {
                String registerClassName = "com.bytedance.ttgame.tob.framework.service.common.ModuleRegister__" + module;
                IModuleRegister registerModule =
                        (IModuleRegister) ServiceModuleLoader.INSTANCE.loadClass(registerClassName).newInstance();

                Map<Class, IServiceConfig<?>> configMap = registerModule.registerServices();
                for (Map.Entry<Class, IServiceConfig<?>> entry : configMap.entrySet()) {
                    SERVICE_CONFIGS.put(entry.getKey(), entry.getValue());
                }
                LIFECYCLE_SERVICES.addAll(registerModule.getLifecycleServices());
                // Recorded only after both registration calls succeed. If getLifecycleServices
                // throws, the configs already merged stay, but the module is tried again on the
                // next load.
                LOADED_MODULES.add(module);
            } catch (Exception e) {
                Log.w(TAG, "Init " + module + " service failed", e);
            }
        }
    }

    private static <T extends IService> void putService(Class<T> clazz, T service) {
        SERVICES.put(clazz, service);

        ServiceLoadListener<T> listener = (ServiceLoadListener<T>) SERVICE_LOAD_LISTENERS.get(clazz);
        if (listener != null) {
            listener.onServiceLoaded(service);
            // Removed after firing, so each listener runs at most once, on the first instance
            // built through putService.
            SERVICE_LOAD_LISTENERS.remove(clazz);
        }
    }

    private static <T> T tryGetByReflect(Class<T> clazz) {
        // For example, a class com.example.IFoo maps to com.example.IFoo__ServiceConfig. A loaded
        // class that is not an IServiceConfig, or any loading error, yields null.
        String serviceName = String.format("%s__ServiceConfig", clazz.getName());
        try {
            Object object = ServiceModuleLoader.INSTANCE.loadClass(serviceName).newInstance();
            if (object instanceof IServiceConfig) {
                return ((IServiceConfig<T>) object).newInstance();
            }
        } catch (Exception e) {
        }
        return null;
    }
}
