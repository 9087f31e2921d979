/*
 * Dumps an entity's fields as text through reflection and writes that text to the Android log at
 * error level. Only fields declared by the runtime class are read, so for a subclass the inherited
 * _ID is left out.
 */
package com.fenrilio.helper.entity;

import android.util.Log;

import java.lang.reflect.Field;

public class AppEntity
{
	public int _ID;
	public String string()
    {
        String string = "";
        String s = ", ";
        for (Field f : getClass().getDeclaredFields())
        {
            // A field that cannot be read, such as a private one, throws here and is silently
            // skipped.
            try
            {
                string += (f.getName() + "=" + f.get(this) + s);
            }
            catch (Exception e)
            {
            }
        }

        // Cuts the trailing separator: fields a=1 and b=2 give "[a=1, b=2]", and no readable
        // fields give "[]".
        string = "[" + (string.length() == 0 ? "" : string.substring(0, string.length() - s.length())) + "]";
        return string;
    }

	public void log()
	{
		Log.e(getClass().toString() + " log->", string());	
	}
}
