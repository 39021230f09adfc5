// Stand-in for Minecraft's Blocks (class_2246): the block constants the mod places, each named after its field.
package net.minecraft;

import java.lang.reflect.Field;

public final class class_2246 {
    /**
     * Every block here is a bare class_2248 with one state and no settings, and none of them is
     * put in a registry; in the game each block has its own settings, many have several states,
     * and all are registered.
     */
    public static final class_2248 field_10011 = new class_2248();
    public static final class_2248 field_10029 = new class_2248();
    public static final class_2248 field_10033 = new class_2248();
    public static final class_2248 field_10036 = new class_2248();
    public static final class_2248 field_10038 = new class_2248();
    public static final class_2248 field_10056 = new class_2248();
    public static final class_2248 field_10073 = new class_2248();
    public static final class_2248 field_10075 = new class_2248();
    public static final class_2248 field_10085 = new class_2248();
    public static final class_2248 field_10092 = new class_2248();
    public static final class_2248 field_10093 = new class_2248();
    public static final class_2248 field_10102 = new class_2248();
    public static final class_2248 field_10104 = new class_2248();
    public static final class_2248 field_10107 = new class_2248();
    public static final class_2248 field_10112 = new class_2248();
    public static final class_2248 field_10123 = new class_2248();
    public static final class_2248 field_10124 = new class_2248();
    public static final class_2248 field_10136 = new class_2248();
    public static final class_2248 field_10164 = new class_2248();
    public static final class_2248 field_10172 = new class_2248();
    public static final class_2248 field_10174 = new class_2248();
    public static final class_2248 field_10182 = new class_2248();
    public static final class_2248 field_10201 = new class_2248();
    public static final class_2248 field_10205 = new class_2248();
    public static final class_2248 field_10219 = new class_2248();
    public static final class_2248 field_10246 = new class_2248();
    public static final class_2248 field_10251 = new class_2248();
    public static final class_2248 field_10255 = new class_2248();
    public static final class_2248 field_10271 = new class_2248();
    public static final class_2248 field_10340 = new class_2248();
    public static final class_2248 field_10360 = new class_2248();
    public static final class_2248 field_10382 = new class_2248();
    public static final class_2248 field_10421 = new class_2248();
    public static final class_2248 field_10428 = new class_2248();
    public static final class_2248 field_10431 = new class_2248();
    public static final class_2248 field_10449 = new class_2248();
    public static final class_2248 field_10458 = new class_2248();
    public static final class_2248 field_10477 = new class_2248();
    public static final class_2248 field_10479 = new class_2248();
    public static final class_2248 field_10491 = new class_2248();
    public static final class_2248 field_10500 = new class_2248();
    public static final class_2248 field_10503 = new class_2248();
    public static final class_2248 field_10524 = new class_2248();
    public static final class_2248 field_10540 = new class_2248();
    public static final class_2248 field_10542 = new class_2248();
    public static final class_2248 field_10545 = new class_2248();
    public static final class_2248 field_10555 = new class_2248();
    public static final class_2248 field_10566 = new class_2248();
    public static final class_2248 field_10576 = new class_2248();
    public static final class_2248 field_10611 = new class_2248();
    public static final class_2248 field_22091 = new class_2248();
    public static final class_2248 field_23865 = new class_2248();
    public static final class_2248 field_23869 = new class_2248();
    public static final class_2248 field_23874 = new class_2248();
    public static final class_2248 field_27115 = new class_2248();
    public static final class_2248 field_28892 = new class_2248();
    public static final class_2248 field_28896 = new class_2248();
    public static final class_2248 field_28899 = new class_2248();
    public static final class_2248 field_28900 = new class_2248();
    public static final class_2248 field_9978 = new class_2248();
    public static final class_2248 field_9979 = new class_2248();
    public static final class_2248 field_9987 = new class_2248();

    static {
        // Sets each block's name to its field name, so toString prints the field name here, where
        // the game's Block prints its registry id instead.
        for (Field field : class_2246.class.getFields()) {
            try {
                ((class_2248) field.get(null)).name = field.getName();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private class_2246() {
    }
}
