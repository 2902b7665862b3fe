/*
 * Reflective dispatcher: a caller names a service class, a method and arguments as plain values
 * and gets back the method's result. callServiceMethod loads the class and asks
 * findMethodWithAssignableParam for a public method whose parameters accept the runtime argument
 * types. It then fetches the instance from ServiceManager and invokes the method. Each failure
 * becomes a UnityCallException with its own code from 990 to 996 and is logged before leaving.
 * Method lists are cached per class in a map shared by all callers.
 */
package com.bytedance.ttgame.tob.common.host.api;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class GBUnityBridge {
      private static final String TAG = "GBUnityBridge";
      public static ChangeQuickRedirect changeQuickRedirect;

      /**
       * @Note: a cache which caches class-methods mapping.
       */
      private static ConcurrentHashMap<Class, Method[]> classMethodMap
              = new ConcurrentHashMap<Class, Method[]>();

      public GBUnityBridge() {
      }

      /**
       * Steps run in a fixed order, so the first failing step sets the code: class lookup 991,
       * null params 996, method match 992, service lookup 993, invoke 995, anything else 990. Code
       * 994 comes from the method search.
       */
      public static Object callServiceMethod(String className, String methodName, Object[] params) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{className, methodName, params}, null,
                    changeQuickRedirect, true, "bd8f21499858617ef95f8d3309da7288");
            if (result != null) {
                  return result.result;
            }
            String ALOG_PREFIX = "unityCall";
            String ALOG_UNITY_CALL_EXCEPTION_PREFIX = "unity call Exception: ";
            try {
                  Class clazz;
                  try {
                        // The name must be fully qualified and loadable by this class's loader,
                        // such as a service interface's full name.
                        clazz = Class.forName(className);
                  } catch (ClassNotFoundException e) {
                        int EC_CLASS_NOT_FOUND = 991;
                        String message = "ClassNotFound, className:" + className +" message:"+e;
                        throw new UnityCallException(EC_CLASS_NOT_FOUND, message, e);
                  }
                  if (clazz == null) {
                        int EC_CLASS_NOT_FOUND = 991;
                        String message = "ClassNotFound, className:" + className + " message:class is null";
                        throw new UnityCallException(EC_CLASS_NOT_FOUND, message);
                  }
                  ALogger.d(TAG, (ALOG_PREFIX + " getClass success: " + clazz.getName()));
                  // This is checked only after the class loads, so a bad class name is reported as
                  // 991 even when params is also null.
                  if (params == null) {
                        int EC_PARAMS_NULL = 996;
                        throw new UnityCallException(EC_PARAMS_NULL, "Params can not be null");
                  }
                  Method method = findMethodWithAssignableParam(clazz, methodName, params);
                  if (method == null) {
                        int EC_METHOD_NOT_FOUND = 992;
                        String message =
                                "MethodNotFound: className:" + className + " methodName: " + methodName;
                        throw new UnityCallException(EC_METHOD_NOT_FOUND, message);
                  }
                  ALogger.d(TAG, ALOG_PREFIX + " getMethod success: " + method.getName());
                  // The class itself is the service key, so className must name a type registered
                  // with ServiceManager, not just any class.
                  IService service =
                          ServiceManager.getService(clazz);
                  if (service == null) {
                        int EC_SERVICE_NOT_FOUND = 993;
                        String message = "ServiceNotFound: serviceName: " + className;
                        throw new UnityCallException(EC_SERVICE_NOT_FOUND, message);
                  }
                  ALogger.d(TAG, ALOG_PREFIX + " getService success: " + service);
                  try {
                        // The params array is spread as the method's arguments; matching already
                        // ensured its length equals the parameter count.
                        Object res = method.invoke(service, params);
                        ALogger.d(TAG, ALOG_PREFIX + " invoke success, result: " + res);
                        return res;
                  } catch (IllegalAccessException | IllegalArgumentException
                          | InvocationTargetException e) {
                        // For InvocationTargetException, the exception thrown by the service
                        // method is its cause and stays reachable through the wrapped exception's
                        // cause chain; the message itself may be null.
                        int EC_UNKNOWN = 995;
                        throw new UnityCallException(EC_UNKNOWN, e.getMessage(), e);
                  }
            } catch (UnityCallException e) {
                  // Codes set above pass through unchanged. This catch comes before the Throwable
                  // one, so they are not rewrapped as 990.
                  ALogger.e(TAG, ALOG_UNITY_CALL_EXCEPTION_PREFIX, e);
                  throw e;
            } catch (Throwable throwable) {
                  // Anything else, such as a runtime exception from ServiceManager, is wrapped
                  // with code 990 and keeps the original as its cause.
                  ALogger.e(TAG, ALOG_UNITY_CALL_EXCEPTION_PREFIX, throwable);
                  int EC_INNER_EXCEPTION = 990;
                  throw new UnityCallException(EC_INNER_EXCEPTION, throwable.getMessage(), throwable);
            }
      }

      /**
       * Returns the first public method, inherited ones included, whose name and parameter count
       * match and where each parameter accepts the argument in the same position; returns null
       * when none does.
       */
      private static Method findMethodWithAssignableParam(Class<?> clazz, String methodName, Object[] params) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{clazz, methodName, params}, null,
                    changeQuickRedirect, true, "067c57a2017438d2d799d9b4d991b6f6");
            if (result != null) {
                  return (Method) result.result;
            }
            int EC_SECURITY_EXCEPTION = 994;
            Class[] paramsType = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                  if (params[i] == null) {
                        // A null argument has no runtime type, so it is recorded as null and later
                        // matches any non-primitive parameter.
                        paramsType[i] = null;
                  }else{
                        paramsType[i] = params[i].getClass();
                  }
                  ALogger.d(TAG, "unity call getParam [" + i + "] param: " + params[i] + "paramsType: " + paramsType[i]);
            }

            // get and put are separate steps, so two threads may both call getMethods for a new
            // class. The later put replaces the entry with an array of the same methods.
            Method[] methods = classMethodMap.get(clazz);
            if (methods == null) {
                  try {
                        methods = clazz.getMethods();
                        classMethodMap.put(clazz, methods);
                  } catch (SecurityException e) {
                        ALogger.e(TAG, "unity call SecurityException ", e);
                        throw new UnityCallException(EC_SECURITY_EXCEPTION, e.getMessage(), e);
                  }
            }

            if (methods == null) {
                  return null;
            }

            // getMethods order is unspecified. When two overloads both accept the arguments, e.g.
            // foo(Object) and foo(String) for a String argument, which one is returned is not
            // fixed.
            for (Method method : methods) {
                  if (method.getName().equals(methodName)) {
                        Class<?>[] methodParamsClzs = method.getParameterTypes();
                        if (methodParamsClzs.length == paramsType.length) {
                              boolean match = true;
                              for (int i = 0; i < methodParamsClzs.length; i++) {
                                    // A null cannot go to a primitive parameter, so such a method
                                    // is rejected.
                                    if (paramsType[i] == null) {
                                          if (methodParamsClzs[i].isPrimitive()) {
                                                match = false;
                                                break;
                                          }
                                    } else if (!(methodParamsClzs[i].isAssignableFrom(paramsType[i])
                                            || (methodParamsClzs[i].isPrimitive()
                                            && ((methodParamsClzs[i] == int.class && paramsType[i] == Integer.class)
                                            || (methodParamsClzs[i] == long.class && paramsType[i] == Long.class)
                                            || (methodParamsClzs[i] == boolean.class && paramsType[i] == Boolean.class)
                                            || (methodParamsClzs[i] == char.class && paramsType[i] == Character.class)
                                            || (methodParamsClzs[i] == short.class && paramsType[i] == Short.class)
                                            || (methodParamsClzs[i] == float.class && paramsType[i] == Float.class)
                                            || (methodParamsClzs[i] == double.class && paramsType[i] == Double.class)
                                            || (methodParamsClzs[i] == byte.class && paramsType[i] == Byte.class))))) {
                                          // Rejects when the parameter neither accepts the
                                          // argument's class nor is the primitive paired with that
                                          // exact wrapper. There is no widening, so Integer 5
                                          // matches int or Object but not long.
                                          match = false;
                                          break;
                                    }
                              }
                              if (match) {
                                    return method;
                              }
                        }
                  }
            }
            return null;
      }
}
