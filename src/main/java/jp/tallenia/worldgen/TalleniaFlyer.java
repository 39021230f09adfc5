/*
 * Moves players in a straight horizontal line toward a target, one step per server tick, holding
 * the height they had when the flight began. start stores a Flight under the player's UUID in a
 * shared static map. tick is called from TalleniaWorldGen's tick handler; it advances every stored
 * flight and drops a flight on arrival or when its player is not found. stop removes the same
 * entry and status reads it, and command entry points return 1 on success and 0 otherwise.
 */
package jp.tallenia.worldgen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

final class TalleniaFlyer {
    /**
     * Keyed by the player's method_5667. A second start for the same player replaces the earlier
     * flight.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();
    /**
     * Horizontal distance in blocks at which a flight counts as arrived and is snapped onto the
     * target.
     */
    private static final double ARRIVAL_EPSILON = 0.75;

    private TalleniaFlyer() {
    }

    static int start(class_3222 player, double targetX, double targetZ, double speed) {
        // Proceeds only when method_7325 or the field_7479 flag is true, the two cases the error
        // message names; otherwise no flight is recorded.
        if (!player.method_7325() && !player.method_31549().field_7479) {
            player.method_7353(class_2561.method_43470("§cスペクテーター、または飛行中のクリエイティブで実行してください。"), false);
            return 0;
        }
        // Clamped to 0.1..20 blocks per tick: 50 becomes 20, and 0 or any negative value becomes
        // 0.1.
        double safeSpeed = Math.max(0.1, Math.min(20.0, speed));
        // Altitude is read once from method_23318 here; each later tick teleports the player back
        // to it, so the flight keeps this height.
        Flight flight = new Flight(targetX, targetZ, player.method_23318(), safeSpeed);
        FLIGHTS.put(player.method_5667(), flight);
        player.method_7353(class_2561.method_43470(String.format(
                "§a[GeoEldeGaia Flyer] 開始: X=%.1f Z=%.1f 高度=%.1f 速度=%.2f block/tick",
                targetX,
                targetZ,
                flight.altitude,
                safeSpeed
        )), false);
        return 1;
    }

    static int stop(class_3222 player) {
        Flight removed = FLIGHTS.remove(player.method_5667());
        player.method_18800(0.0, 0.0, 0.0);
        player.method_7353(class_2561.method_43470(removed == null
                ? "§e[GeoEldeGaia Flyer] 現在は飛行していません。"
                : "§e[GeoEldeGaia Flyer] 停止しました。"), false);
        // Reports failure when there was no flight to remove, though method_18800 was still called
        // with zeros.
        return removed == null ? 0 : 1;
    }

    static int status(class_3222 player) {
        Flight flight = FLIGHTS.get(player.method_5667());
        if (flight == null) {
            player.method_7353(class_2561.method_43470("§e[GeoEldeGaia Flyer] 停止中"), false);
            return 0;
        }
        // Horizontal distance only; the held altitude does not enter it.
        double remaining = Math.hypot(flight.targetX - player.method_23317(), flight.targetZ - player.method_23321());
        player.method_7353(class_2561.method_43470(String.format(
                "§b[GeoEldeGaia Flyer] 目的地 X=%.1f Z=%.1f / 残り %.1f blocks / 速度 %.2f",
                flight.targetX,
                flight.targetZ,
                remaining,
                flight.speed
        )), false);
        return 1;
    }

    static void tick(MinecraftServer server) {
        // An explicit iterator lets entries be removed inside the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Flight>> iterator = FLIGHTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Flight> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // A UUID that method_14602 no longer resolves ends that flight.
            if (player == null) {
                iterator.remove();
                continue;
            }

            Flight f = entry.getValue();
            double dx = f.targetX - player.method_23317();
            double dz = f.targetZ - player.method_23321();
            double distance = Math.hypot(dx, dz);
            // Arrival is tested before moving, so a flight whose last step lands exactly on the
            // target finishes and is announced on the next tick.
            if (distance <= ARRIVAL_EPSILON) {
                // Snaps to the exact target at the stored altitude and keeps the current facing
                // angles.
                player.method_14251(
                        player.method_51469(),
                        f.targetX,
                        f.altitude,
                        f.targetZ,
                        player.method_36454(),
                        player.method_36455()
                );
                player.method_18800(0.0, 0.0, 0.0);
                player.method_7353(class_2561.method_43470("§a[GeoEldeGaia Flyer] 目的地へ到着しました。"), false);
                iterator.remove();
                continue;
            }

            // Capping the step at the remaining distance prevents overshoot. Example: dx=3 and
            // dz=4 give distance 5; at speed 2 the player moves by (1.2, 1.6), the yaw below is
            // atan2(-3, 4) ≈ -36.9 degrees, and pitch is 0.
            double step = Math.min(f.speed, distance);
            double nx = player.method_23317() + dx / distance * step;
            double nz = player.method_23321() + dz / distance * step;
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            player.method_14251(player.method_51469(), nx, f.altitude, nz, yaw, 0.0F);
            player.method_18800(0.0, 0.0, 0.0);
        }
    }

    /**
     * Side-effect-free copy of the stepping math in tick that returns the next x and z. A zero
     * distance returns the target directly to avoid dividing by zero, and a negative speed becomes
     * 0, with no 0.1 floor. Example: from (0,0) toward (0,10) at speed 3 it gives (0,3).
     */
    static double[] nextStep(double x, double z, double targetX, double targetZ, double speed) {
        double dx = targetX - x;
        double dz = targetZ - z;
        double distance = Math.hypot(dx, dz);
        if (distance == 0.0) {
            return new double[]{targetX, targetZ};
        }
        double step = Math.min(Math.max(0.0, speed), distance);
        return new double[]{x + dx / distance * step, z + dz / distance * step};
    }

    /**
     * Target x and z, the held altitude and the clamped per-tick speed.
     */
    private record Flight(double targetX, double targetZ, double altitude, double speed) {
    }
}
