/*
 * Runs the mod in the example host through Game and checks its server-side work: the boot log and
 * its commands, the greeting, terrain rebuilt from TerrainSampler's maps, city streets and
 * buildings, and the station of the first city in CityRegistry. Game.BOOT holds what the host
 * printed at start-up, Game.at moves the player and returns the printed output, and Game.block
 * reads a placed block. Expected blocks are compared by the text of their toString.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2246;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Load, greeting, terrain, cities and the central station, through the example host. */
class ServerJobsTest {
    /**
     * A separate sampler gives the expected kind and height for each column, so the test checks
     * that the placed blocks follow the same maps.
     */
    private static final TerrainSampler TERRAIN = new TerrainSampler();
    /** 西方都, level 3: 3000 blocks off its centre on both axes is MIXED ground, clear of its rail corridors. */
    static final int CITY_X = -1026116 + 3000;
    static final int CITY_Z = -119208 + 3000;

    @Test
    void loadPrintsItsLineRegistersItsTickAndItsCommands() {
        assertTrue(Game.BOOT.startsWith("[GeoEldeGaia] Mod loaded. Waiting for a player."));
        // The boot output must already show chunk 0, 0 being queued. The clear reply is matched
        // only up to its count, which depends on what is waiting.
        assertTrue(Game.BOOT.contains("[GeoEldeGaia] Queued chunk 0, 0"));
        assertTrue(Game.input("/geoeldegaia clear").contains("[GeoEldeGaia] 待機中のチャンクを"));
    }

    @Test
    void eachPlayerIsGreetedOncePerRun() {
        // With limit -1, split keeps trailing empty parts, so the piece count minus one counts
        // every MOD ACTIVE, even one that ends the text. Exactly one is expected.
        assertEquals(1, Game.BOOT.split("MOD ACTIVE", -1).length - 1);
        assertFalse(Game.ticks(20).contains("MOD ACTIVE"));
    }

    /**
     * Each row gives a column, its expected kind, and the blocks at its top, one below and one
     * above. An empty surface, as in the VOLCANIC row, skips the top check.
     */
    @ParameterizedTest
    @CsvSource({
            "-300000, 700000, OCEAN, field_10255, field_10340, field_10382",
            "-53880, 600000, BEACH, field_10102, field_9979, field_10124",
            "-800000, 0, PLAINS, field_10219, field_10566, field_10449",
            "-386116, -379208, FOREST, field_10219, field_10566, field_10479",
            "100000, 100000, JUNGLE, field_10219, field_10566, field_10112",
            "-686116, -379208, DESERT, field_10102, field_9979, field_10124",
            "1200000, 800000, MOUNTAIN, field_10340, field_10340, field_10124",
            "-500000, -1000000, SNOW, field_10491, field_10340, field_10477",
            "1650000, 500000, VOLCANIC, '', field_23869, field_10124",
    })
    void terrainIsRebuiltAroundThePlayerFromTheMaps(int x, int z, String kind, String surface, String filler, String above) {
        String printed = Game.at(x, z);
        int chunkX = Math.floorDiv(x, 16);
        int chunkZ = Math.floorDiv(z, 16);
        assertTrue(printed.contains("[GeoEldeGaia] Converted chunk " + chunkX + ", " + chunkZ + "\n"), printed);
        // The player's chunk must print before its east neighbour chunkX + 1. If either line is
        // missing, indexOf gives -1 and the order check fails.
        assertTrue(printed.indexOf("Converted chunk " + chunkX + ", " + chunkZ + "\n") < printed.indexOf("Converted chunk"
                + " " + (chunkX + 1) + ", " + chunkZ + "\n"), "the player's own chunk comes first");
        assertTrue(printed.contains("<Player chat> §e[GeoEldeGaia] Converted chunk"));
        assertEquals(kind, TERRAIN.kindAt(x, z).name());
        int top = TERRAIN.terrainHeight(x, z);
        if (!surface.isEmpty()) {
            assertBlock(surface, x, top, z);
        }
        assertBlock(filler, x, top - 1, z);
        // For OCEAN the block above the top must be field_10382, whatever the row's last value
        // says.
        assertBlock(kind.equals("OCEAN") ? "field_10382" : above, x, top + 1, z);
        assertBlock("field_9987", x, -64, z);
        // After conversion the chunk's corner column holds field_10201 at y -63, and the following
        // twenty ticks must queue nothing for it.
        assertBlock("field_10201", chunkX * 16, -63, chunkZ * 16);
        assertFalse(Game.ticks(20).contains("Queued chunk"), "a marked chunk is not queued again");
    }

    @Test
    void cityChunksGetStreetsAndBuildingsButRailCorridorsKeepTheirGround() {
        Game.at(CITY_X, CITY_Z);
        int roads = 0;
        int buildings = 0;
        // This scans an 80 x 80 square, 6400 columns, around the city point. Every column must be
        // filled at y 72, more than 500 must be field_10038 there, and more than 500 must be
        // filled at y 80.
        for (int z = CITY_Z - 40; z < CITY_Z + 40; z++) {
            for (int x = CITY_X - 40; x < CITY_X + 40; x++) {
                assertFalse(Game.block(x, 72, z).method_26215(), "every column has city ground at y 72");
                roads += Game.block(x, 72, z).method_27852(class_2246.field_10038) ? 1 : 0;
                buildings += Game.block(x, 80, z).method_26215() ? 0 : 1;
            }
        }
        assertTrue(roads > 500 && buildings > 500, roads + " road cells, " + buildings + " building cells");

        // This point is 30 blocks east of the 西方都 centre, inside a rail corridor. There the ground
        // stays below 71, y 72 is left empty, and the top keeps field_10219.
        int corridorX = -1026116 + 30;
        Game.at(corridorX, CITY_Z);
        int top = TERRAIN.terrainHeight(corridorX, CITY_Z);
        assertTrue(top < 71);
        assertTrue(Game.block(corridorX, 72, CITY_Z).method_26215(), "the corridor keeps its terrain");
        assertBlock("field_10219", corridorX, top, CITY_Z);
    }

    @Test
    void theCentralStationIsBuiltInTheFirstCitysCampus() {
        CityRegistry.City city = CityRegistry.CITIES[0];
        // The player stands 107 blocks on +z from the first city's centre. Each expected block
        // below sits at a fixed offset from city.x() and city.z().
        Game.at(city.x(), city.z() + 107);
        assertBlock("field_27115", city.x(), 73, city.z() + 124);
        assertBlock("field_10360", city.x() + 50, 72, city.z() + 100);
        assertBlock("field_10576", city.x(), 72 + 28 + 16, city.z() + 107);
        assertBlock("field_10038", city.x(), 72, city.z() + 245);
        assertBlock("field_10219", city.x() + 100, 72, city.z() + 150);
        assertBlock("field_10056", city.x(), 73, city.z() + 125);
        // A lawn tree at +100, +143 keeps the canopy on its later columns and rows.
        assertBlock("field_10503", city.x() + 102, 77, city.z() + 143);
        assertBlock("field_10503", city.x() + 100, 77, city.z() + 145);
    }

    static void assertBlock(String block, int x, int y, int z) {
        // Compares toString text so that expected blocks can be written as plain strings. The
        // message names the position that failed.
        assertEquals(block, Game.block(x, y, z).toString(), "block at " + x + ", " + y + ", " + z);
    }

}
