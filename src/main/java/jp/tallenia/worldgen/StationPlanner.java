/*
 * Builds the ground-level station and its forecourt for the first registered city, one chunk at a
 * time. generateChunk skips chunks outside the campus box; then each builder clips its own
 * rectangle to the chunk, levels every column to BASE_Y with prepareColumn and places blocks above
 * it. The campus box is also one of the tests in RailNetworkPlanner.isReserved. Every shape is an
 * offset from CITY's x and z.
 */
package jp.tallenia.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Aoyama中央駅の地上本体。
 */
final class StationPlanner {
    private static final CityRegistry.City CITY = CityRegistry.CITIES[0];
    private static final int BASE_Y = 72;
    private static final int HALF_WIDTH = 120;
    /**
     * The body covers rows CITY.z + 90 to + 124, which is 35 rows; the forecourt runs from + 125
     * to PLAZA_END_Z at + 250, and the campus reaches 24 rows past that.
     */
    private static final int REAR_Z = CITY.z() + 90;
    private static final int FRONT_Z = CITY.z() + 124;
    private static final int PLAZA_END_Z = CITY.z() + 250;

    private static final int CAMPUS_MIN_X = CITY.x() - 620;
    private static final int CAMPUS_MAX_X = CITY.x() + 620;
    private static final int CAMPUS_MIN_Z = CITY.z() - 620;
    private static final int CAMPUS_MAX_Z = PLAZA_END_Z + 24;

    private StationPlanner() {
    }

    /**
     * Chunks outside the campus are skipped. The forecourt is built before the body, whose front
     * row writes onto the forecourt's first row, so the forecourt's ground pass cannot clear those
     * blocks. Each one clips itself to the chunk.
     */
    static void generateChunk(class_3218 world, class_1923 chunk, TerrainSampler terrain) {
        // These serve as the chunk's lowest x and z, so the chunk spans min to min + 15 on each
        // axis.
        int minX = chunk.method_8326();
        int minZ = chunk.method_8328();
        int maxX = minX + 15;
        int maxZ = minZ + 15;

        if (!intersects(minX, minZ, maxX, maxZ, CAMPUS_MIN_X, CAMPUS_MIN_Z, CAMPUS_MAX_X, CAMPUS_MAX_Z)) {
            return;
        }

        buildForecourtSlice(world, terrain, minX, minZ, maxX, maxZ);
        buildStationSlice(world, terrain, minX, minZ, maxX, maxZ);
    }

