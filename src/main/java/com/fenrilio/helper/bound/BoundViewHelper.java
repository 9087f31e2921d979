/*
 * Fills an object's View fields from a view tree by resource id, matching each field's name to an
 * id name.
 */
package com.fenrilio.helper.bound;

import android.view.View;

import java.lang.reflect.Field;

public class BoundViewHelper {

    /**
     * 绑定view: each View field declared on the object's class gets the view of the tree whose id
     * has the field's name.
     */
    public static View boundView(Object object, View view) {
        for (Field f : object.getClass().getDeclaredFields()) {
            if (!View.class.isAssignableFrom(f.getType())) {
                continue;
            }
            int id = view.getResources().getIdentifier(f.getName(), "id", view.getContext().getPackageName());
            // 0 means no id of that name exists, so the field is left alone; superclass fields are
            // never looked at.
            if (id == 0) {
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(object, view.findViewById(id));
            } catch (Exception e) {
            }
        }
        return view;
    }
}
