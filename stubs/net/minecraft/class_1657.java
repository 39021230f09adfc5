// Stand-in for Minecraft's PlayerEntity (class_1657): abilities, spectator flag, and chat printed to standard output.
package net.minecraft;

public abstract class class_1657 extends class_1297 {
    private final class_1656 abilities = new class_1656();
    public boolean spectator;

    protected class_1657(String name) {
        super(name);
    }

    public class_1656 method_31549() {
        return abilities;
    }

    @Override
    public boolean method_7325() {
        return spectator;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("<" + method_5477().getString() + " chat> " + message.getString());
    }

    /** Host side: sets the position and rotation (the real game does this by movement and packets). */
    public void setPosition(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
