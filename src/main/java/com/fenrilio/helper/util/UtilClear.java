/*
 * Reflection helper that sets an object's reference fields to null.
 */
package com.fenrilio.helper.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class UtilClear {

    /**
     * 清除对象: sets to null each non-static, non-final object field declared on the object's
     * runtime class; fields that throw are skipped.
     */
    public static void clear(Object object) {
        for (Field f : object.getClass().getDeclaredFields()) {
            int modifiers = f.getModifiers();
            // Primitives cannot hold null, and static or final fields are left out of a per-object
            // reset; only fields of the runtime class are visited, never those of a superclass.
            if (f.getType().isPrimitive() || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(object, null);
            } catch (Exception e) {
            }
        }
    }
}
