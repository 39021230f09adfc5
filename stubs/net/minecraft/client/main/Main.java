// Example host, standing in for the game's launcher with Fabric Loader: it calls the mods' entrypoints,
// runs one server (an Overworld and one player) and its client at 20 ticks a second, and takes typed input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.glfw.GLFW;

public final class Main {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final class_3218 OVERWORLD = new class_3218(class_1937.field_25179);
    public static final class_3222 PLAYER = new class_3222("Player", OVERWORLD);
    private static final class_310 CLIENT = class_310.method_1551();
    private static final CommandDispatcher<class_2168> SERVER_COMMANDS = new CommandDispatcher<>();
    private static final CommandDispatcher<FabricClientCommandSource> CLIENT_COMMANDS = new CommandDispatcher<>();
    private static final FabricClientCommandSource CLIENT_SOURCE = new FabricClientCommandSource() {
    };
    private static final class_7157 REGISTRY_ACCESS = new class_7157() {
    };
    private static final Queue<String> INPUT = new ConcurrentLinkedQueue<>();
    private static boolean running = true;
    private static int mouseX;
    private static int mouseY;

    private Main() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        boot();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    INPUT.add(line);
                }
            } catch (IOException e) {
                System.out.println("[host] input closed: " + e.getMessage());
            }
        }, "input");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (running) {
            tick(INPUT.poll());
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        System.out.println("[host] stopped");
    }

    /** Calls every mod's entrypoints, then starts the server with its player and registers the commands. */
    public static void boot() throws IOException {
        List<JsonObject> entrypoints = new ArrayList<>();
        for (URL mod : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader in = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                entrypoints.add(JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints"));
            }
        }
        for (JsonObject entry : entrypoints) {
            for (Object initializer : instances(entry, "main")) {
                ((ModInitializer) initializer).onInitialize();
            }
        }
        for (JsonObject entry : entrypoints) {
            for (Object initializer : instances(entry, "client")) {
                ((ClientModInitializer) initializer).onInitializeClient();
            }
        }

        PLAYER.setPosition(0.0, 100.0, 0.0, 0.0F, 0.0F);
        SERVER.method_3760().method_14571().add(PLAYER);
        CLIENT.field_1724 = new class_746("Player", new class_634(Main::serverCommand));
        registerVanillaCommands();
        CommandRegistrationCallback.EVENT.invoker().register(SERVER_COMMANDS, REGISTRY_ACCESS, class_2170.class_5364.field_25419);
        ClientCommandRegistrationCallback.EVENT.invoker().register(CLIENT_COMMANDS, REGISTRY_ACCESS);
    }

    private static List<Object> instances(JsonObject entrypoints, String kind) {
        List<Object> result = new ArrayList<>();
        if (entrypoints != null && entrypoints.has(kind)) {
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                try {
                    // Each entry must be a plain class name with a no-argument constructor; Fabric
                    // also accepts entry objects with an adapter, and references to fields or
                    // methods.
                    result.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return result;
    }

    /** The vanilla commands that the mod's jobs rely on: tp, gamemode and stop. */
    private static void registerVanillaCommands() {
        SERVER_COMMANDS.register(class_2170.method_9247("tp")
                .then(class_2170.method_9244("target", StringArgumentType.word())
                        .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg())
                                .then(class_2170.method_9244("y", DoubleArgumentType.doubleArg())
                                        .then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                                                .executes(Main::teleport))))));
        // Vanilla gamemode also has adventure mode and an optional target player; here only the
        // player running the command changes.
        for (String mode : new String[]{"survival", "creative", "spectator"}) {
            SERVER_COMMANDS.register(class_2170.method_9247("gamemode").then(class_2170.method_9247(mode).executes(ctx -> {
                class_3222 player = ctx.getSource().method_9207();
                player.spectator = mode.equals("spectator");
                player.method_31549().field_7479 = !mode.equals("survival");
                ctx.getSource().method_9226(() -> class_2561.method_43470("Set own game mode to " + mode), false);
                return 1;
            })));
        }
        SERVER_COMMANDS.register(class_2170.method_9247("stop").executes(ctx -> {
            ctx.getSource().method_9226(() -> class_2561.method_43470("Stopping the server"), false);
            running = false;
            return 1;
        }));
    }

    private static int teleport(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String target = StringArgumentType.getString(ctx, "target");
        class_3222 player = target.equals("@s") ? ctx.getSource().method_9207() : null;
        for (class_3222 candidate : SERVER.method_3760().method_14571()) {
            if (candidate.method_5477().getString().equals(target)) {
                player = candidate;
            }
        }
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        double x = DoubleArgumentType.getDouble(ctx, "x");
        double y = DoubleArgumentType.getDouble(ctx, "y");
        double z = DoubleArgumentType.getDouble(ctx, "z");
        player.method_14251(player.method_51469(), x, y, z, player.method_36454(), player.method_36455());
        String name = player.method_5477().getString();
        ctx.getSource().method_9226(() -> class_2561.method_43470("Teleported " + name + " to " + x + ", " + y + ", " + z), false);
        return 1;
    }

    /** A chat command sent to the server as the player; errors come back as red chat lines. */
    private static void serverCommand(String command) {
        class_2168 source = new class_2168(PLAYER.method_51469(), PLAYER);
        try {
            SERVER_COMMANDS.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** One game tick, after handling one input line (or none). */
    public static void tick(String line) {
        class_437 screenBefore = CLIENT.field_1755;
        if (line != null) {
            handle(line.trim());
        }
        List<class_1923> centers = new ArrayList<>();
        for (class_3222 player : SERVER.method_3760().method_14571()) {
            class_1923 center = player.method_31476();
            centers.add(center);
            // A fixed square of 21 by 21 chunks around each player is loaded every tick; the game
            // sizes this by the view distance.
            for (int dz = -10; dz <= 10; dz++) {
                for (int dx = -10; dx <= 10; dx++) {
                    player.method_51469().method_8497(center.field_9181 + dx, center.field_9180 + dz);
                }
            }
        }
        // Chunks beyond 32 from every player, past the mod's largest radius (24), are unloaded.
        OVERWORLD.unloadChunksFartherThan(centers, 32);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
        // The client player is copied from the server player every tick, where in the game the
        // server sends the position in packets.
        CLIENT.field_1724.setPosition(PLAYER.method_23317(), PLAYER.method_23318(), PLAYER.method_23321(),
                PLAYER.method_36454(), PLAYER.method_36455());
        CLIENT.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
        class_437 screen = CLIENT.field_1755;
        if (screen != screenBefore) {
            System.out.println(screen == null ? "[screen] closed" : "[screen] opened: " + screen.method_25440().getString());
        }
        if (screen != null && (line != null || screen != screenBefore)) {
            System.out.println("[frame]");
            screen.method_25394(new class_332(), mouseX, mouseY, 0.0F);
        }
    }

    private static void handle(String line) {
        String[] words = line.split(" +");
        class_437 screen = CLIENT.field_1755;
        try {
            if (line.startsWith("/")) {
                clientCommand(line.substring(1));
            } else if (words[0].equals("key") && words.length == 2) {
                int code = words[1].equals("SPACE") ? GLFW.GLFW_KEY_SPACE
                        : words[1].equals("ESCAPE") ? GLFW.GLFW_KEY_ESCAPE
                        : words[1].length() == 1 ? Character.toUpperCase(words[1].charAt(0)) : -1;
                if (code < 0) {
                    System.out.println("[host] unknown key: " + words[1]);
                } else if (screen != null) {
                    screen.method_25404(code, 0, 0);
                } else {
                    class_304.press(code);
                }
            } else if (screen == null && words[0].matches("click|scroll|drag")) {
                System.out.println("[host] no screen is open");
            } else if (words[0].equals("click") && (words.length == 3 || words.length == 4)) {
                int button = words.length == 4 ? Integer.parseInt(words[3]) : 0;
                moveMouse(words);
                screen.method_25402(mouseX, mouseY, button);
                screen.method_25406(mouseX, mouseY, button);
            } else if (words[0].equals("scroll") && words.length == 4) {
                moveMouse(words);
                screen.method_25401(mouseX, mouseY, Double.parseDouble(words[3]));
            } else if (words[0].equals("drag") && words.length == 5) {
                moveMouse(words);
                int dx = Integer.parseInt(words[3]);
                int dy = Integer.parseInt(words[4]);
                screen.method_25402(mouseX, mouseY, 1);
                mouseX += dx;
                mouseY += dy;
                screen.method_25403(mouseX, mouseY, 1, dx, dy);
                screen.method_25406(mouseX, mouseY, 1);
            } else if (!line.isEmpty()) {
                System.out.println("[host] unknown input: " + line
                        + " (try /command, key NAME, click X Y [BUTTON], scroll X Y AMOUNT, drag X Y DX DY)");
            }
        } catch (NumberFormatException e) {
            System.out.println("[host] not a number in: " + line);
        }
    }

    private static void moveMouse(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
    }

    /** The client's dispatcher takes a command it knows; any other goes to the server, as Fabric does. */
    private static void clientCommand(String command) {
        try {
            CLIENT_COMMANDS.execute(command, CLIENT_SOURCE);
        } catch (CommandSyntaxException e) {
            if (e.unknownCommand()) {
                serverCommand(command);
            } else {
                CLIENT.field_1724.method_7353(class_2561.method_43470("§c" + e.getMessage()), false);
            }
        }
    }
}