    private static void buildStationSlice(
            class_3218 world,
            TerrainSampler terrain,
            int cMinX,
            int cMinZ,
            int cMaxX,
            int cMaxZ
    ) {
        // The body is 241 columns wide, from x0 to x1 inclusive; it is clipped to the chunk, and
        // an empty overlap returns at once.
        int x0 = CITY.x() - HALF_WIDTH;
        int x1 = CITY.x() + HALF_WIDTH;
        int ix0 = Math.max(x0, cMinX);
        int iz0 = Math.max(REAR_Z, cMinZ);
        int ix1 = Math.min(x1, cMaxX);
        int iz1 = Math.min(FRONT_Z, cMaxZ);
        if (ix0 > ix1 || iz0 > iz1) {
            return;
        }

        for (int z = iz0; z <= iz1; z++) {
            for (int x = ix0; x <= ix1; x++) {
                prepareColumn(world, terrain, x, z, class_2246.field_10360.method_9564());

                // Columns within 18 of the centre form the central tower (wallHeight 28), and
                // columns 88 to 116 out on either side form the wings (26); every other column is
                // 17 high.
                int relX = x - CITY.x();
                int absX = Math.abs(relX);
                boolean centralTower = absX <= 18;
                boolean wingTower = Math.abs(absX - 102) <= 14;
                boolean tower = centralTower || wingTower;
                int wallHeight = tower ? (centralTower ? 28 : 26) : 17;
                boolean boundary = x == x0 || x == x1 || z == REAR_Z || z == FRONT_Z;
                boolean front = z == FRONT_Z;
                boolean rear = z == REAR_Z;
                boolean side = x == x0 || x == x1;

                for (int y = 1; y <= wallHeight; y++) {
                    class_2680 state;
                    // Inside the walls, only layer 1 and every fifth layer (5, 10, 15 and so on)
                    // get field_10360; the other layers are written as field_10124.
                    if (!boundary) {
                        state = y == 1 || y % 5 == 0
                                ? class_2246.field_10360.method_9564()
                                : class_2246.field_10124.method_9564();
                    } else {
                        // Piers fall on offsets 0 and 1 of each 8-column module measured from x0,
                        // and every side column is a pier; for example, x - x0 = 9 gives module 1,
                        // a pier. The first matching case wins: entrance, then floor band (layer
                        // 1, the top layer, and multiples of 4), then pier, then window. The final
                        // else is reached only at layer 2 on non-pier columns.
                        int module = Math.floorMod(x - x0, 8);
                        boolean floorBand = y == 1 || y == wallHeight || y % 4 == 0;
                        boolean stonePier = module == 0 || module == 1 || side;
                        boolean mainEntrance = front && absX <= 13 && y <= 9;
                        boolean sideEntrance = front && Math.abs(absX - 102) <= 5 && y <= 6;
                        boolean window = y >= 3 && !floorBand && !stonePier;
                        if (mainEntrance || sideEntrance) {
                            state = class_2246.field_27115.method_9564();
                        } else if (floorBand) {
                            state = class_2246.field_10056.method_9564();
                        } else if (stonePier) {
                            state = class_2246.field_9978.method_9564();
                        } else if (window) {
                            state = class_2246.field_10033.method_9564();
                        } else {
                            state = class_2246.field_10104.method_9564();
                        }
                    }
                    world.method_8652(new class_2338(x, BASE_Y + y, z), state, 2);
                }

                // Every column gets a field_28896 layer just above the wall, and boundary columns
                // get a field_28899 layer on top of that.
                world.method_8652(new class_2338(x, BASE_Y + wallHeight + 1, z),
                        class_2246.field_28896.method_9564(), 2);
                if (boundary) {
                    world.method_8652(new class_2338(x, BASE_Y + wallHeight + 2, z),
                            class_2246.field_28899.method_9564(), 2);
                }

                if (tower) {
                    // tc is the tower centre offset, either 0 or ±102; dz is measured from the
                    // middle row, CITY.z + 107.
                    int tc = centralTower ? 0 : (relX < 0 ? -102 : 102);
                    int dx = Math.abs(relX - tc);
                    int dz = Math.abs(z - ((REAR_Z + FRONT_Z) / 2));
                    int baseRadiusX = centralTower ? 18 : 14;
                    int baseRadiusZ = centralTower ? 14 : 11;
                    // Nine stepped layers narrow as they rise: for the central tower, the
                    // half-extents are 18 by 14 at dy 0, 10 by 10 at dy 4 and 3 by 6 at dy 8,
                    // because rx never drops below 3.
                    for (int dy = 0; dy <= 8; dy++) {
                        int rx = Math.max(3, baseRadiusX - dy * 2);
                        int rz = Math.max(3, baseRadiusZ - dy);
                        if (dx <= rx && dz <= rz) {
                            world.method_8652(new class_2338(x, BASE_Y + wallHeight + 2 + dy,
                                            z),
                                    class_2246.field_28896.method_9564(), 2);
                        }
                    }
                    // Only the centre column gets the seven-block spire. Its lowest block lands on
                    // the top roof layer (wallHeight + 10) and replaces it, so this loop must run
                    // after the roof loop.
                    if (relX == tc && z == ((REAR_Z + FRONT_Z) / 2)) {
                        for (int dy = 10; dy <= 16; dy++) {
                            world.method_8652(new class_2338(x, BASE_Y + wallHeight + dy,
                                            z),
                                    class_2246.field_10576.method_9564(), 2);
                        }
                    }
                }

                // Front-row additions go one row into the forecourt, at z + 1. Layer 3 is filled
                // except on every fourth column, layers 1 and 2 are always filled, and every
                // eighth column gets a pilaster up to the lower of wallHeight and 15.
                if (front && BASE_Y + 3 < world.method_31600()) {
                    if (Math.floorMod(x - x0, 4) != 0) {
                        world.method_8652(new class_2338(x, BASE_Y + 3, z + 1), class_2246.field_9978.method_9564(), 2);
                    }
                    world.method_8652(new class_2338(x, BASE_Y + 1, z + 1), class_2246.field_10056.method_9564(), 2);
                    world.method_8652(new class_2338(x, BASE_Y + 2, z + 1), class_2246.field_10104.method_9564(), 2);
                    if (Math.floorMod(x - x0, 8) == 0) {
                        for (int py = 4; py <= Math.min(wallHeight, 15); py++) {
                            world.method_8652(new class_2338(x, BASE_Y + py, z + 1),
                                    class_2246.field_9978.method_9564(), 2);
                        }
                    }
                    // absX ≤ 5 lies within the central tower, so the blocks at layers 18 and 19
                    // sit only over the main entrance.
                    if (absX <= 5 && wallHeight >= 20) {
                        world.method_8652(new class_2338(x, BASE_Y + 18, z + 1), class_2246.field_10458.method_9564(), 2);
                        if (absX <= 2) {
                            world.method_8652(new class_2338(x, BASE_Y + 19, z + 1),
                                    class_2246.field_10205.method_9564(), 2);
                        }
                    }
                }
                // The rear row adds one block at layer 1 just behind the wall, at z - 1.
                if (rear) {
                    world.method_8652(new class_2338(x, BASE_Y + 1, z - 1),
                            class_2246.field_10056.method_9564(), 2);
                }
            }
        }
    }

