/*
 * Type annotation kept at runtime and inherited by subclasses, carrying one flag that reflection
 * can read.
 */
package com.fenrilio.helper.http.note;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class: 上传注解
 */
@Inherited
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpUpload {
    // Writing the bare annotation leaves the flag false.
    boolean value() default false;
}
