/*
 * Checks the station tour through typed commands on the shared host. The tests cover nearest-first
 * selection, refusal while running, the per-stop reports and conversions, the pause and later
 * resumption of the automatic pass, and `stop` with and without a tour.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

/** The station tour. */
class AutopilotTest {
    @Test
    void theTourVisitsTheStationsInOrderFromTheNearestWithTheAutomaticPassPaused() {
        List<ShinkansenStationPlanner.Station> stations = ShinkansenStationPlanner.stations();
        ShinkansenStationPlanner.Station first = stations.get(stations.size() - 3);
        // 3000 blocks east of the third-last station, that station is still the nearest, so the
        // tour covers only the last three.
        Game.at(first.x() + 3000, first.z() + 200);
        // Radius 0 queues just each station's own chunk.
        String started = Game.input("/geoeldegaia autopilot start 0");
        assertTrue(started.contains("開始: 3 駅を巡回します。最初の駅: " + first.name()), started);
        String refused = Game.input("/geoeldegaia autopilot start");
        assertTrue(refused.contains("§c[GeoEldeGaia Autopilot] すでに巡回中です。"));

        StringBuilder tour = new StringBuilder(started + refused);
        // Bounded at 100 ticks so a stuck tour ends the loop, and the assertion below then fails.
        for (int tick = 0; tick < 100 && TalleniaAutopilot.isActive(); tick++) {
            tour.append(Game.ticks(1));
        }
        assertFalse(TalleniaAutopilot.isActive());
        String printed = tour.toString();
        for (int i = 0; i < 3; i++) {
            ShinkansenStationPlanner.Station stop = stations.get(stations.size() - 3 + i);
            assertTrue(printed.contains((i + 1) + "/3 完了: " + stop.name()), printed);
            // Each station's chunk is its coordinate floor-divided by 16; for example, x -1026116
            // gives chunk -64133.
            assertTrue(printed.contains("Converted chunk " + Math.floorDiv(stop.x(), 16) + ", " + Math.floorDiv(stop.z(), 16)));
        }
        assertTrue(printed.contains("全駅の巡回が終わりました。"));
        assertFalse(printed.contains("Queued chunk"), "the automatic pass is paused during the tour");
        // The tour leaves the player centred on the last station, at the height of 100 set by
        // `Game.at`.
        assertEquals(stations.get(stations.size() - 1).x() + 0.5, Main.PLAYER.method_23317());
        assertEquals(100.0, Main.PLAYER.method_23318());
        // Within the 10-tick period of the automatic pass, queueing around the player starts
        // again.
        assertTrue(Game.ticks(10).contains("Queued chunk"), "and resumes after it");
        Game.untilIdle();
    }

    @Test
    void stopEndsTheTour() {
        Game.at(-850000, 50000);
        Game.input("/geoeldegaia autopilot start 0");
        assertTrue(TalleniaAutopilot.isActive());
        assertTrue(Game.input("/geoeldegaia autopilot stop").contains("[GeoEldeGaia Autopilot] 停止しました。"));
        assertFalse(TalleniaAutopilot.isActive());
        assertTrue(Game.input("/geoeldegaia autopilot stop").contains("現在は巡回していません。"));
        Game.untilIdle();
    }
}
