/*
 * Type annotation kept at runtime and inherited by subclasses, listing classes that reflection can
 * read.
 */
package com.fenrilio.helper.http.note;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class: 网络请求到Model标记
 */
@Inherited
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpModel {
    // Has no default, so every use must supply this array.
    Class<?>[] value();
}
