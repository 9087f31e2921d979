/*
 * Checks the string() format of AppEntity: declared fields as name=value pairs in declaration
 * order inside brackets, or "[]" when there are none. Also checks that log() writes that text
 * under the tag Fruit.class plus " log->".
 */
package com.fenrilio.helper.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppEntityTest {

    public static class Fruit extends AppEntity {
        public int a = 1;
        public String b = "x";
    }

    public static class Empty extends AppEntity {
    }

    @Test
    public void stringListsTheDeclaredFieldsAndLogWritesIt() {
        Fruit fruit = new Fruit();
        assertEquals("[a=1, b=x]", fruit.string());
        assertEquals("[]", new Empty().string());
        fruit.log();
        assertEquals("[a=1, b=x]", ShadowLog.getLogsForTag(Fruit.class + " log->").get(0).msg);
    }
}
