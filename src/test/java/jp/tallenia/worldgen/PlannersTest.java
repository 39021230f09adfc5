/*
 * Checks the geometry the planners agree on. This covers city containment and the nearest-city
 * fallback, station spacing along routes, and the reserved depot, campus and corridor bounds. It
 * also covers where buildings, entrances, parks and gantries end up in a converted city, the pass
 * rule of validation reports, and how far the central station is built. World checks run on the
 * shared host after `Game.at`, except the station test, which builds its own world.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;

/** The rules that cities, stations, rails and the central station rest on. */
class PlannersTest {
    /**
     * The first registered city, used as the origin for city, campus and station offsets.
     */
    private static final CityRegistry.City AOYAMA = CityRegistry.CITIES[0];

    @Test
    void containingTestsTheNearestCityThenGeneratedOnesWhileNearestAlwaysAnswers() {
        // 24000 blocks east is still inside, while one block more falls to a generated station
        // city of radius 6000.
        assertEquals(AOYAMA, CityRegistry.containing(AOYAMA.x() + 24000, AOYAMA.z()));
        CityRegistry.City generated = CityRegistry.containing(AOYAMA.x() + 24001, AOYAMA.z());
        assertEquals("新幹線駅都市_-106116_-419208", generated.name());
        assertEquals(6000, generated.radius());
        assertNull(CityRegistry.containing(-800000, 0));
        assertNotNull(CityRegistry.nearest(-800000, 0));
        // A point outside every city still gets an answer from `nearest`, here that generated
        // city.
        assertEquals(generated, CityRegistry.nearest(AOYAMA.x() + 20000, AOYAMA.z() + 7000));
    }

    @Test
    void stationsStandEvery20000BlocksOnRoutesBetweenCitiesSharingAnAxis() {
        List<RailNetworkPlanner.Route> routes = RailNetworkPlanner.routes();
        for (RailNetworkPlanner.Route route : routes) {
            assertTrue(route.x1() == route.x2() || route.z1() == route.z2(), route.toString());
            // Each route lies on one axis and its length is a whole number of station intervals.
            assertEquals(0, route.lengthBlocks() % ShinkansenStationPlanner.STATION_INTERVAL_BLOCKS);
        }
        int generated = 0;
        for (ShinkansenStationPlanner.Station station : ShinkansenStationPlanner.stations()) {
            // Each station lies on a route's line at a multiple of 20000 blocks from the route's
            // first end.
            assertTrue(routes.stream().anyMatch(r -> station.x() == r.x1() && Math.abs(station.z() - r.z1()) % 20000 == 0
                    || station.z() == r.z1() && Math.abs(station.x() - r.x1()) % 20000 == 0), station.toString());
            boolean nearCity = CityRegistry.nearestRegisteredWithin(station.x(), station.z(), 10000) != null;
            // A station gets a generated city exactly when no registered city lies within 10000
            // blocks.
            assertEquals(!nearCity, station.generatedCity(), station.toString());
            generated += station.generatedCity() ? 1 : 0;
        }
        assertEquals(generated, ShinkansenStationPlanner.generatedCities().size());
    }

