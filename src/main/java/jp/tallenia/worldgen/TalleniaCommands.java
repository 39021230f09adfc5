/*
 * Builds the Brigadier tree for `/geoeldegaia` on Fabric's command registration event. It routes
 * each branch to world-gen queueing, status, design, validation, the flyer, the auto test or the
 * autopilot. Handlers call `method_9207` before changing any state, either as their first step or
 * to produce the player argument. A console source therefore fails with a `CommandSyntaxException`
 * before any queue, mode or tour is touched. Replies go through `tell` or `validationMessage`, and
 * several handlers return the count they report, which becomes the command's result.
 */
package jp.tallenia.worldgen;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Server commands under /geoeldegaia, the same root as the client's map and pos commands. Every
 * subcommand needs a player; from any other source getPlayerOrThrow fails the command with an
 * error.
 */
final class TalleniaCommands {
    /**
     * Radii are in chunks. The validate bounds are the ones validateArea clamps to, and the
     * candidate bounds the ones optimizeDesign clamps to.
     */
    private static final int DEFAULT_VALIDATE_RADIUS = 4;
    /**
     * Shared upper bound for every radius argument (area, validate, autotest, autopilot start). A
     * value of 25 is rejected by Brigadier before any handler runs.
     */
    private static final int MAX_RADIUS = 24;
    /**
     * Used when `autopilot start` has no radius. The radius argument itself allows 0.
     */
    private static final int DEFAULT_AUTOPILOT_RADIUS = 3;
    /**
     * The default equals the lowest value the candidates argument accepts (8).
     */
    private static final int DEFAULT_CANDIDATES = 8;
    /**
     * In blocks per tick. The speed argument is unbounded here; the flyer clamps it, with 50
     * answered as 20.00 and -3 as 0.10 in the tests.
     */
    private static final double DEFAULT_FLY_SPEED = 1.0;

    private TalleniaCommands() {
    }

