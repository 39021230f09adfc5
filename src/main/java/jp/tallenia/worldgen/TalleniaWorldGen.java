/*
 * Rebuilds chunks near players column by column from TerrainSampler, then passes each finished
 * chunk to UrbanPlanner and StationPlanner. The tick handler greets each new player once and waits
 * START_DELAY_TICKS. After that it enqueues chunks around players every ENQUEUE_INTERVAL ticks
 * while TalleniaAutopilot is inactive and spends up to columnsPerTick columns on the head task.
 * QUEUE holds the tasks and QUEUED their keys, and both change together under the QUEUE lock. A
 * marker block written after the last column records completion, so enqueue skips marked chunks,
 * while the force methods clear it to make a chunk convert again.
 */
package jp.tallenia.worldgen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Tallenia: converts Overworld columns around players into oceans, jungles,
 * deserts, plains, forests, volcanoes, and snow fields.
 */
public final class TalleniaWorldGen implements ModInitializer {

    /**
     * Shared by every task; supplies the height, surface kind and block states for each column.
     */
    private static final TerrainSampler TERRAIN = new TerrainSampler();
    private static final Deque<ChunkTask> QUEUE = new ArrayDeque<>();
    /**
     * Keys of the tasks in QUEUE, used for duplicate checks; every add or remove on QUEUE updates
     * it under the same lock.
     */
    private static final Set<Long> QUEUED = new HashSet<>();
    /**
     * Only grows, so each UUID receives the greeting once while the class is loaded.
     */
    private static final Set<UUID> ANNOUNCED = new HashSet<>();

    private static int serverTicks = 0;
    private static final int START_DELAY_TICKS = 60;
    private static final int ENQUEUE_INTERVAL = 10;
    /**
     * Ring radius in chunks: 3 covers a 7×7 square of 49 chunks around the player, and
     * STATION_RADIUS 10 covers 21×21 = 441.
     */
    private static final int RADIUS = 3;
    private static final int STATION_RADIUS = 10;
    /**
     * At 64, a chunk's 256 columns take four ticks; fast mode at 256 finishes a chunk in one tick.
     */
    private static int columnsPerTick = 64;

    @Override
    public void onInitialize() {
        System.out.println("[GeoEldeGaia] Mod loaded. Waiting for a player.");
        ServerTickEvents.END_SERVER_TICK.register(TalleniaWorldGen::tick);
        TalleniaCommands.register();
    }

    /**
     * The other tickers and the greeting run every tick, even during the start delay; only terrain
     * work waits.
     */
    private static void tick(MinecraftServer server) {
        serverTicks++;
        TalleniaAutoTest.tick(server);
        TalleniaAutopilot.tick(server);
        TalleniaFlyer.tick(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ANNOUNCED.add(player.method_5667())) {
                player.method_7353(
                        class_2561.method_43470("§a[GeoEldeGaia] MOD ACTIVE — 3秒後に周囲の地形変換を開始します。"),
                        false
                );
                System.out.println("[GeoEldeGaia] Player detected: " + player.method_5477().getString());
            }
        }
        if (serverTicks < START_DELAY_TICKS) return;

        // Automatic enqueuing pauses while TalleniaAutopilot is active, but queued tasks keep
        // being processed.
        if (serverTicks % ENQUEUE_INTERVAL == 0 && !TalleniaAutopilot.isActive()) {
            enqueuePlayerAreas(server);
        }

        ChunkTask task;
        // The head is peeked rather than removed, so a partly rebuilt task keeps its place and its
        // columnIndex across ticks. A task pushed in front with addFirst pauses it, and it resumes
        // where it stopped once it is back at the head.
        synchronized (QUEUE) {
            task = QUEUE.peek();
        }
        if (task == null) return;

