// Stand-in for Minecraft's Entity (class_1297): identity, position, rotation and velocity.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    private final String name;
    protected double x;
    protected double y;
    protected double z;
    protected float yaw;
    protected float pitch;

    protected class_1297(String name) {
        this.name = name;
    }

    public UUID method_5667() {
        return uuid;
    }

    /**
     * Always the name given to the constructor in this stub; the game's Entity gives its custom
     * name, or else its type's name.
     */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_1923 method_31476() {
        return new class_1923(method_31477() >> 4, method_31479() >> 4);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /** The host moves entities only by teleport, so velocity is kept nowhere. */
    public void method_18800(double vx, double vy, double vz) {
    }

    public boolean method_7325() {
        return false;
    }
}
