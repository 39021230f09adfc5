/*
 * Keeps one station tour and advances it through two phases on each server tick. Start picks the
 * station nearest the player by squared horizontal distance and keeps the rest of the list from
 * there. While `arrived` is false, a tick teleports the player and queues the stop. Once the
 * world-gen queue is empty, a later tick reports the stop and moves on. `isActive` exposes whether
 * a tour exists. `stop` clears it at any point, and a tour whose player cannot be found is dropped
 * without a message.
 */
package jp.tallenia.worldgen;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * A tour of the Shinkansen stations, in list order from the one nearest the player. At each stop
 * the player is teleported to the station at their present height, the area is queued, and the
 * tour waits until the queue is empty before it reports the stop and goes on. While a tour runs,
 * TalleniaWorldGen skips its automatic queueing around players.
 */
final class TalleniaAutopilot {
    /**
     * Null when no tour runs, so at most one tour exists at a time.
     */
    private static Tour tour;

    private TalleniaAutopilot() {
    }

    static boolean isActive() {
        return tour != null;
    }

    static int start(class_3222 player, int radiusChunks) {
        if (tour != null) {
            player.method_7353(class_2561.method_43470("§c[GeoEldeGaia Autopilot] すでに巡回中です。"), false);
            return 0;
        }
        List<ShinkansenStationPlanner.Station> stations = ShinkansenStationPlanner.stations();
        int first = 0;
        double bestSq = Double.MAX_VALUE;
        // Linear scan with a strict less-than, so among equally near stations the earliest in list
        // order wins.
        for (int i = 0; i < stations.size(); i++) {
            double dx = stations.get(i).x() - player.method_23317();
            double dz = stations.get(i).z() - player.method_23321();
            if (dx * dx + dz * dz < bestSq) {
                bestSq = dx * dx + dz * dz;
                first = i;
            }
        }
        // `subList` starts at the nearest station and runs to the end, so stations listed before
        // it are never visited. For example, a player nearest the third-last station gets a tour
        // of 3 stops.
        tour = new Tour(player.method_5667(), stations.subList(first, stations.size()), radiusChunks);
        player.method_7353(class_2561.method_43470("§a[GeoEldeGaia Autopilot] 開始: " + tour.stops.size()
                + " 駅を巡回します。最初の駅: " + tour.stops.get(0).name()), false);
        return 1;
    }

    static int stop(class_3222 player) {
        // Read before clearing, so the reply and the result (1 or 0) say whether a tour was
        // actually stopped.
        boolean running = tour != null;
        tour = null;
        player.method_7353(class_2561.method_43470(running
                ? "§e[GeoEldeGaia Autopilot] 停止しました。"
                : "§e[GeoEldeGaia Autopilot] 現在は巡回していません。"), false);
        return running ? 1 : 0;
    }

    static void tick(MinecraftServer server) {
        if (tour == null) return;
        class_3222 player = server.method_3760().method_14602(tour.player);
        if (player == null) {
            tour = null;
            return;
        }
        ShinkansenStationPlanner.Station station = tour.stops.get(tour.index);
        // First phase at a stop: centre on the station block with +0.5, keep the player's current
        // height and facing, queue the area, then return. The queue is therefore only checked on a
        // later tick.
        if (!tour.arrived) {
            player.method_14251(player.method_51469(), station.x() + 0.5, player.method_23318(), station.z() + 0.5,
                    player.method_36454(), player.method_36455());
            TalleniaWorldGen.loadAndQueueArea(player.method_51469(), station.x(), station.z(), tour.radiusChunks);
            tour.arrived = true;
            return;
        }
        // Waits on every queued task, not only those this stop queued.
        if (TalleniaWorldGen.queuedTaskCount() > 0) return;
        // Incremented before the message, so it reads as a 1-based count, e.g. "1/3" after the
        // first stop.
        tour.index++;
        tour.arrived = false;
        player.method_7353(class_2561.method_43470("§a[GeoEldeGaia Autopilot] " + tour.index + "/" + tour.stops.size()
                + " 完了: " + station.name() + " (X=" + station.x() + " Z=" + station.z() + ")"), false);
        // After the last stop the tour ends and the player is left at the last station.
        if (tour.index >= tour.stops.size()) {
            tour = null;
            player.method_7353(class_2561.method_43470("§a[GeoEldeGaia Autopilot] 全駅の巡回が終わりました。"), false);
        }
    }

    private static final class Tour {
        private final UUID player;
        private final List<ShinkansenStationPlanner.Station> stops;
        private final int radiusChunks;
        private int index = 0;
        /**
         * False means the current stop still needs its teleport and queueing; true means it is
         * waiting on the queue.
         */
        private boolean arrived = false;

        private Tour(UUID player, List<ShinkansenStationPlanner.Station> stops, int radiusChunks) {
            this.player = player;
            this.stops = stops;
            this.radiusChunks = radiusChunks;
        }
    }
}
