/*
 * True only for a non-null context and an object whose class, or a superclass, carries
 * FragmentMarker, since that annotation is inherited.
 */
package com.fenrilio.helper.sign;

import android.content.Context;

/**
 * Lets an adapter take its context only when it comes from a marked base class.
 */
public class InitGuard {

    public static boolean check(Context context, Object object) {
        return context != null && object.getClass().isAnnotationPresent(FragmentMarker.class);
    }
}
