// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player in a server world.
package net.minecraft;

public class class_3222 extends class_1657 {
    private class_3218 world;

    public class_3222(String name, class_3218 world) {
        super(name);
        this.world = world;
    }

    public class_3218 method_51469() {
        return world;
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        setPosition(x, y, z, yaw, pitch);
    }
}
