/*
 * Tests TerrainSampler directly, with no host: the surface kind chosen at known coordinates, the
 * width and slope of the beach band, height clamping, and what lies past the world's edge.
 */
package jp.tallenia.worldgen;

import static jp.tallenia.worldgen.TerrainSampler.SurfaceKind.BEACH;
import static jp.tallenia.worldgen.TerrainSampler.SurfaceKind.DESERT;
import static jp.tallenia.worldgen.TerrainSampler.SurfaceKind.FOREST;
import static jp.tallenia.worldgen.TerrainSampler.SurfaceKind.OCEAN;
import static jp.tallenia.worldgen.TerrainSampler.SurfaceKind.PLAINS;
import static jp.tallenia.worldgen.TerrainSampler.SurfaceKind.SNOW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TerrainSamplerTest {
    private static final TerrainSampler TERRAIN = new TerrainSampler();

    @Test
    void forestGreenStaysForestNearTheEquatorWhereLushGreenIsJungle() {
        assertEquals(FOREST, TERRAIN.kindAt(1973884, -119208));
    }

    @Test
    void theBeachBandIs100BlocksWideAndReplacesOnlyLowlandKinds() {
        // Along z 600000 the ocean ends at x -53918, and the beach runs from -53917 to -53818
        // inclusive, 100 columns. At -53817 the kind is PLAINS again.
        assertEquals(OCEAN, TERRAIN.kindAt(-53918, 600000));
        assertEquals(BEACH, TERRAIN.kindAt(-53917, 600000));
        assertEquals(BEACH, TERRAIN.kindAt(-53818, 600000));
        assertEquals(PLAINS, TERRAIN.kindAt(-53817, 600000));
        int coast = TERRAIN.terrainHeight(-53917, 600000);
        int inland = TERRAIN.terrainHeight(-53818, 600000);
        // Across the band the height climbs from 62 to 64 at the ocean side to 65 to 67 at the
        // inland side.
        assertTrue(coast >= 62 && coast <= 64 && inland >= 65 && inland <= 67, coast + " rising to " + inland);

        // Here the band replaces DESERT, while the SNOW column below it does not become beach.
        assertEquals(BEACH, TERRAIN.kindAt(-2282500, -419208));
        assertEquals(DESERT, TERRAIN.kindAt(-2282400, -419208));
        assertEquals(SNOW, TERRAIN.kindAt(-1026116, -1127400), "snow beside the ocean stays snow");
    }

    @Test
    void heightsAreClampedAndOutsideTheWorldIsLowOcean() {
        // 220 is the clamped height reached at this column.
        assertEquals(220, TERRAIN.terrainHeight(500000, -1000000));
        // The x edge is inclusive at 2291500, and the corner with z -1145500 is still inside.
        assertTrue(TERRAIN.insideWorld(2291500, -1145500));
        assertFalse(TERRAIN.insideWorld(2291501, 0));
        assertFalse(TERRAIN.insideWorld(0, Integer.MIN_VALUE));
        assertEquals(OCEAN, TERRAIN.kindAt(-2291501, 0));
        // Just past the z edge, at 1145501, the height is 28, the low ocean used outside the
        // world.
        assertEquals(28, TERRAIN.terrainHeight(0, 1145501));
    }
}
