// Stand-in for Minecraft's Block (class_2248): knows the Blocks field it is stored in, and has one state.
package net.minecraft;

public class class_2248 {
    String name = "?";
    private final class_2680 defaultState = new class_2680(this);

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