    private static int nearestTowerCentre(int relX) {
        if (Math.abs(relX) <= 44) {
            return 0;
        }
        return relX < 0 ? -102 : 102;
    }

    private static void buildForecourtSlice(
            class_3218 world,
            TerrainSampler terrain,
            int cMinX,
            int cMinZ,
            int cMaxX,
            int cMaxZ
    ) {
        // The forecourt is 341 columns wide and 126 rows deep, running from the row after the
        // front wall to PLAZA_END_Z.
        int x0 = CITY.x() - 170;
        int x1 = CITY.x() + 170;
        int z0 = FRONT_Z + 1;
        int z1 = PLAZA_END_Z;
        int ix0 = Math.max(x0, cMinX);
        int iz0 = Math.max(z0, cMinZ);
        int ix1 = Math.min(x1, cMaxX);
        int iz1 = Math.min(z1, cMaxZ);
        if (ix0 > ix1 || iz0 > iz1) {
            return;
        }

        // Trees go in after every column is prepared, so no later column clears part of a canopy.
        List<int[]> trees = new ArrayList<>();
        for (int z = iz0; z <= iz1; z++) {
            for (int x = ix0; x <= ix1; x++) {
                // Zones by distance from the centre line: the central walk reaches out to 28,
                // lawns lie from 48 to 125 and stop 28 rows before the end, and the road covers
                // the last 21 rows. The road takes precedence both in the ground choice and in the
                // branches below.
                int dx = Math.abs(x - CITY.x());
                boolean centralWalk = dx <= 28;
                boolean lawn = dx >= 48 && dx <= 125 && z < z1 - 28;
                boolean road = z >= z1 - 20;
                class_2680 ground = road
                        ? class_2246.field_10038.method_9564()
                        : lawn
                        ? class_2246.field_10219.method_9564()
                        : class_2246.field_10360.method_9564();
                prepareColumn(world, terrain, x, z, ground);

                if (road) {
                    // The two marking rows, 10 rows and 2 rows before the end, replace the road
                    // surface at BASE_Y.
                    if (z == z1 - 10 || z == z1 - 2) {
                        world.method_8652(new class_2338(x, BASE_Y, z), class_2246.field_10107.method_9564(), 2);
                    }
                } else if (centralWalk && Math.floorMod(z - z0, 14) == 0) {
                    // Every 14th row from z0 gets lamps at dx 26 and 27 on both sides, which makes
                    // four per row.
                    if (dx == 26 || dx == 27) {
                        placeLamp(world, x, BASE_Y + 1, z);
                    }
                } else if (lawn && Math.floorMod(x - x0, 18) == 0
                        && Math.floorMod(z - z0, 18) == 0) {
                    // Trees use an 18-block grid measured from x0 and z0. Because x0 is 170 below
                    // the centre, the grid is not mirrored: on the low-x lawn trees fall at dx
                    // 116, 98, 80 and 62, and on the high-x lawn at dx 64, 82, 100 and 118.
                    trees.add(new int[] {x, z});
                }
            }
        }
        for (int[] tree : trees) {
            placeTree(world, tree[0], BASE_Y + 1, tree[1]);
        }
    }