    /**
     * The lambda runs whenever commands are registered, and each time it registers the whole tree
     * on the given dispatcher. Registry access and environment are unused.
     */
    static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("geoeldegaia")
                        .then(class_2170.method_9247("status").executes(ctx -> status(ctx.getSource())))
                        .then(class_2170.method_9247("fast")
                                .then(class_2170.method_9247("on").executes(ctx -> fast(ctx.getSource(), true)))
                                .then(class_2170.method_9247("off").executes(ctx -> fast(ctx.getSource(), false))))
                        .then(class_2170.method_9247("clear").executes(ctx -> {
                            // Called only so that a source without a player fails before the queue
                            // is cleared.
                            ctx.getSource().method_9207();
                            // The number removed is both reported and returned as the command
                            // result.
                            int removed = TalleniaWorldGen.clearQueuedTasks();
                            return tell(ctx.getSource(), "§e[GeoEldeGaia] 待機中のチャンクを " + removed + " 件削除しました。", removed);
                        }))
                        .then(class_2170.method_9247("area")
                                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, MAX_RADIUS))
                                        .executes(ctx -> area(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(class_2170.method_9247("station").executes(ctx -> {
                            ctx.getSource().method_9207();
                            // Uses the source's world, not the player's position, and returns the
                            // number of chunks queued again.
                            int queued = TalleniaWorldGen.forceQueueStation(ctx.getSource().method_9225());
                            return tell(ctx.getSource(), "§a[GeoEldeGaia] 中央駅の範囲 " + queued + " チャンクを再生成します。", queued);
                        }))
                        .then(class_2170.method_9247("design")
                                .executes(ctx -> design(ctx.getSource(), DEFAULT_CANDIDATES))
                                .then(class_2170.method_9244("candidates", IntegerArgumentType.integer(8, 512))
                                        .executes(ctx -> design(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "candidates")))))
                        .then(class_2170.method_9247("validate")
                                .executes(ctx -> validate(ctx.getSource(), DEFAULT_VALIDATE_RADIUS))
                                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                        .executes(ctx -> validate(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(fly())
                        .then(class_2170.method_9247("autotest")
                                .executes(ctx -> TalleniaAutoTest.start(ctx.getSource().method_9207(), DEFAULT_VALIDATE_RADIUS))
                                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                        .executes(ctx -> TalleniaAutoTest.start(ctx.getSource().method_9207(),
                                                IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(class_2170.method_9247("autopilot")
                                .then(class_2170.method_9247("start")
                                        .executes(ctx -> TalleniaAutopilot.start(ctx.getSource().method_9207(), DEFAULT_AUTOPILOT_RADIUS))
                                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, MAX_RADIUS))
                                                .executes(ctx -> TalleniaAutopilot.start(ctx.getSource().method_9207(),
                                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                                .then(class_2170.method_9247("stop")
                                        .executes(ctx -> TalleniaAutopilot.stop(ctx.getSource().method_9207()))))
        ));
    }

    /**
     * `stop` and `status` are literals beside the `x` argument, so they are matched as words
     * rather than parsed as numbers. A target needs both x and z, and speed is optional.
     */
    private static LiteralArgumentBuilder<class_2168> fly() {
        return class_2170.method_9247("fly")
                .then(class_2170.method_9247("stop").executes(ctx -> TalleniaFlyer.stop(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("status").executes(ctx -> TalleniaFlyer.status(ctx.getSource().method_9207())))
                .then(class_2170.method_9244("x", DoubleArgumentType.doubleArg())
                        .then(class_2170.method_9244("z", DoubleArgumentType.doubleArg())
                                .executes(ctx -> TalleniaFlyer.start(ctx.getSource().method_9207(),
                                        DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "z"), DEFAULT_FLY_SPEED))
                                .then(class_2170.method_9244("speed", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> TalleniaFlyer.start(ctx.getSource().method_9207(),
                                                DoubleArgumentType.getDouble(ctx, "x"), DoubleArgumentType.getDouble(ctx, "z"),
                                                DoubleArgumentType.getDouble(ctx, "speed"))))));
    }

    private static int status(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        int x = player.method_31477();
        int z = player.method_31479();
        // Null outside every city, in which case the nearest city is reported instead.
        CityRegistry.City inside = CityRegistry.containing(x, z);
        CityRegistry.City city = inside != null ? inside : CityRegistry.nearest(x, z);
        // Rounded horizontal distance to the city centre. For example, offsets of 3000 and 3000
        // blocks give 4242.64, which is reported as 4243.
        long distance = Math.round(Math.hypot((double) x - city.x(), (double) z - city.z()));
        class_1923 chunk = player.method_31476();
        // Checks the player's whole chunk, not just their block, against the rail reservations.
        boolean reserved = RailNetworkPlanner.chunkTouchesReservation(chunk.method_8326(), chunk.method_8328());
        // This first line's result is discarded; the command returns the second line's 1.
        tell(source, "§b[GeoEldeGaia] 待機チャンク " + TalleniaWorldGen.queuedTaskCount()
                + " / 1tickの列数 " + TalleniaWorldGen.columnsPerTick()
                + " / デザイン案 " + UrbanPlanner.designVariant(), 1);
        return tell(source, "§b[GeoEldeGaia] " + (inside != null ? "都市内: " : "最寄りの都市: ") + city.name()
                + " (中心まで " + distance + " blocks) / 予約地: " + (reserved ? "あり" : "なし"), 1);
    }

    private static int fast(class_2168 source, boolean fast) throws CommandSyntaxException {
        // Called only to require a player before fast mode changes.
        source.method_9207();
        TalleniaWorldGen.setFastMode(fast);
        return tell(source, "§a[GeoEldeGaia] 高速モード " + (fast ? "ON" : "OFF")
                + ": 1tickあたり " + TalleniaWorldGen.columnsPerTick() + " 列", 1);
    }

    private static int area(class_2168 source, int radius) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        // Queues around the player's block position in the source's world. Returning the queued
        // count makes the command result 0 when nothing was queued.
        int queued = TalleniaWorldGen.loadAndQueueArea(source.method_9225(), player.method_31477(), player.method_31479(), radius);
        return tell(source, "§a[GeoEldeGaia] 半径 " + radius + " チャンク: " + queued + " チャンクを生成待ちにしました。", queued);
    }

    private static int design(class_2168 source, int candidates) throws CommandSyntaxException {
        source.method_9207();
        // Runs the candidate search synchronously on the command tick.
        UrbanPlanner.AutoDesignReport report = UrbanPlanner.optimizeDesign(candidates);
        return tell(source, String.format(
                "§a[GeoEldeGaia] デザイン最適化: 候補 %d / 採用 %d / スコア %.2f / 様式 %d / ガラス率 %.2f / 高さのばらつき %.1f",
                report.candidates(),
                report.bestVariant(),
                report.score(),
                report.styleCount(),
                report.glassRatio(),
                report.heightSpread()
        ), 1);
    }

    private static int validate(class_2168 source, int radius) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        UrbanPlanner.ValidationReport report = UrbanPlanner.validateArea(source.method_9225(), player.method_31477(), player.method_31479(), radius);
        // The message is built lazily through the supplier. The result is 1 on PASS and 0 on FAIL.
        source.method_9226(() -> validationMessage(report), false);
        return report.passed() ? 1 : 0;
    }

    /**
     * The report line shared by the validate command and the auto test.
     */
    static class_2561 validationMessage(UrbanPlanner.ValidationReport report) {
        // Colour and word both follow `passed()`, and `%%` prints a literal percent sign after the
        // completion figure.
        return class_2561.method_43470(String.format(
                "%s[GeoEldeGaia] 検証 %s: 区画 %d / 完成 %d / 屋根欠け %d / 壁欠け %d / 道路侵入 %d / 信号 %d (不良 %d) / 完成率 %.1f%% / スコア %.1f",
                report.passed() ? "§a" : "§c",
                report.passed() ? "PASS" : "FAIL",
                report.parcels(),
                report.complete(),
                report.missingRoof(),
                report.missingWall(),
                report.roadIntrusions(),
                report.signals(),
                report.badSignals(),
                report.completionPercent(),
                report.score()
        ));
    }

    /**
     * Sends feedback only to the source, without broadcasting (false), and hands back `result` so
     * callers can reply and return in one expression.
     */
    private static int tell(class_2168 source, String message, int result) {
        source.method_9226(() -> class_2561.method_43470(message), false);
        return result;
    }
}
