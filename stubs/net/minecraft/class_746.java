// Stand-in for Minecraft's ClientPlayerEntity (class_746).
package net.minecraft;

public class class_746 extends class_1657 {
    public class_634 field_3944;

    public class_746(String name, class_634 networkHandler) {
        super(name);
        this.field_3944 = networkHandler;
    }
}
