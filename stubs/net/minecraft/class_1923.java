// Stand-in for Minecraft's ChunkPos (class_1923): a chunk's x and z.
package net.minecraft;

/**
 * Has no equals or hashCode, so two positions with equal coordinates compare unequal, unlike
 * Minecraft's ChunkPos.
 */
public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public int method_8326() {
        return field_9181 << 4;
    }

    public int method_8328() {
        return field_9180 << 4;
    }

    public int method_33940() {
        return method_8326() + 8;
    }

    public int method_33942() {
        return method_8328() + 8;
    }

    public long method_8324() {
        return (field_9181 & 0xFFFFFFFFL) | (field_9180 & 0xFFFFFFFFL) << 32;
    }

    public int method_24022(class_1923 other) {
        return Math.max(Math.abs(field_9181 - other.field_9181), Math.abs(field_9180 - other.field_9180));
    }
}
