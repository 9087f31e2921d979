/*
 * Type annotation kept at runtime and inherited by subclasses, so reflection can read its path and
 * flag.
 */
package com.fenrilio.helper.http.note;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class: 下载标记
 */
@Inherited
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpDownload {

    String path() default "";

    // Writing the bare annotation leaves this flag false.
    boolean value() default false;
}
