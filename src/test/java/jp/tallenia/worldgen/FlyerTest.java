/*
 * Exercises the flyer both through commands on the shared host and through its pure step function.
 * The tests cover straight flight at a fixed height, the status and arrival messages, the
 * game-mode requirement, speed clamping, and stopping with or without a flight.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The flyer, from the player's commands, and its step rule. */
class FlyerTest {
    @Test
    void aSpectatorFliesInAStraightLineAtAFixedHeightAndIsToldOnArrival() {
        Game.at(0, 0);
        Game.input("/gamemode spectator");
        assertTrue(Game.input("/geoeldegaia fly 200 0 5").contains("開始: X=200.0 Z=0.0 高度=100.0 速度=5.00 block/tick"));
        Game.ticks(10);
        // 55 is eleven steps of 5 blocks, so the tick that handled the command also moved the
        // player once.
        assertEquals(55.0, Main.PLAYER.method_23317(), 1e-9);
        // 200 − 55 leaves 145 blocks, which at 5 per tick takes 29 more ticks; the 40 ticks below
        // are enough.
        assertTrue(Game.input("/geoeldegaia fly status").contains("目的地 X=200.0 Z=0.0 / 残り 145.0 blocks / 速度 5.00"));
        String flight = Game.ticks(40);
        assertTrue(flight.contains("[GeoEldeGaia Flyer] 目的地へ到着しました。"), flight);
        assertEquals(200.0, Main.PLAYER.method_23317());
        assertEquals(0.0, Main.PLAYER.method_23321());
        assertEquals(100.0, Main.PLAYER.method_23318());
        assertTrue(Game.input("/geoeldegaia fly status").contains("[GeoEldeGaia Flyer] 停止中"));
    }

    @Test
    void onlySpectatorsAndFlyingCreativePlayersMayFlyAndSpeedIsClamped() {
        Game.at(0, 0);
        // Refused in survival, and the five ticks that follow leave the player where they were.
        assertTrue(Game.input("/geoeldegaia fly 200 0 5").contains("§cスペクテーター、または飛行中のクリエイティブで実行してください。"));
        Game.ticks(5);
        assertEquals(0.0, Main.PLAYER.method_23317());

        Game.input("/gamemode creative");
        // A speed of 50 is clamped down to 20.00 and -3 up to 0.10.
        assertTrue(Game.input("/geoeldegaia fly 100 0 50").contains("速度=20.00"));
        assertTrue(Game.input("/geoeldegaia fly 100 0 -3").contains("速度=0.10"));
        assertTrue(Game.input("/geoeldegaia fly stop").contains("[GeoEldeGaia Flyer] 停止しました。"));
        assertTrue(Game.input("/geoeldegaia fly stop").contains("[GeoEldeGaia Flyer] 現在は飛行していません。"));
    }

    @Test
    void nextStepMovesTowardTheTargetWithoutOvershooting() {
        // A 3-4-5 triangle: a step of 1 moves along the unit direction (0.6, 0.8).
        assertArrayEquals(new double[]{0.6, 0.8}, TalleniaFlyer.nextStep(0, 0, 3, 4, 1), 1e-9);
        // A step of 10 is longer than the remaining distance of 5, so the result lands exactly on
        // the target.
        assertArrayEquals(new double[]{3, 4}, TalleniaFlyer.nextStep(0, 0, 3, 4, 10), 1e-9);
        // Already at the target, the position is returned unchanged.
        assertArrayEquals(new double[]{5, 5}, TalleniaFlyer.nextStep(5, 5, 5, 5, 2), 1e-9);
        // A negative step leaves the start position unchanged.
        assertArrayEquals(new double[]{0, 0}, TalleniaFlyer.nextStep(0, 0, 3, 4, -2), 1e-9);
    }
}
