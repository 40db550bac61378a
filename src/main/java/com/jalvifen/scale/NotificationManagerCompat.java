/*
 * Wraps the AndroidX NotificationManagerCompat through reflection so that neither method throws
 * the caught reflection exceptions. When the class or method can't be reached, from() returns a
 * wrapper around null, and areNotificationsEnabled then reports false. Both Method handles are
 * looked up together and cached in static fields.
 */
package com.jalvifen.scale;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NotificationManagerCompat {

    /**
     * Null when the lookup or the from call failed. Callers can't tell that case apart from
     * notifications being switched off.
     */
    private final Object actualObject;


    private NotificationManagerCompat(Object actualObject) {
        this.actualObject = actualObject;
    }

    private static Method fromMethod;

    public static NotificationManagerCompat from(Context context) {
        try {
            loadOriginalMethodsWithReflection();
            Object targetInfoObject = fromMethod.invoke(null, context);
            return new NotificationManagerCompat(targetInfoObject);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException ignored) {
            return new NotificationManagerCompat(null);
        }
    }

    protected static void loadOriginalMethodsWithReflection() throws ClassNotFoundException, NoSuchMethodException {
        // Until both handles are cached, every call retries Class.forName. If the class is absent,
        // that retry happens each time.
        if (fromMethod != null && areNotificationsEnabledMethod != null) {
            return;
        }
        Class<?> targetClass = Class.forName("androidx.core.app.NotificationManagerCompat");
        fromMethod = targetClass.getMethod("from", Context.class);
        areNotificationsEnabledMethod = targetClass.getMethod("areNotificationsEnabled");

    }

    private static Method areNotificationsEnabledMethod;

    public final boolean areNotificationsEnabled() {
        // The null-backed wrapper made by a failed from() is answered here without any reflection.
        if (actualObject == null) {
            return false;
        }
        boolean result = false;
        try {
            loadOriginalMethodsWithReflection();
            Object res = areNotificationsEnabledMethod.invoke(actualObject);
            // The guarded cast keeps the default false when the call returns null.
            if (res != null) {
                result = (boolean) res;
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException ignored) {
        }
        return result;
    }

}
