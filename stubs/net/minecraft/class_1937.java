// Stand-in for Minecraft's World (class_1937): block states kept per chunk, Y from -64 to 320 (exclusive).
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 {
    public static final class_5321 field_25179 = new class_5321("minecraft:overworld");
    private final class_5321 key;
    private final Map<Long, class_2818> chunks = new HashMap<>();

    protected class_1937(class_5321 key) {
        this.key = key;
    }

    public class_5321 method_27983() {
        return key;
    }

    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 320;
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return chunks.containsKey(new class_1923(chunkX, chunkZ).method_8324());
    }

    /** Loads the chunk (as air) when it is not loaded yet. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new class_1923(chunkX, chunkZ).method_8324(), key -> new class_2818(method_31607(), method_31600()));
    }

    /** Unloads every chunk more than distance chunks from all the given chunks, as the game does away from players. */
    public void unloadChunksFartherThan(List<class_1923> centers, int distance) {
        chunks.keySet().removeIf(key -> centers.stream()
                .noneMatch(center -> center.method_24022(new class_1923((int) (long) key, (int) (key >>> 32))) <= distance));
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = chunks.get(new class_1923(pos.x >> 4, pos.z >> 4).method_8324());
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.get(pos.x & 15, pos.y, pos.z & 15);
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.y < method_31607() || pos.y >= method_31600()) {
            return false;
        }
        method_8497(pos.x >> 4, pos.z >> 4).set(pos.x & 15, pos.y, pos.z & 15, state);
        return true;
    }
}
