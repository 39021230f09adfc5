package jp.tallenia.worldgen;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * In-game test of a city area: queue the area around the player, wait until the queue is empty,
 * then validate the same centre and radius. One test runs at a time, advanced once per server
 * tick.
 */
final class TalleniaAutoTest {
    private static Run current;

    private TalleniaAutoTest() {
    }

    static int start(class_3222 player, int radiusChunks) {
        if (current != null) {
            player.method_7353(class_2561.method_43470("§c[GeoEldeGaia AutoTest] 別の自動テストを実行中です。"), false);
            return 0;
        }
        class_3218 world = player.method_51469();
        int x = player.method_31477();
        int z = player.method_31479();
        // validateArea maps a plot sample to a parcel up to 32 blocks behind it, so the square it
        // reads reaches two chunks past its radius; those are converted too.
        int queued = TalleniaWorldGen.loadAndQueueArea(world, x, z, radiusChunks + 2);
        current = new Run(player.method_5667(), world, x, z, radiusChunks);
        player.method_7353(class_2561.method_43470(String.format(
                "§a[GeoEldeGaia AutoTest] 開始: X=%d Z=%d 半径 %d チャンク / %d チャンクを生成待ち",
                x,
                z,
                radiusChunks,
                queued
        )), false);
        return 1;
    }

    static void tick(MinecraftServer server) {
        if (current == null) return;
        class_3222 player = server.method_3760().method_14602(current.player());
        // A test whose player has left is dropped without a report.
        if (player == null) {
            current = null;
            return;
        }
        if (TalleniaWorldGen.queuedTaskCount() > 0) return;
        Run run = current;
        current = null;
        UrbanPlanner.ValidationReport report = UrbanPlanner.validateArea(run.world(), run.x(), run.z(), run.radiusChunks());
        player.method_7353(TalleniaCommands.validationMessage(report), false);
    }

    private record Run(UUID player, class_3218 world, int x, int z, int radiusChunks) {
    }
}
