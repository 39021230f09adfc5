package jp.tallenia.worldgen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.client.main.Main;

/**
 * The example host, booted once for all tests, with its standard output captured. BOOT holds what
 * the start and the first 60 ticks printed.
 */
public final class Game {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    public static final String BOOT;

    static {
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        try {
            Main.boot();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BOOT = ticks(60);
    }

    private Game() {
    }

    /** What was printed since the last call. */
    public static String output() {
        String text = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return text;
    }

    /** One tick that handles one typed line, and what it printed. */
    public static String input(String line) {
        output();
        Main.tick(line);
        return output();
    }

    public static String ticks(int count) {
        for (int i = 0; i < count; i++) {
            Main.tick(null);
        }
        return output();
    }

    /** Ticks until the automatic pass (every 10th server tick) has just run, so the next few lines typed precede the next one. */
    public static void afterAutomaticPass() {
        try {
            Field serverTicks = TalleniaWorldGen.class.getDeclaredField("serverTicks");
            serverTicks.setAccessible(true);
            while (serverTicks.getInt(null) % 10 != 0) {
                Main.tick(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ticks until the conversion queue is empty (the automatic pass runs every 10 ticks meanwhile). */
    public static String untilIdle() {
        StringBuilder printed = new StringBuilder();
        for (int tick = 0; tick == 0 || TalleniaWorldGen.queuedTaskCount() > 0; tick += 10) {
            if (tick > 5000) {
                throw new AssertionError("the queue did not empty: " + TalleniaWorldGen.queuedTaskCount());
            }
            printed.append(ticks(10));
        }
        return printed.toString();
    }

    /** Survival player, not flying or touring, moved to x, z in fast mode, with the area around them converted. */
    public static String at(double x, double z) {
        input("/geoeldegaia fly stop");
        input("/geoeldegaia autopilot stop");
        input("/gamemode survival");
        input("/geoeldegaia fast on");
        return input("/tp @s " + x + " 100 " + z) + untilIdle();
    }

    public static class_2680 block(int x, int y, int z) {
        return Main.OVERWORLD.method_8320(new class_2338(x, y, z));
    }
}