        boolean finished = false;
        // The loop stops as soon as the task reports done, so leftover budget is not spent on the
        // next task this tick.
        for (int i = 0; i < columnsPerTick && !finished; i++) {
            finished = task.processOneColumn();
        }
        if (finished) {
            synchronized (QUEUE) {
                QUEUE.poll();
                QUEUED.remove(task.queueKey);
            }
            // A task dropped with its chunk unloaded did not convert it.
            if (task.columnIndex >= 256) {
                announceConverted(server, task);
            }
        }
    }

    /**
     * Only players whose world's method_27983 equals class_1937.field_25179 are served. The
     * player's own chunk goes to the front, and the rest are added ring by ring where
     * max(|dx|,|dz|) equals the ring radius, so inner rings queue first: 8, then 16, then 24
     * chunks.
     */
    private static void enqueuePlayerAreas(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            class_3218 world = player.method_51469();
            if (!world.method_27983().equals(class_1937.field_25179)) continue;
            class_1923 center = player.method_31476();
            enqueue(world, center, true);
            int activeRadius = StationPlanner.isNearStation(player.method_31477(), player.method_31479())
                    ? STATION_RADIUS
                    : RADIUS;
            for (int radius = 1; radius <= activeRadius; radius++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
                            enqueue(world, new class_1923(center.field_9181 + dx, center.field_9180 + dz), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips chunks that fail the method_8393 check, chunks already carrying the field_10201 marker
     * and keys already queued. Priority tasks go to the front.
     */
    private static void enqueue(class_3218 world, class_1923 pos, boolean priority) {
        if (!world.method_8393(pos.field_9181, pos.field_9180)) return;
        class_2338 marker = markerPos(world, pos);
        if (world.method_8320(marker).method_27852(class_2246.field_10201)) return;

        long key = queueKey(world, pos);
        synchronized (QUEUE) {
            if (QUEUED.add(key)) {
                ChunkTask task = new ChunkTask(world, pos, key);
                if (priority) {
                    QUEUE.addFirst(task);
                } else {
                    QUEUE.add(task);
                }
                System.out.println("[GeoEldeGaia] Queued chunk " + pos.field_9181 + ", " + pos.field_9180);
            }
        }
    }

    /**
     * Depends only on the chunk position; the world argument is ignored, so equal positions in two
     * worlds share one key.
     */
    private static long queueKey(class_3218 world, class_1923 pos) {
        return pos.method_8324();
    }

    /**
     * Logs every conversion and messages only players in the same world whose method_24022 to the
     * chunk is at most 2.
     */
    private static void announceConverted(MinecraftServer server, ChunkTask task) {
        String message = "[GeoEldeGaia] Converted chunk " + task.pos.field_9181 + ", " + task.pos.field_9180;
        System.out.println(message);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_51469() == task.world && player.method_31476().method_24022(task.pos) <= 2) {
                player.method_7353(class_2561.method_43470("§e" + message), false);
            }
        }
    }

    /**
     * The marker sits one block above the world's minimum height in the chunk's corner column, the
     * column that columnIndex 0 rebuilds. That rebuild overwrites the marker, which is written
     * again only after all 256 columns, so an interrupted chunk stays unmarked and can be queued
     * again.
     */
    private static class_2338 markerPos(class_3218 world, class_1923 pos) {
        return new class_2338(pos.method_8326(), world.method_31607() + 1, pos.method_8328());
    }

    static int queuedTaskCount() {
        synchronized (QUEUE) {
            return QUEUE.size();
        }
    }

    static int columnsPerTick() {
        return columnsPerTick;
    }

    static void setFastMode(boolean fast) {
        columnsPerTick = fast ? 256 : 64;
    }

    /**
     * Also drops a partly rebuilt head task; because its marker was never written, that chunk can
     * be enqueued again. Returns the number of tasks discarded.
     */
    static int clearQueuedTasks() {
        synchronized (QUEUE) {
            int removed = QUEUE.size();
            QUEUE.clear();
            QUEUED.clear();
            return removed;
        }
    }

    /**
     * floorDiv rounds toward negative infinity, so block x = -1 maps to chunk -1, not 0. Each
     * chunk of the (2r+1)² square is requested through method_8497 before forceQueueLoadedArea
     * filters with method_8393.
     */
    static int loadAndQueueArea(class_3218 world, int centerX, int centerZ, int radiusChunks) {
        int cx = Math.floorDiv(centerX, 16);
        int cz = Math.floorDiv(centerZ, 16);
        for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
            for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
                world.method_8497(cx + dx, cz + dz);
            }
        }
        return forceQueueLoadedArea(world, centerX, centerZ, radiusChunks);
    }

    /**
     * Clearing the marker to field_10124 defeats enqueue's skip, and a queued task with the same
     * key is replaced by a fresh one starting at column 0. Each chunk is pushed with addFirst
     * while dz and dx rise, so (cx+r, cz+r) ends at the head and the area runs in reverse scan
     * order. Returns the number of chunks queued.
     */
    static int forceQueueLoadedArea(class_3218 world, int centerX, int centerZ, int radiusChunks) {
        int cx = Math.floorDiv(centerX, 16);
        int cz = Math.floorDiv(centerZ, 16);
        int added = 0;
        for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
            for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
                int qx = cx + dx;
                int qz = cz + dz;
                if (!world.method_8393(qx, qz)) continue;
                class_1923 pos = new class_1923(qx, qz);
                world.method_8652(markerPos(world, pos), class_2246.field_10124.method_9564(), 2);
                long key = queueKey(world, pos);
                synchronized (QUEUE) {
                    QUEUED.remove(key);
                    QUEUE.removeIf(task -> task.queueKey == key);
                    QUEUED.add(key);
                    QUEUE.addFirst(new ChunkTask(world, pos, key));
                    added++;
                }
            }
        }
        return added;
    }

    /**
     * Centres on the first registered city shifted 110 blocks in z, with the 10-chunk station
     * radius, giving up to 441 chunks.
     */
    static int forceQueueStation(class_3218 world) {
        return forceQueueLoadedArea(world, CityRegistry.CITIES[0].x(), CityRegistry.CITIES[0].z() + 110, STATION_RADIUS);
    }

    private static final class ChunkTask {
        private final class_3218 world;
        private final class_1923 pos;
        private final long queueKey;
        private int columnIndex = 0;

        private ChunkTask(class_3218 world, class_1923 pos, long queueKey) {
            this.world = world;
            this.pos = pos;
            this.queueKey = queueKey;
        }

        private boolean processOneColumn() {
            if (!world.method_8393(pos.field_9181, pos.field_9180)) return true;
            class_2818 chunk = world.method_8497(pos.field_9181, pos.field_9180);
            // The low four bits pick x and the next four pick z, so x varies fastest: columnIndex
            // 37 gives localX 5 and localZ 2.
            int localX = columnIndex & 15;
            int localZ = (columnIndex >>> 4) & 15;
            rebuildColumn(chunk, localX, localZ);
            columnIndex++;
            if (columnIndex >= 256) {
                // The planners run only after every column is rebuilt, urban before station, and
                // the marker follows both.
                UrbanPlanner.generateChunk(world, pos, TERRAIN);
                StationPlanner.generateChunk(world, pos, TERRAIN);
                world.method_8652(markerPos(world, pos), class_2246.field_10201.method_9564(), 2);
                chunk.method_12008(true);
                return true;
            }
            return false;
        }

        /**
         * Rewrites the whole column from minY to maxY, and maxY is capped at 240. Layers are
         * tested in order: field_9987 at minY, deepFiller below top-8, eight blocks of filler, the
         * surface at top, fluid up to SEA_LEVEL, then field_10124. Example with minY -64 and top
         * 70: -64 is field_9987, -63..61 deep filler, 62..69 filler, 70 surface.
         */
        private void rebuildColumn(class_2818 chunk, int localX, int localZ) {
            int x = pos.method_8326() + localX;
            int z = pos.method_8328() + localZ;
            int top = TERRAIN.terrainHeight(x, z);
            TerrainSampler.SurfaceKind kind = TERRAIN.kindAt(x, z);
            class_2680 surface = TERRAIN.surface(x, z);
            class_2680 filler = TERRAIN.filler(kind);
            class_2680 deepFiller = TERRAIN.deepFiller(kind);
            class_2680 fluid = TERRAIN.fluid(kind);

            int minY = world.method_31607();
            int maxY = Math.min(world.method_31600() - 1, 240);
            class_2338.class_2339 mutable = new class_2338.class_2339();
            for (int y = minY; y <= maxY; y++) {
                class_2680 state;
                if (y == minY) {
                    state = class_2246.field_9987.method_9564();
                } else if (y < top - 8) {
                    state = deepFiller;
                } else if (y < top) {
                    state = filler;
                } else if (y == top) {
                    state = surface;
                } else if (y <= TerrainSampler.SEA_LEVEL) {
                    state = fluid;
                } else {
                    state = class_2246.field_10124.method_9564();
                }
                mutable.method_10103(x, y, z);
                world.method_8652(mutable, state, 2);
            }

            decorateColumn(x, top, z, kind);
            chunk.method_12008(true);
        }

        /**
         * Besides the city exclusion, this skips columns at or below SEA_LEVEL and columns whose
         * block above the surface fails method_26215. It then places at most one feature chosen by
         * a noise value in [-1, 1], testing the higher thresholds first. Example: PLAINS with
         * noise 0.8 gets field_10182, and SNOW gets field_10477 whatever the noise.
         */
        private void decorateColumn(int x, int top, int z, TerrainSampler.SurfaceKind kind) {
            // Columns within 3200 blocks of the first city (3200² = 10,240,000) get no decoration.
            long cityDx = (long) x - RailNetworkPlanner.TALLENIA_X;
            long cityDz = (long) z - RailNetworkPlanner.TALLENIA_Z;
            if (cityDx * cityDx + cityDz * cityDz <= 10_240_000L) return;
            if (top <= TerrainSampler.SEA_LEVEL) return;

            class_2338 above = new class_2338(x, top + 1, z);
            if (!world.method_8320(above).method_26215()) return;

            double noise = decorationNoise(x, z, 1337L);
            switch (kind) {
                case PLAINS -> {
                    if (noise > 0.90) place(above, class_2246.field_10449.method_9564());
                    else if (noise > 0.78) place(above, class_2246.field_10182.method_9564());
                    else if (noise > 0.56) place(above, class_2246.field_10479.method_9564());
                }
                case FOREST -> {
                    if (noise > 0.82) place(above, class_2246.field_10112.method_9564());
                    else if (noise > 0.50) place(above, class_2246.field_10479.method_9564());
                    else if (noise < -0.92) place(above, class_2246.field_10251.method_9564());
                }
                case JUNGLE -> {
                    if (noise > 0.76) place(above, class_2246.field_10112.method_9564());
                    else if (noise > 0.40) place(above, class_2246.field_10479.method_9564());
                    else if (noise < -0.90) place(above, class_2246.field_10545.method_9564());
                }
                case DESERT -> {
                    // Height is 2 plus floor(2·max(0, n)) for a second noise n from seed 1441: n
                    // below 0.5 gives 2, n from 0.5 up to 1.0 gives 3, and only n exactly 1.0
                    // gives 4.
                    if (noise > 0.90) placeCactus(above, 2 + (int) Math.floor(Math.max(0.0, decorationNoise(x, z, 1441L)) * 2.0));
                    else if (noise > 0.76) place(above, class_2246.field_10428.method_9564());
                }
                case SNOW -> {
                    place(above, class_2246.field_10477.method_9564());
                }
                case VOLCANIC -> {
                    if (noise > 0.94) place(above, class_2246.field_10036.method_9564());
                }
                default -> {
                }
            }
        }

        /**
         * Writes only where the current block passes method_26215, so blocks that fail that check
         * are left in place.
         */
        private void place(class_2338 pos, class_2680 state) {
            if (world.method_8320(pos).method_26215()) {
                world.method_8652(pos, state, 2);
            }
        }

        /**
         * Needs field_10102 directly below and checks every target cell before writing any, so
         * either the full stack is placed or nothing is.
         */
        private void placeCactus(class_2338 base, int height) {
            class_2338 below = base.method_10074();
            class_2680 belowState = world.method_8320(below);
            if (!belowState.method_27852(class_2246.field_10102)) return;
            for (int i = 0; i < height; i++) {
                class_2338 p = base.method_10086(i);
                if (!world.method_8320(p).method_26215()) return;
            }
            for (int i = 0; i < height; i++) {
                world.method_8652(base.method_10086(i), class_2246.field_10029.method_9564(), 2);
            }
        }

        /**
         * Deterministic in x, z and seed, so rebuilding a chunk gives the same decoration. The
         * products wrap in long arithmetic, the xor-shifts mix high bits downward, and the low 24
         * bits are scaled to [-1, 1]: 0 gives -1.0 and 0xFFFFFF gives 1.0.
         */
        private double decorationNoise(int x, int z, long seed) {
            long n = x * 341873128712L + z * 132897987541L + seed * 17L;
            n ^= (n >>> 13);
            n *= 1274126177L;
            n ^= (n >>> 16);
            return ((n & 0xFFFFFFL) / 16777215.0) * 2.0 - 1.0;
        }
    }
}
