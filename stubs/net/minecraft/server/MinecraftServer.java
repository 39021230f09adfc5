// Stand-in for Minecraft's MinecraftServer: its player manager (the example host holds its one world).
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();

    public class_3324 method_3760() {
        return playerManager;
    }
}
