// Stand-in for Minecraft's MinecraftClient (class_310): the one client, its player, its screen and its task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    /** The window's scaled size. */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public class_746 field_1724;
    public class_437 field_1755;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        if (screen != null) {
            screen.field_22789 = WIDTH;
            screen.field_22790 = HEIGHT;
        }
        field_1755 = screen;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host side: runs the tasks queued for this client tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