    /**
     * Fills field_10056 from the terrain height up to BASE_Y - 1, which does nothing when the
     * terrain is at or above BASE_Y. It then writes field_10124 from BASE_Y + 1 up to 110 above
     * the higher of terrain and BASE_Y, capped at method_31600() - 1, and sets top at BASE_Y last.
     * With terrain at 60, it fills 60 to 71 and writes 73 to 182; with terrain at 90, it fills
     * nothing and writes 73 to 200.
     */
    private static void prepareColumn(class_3218 world, TerrainSampler terrain, int x, int z, class_2680 top) {
        int natural = terrain.terrainHeight(x, z);
        for (int y = Math.min(natural, BASE_Y); y < BASE_Y; y++) {
            world.method_8652(new class_2338(x, y, z), class_2246.field_10056.method_9564(), 2);
        }
        for (int y = BASE_Y + 1; y <= Math.min(world.method_31600() - 1, Math.max(natural, BASE_Y) + 110); y++) {
            world.method_8652(new class_2338(x, y, z), class_2246.field_10124.method_9564(), 2);
        }
        world.method_8652(new class_2338(x, BASE_Y, z), top, 2);
    }

    /**
     * A five-block post from y to y + 4, with a single field_10174 block on top.
     */
    private static void placeLamp(class_3218 world, int x, int y, int z) {
        for (int i = 0; i < 5; i++) {
            world.method_8652(new class_2338(x, y + i, z), class_2246.field_23865.method_9564(), 2);
        }
        world.method_8652(new class_2338(x, y + 5, z), class_2246.field_10174.method_9564(), 2);
    }

    /**
     * Layers dy 3 to 6 use r = 2, which covers a 5 by 5 square minus its four corners (21 cells);
     * the top layer uses r = 1, a full 3 by 3. The layers at dy 3 and 4 include the centre, so
     * they replace the top two trunk blocks.
     */
    private static void placeTree(class_3218 world, int x, int y, int z) {
        for (int i = 0; i < 5; i++) {
            world.method_8652(new class_2338(x, y + i, z), class_2246.field_10431.method_9564(), 2);
        }
        for (int dy = 3; dy <= 7; dy++) {
            int r = dy == 7 ? 1 : 2;
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.abs(dx) + Math.abs(dz) <= r + 1) {
                        world.method_8652(new class_2338(x + dx, y + dy, z + dz),
                                class_2246.field_10503.method_9564(), 2);
                    }
                }
            }
        }
    }

    /**
     * Inclusive box of 1,241 columns across, running from 620 before CITY.z to 24 past
     * PLAZA_END_Z.
     */
    static boolean isStationCampus(int x, int z) {
        return x >= CAMPUS_MIN_X && x <= CAMPUS_MAX_X && z >= CAMPUS_MIN_Z && z <= CAMPUS_MAX_Z;
    }

    /**
     * A 1,801-block square around the city centre, wider than the campus box.
     */
    static boolean isNearStation(int x, int z) {
        return Math.abs(x - CITY.x()) <= 900 && Math.abs(z - CITY.z()) <= 900;
    }

    /**
     * Inclusive overlap test for two boxes; boxes whose edges only touch count as intersecting.
     */
    private static boolean intersects(
            int aMinX,
            int aMinZ,
            int aMaxX,
            int aMaxZ,
            int bMinX,
            int bMinZ,
            int bMaxX,
            int bMaxZ
    ) {
        return aMaxX >= bMinX && aMinX <= bMaxX && aMaxZ >= bMinZ && aMinZ <= bMaxZ;
    }
}
