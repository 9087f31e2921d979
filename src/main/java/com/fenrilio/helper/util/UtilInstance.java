/*
 * Reflection helpers: call a constructor by exact parameter types, private ones included, and read
 * a type argument of the superclass.
 */
package com.fenrilio.helper.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

public class UtilInstance {

    /**
     * 通过构造方法创建对象
     */
    public static <T> T Instance(Class<T> clazz, Class<?>[] types, Object[] args) throws Exception {
        Constructor<T> constructor = clazz.getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /**
     * 获取父类的第index个泛型
     */
    public static Class<?> GenericityClass(Class<?> clazz, int index) {
        // Works only when the direct superclass is parameterized: for class X extends Y<A, B>,
        // index 1 gives B.
        return (Class<?>) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[index];
    }
}
