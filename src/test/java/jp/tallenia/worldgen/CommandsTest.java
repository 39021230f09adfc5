/*
 * Types each `/geoeldegaia` subcommand as the player and checks the figures in its reply. These
 * cover status, fast mode, clear, area, station, design and validate. The last test also runs
 * every branch from a source without a player through a freshly filled dispatcher.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The /geoeldegaia server commands, typed by the player into the example host. */
class CommandsTest {
    @Test
    void statusNamesTheQueueTheSpeedTheDesignTheCityAndTheReservation() {
        Game.at(ServerJobsTest.CITY_X, ServerJobsTest.CITY_Z);
        String status = Game.input("/geoeldegaia status");
        // Fast mode from `Game.at` gives 256 columns per tick, and `untilIdle` has left 0 queued.
        assertTrue(status.contains("待機チャンク 0 / 1tickの列数 256 / デザイン案 " + UrbanPlanner.designVariant()), status);
        assertTrue(status.contains("都市内: 西方都 (中心まで 4243 blocks) / 予約地: なし"), status);

        // 30 blocks east and 10000 south of the generated city at -1026116, -99208. √(10000² +
        // 30²) ≈ 10000.04 rounds to 10000, and the point lies within 64 blocks of the corridor
        // along x -1026116, so it is reserved.
        Game.at(-1026116 + 30, -119208 + 30000);
        status = Game.input("/geoeldegaia status");
        assertTrue(status.contains("最寄りの都市: 新幹線駅都市_-1026116_-99208 (中心まで 10000 blocks) / 予約地: あり"), status);
    }

    @Test
    void fastClearAreaAndStationAnswerWithTheirFigures() {
        Game.at(-1200000, 300000);
        assertTrue(Game.input("/geoeldegaia fast off").contains("高速モード OFF: 1tickあたり 64 列"));
        assertEquals(64, TalleniaWorldGen.columnsPerTick());
        // Aligns to just after the automatic pass so that it adds nothing between `area 1` and
        // `clear` below.
        Game.afterAutomaticPass();
        // Radius 1 is a 3×3 square, so 9 chunks.
        assertTrue(Game.input("/geoeldegaia area 1").contains("半径 1 チャンク: 9 チャンクを生成待ちにしました。"));
        assertTrue(Game.input("/geoeldegaia clear").contains("待機中のチャンクを 9 件削除しました。"));
        assertEquals(0, TalleniaWorldGen.queuedTaskCount());
        // Only loaded chunks of the station area are queued again.
        String station = Game.input("/geoeldegaia station");
        assertTrue(station.contains("中央駅の範囲 " + TalleniaWorldGen.queuedTaskCount() + " チャンクを再生成します。"), station);
        Game.input("/geoeldegaia clear");

        assertTrue(Game.input("/geoeldegaia fast on").contains("高速モード ON: 1tickあたり 256 列"));
        // The leading newline lets the split pattern match even on the first printed line.
        String converted = "\n" + Game.input("/geoeldegaia area 2") + Game.untilIdle();
        assertTrue(converted.contains("25 チャンクを生成待ちにしました。"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is exactly the
        // number of conversions: 25 for the 5×5 square of radius 2.
        assertEquals(25, converted.split("\n\\[GeoEldeGaia] Converted chunk", -1).length - 1, converted);
    }

    @Test
    void designAndValidateReportTheirFigures() {
        String design = Game.input("/geoeldegaia design 8");
        // The reply names the adopted variant, which the test compares with the current design
        // variant read after the call.
        assertTrue(design.contains("デザイン最適化: 候補 8 / 採用 " + UrbanPlanner.designVariant() + " / スコア "), design);

        Game.at(ServerJobsTest.CITY_X, ServerJobsTest.CITY_Z - 6000);
        Game.input("/geoeldegaia area 3");
        Game.untilIdle();
        String report = Game.input("/geoeldegaia validate 1");
        assertTrue(report.matches("(?s).*§a\\[GeoEldeGaia] 検証 PASS: 区画 [1-9]\\d* / 完成 \\d+ / 屋根欠け 0 .*"), report);
    }

    @Test
    void validateSkipsSignalBasesOnRailGround() {
        // Two signal bases of the square lie on the corridor along the row of 西方都.
        Game.at(-1025366, -119166);
        Game.input("/geoeldegaia area 4");
        Game.untilIdle();
        String report = Game.input("/geoeldegaia validate 2");
        assertTrue(report.contains("検証 PASS: 区画 2 / 完成 2 / 屋根欠け 0 / 壁欠け 0 / 道路侵入 0 / 信号 0 (不良 0)"), report);
    }

    @Test
    void validateChecksParcelsFromPlotCellsWithTheZoneOfTheirBlock() {
        // On an APARTMENT and RESIDENTIAL border, where road samples and sample zones once gave
        // parcels that were never built.
        Game.at(-1020066, -123158);
        String report = Game.input("/geoeldegaia validate 1");
        assertTrue(report.contains("検証 PASS: 区画 4 / 完成 4 / 屋根欠け 0 / 壁欠け 0 /"), report);
    }

    @Test
    void badArgumentsAndSourcesWithoutAPlayerFailWithAnError() {
        assertTrue(Game.input("/geoeldegaia fly abc 0").contains("<Player chat> §cInvalid double 'abc'"));
        assertTrue(Game.input("/geoeldegaia validate 25").contains("§cInteger must not be more than 24, found 25"));
        assertTrue(Game.input("/geoeldegaia nothing").contains("§cIncorrect argument for command"));

        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        // A fresh dispatcher filled by invoking the registration callback directly, with null
        // registry access and environment.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        class_2168 console = new class_2168(Main.OVERWORLD, null);
        for (String command : new String[]{"status", "clear", "area 1", "fly 0 0", "validate", "autotest", "autopilot stop"}) {
            // Every branch must fail on the player lookup rather than run against the console.
            assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("geoeldegaia " + command, console), command);
        }
    }
}
