/*
 * Registers the client-side ways into the world map: a key binding and a client command with two
 * subcommands. The key binding is polled at the end of each client tick, and it opens a new
 * WorldMapScreen, as does the "map" subcommand. The "pos" subcommand prints the player's block
 * coordinates and facing to chat, using WorldMapScreen.facingName so the facing text matches the
 * map's header.
 */
package jp.tallenia.worldgen.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class TalleniaWorldMapClient implements ClientModInitializer {
    /**
     * Assigned in onInitializeClient before the tick handler that reads it is registered, so the
     * handler never sees it unset.
     */
    private static class_304 openMap;

    @Override
    public void onInitializeClient() {
        openMap = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.tallenia_worldgen.open_map",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_M,
            "category.tallenia_worldgen"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A loop rather than an if consumes every press queued since the last tick, and each
            // press opens a new screen instance.
            while (openMap.method_1436()) {
                client.method_1507(new WorldMapScreen());
            }
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
            ClientCommandManager.literal("geoeldegaia")
                .then(ClientCommandManager.literal("map")
                    .executes(ctx -> {
                        class_310 client = class_310.method_1551();
                        // The screen change is passed to client.execute, so it runs as a scheduled
                        // client task rather than directly inside the command callback.
                        client.execute(() -> client.method_1507(new WorldMapScreen()));
                        return 1;
                    }))
                .then(ClientCommandManager.literal("pos")
                    .executes(ctx -> {
                        class_310 client = class_310.method_1551();
                        if (client.field_1724 != null) {
                            // Flooring rather than casting keeps negative positions on the block
                            // that contains them: -0.3 floors to -1, where a cast would give 0.
                            int x = (int) Math.floor(client.field_1724.method_23317());
                            int y = (int) Math.floor(client.field_1724.method_23318());
                            int z = (int) Math.floor(client.field_1724.method_23321());
                            client.field_1724.method_7353(
                                class_2561.method_43470("§b[GeoEldeGaia Map] X=" + x + "  Y=" + y + "  Z=" + z + "  方角=" + WorldMapScreen.facingName(client.field_1724.method_36454())),
                                false
                            );
                        }
                        // Returns 1 even when there is no player, so the command counts as
                        // successful and prints nothing.
                        return 1;
                    }))
        ));
    }
}
