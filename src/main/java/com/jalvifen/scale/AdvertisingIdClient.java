/*
 * Reaches the advertising-ID client of Google Play services purely through reflection, using class
 * names held as strings. A missing library therefore shows up as ClassNotFoundException at call
 * time. getAdvertisingIdInfo looks up and caches the static method, invokes it, and wraps the
 * returned object in Info. Info's getters look up and cache their own Method handles on first use
 * and invoke them on the wrapped object. Every reflection failure reaches the caller as a checked
 * exception.
 */
package com.jalvifen.scale;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdvertisingIdClient {

    /**
     * Cached after the first successful lookup and shared across all calls. Concurrent first calls
     * may each do the lookup and assign an equivalent Method.
     */
    private static Method getAdvertisingIdInfoMethod;
    
    public static Info getAdvertisingIdInfo(Context context) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        loadOriginalMethodsWithReflection();
        // A static method is invoked with a null receiver, and any exception thrown inside it
        // arrives wrapped in InvocationTargetException.
        Object targetInfoObject = getAdvertisingIdInfoMethod.invoke(null, context);
        return new AdvertisingIdClient.Info(targetInfoObject);
    }
    
    protected static void loadOriginalMethodsWithReflection() throws ClassNotFoundException, NoSuchMethodException {
        if (getAdvertisingIdInfoMethod != null) {
            return;
        }
        Class<?> targetClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        getAdvertisingIdInfoMethod = targetClass.getMethod("getAdvertisingIdInfo", Context.class);
    }
    
    public static final class Info {
        
        private final Object actualObject;
        private static Method getIdMethod;
        private static Method isLimitAdTrackingEnabledMethod;
        private Info(Object actualObject) {
            this.actualObject = actualObject;
        }
        
        protected static void loadOriginalMethodsWithReflection() throws ClassNotFoundException, NoSuchMethodException {
            // Both handles are needed. If the second lookup fails, getIdMethod stays set and the
            // next call repeats both lookups.
            if (getIdMethod != null && isLimitAdTrackingEnabledMethod != null) {
                return;
            }
            // The nested class is named by its binary name, with '$' separating outer and inner
            // class.
            Class<?> targetClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            getIdMethod = targetClass.getMethod("getId");
            isLimitAdTrackingEnabledMethod = targetClass.getMethod("isLimitAdTrackingEnabled");
        }

        public final String getId() throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException{
            loadOriginalMethodsWithReflection();
            // The value is cast rather than checked, so a null id from the target is returned as
            // null.
            return (String)getIdMethod.invoke(actualObject);
        }

        public final boolean isLimitAdTrackingEnabled() throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
            loadOriginalMethodsWithReflection();
            // Unboxing the result means a null return from the target would throw
            // NullPointerException here.
            return (Boolean)isLimitAdTrackingEnabledMethod.invoke(actualObject);
        }

    }
}
