/*
 * Drives the auto test through typed commands on the shared host. The tests cover the start
 * message with its queued count, the refusal of a second run, the report once the queue is empty,
 * a failing report outside cities, and a run dropped when its player leaves.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The automatic generate-and-validate test. */
class AutoTestJobTest {
    @Test
    void autotestConvertsTwoChunksPastItsRadiusThenValidatesOnceTheQueueIsEmpty() {
        // Far off first, so the core of 西方都 is unconverted when the test starts there.
        Game.at(-850000, 50000);
        Game.input("/tp @s -1025616 100 -118908");
        String started = Game.input("/geoeldegaia autotest 2");
        // 81 chunks is a 9×9 square, since radius 2 plus the two-chunk margin gives 2·4+1 = 9 on
        // each side.
        assertTrue(started.contains("[GeoEldeGaia AutoTest] 開始: X=-1025616 Z=-118908 半径 2 チャンク / 81 チャンクを生成待ち"), started);
        assertTrue(Game.input("/geoeldegaia autotest 1").contains("§c[GeoEldeGaia AutoTest] 別の自動テストを実行中です。"));
        // One more tick after the queue empties so that the test's own tick sees the empty queue
        // and sends the report.
        String report = Game.untilIdle() + Game.ticks(1);
        assertTrue(report.matches("(?s).*§a\\[GeoEldeGaia] 検証 PASS: 区画 [1-9]\\d* / .*"), report);
        assertFalse(Game.ticks(20).contains("検証"), "the test ends after its report");
    }

    @Test
    void outsideAnyCityTheReportHasNoParcelsAndFails() {
        Game.at(-850000, 50000);
        Game.input("/geoeldegaia autotest 1");
        String report = Game.untilIdle() + Game.ticks(1);
        assertTrue(report.contains("§c[GeoEldeGaia] 検証 FAIL: 区画 0 / 完成 0 /"), report);
    }

    @Test
    void aTestWhosePlayerLeftIsDropped() {
        Game.at(-850000, 50000);
        Game.input("/geoeldegaia autotest 1");
        // Removing the player from the server's list for one tick makes the UUID lookup fail, so
        // the run is dropped without a report.
        Main.SERVER.method_3760().method_14571().remove(Main.PLAYER);
        Game.ticks(1);
        Main.SERVER.method_3760().method_14571().add(Main.PLAYER);
        assertFalse((Game.untilIdle() + Game.ticks(1)).contains("検証"));
        // A new start succeeding shows that the dropped run freed the single slot.
        assertTrue(Game.input("/geoeldegaia autotest 1").contains("開始"));
        Game.untilIdle();
        Game.ticks(1);
    }
}