    @Test
    void reservationsCoverTheDepotStationCampusesAndCorridors() {
        // The depot bounds are inclusive on both corners, and one block past either edge is free.
        assertTrue(RailNetworkPlanner.isReserved(RailNetworkPlanner.DEPOT_MIN_X, RailNetworkPlanner.DEPOT_MIN_Z));
        assertTrue(RailNetworkPlanner.isReserved(RailNetworkPlanner.DEPOT_MAX_X, RailNetworkPlanner.DEPOT_MAX_Z));
        assertFalse(RailNetworkPlanner.isReserved(RailNetworkPlanner.DEPOT_MIN_X - 1, RailNetworkPlanner.DEPOT_MIN_Z));
        assertFalse(RailNetworkPlanner.isReserved(RailNetworkPlanner.DEPOT_MAX_X, RailNetworkPlanner.DEPOT_MAX_Z + 1));
        assertTrue(RailNetworkPlanner.chunkTouchesReservation(RailNetworkPlanner.DEPOT_MAX_X, RailNetworkPlanner.DEPOT_MAX_Z));
        // One block past the max edge no longer touches, so the test expects that edge to end on a
        // chunk border.
        assertFalse(RailNetworkPlanner.chunkTouchesReservation(RailNetworkPlanner.DEPOT_MAX_X + 1, RailNetworkPlanner.DEPOT_MAX_Z));

        int stationX = AOYAMA.x() + 20000;
        // Limits around the campus 20000 blocks east of the city: at z +140 it reaches x +280, at
        // z +280 only x +140.
        assertTrue(RailNetworkPlanner.isReserved(stationX + 280, AOYAMA.z() + 140));
        assertFalse(RailNetworkPlanner.isReserved(stationX + 281, AOYAMA.z() + 140));
        assertTrue(RailNetworkPlanner.isReserved(stationX + 140, AOYAMA.z() + 280));
        assertFalse(RailNetworkPlanner.isReserved(stationX + 141, AOYAMA.z() + 280));

        int corridorX = -1026116;
        int between = -119208 + 10000;
        // The corridor reaches 64 blocks east of its line.
        assertTrue(RailNetworkPlanner.isReserved(corridorX + 64, between));
        assertFalse(RailNetworkPlanner.isReserved(corridorX + 65, between));
    }

    @Test
    void buildingsStandOnlyOnPlotGroundWithTheirEntranceOpen() {
        Game.at(ServerJobsTest.CITY_X, ServerJobsTest.CITY_Z);
        int buildings = 0;
        for (int z = ServerJobsTest.CITY_Z - 40; z < ServerJobsTest.CITY_Z + 40; z++) {
            for (int x = ServerJobsTest.CITY_X - 40; x < ServerJobsTest.CITY_X + 40; x++) {
                // Above lamps, trees and gantries only buildings stand.
                if (!Game.block(x, 81, z).method_26215()) {
                    buildings++;
                    // Offsets are taken from the city origin -1026116, -119208. A building column
                    // must be more than 7 blocks from every 48-block grid line and more than 13
                    // from every 192-block one.
                    assertTrue(gridDistance(x + 1026116, 48) > 7 && gridDistance(z + 119208, 48) > 7
                            && gridDistance(x + 1026116, 192) > 13 && gridDistance(z + 119208, 192) > 13, x + ", " + z);
                }
            }
        }
        // A floor of 300 columns ensures the check above actually met buildings.
        assertTrue(buildings > 300, buildings + " building columns");
        // The parcel -1023116..-1023103 × -116208..-116195 opens on its front row at x -1023109 ± 1.
        for (int y = 73; y <= 75; y++) {
            // Three air blocks at y 73 to 75 form the open entrance, while the block two columns
            // west at y 73 is frame.
            assertTrue(Game.block(-1023109, y, -116195).method_26215(), "entrance at y " + y);
        }
        assertFalse(Game.block(-1023111, 73, -116195).method_26215(), "entrance frame");
    }

    @Test
    void parksAndYardsLeaveMajorRoadsAndGantriesStandOnTheirSidewalk() {
        // The park -1023084..-1023052 × -116320..-116288 lies beside a major road along z -116328.
        Game.at(-1023060, -116300);
        // Ground blocks are compared by their field name, as the host's `toString` gives it.
        assertEquals("field_10038", Game.block(-1023070, 72, -116319).toString());
        for (int y = 73; y <= 75; y++) {
            // The gantry is solid on three levels at its sidewalk position.
            assertEquals("field_10576", Game.block(-1023031, y, -116256).toString(), "gantry at y " + y);
        }
    }

    @Test
    void aParcelAcrossAZoneBorderIsOneBuilding() {
        // The parcel -1027051..-1027040 × -122880..-122870 reaches one column into the next chunk
        // east, whose centre is CBD where the west one's is MIXED. Its side walls rise alike.
        Game.at(-1027046, -122875);
        // Equal tops at the west and east walls show that one building spans the zone border.
        assertEquals(topOf(-1027051, -122875), topOf(-1027040, -122875));
    }

    /**
     * Scans down from y 200 to the first non-air block, so it needs something solid below that
     * column.
     */
    private static int topOf(int x, int z) {
        int y = 200;
        while (Game.block(x, y, z).method_26215()) {
            y--;
        }
        return y;
    }

    /**
     * Distance to the nearest multiple of `period`, with `floorMod` keeping negative offsets in
     * range. For example, 50 or 46 with period 48 both give 2, and -5 gives 5.
     */
    private static int gridDistance(int offset, int period) {
        int m = Math.floorMod(offset, period);
        return Math.min(m, period - m);
    }

    @Test
    void validationPassesFromNinetySevenPercentWithoutRoofOrRoadFaults() {
        // Completion passes from 97.0 but not at 96.9, and any missing roof or road intrusion
        // fails even at 100.
        assertTrue(report(97.0, 0, 0, 40, 2).passed());
        assertFalse(report(96.9, 0, 0, 40, 2).passed());
        assertFalse(report(100.0, 1, 0, 40, 0).passed());
        assertFalse(report(100.0, 0, 1, 40, 0).passed());
        // 3 bad of 40 fails while 1 bad of 10 passes, so the signal limit is not a share of the
        // signals.
        assertFalse(report(100.0, 0, 0, 40, 3).passed());
        assertTrue(report(100.0, 0, 0, 10, 1).passed());
        // A report with no parcels fails even at full completion and score.
        assertFalse(new UrbanPlanner.ValidationReport(0, 0, 0, 0, 0, 0, 0, 100.0, 100.0).passed());
    }

    private static UrbanPlanner.ValidationReport report(double completion, int missingRoof, int intrusions, int signals, int bad) {
        // Arguments in record order: parcels, complete, missing roof, missing wall, intrusions,
        // signals, bad signals, completion, score. Parcels, complete and score stay fixed here.
        return new UrbanPlanner.ValidationReport(10, 10, missingRoof, 0, intrusions, signals, bad, completion, 90.0);
    }

    @Test
    void theCentralStationIsBuiltOnlyInsideItsCampus() {
        // A standalone world, so only `generateChunk` writes to it.
        class_3218 world = new class_3218(class_1937.field_25179);
        int stationZ = AOYAMA.z() + 107;
        StationPlanner.generateChunk(world, new class_1923(Math.floorDiv(AOYAMA.x(), 16), Math.floorDiv(stationZ, 16)), new TerrainSampler());
        // Inside the campus the station floor is placed at y 72.
        assertEquals("field_10360", world.method_8320(new class_2338(AOYAMA.x(), 72, stationZ)).toString());
        StationPlanner.generateChunk(world, new class_1923(Math.floorDiv(AOYAMA.x() + 400, 16), Math.floorDiv(stationZ, 16)), new TerrainSampler());
        StationPlanner.generateChunk(world, new class_1923(Math.floorDiv(AOYAMA.x(), 16), Math.floorDiv(AOYAMA.z() + 275, 16)), new TerrainSampler());
        // The chunks 400 blocks east and at z +275 get no station block at y 72.
        assertTrue(world.method_8320(new class_2338(AOYAMA.x() + 400, 72, stationZ)).method_26215());
        assertTrue(world.method_8320(new class_2338(AOYAMA.x(), 72, AOYAMA.z() + 275)).method_26215());
        // The campus edge lies between z +274 and z +275 at x +620.
        assertTrue(StationPlanner.isStationCampus(AOYAMA.x() + 620, AOYAMA.z() + 274));
        assertFalse(StationPlanner.isStationCampus(AOYAMA.x() + 620, AOYAMA.z() + 275));
    }
}
