package jp.tallenia.worldgen;

import java.util.HashSet;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * All members are static and the private constructor blocks instances; the only state shared
 * between calls is ACTIVE_CITY, per thread, and designVariant.
 */
final class UrbanPlanner {
    /**
     * Fallback for origin() when the calling thread has no city set, as in optimizeDesign, which
     * never sets one.
     */
    private static final CityRegistry.City TALLENIA = CityRegistry.CITIES[0];
    /**
     * Holds the city for the current generateChunk or validateArea call on this thread; grid,
     * parcel, lamp and signal positions are all offsets from this city's x and z, read through
     * origin().
     */
    private static final ThreadLocal<CityRegistry.City> ACTIVE_CITY = new ThreadLocal<>();
    /**
     * Surface level of the city: buildGround writes the road, sidewalk or plot block at BASE_Y,
     * and building floors, street furniture and signal poles start at BASE_Y + 1.
     */
    private static final int BASE_Y = 72;
    /**
     * Side of one city block in cells; a local road line falls on every multiple of 48 from the
     * origin, with plot ground at block offsets 8 to 40 between the lines.
     */
    private static final int BLOCK = 48;
    /**
     * Major road spacing of 192 cells, so every fourth block line is a major road; districtTheme
     * in parcelFor groups blocks in the same 4×4 squares that these lines enclose.
     */
    private static final int MAJOR = BLOCK * 4;
    /**
     * Mixed into both parcel hashes in parcelFor, so changing it reshapes every building; only
     * optimizeDesign writes it, and it leaves the winning variant in place.
     */
    private static int designVariant = 0;

    /**
     * Density bands from the centre outwards; each band sets park and yard odds, building height
     * and style ranges, podium height, lamp period and tree spacing.
     */
    private enum Zone { CORE, CBD, MIXED, APARTMENT, RESIDENTIAL, EDGE }
    /**
     * Surface class of a cell from groundAt; only PLOT cells start parcels and only SIDEWALK cells
     * receive street furniture.
     */
    private enum Ground { ROAD, SIDEWALK, PLOT }
    /**
     * Result of optimizeDesign: candidates is the clamped count actually tried, and the other
     * fields describe the winning variant.
     */
    record AutoDesignReport(int candidates, int bestVariant, double score, int styleCount, double glassRatio, double heightSpread) {}
    /**
     * Counts from validateArea over the distinct fitted parcels it sampled, plus the signal check;
     * score is completion minus weighted penalties and never drops below zero.
     */
    record ValidationReport(int parcels, int complete, int missingRoof, int missingWall, int roadIntrusions,
                            int signals, int badSignals, double completionPercent, double score) {
        /**
         * Example: 40 signals allow up to 2 bad ones (40 / 20), while any count under 40 still
         * allows 1; the all-zero report for a point outside every city fails because parcels is 0.
         */
        boolean passed() {
            return parcels > 0 && completionPercent >= 97.0 && missingRoof == 0 && roadIntrusions == 0
                    && badSignals <= Math.max(1, signals / 20);
        }
    }

    private UrbanPlanner() {
    }

    /**
     * If CityRegistry.containing gives null, nothing is written. The passes must run in this
     * order: buildGround writes field_10124 over each column above BASE_Y, so a building or lamp
     * written before it in this chunk would be overwritten.
     */
    static void generateChunk(class_3218 world, class_1923 chunk, TerrainSampler terrain) {
        int cx = chunk.method_33940();
        int cz = chunk.method_33942();
        CityRegistry.City city = CityRegistry.containing(cx, cz);
        if (city == null) {
            return;
        }
        // Set before any pass so that origin() inside groundAt, parcelFor and the signal checks
        // measures from this city; the finally block removes it even when a pass throws.
        ACTIVE_CITY.set(city);
        try {
            long dx = (long) cx - city.x();
            long dz = (long) cz - city.z();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // This chunk-wide zone reaches only decorateStreets, where it chooses lamp period and
            // tree spacing; buildStructures takes each parcel's zone from blockZone instead, so a
            // parcel straddling chunks gets one zone.
            Zone zone = zoneForCity(city, distance, dx, dz);
            buildGround(world, chunk, terrain);
            buildStructures(world, chunk);
            decorateStreets(world, chunk, zone);
        } finally {
            ACTIVE_CITY.remove();
        }
    }

    private static CityRegistry.City origin() {
        CityRegistry.City city = ACTIVE_CITY.get();
        return city == null ? TALLENIA : city;
    }

    /**
     * Picks the zone from distance as a fraction of the city radius, with the radius floored at 1.
     * Example: radius 3000 and distance 1200 give 0.4, which is MIXED.
     */
    private static Zone zoneForCity(CityRegistry.City city, double distance, long dx, long dz) {
        double ratio = distance / Math.max(1.0, city.radius());
        if (ratio < 0.12) return Zone.CORE;
        if (ratio < 0.27) return Zone.CBD;
        if (ratio < 0.46) return Zone.MIXED;
        // Between 0.46 and 0.68 the ring is split into a checkerboard of 128-unit squares: dx 300
        // and dz -50 shift to 2 and -1, whose xor is odd, so the result is RESIDENTIAL.
        if (ratio < 0.68) return (((dx >> 7) ^ (dz >> 7)) & 1L) == 0L ? Zone.APARTMENT : Zone.RESIDENTIAL;
        return Zone.EDGE;
    }

    /**
     * The zone at the centre of the 48-cell block holding x, z. Parcels never leave their block,
     * so each chunk that builds a part of one, and validateArea, derive the same parcel.
     */
    private static Zone blockZone(int x, int z) {
        // Example: x 100 past the origin lies in block 2, so dx is 2 × 48 + 24 = 120; x 10 before
        // the origin lies in block -1 and gives -24.
        long dx = Math.floorDiv(x - origin().x(), BLOCK) * (long) BLOCK + BLOCK / 2;
        long dz = Math.floorDiv(z - origin().z(), BLOCK) * (long) BLOCK + BLOCK / 2;
        return zoneForCity(origin(), Math.sqrt(dx * dx + dz * dz), dx, dz);
    }

    /**
     * The same bands as zoneForCity, but at fixed cell distances instead of radius fractions; only
     * optimizeDesign calls it.
     */
    private static Zone zone(double distance, long dx, long dz) {
        if (distance < 850.0) return Zone.CORE;
        if (distance < 1750.0) return Zone.CBD;
        if (distance < 2700.0) return Zone.MIXED;
        if (distance < 3550.0) return (((dx >> 7) ^ (dz >> 7)) & 1L) == 0L ? Zone.APARTMENT : Zone.RESIDENTIAL;
        return Zone.EDGE;
    }

    /**
     * Levels and surfaces each of the chunk's 256 columns, leaving protected cells exactly as they
     * are.
     */
    private static void buildGround(class_3218 world, class_1923 chunk, TerrainSampler terrain) {
        int sx = chunk.method_8326();
        int sz = chunk.method_8328();
        for (int z = sz; z < sz + 16; z++) {
            for (int x = sx; x < sx + 16; x++) {
                if (isProtected(x, z)) {
                    continue;
                }
                // Plot cells get field_10360 here; later, parks and yards overwrite this BASE_Y
                // surface, while buildings start one level above it.
                class_2680 top = switch (groundAt(x, z)) {
                    case ROAD -> roadBlock(x, z);
                    case SIDEWALK -> sidewalkBlock(x, z);
                    case PLOT -> class_2246.field_10360.method_9564();
                };
                prepareColumn(world, terrain, x, z, top);
            }
        }
    }

    /**
     * True where RailNetworkPlanner.isReserved or StationPlanner.isStationCampus holds; every pass
     * skips these cells, and parcels within two cells of one are dropped.
     */
    private static boolean isProtected(int x, int z) {
        return RailNetworkPlanner.isReserved(x, z) || StationPlanner.isStationCampus(x, z);
    }

    /**
     * Classifies a cell by its distance to the nearest grid line on each axis, and road wins over
     * sidewalk. Major roads span offsets -9 to 9 (19 cells) with sidewalk out to 13; local roads
     * span -4 to 4 with sidewalk out to 7. Example: offsets 150 and 20 give local distances 6 and
     * 20 and major distances 42 and 20, so the cell is SIDEWALK.
     */
    private static Ground groundAt(int x, int z) {
        int localX = distanceToGridLine(x - origin().x(), BLOCK);
        int localZ = distanceToGridLine(z - origin().z(), BLOCK);
        int majorX = distanceToGridLine(x - origin().x(), MAJOR);
        int majorZ = distanceToGridLine(z - origin().z(), MAJOR);

        boolean onMajorRoad = majorX <= 9 || majorZ <= 9;
        boolean onLocalRoad = localX <= 4 || localZ <= 4;
        if (onMajorRoad || onLocalRoad) {
            return Ground.ROAD;
        }

        boolean majorWalk = majorX <= 13 || majorZ <= 13;
        boolean localWalk = localX <= 7 || localZ <= 7;
        if (majorWalk || localWalk) {
            return Ground.SIDEWALK;
        }
        return Ground.PLOT;
    }

    /**
     * Distance from value to the nearest multiple of period, in 0 to period / 2; floorMod keeps
     * negative values right, so -5 with period 48 gives 43 and then 5.
     */
    private static int distanceToGridLine(int value, int period) {
        int m = Math.floorMod(value, period);
        return Math.min(m, period - m);
    }

    /**
     * Marking pattern for cells groundAt has already classed as ROAD. Where two major roads cross
     * it paints crossing stripes and stop lines. Along a single major road it paints a centre line
     * and lane lines. Along local roads it paints a centre line.
     */
    private static class_2680 roadBlock(int x, int z) {
        int mx = distanceToGridLine(x - origin().x(), MAJOR);
        int mz = distanceToGridLine(z - origin().z(), MAJOR);
        boolean verticalMajor = mx <= 9;
        boolean horizontalMajor = mz <= 9;

        if (verticalMajor && horizontalMajor) {
            // Folding the signed offset to its absolute value gives the distance from the nearest
            // major line, so inside the crossing both values run from 0 to 9.
            int ax = Math.abs(Math.floorMod(x - origin().x() + MAJOR / 2, MAJOR) - MAJOR / 2);
            int az = Math.abs(Math.floorMod(z - origin().z() + MAJOR / 2, MAJOR) - MAJOR / 2);
            // Stripes fill offsets 5 to 8 from the crossing road's edge and skip every third cell
            // along the stripe, so only x or z ≡ 1 or 2 mod 3 are marked; the stop line at offset
            // 9 spans offsets 0 to 8 of the other axis.
            boolean zebraNS = az >= 5 && az <= 8 && Math.floorMod(x, 3) != 0;
            boolean zebraEW = ax >= 5 && ax <= 8 && Math.floorMod(z, 3) != 0;
            boolean stopNS = az == 9 && ax <= 8;
            boolean stopEW = ax == 9 && az <= 8;
            return zebraNS || zebraEW || stopNS || stopEW
                    ? class_2246.field_10107.method_9564()
                    : class_2246.field_10038.method_9564();
        }

        // Along a single major road, offset 0 takes field_10542 as a centre line and offset 8, one
        // cell inside the road edge at 9, takes field_10107.
        if (verticalMajor) {
            if (mx == 0) return class_2246.field_10542.method_9564();
            if (mx == 8) return class_2246.field_10107.method_9564();
            return class_2246.field_10038.method_9564();
        }

        if (horizontalMajor) {
            if (mz == 0) return class_2246.field_10542.method_9564();
            if (mz == 8) return class_2246.field_10107.method_9564();
            return class_2246.field_10038.method_9564();
        }

        // Inside a 9×9 local crossing no line is painted, so the centre lines of the two roads
        // stop at its edge instead of meeting.
        int lx = distanceToGridLine(x - origin().x(), BLOCK);
        int lz = distanceToGridLine(z - origin().z(), BLOCK);
        if (lx <= 4 && lz <= 4) {
            return class_2246.field_10038.method_9564();
        }
        if (lx == 0 || lz == 0) {
            return class_2246.field_10107.method_9564();
        }
        return class_2246.field_10038.method_9564();
    }

    private static class_2680 sidewalkBlock(int x, int z) {
        // Alternates two blocks by parity; + binds tighter than &, so this is (x + z) & 1, which
        // gives a checkerboard.
        return (x + z & 1) == 0
                ? class_2246.field_10360.method_9564()
                : class_2246.field_10093.method_9564();
    }

    /**
     * Every plot cell maps back to its parcel, so the set lets each parcel be built only once per
     * chunk. A parcel that straddles chunks is rebuilt in each one from the same hash and block
     * zone and clipped to that chunk's 16×16 cells, so the pieces line up.
     */
    private static void buildStructures(class_3218 world, class_1923 chunk) {
        int sx = chunk.method_8326();
        int sz = chunk.method_8328();
        HashSet<Long> completed = new HashSet<>();
        for (int z = sz; z < sz + 16; z++) {
            for (int x = sx; x < sx + 16; x++) {
                // Only plot cells start a parcel, but the parcel is then clipped to the whole
                // chunk, not just to the cell that found it.
                if (isProtected(x, z) || groundAt(x, z) != Ground.PLOT) {
                    continue;
                }
                // The zone of the block, not of the chunk, so every chunk that holds a cell of
                // this block picks the same parcel shape, height and style.
                Zone zone = blockZone(x, z);
                Parcel p = parcelFor(x, z, zone);
                // Puts the unfitted corner x0 in the high 32 bits and z0 in the low 32; the mask
                // stops a negative z0 from setting the high bits through sign extension.
                long key = (((long) p.x0) << 32) ^ (p.z0 & 0xFFFFFFFFL);
                // add returns false for a parcel already handled in this chunk, so its other plot
                // cells fall through quickly; a parcel near protected ground is dropped whole.
                if (!completed.add(key) || parcelIntersectsProtected(p)) {
                    continue;
                }
                // Buildings are shrunk to pure plot ground first; parks and yards keep their full
                // square and are filtered cell by cell below instead.
                if (!p.park && !p.serviceYard) {
                    p = fitParcelToPlot(p);
                    if (p == null) {
                        continue;
                    }
                }
                // Clips to this chunk's cells; each neighbouring chunk writes its own part of the
                // parcel when it runs, from the same derivation.
                int writeX0 = Math.max(p.x0, sx);
                int writeZ0 = Math.max(p.z0, sz);
                int writeX1 = Math.min(p.x1, sx + 15);
                int writeZ1 = Math.min(p.z1, sz + 15);
                // Empty when the fitted parcel, or the slot that the cell mapped to, lies wholly
                // outside this chunk.
                if (writeX0 > writeX1 || writeZ0 > writeZ1) {
                    continue;
                }
                if (p.park || p.serviceYard) {
                    for (int pz = writeZ0; pz <= writeZ1; pz++) {
                        for (int px = writeX0; px <= writeX1; px++) {
                            // Beside a major road, offsets 8..13 are road and sidewalk, which
                            // parks and yards leave as they are.
                            if (groundAt(px, pz) != Ground.PLOT) continue;
                            if (p.park) buildParkCell(world, px, pz, p);
                            else buildServiceYardCell(world, px, pz, p);
                        }
                    }
                } else {
                    // Each cell of the clipped area builds its whole column floor by floor, using
                    // the block zone chosen above.
                    for (int pz = writeZ0; pz <= writeZ1; pz++) {
                        for (int px = writeX0; px <= writeX1; px++) buildBuildingCell(world, px, pz, p, zone);
                    }
                }
            }
        }
    }

    /**
     * Scans a margin two cells wider on every side; for a 33×33 park that is 37 × 37 = 1369
     * isProtected calls.
     */
    private static boolean parcelIntersectsProtected(Parcel p) {
        for (int z = p.z0 - 2; z <= p.z1 + 2; z++) {
            for (int x = p.x0 - 2; x <= p.x1 + 2; x++) {
                if (isProtected(x, z)) return true;
            }
        }
        return false;
    }

    /**
     * Moves each side whose row or column touches non-plot or protected ground in by one cell per
     * round, for up to 20 rounds. It returns null once a side falls under 8 cells or a cell inside
     * is still unsuitable. Example: a parcel at block offset 8 beside a major line loses offsets 8
     * to 13 over six rounds; with x1 - x0 = 13 it keeps 7 and survives, but with 12 it reaches 6
     * and is rejected.
     */
    private static Parcel fitParcelToPlot(Parcel original) {
        int x0 = original.x0;
        int z0 = original.z0;
        int x1 = original.x1;
        int z1 = original.z1;
        for (int guard = 0; guard < 20; guard++) {
            boolean changed = false;
            if (edgeTouchesNonPlotX(x0, z0, z1)) { x0++; changed = true; }
            if (edgeTouchesNonPlotX(x1, z0, z1)) { x1--; changed = true; }
            if (edgeTouchesNonPlotZ(z0, x0, x1)) { z0++; changed = true; }
            if (edgeTouchesNonPlotZ(z1, x0, x1)) { z1--; changed = true; }
            if (!changed) break;
            // Checked after every shrinking round; a difference of 7 is 8 cells inclusive.
            if (x1 - x0 < 7 || z1 - z0 < 7) return null;
        }
        // This full pass also covers interior cells that the edge checks never reached, and the
        // case where all 20 rounds ran out.
        for (int z = z0; z <= z1; z++) {
            for (int x = x0; x <= x1; x++) {
                if (groundAt(x, z) != Ground.PLOT || isProtected(x, z)) return null;
            }
        }
        // Rebuilt as a plain building parcel with the original height, style, seed and block
        // corner; only the bounds change.
        return new Parcel(x0, z0, x1, z1, original.height, original.style, original.seed, false, false, original.blockX, original.blockZ);
    }

    /**
     * True if any cell of column x between z0 and z1 is non-plot or protected.
     */
    private static boolean edgeTouchesNonPlotX(int x, int z0, int z1) {
        for (int z = z0; z <= z1; z++) {
            if (groundAt(x, z) != Ground.PLOT || isProtected(x, z)) return true;
        }
        return false;
    }

    /**
     * True if any cell of row z between x0 and x1 is non-plot or protected.
     */
    private static boolean edgeTouchesNonPlotZ(int z, int x0, int x1) {
        for (int x = x0; x <= x1; x++) {
            if (groundAt(x, z) != Ground.PLOT || isProtected(x, z)) return true;
        }
        return false;
    }

    /**
     * Derives the parcel that holds cell x, z from hashes alone, so repeated calls for any cell of
     * the same slot return the same bounds, height, style and seed.
     */
    private static Parcel parcelFor(int x, int z, Zone zone) {
        int bx = Math.floorDiv(x - origin().x(), BLOCK);
        int bz = Math.floorDiv(z - origin().z(), BLOCK);
        int ox = origin().x() + bx * BLOCK;
        int oz = origin().z() + bz * BLOCK;
        // A city-wide theme (0 to 5) and a district theme (0 to 5), shared by each 4×4 group of
        // blocks, shift the style choices below.
        int cityTheme = architectureTheme(origin());
        int districtTheme = Math.floorMod((int) hash(Math.floorDiv(bx, 4), Math.floorDiv(bz, 4), 811L + cityTheme), 6);
        // Block-level hash. Its low 24 bits decide park or yard. In the house branch it also sets
        // size, height and seed for all four slots of the block.
        long h = hash(bx, bz, 26082026L + designVariant * 1_000_003L + cityTheme * 104_729L + districtTheme * 13_007L);
        double r = unit(h);
        // The odds are cumulative: a block becomes a park when r is below parkChance and a yard
        // when r falls in the next yardChance. Example for EDGE: r under 0.16 gives a park and
        // 0.16 to 0.25 a yard. CORE's 0.0 never matches, since r is at least 0.
        double parkChance = switch (zone) {
            case CORE -> 0.000;
            case CBD -> 0.002;
            case MIXED -> 0.025;
            case APARTMENT -> 0.060;
            case RESIDENTIAL -> 0.085;
            case EDGE -> 0.160;
        };
        double yardChance = switch (zone) {
            case CORE -> 0.000;
            case CBD -> 0.001;
            case MIXED -> 0.018;
            case APARTMENT -> 0.040;
            case RESIDENTIAL -> 0.050;
            case EDGE -> 0.090;
        };
        if (r < parkChance) {
            return Parcel.park(ox, oz, h);
        }
        if (r < parkChance + yardChance) {
            return Parcel.serviceYard(ox, oz, h);
        }

        int x0, z0, x1, z1, height, style;
        // Each block holds a 2×2 grid of slots whose corners sit 8 and 24 cells past the block
        // corner.
        if (zone == Zone.RESIDENTIAL || zone == Zone.EDGE) {
            // Example: block offset 30 gives (30 - 8) mod 32 = 22, which is slot 1 with corner ox
            // + 24; offset 40 gives 32 mod 32 = 0, so that cell maps to slot 0 at ox + 8.
            int slotX = Math.floorMod(x - (ox + 8), 32) / 16;
            int slotZ = Math.floorMod(z - (oz + 8), 32) / 16;
            x0 = ox + 8 + slotX * 16;
            z0 = oz + 8 + slotZ * 16;
            // Houses span 11 to 13 cells (x1 - x0 of 10 to 12), so slot 0 ends by ox + 20 and slot
            // 1 by ox + 36, keeping every slot inside offsets 8 to 40.
            int houseWidth = 10 + Math.floorMod(h >>> 9, 3);
            int houseDepth = 10 + Math.floorMod(h >>> 13, 3);
            x1 = x0 + houseWidth;
            z1 = z0 + houseDepth;
            // EDGE houses are 6 to 10 levels and RESIDENTIAL ones 8 to 15.
            height = zone == Zone.EDGE ? 6 + Math.floorMod(h, 5) : 8 + Math.floorMod(h >>> 5, 8);
            // Gives styles 7 to 12; slotX + slotZ shifts the module by slot, though slots (0,1)
            // and (1,0) share a sum and so share a style.
            int module = Math.floorMod(cityTheme * 2 + districtTheme + slotX + slotZ + Math.floorMod(h >>> 17, 6), 6);
            style = 7 + module;
        } else {
            int slotX = Math.floorMod(x - (ox + 8), 32) / 16;
            int slotZ = Math.floorMod(z - (oz + 8), 32) / 16;
            // Urban slots hash per slot through bx × 2 + slotX, so each of the four slots in a
            // block gets its own size, height and style.
            long sh = hash(bx * 2L + slotX, bz * 2L + slotZ, 27082026L + designVariant * 1_000_033L);
            x0 = ox + 8 + slotX * 16;
            z0 = oz + 8 + slotZ * 16;
            // 12 to 14 cells across, so slot 1 ends by ox + 37.
            int urbanWidth = 11 + Math.floorMod(sh >>> 21, 3);
            int urbanDepth = 11 + Math.floorMod(sh >>> 25, 3);
            x1 = x0 + urbanWidth;
            z1 = z0 + urbanDepth;
            // Height ranges: CORE 34 to 107, CBD 24 to 73, MIXED 14 to 47, APARTMENT 18 to 41.
            height = switch (zone) {
                case CORE -> 34 + Math.floorMod(sh >>> 10, 74);
                case CBD -> 24 + Math.floorMod(sh >>> 10, 50);
                case MIXED -> 14 + Math.floorMod(sh >>> 10, 34);
                case APARTMENT -> 18 + Math.floorMod(sh >>> 10, 24);
                default -> 14;
            };
            style = switch (zone) {
                // Out of ten picks, CORE gives style 0 six times, style 3 twice, and styles 1 and
                // 2 once each; CBD gives 0 five times, 3 twice, 1 twice and 4 once.
                case CORE -> {
                    int pick = Math.floorMod(sh >>> 7, 10);
                    yield pick < 6 ? 0 : pick < 8 ? 3 : pick < 9 ? 1 : 2;
                }
                case CBD -> {
                    int pick = Math.floorMod(sh >>> 7, 10);
                    yield pick < 5 ? 0 : pick < 7 ? 3 : pick < 9 ? 1 : 4;
                }
                // MIXED picks styles 1 to 6 and APARTMENT 5 to 8, rotated by the city and district
                // themes.
                case MIXED -> 1 + Math.floorMod(cityTheme + districtTheme + Math.floorMod(sh >>> 7, 6), 6);
                case APARTMENT -> 5 + Math.floorMod(cityTheme + districtTheme + Math.floorMod(sh >>> 7, 4), 4);
                default -> 7;
            };
            // The per-slot hash becomes the seed, so window phase, light grid and the roof mast
            // choice also vary per slot.
            h = sh;
        }
        return new Parcel(x0, z0, x1, z1, height, style, h, false, false, ox, oz);
    }

    /**
     * Hashes the city's coordinates and name into 0 to 5; the int cast keeps only the low 32 bits
     * before floorMod.
     */
    private static int architectureTheme(CityRegistry.City city) {
        long n = hash(city.x(), city.z(), city.name().hashCode());
        return Math.floorMod((int) n, 6);
    }

    /**
     * Writes one column of a building: levels 1 to height from footprintAt, then roof deck,
     * parapet, rooftop blocks and entrance details. Later writes here replace earlier ones at the
     * same cell.
     */
    private static void buildBuildingCell(class_3218 world, int x, int z, Parcel p, Zone zone) {
        // These podium heights must match the table in validateArea, which rebuilds the same
        // footprints to check roofs and walls.
        int podium = switch (zone) {
            case CORE -> 7;
            case CBD -> 6;
            case MIXED, APARTMENT -> 4;
            default -> 3;
        };
        class_2680 wall = wall(p.style, p.seed);
        class_2680 trim = trim(p.style, p.seed);
        class_2680 glass = glass(p.style);
        class_2680 spandrel = spandrel(p.style);
        // The footprint is recomputed per level because its inset grows with height; a cell
        // outside it is not written at that level.
        for (int y = 1; y <= p.height; y++) {
            Footprint f = footprintAt(p, y, podium);
            if (!f.contains(x, z)) continue;
            boolean edge = f.edge(x, z);
            // Slabs sit at the ground level, at the podium top and at every fourth level. Example:
            // podium 7 gives slabs at 1, 4, 7, 8, 12 and so on.
            boolean floorSlab = y == 1 || y == podium || y % 4 == 0;
            class_2680 state;
            // Interior cells: slab levels are solid, with lights on a 6-cell grid from level 4 up;
            // other levels take field_10124, the state prepareColumn writes above BASE_Y.
            if (!edge) {
                state = floorSlab && y >= 4 && isInteriorLightPoint(x, z, f, p.seed, y)
                        ? class_2246.field_10174.method_9564()
                        : floorSlab ? class_2246.field_10360.method_9564() : class_2246.field_10124.method_9564();
            } else {
                boolean corner = f.corner(x, z);
                // The front is the high-z face, where the entrance opening, the strip and the
                // frame all go.
                boolean front = z == f.z1;
                int frontOffset = Math.abs(x - f.centerX());
                // Three cells wide (centre ± 1) and three levels high. At these levels the
                // footprint has no inset, so its centre matches the parcel centre that the frame
                // code below uses.
                boolean entrance = front && y <= 3 && frontOffset <= 1;
                // Glazing runs up to the podium top on non-corner edge cells, in the three densest
                // zones only.
                boolean shopfront = y <= podium && !corner && !entrance && (zone == Zone.CORE || zone == Zone.CBD || zone == Zone.MIXED);
                boolean windowBay = y > 2 && !corner && !floorSlab && windowPattern(x, y, z, p.style, p.seed);
                // Every fourth cell along a face, counted from its low corner, is a trim mullion.
                boolean verticalMullion = facadeModule(x, z, f, 4) == 0;
                // Example: podium 6 gives bands at 6, 12, 24, 36 and so on; 12 counts because it
                // is above the podium and a multiple of 12.
                boolean strongBand = y == podium || y > podium && y % 12 == 0;
                // The first match wins: entrance opening, then trim for corners, mullions and
                // bands, then shopfront glass, spandrel on slab levels, window glass, and finally
                // wall.
                state = entrance ? class_2246.field_10124.method_9564() : corner || verticalMullion || strongBand ? trim
                        : shopfront ? glass : floorSlab ? spandrel : windowBay ? glass : wall;
            }
            world.method_8652(new class_2338(x, BASE_Y + y, z), state, 2);
        }

        // The roof uses the top level's footprint, so any setbacks carry up to it.
        Footprint roof = footprintAt(p, p.height, podium);
        if (roof.contains(x, z)) {
            // The roof deck sits one level above the top floor, with interior lights on the grid
            // for level height + 1 and trim elsewhere.
            class_2680 roofDeck = !roof.edge(x, z) && isInteriorLightPoint(x, z, roof, p.seed, p.height + 1)
                    ? class_2246.field_10174.method_9564() : trim;
            world.method_8652(new class_2338(x, BASE_Y + p.height + 1, z), roofDeck, 2);
            // Edge cells get a one-high trim parapet at height + 2.
            if (roof.edge(x, z)) {
                world.method_8652(new class_2338(x, BASE_Y + p.height + 2, z), trim, 2);
            }
            int rx = Math.abs(x - roof.centerX());
            int rz = Math.abs(z - roof.centerZ());
            // Buildings of 24 levels or more get a 7×5 layer of field_10172 and, above it, a 5×3
            // layer of field_10085, centred on the roof; on a narrow roof the first layer
            // overwrites the parapet written just before.
            if (p.height >= 24 && rx <= 3 && rz <= 2) {
                world.method_8652(new class_2338(x, BASE_Y + p.height + 2, z), class_2246.field_10172.method_9564(), 2);
                if (rx <= 2 && rz <= 1) {
                    world.method_8652(new class_2338(x, BASE_Y + p.height + 3, z), class_2246.field_10085.method_9564(), 2);
                }
            }
            // Towers of 45 levels or more whose seed bit 4 is set get a mast from height + 3 to
            // height + 8 on the centre cell, replacing that cell's field_10085.
            if (p.height >= 45 && ((p.seed >>> 4) & 1L) == 1L && rx == 0 && rz == 0) {
                for (int level = 3; level <= 8; level++) {
                    world.method_8652(new class_2338(x, BASE_Y + p.height + level, z), class_2246.field_10576.method_9564(), 2);
                }
            }
        }

        // Strip in front of the entrance, just outside the parcel, written from its front row.
        if (z == p.z1 && Math.abs(x - (p.x0 + p.x1) / 2) <= 3) {
            // Seven cells wide at level 4, one cell beyond the front row, so it can land in a
            // neighbouring chunk's cells.
            world.method_8652(new class_2338(x, BASE_Y + 4, z + 1), class_2246.field_10136.method_9564(), 2);
        }

        // Entrance frame on both sides of the opening, with a light above its middle.
        if (z == p.z1 && Math.abs(x - (p.x0 + p.x1) / 2) <= 2) {
            // The opening is the middle three cells at BASE_Y + 1 to + 3, so the frame stands at
            // + 1 and + 2 beside it and the light goes at + 4.
            if (Math.abs(x - (p.x0 + p.x1) / 2) == 2) {
                // These replace whatever the floor loop wrote at levels 1 and 2 on those two
                // cells.
                world.method_8652(new class_2338(x, BASE_Y + 1, z), class_2246.field_27115.method_9564(), 2);
                world.method_8652(new class_2338(x, BASE_Y + 2, z), class_2246.field_27115.method_9564(), 2);
            }
            if (x == (p.x0 + p.x1) / 2) {
                // Replaces the level-4 front-face cell that the floor loop wrote above the middle
                // of the opening.
                world.method_8652(new class_2338(x, BASE_Y + 4, z), class_2246.field_10174.method_9564(), 2);
            }
        }
    }

    /**
     * Lights fall on a 6-cell grid that starts two cells in from the footprint's low corner and is
     * shifted per level by the seed. Example: seed 0 at level 4 gives offsets 0 and 2, so the
     * lights sit at x0 + 2, x0 + 8 and so on, and at z0 + 4, z0 + 10 and so on.
     */
    private static boolean isInteriorLightPoint(int x, int z, Footprint f, long seed, int level) {
        if (f.edge(x, z)) {
            return false;
        }
        int offsetX = (int) Math.floorMod(seed + level * 3L, 6L);
        int offsetZ = (int) Math.floorMod((seed >>> 7) + level * 5L, 6L);
        return Math.floorMod(x - f.x0 - 2 - offsetX, 6) == 0
                && Math.floorMod(z - f.z0 - 2 - offsetZ, 6) == 0;
    }

    /**
     * The inset from the parcel edge at level y is 1 above the podium, plus one for each setback
     * rule that applies. It is capped so that a parcel with x1 - x0 and z1 - z0 of at least 5
     * keeps a footprint at least 6 cells across.
     */
    private static Footprint footprintAt(Parcel p, int y, int podium) {
        int inset = y > podium ? 1 : 0;
        // form is style mod 4: form 1 steps in above half height, form 2 above two thirds, and
        // form 3 alternates 12-level bands above podium + 8; towers of 55 levels or more step in
        // once more above three quarters.
        int form = Math.floorMod(p.style, 4);
        if (form == 1 && y > p.height / 2) inset++;
        if (form == 2 && y > p.height * 2 / 3) inset++;
        // Example: with podium 7, (y - 7) / 12 is 1, giving an extra inset, for y from 19 to 30; y
        // from 16 to 18 and from 31 to 42 stays flush.
        if (form == 3 && y > podium + 8 && ((y - podium) / 12) % 2 == 1) inset++;
        if (p.height >= 55 && y > p.height * 3 / 4) inset++;
        // Example: x1 - x0 = 11 and z1 - z0 = 12 give min(3, 3) = 3.
        int maxInset = Math.max(0, Math.min((p.x1 - p.x0 - 5) / 2, (p.z1 - p.z0 - 5) / 2));
        inset = Math.min(inset, maxInset);
        return new Footprint(p.x0 + inset, p.z0 + inset, p.x1 - inset, p.z1 - inset, 0, 0, false);
    }

    /**
     * Position along a face: on the z0 and z1 faces it counts x from x0, on the other faces z from
     * z0, so corners follow the count of the z faces.
     */
    private static int facadeModule(int x, int z, Footprint f, int period) {
        if (z == f.z0 || z == f.z1) return Math.floorMod(x - f.x0, period);
        return Math.floorMod(z - f.z0, period);
    }

    private static boolean windowPattern(int x, int y, int z, int style, long seed) {
        // The seed's low four bits shift window columns per building; x + z steps by one per cell
        // along any face, so each style's set of glass modules repeats every six cells, e.g. style
        // 2 glazes two cells in six.
        int module = Math.floorMod(x + z + (int) (seed & 15L), 6);
        return switch (style) {
            case 0 -> module != 0;
            case 1 -> module == 1 || module == 2 || module == 4;
            case 2 -> module == 1 || module == 4;
            case 3 -> module != 2;
            case 4 -> module == 1 || module == 3;
            case 5, 6 -> module == 1 || module == 2 || module == 4;
            case 7 -> module == 1 || module == 4;
            case 8 -> module != 0 && module != 3;
            case 9 -> module == 2 || module == 3;
            case 10 -> module == 1 || module == 2 || module == 5;
            case 11 -> module != 2;
            case 12 -> module == 1 || module == 3 || module == 5;
            default -> module == 2 || module == 4;
        };
    }

    private static class_2680 spandrel(int style) {
        // The slab-level facade block, chosen by style mod 4; parcelFor only produces non-negative
        // styles.
        return switch (style % 4) {
            case 0 -> class_2246.field_10172.method_9564();
            case 1 -> class_2246.field_10038.method_9564();
            case 2 -> class_2246.field_28892.method_9564();
            default -> class_2246.field_10107.method_9564();
        };
    }

    private static boolean isBalconyColumn(int x, int z, Parcel p) {
        return (z == p.z1 && Math.floorMod(x - p.x0, 4) == 2)
                || (x == p.x1 && Math.floorMod(z - p.z0, 4) == 2);
    }

    private static class_2338 balconyPosition(int x, int y, int z, Parcel p) {
        if (z == p.z1) return new class_2338(x, BASE_Y + y, z + 1);
        if (x == p.x1) return new class_2338(x + 1, BASE_Y + y, z);
        return null;
    }

    /**
     * Park surface inside block offsets 8 to 40: a two-cell-wide cross of paths at offsets 23 and
     * 24, with field_10219 elsewhere, written at BASE_Y over the plot surface.
     */
    private static void buildParkCell(class_3218 world, int x, int z, Parcel p) {
        int lx = Math.floorMod(x - p.blockX, BLOCK);
        int lz = Math.floorMod(z - p.blockZ, BLOCK);
        if (lx < 8 || lx > 40 || lz < 8 || lz > 40) {
            return;
        }
        boolean path = lx == 23 || lx == 24 || lz == 23 || lz == 24;
        world.method_8652(new class_2338(x, BASE_Y, z), path ? class_2246.field_10093.method_9564() : class_2246.field_10219.method_9564(), 2);
        long h = hash(x, z, p.seed);
        // A per-cell hash with the park seed picks trees on grass cells whose hash is a multiple
        // of 67. On path cells it picks a lamp at multiples of 97, or failing that a bench at
        // multiples of 131.
        if (!path && Math.floorMod(h, 67) == 0) {
            placeTree(world, x, BASE_Y + 1, z);
        } else if (path && Math.floorMod(h, 97) == 0) {
            placeLamp(world, x, BASE_Y + 1, z);
        } else if (path && Math.floorMod(h, 131) == 0) {
            placeBench(world, x, BASE_Y + 1, z);
        }
    }

    /**
     * Same square as a park; stripes run on rows whose lz is a multiple of 6, between lx 11 and
     * 37, which gives rows 12, 18, 24, 30 and 36.
     */
    private static void buildServiceYardCell(class_3218 world, int x, int z, Parcel p) {
        int lx = Math.floorMod(x - p.blockX, BLOCK);
        int lz = Math.floorMod(z - p.blockZ, BLOCK);
        if (lx < 8 || lx > 40 || lz < 8 || lz > 40) {
            return;
        }
        boolean stripe = lz % 6 == 0 && lx > 10 && lx < 38;
        world.method_8652(new class_2338(x, BASE_Y, z), stripe ? class_2246.field_10107.method_9564() : class_2246.field_10038.method_9564(), 2);
    }

    /**
     * Places street furniture on sidewalk cells by priority: signal base, gantry base, regular
     * lamp, then a tree or bench chosen by hash.
     */
    private static void decorateStreets(class_3218 world, class_1923 chunk, Zone zone) {
        int sx = chunk.method_8326();
        int sz = chunk.method_8328();
        for (int z = sz; z < sz + 16; z++) {
            for (int x = sx; x < sx + 16; x++) {
                if (isProtected(x, z) || groundAt(x, z) != Ground.SIDEWALK) {
                    continue;
                }
                if (isTrafficSignalBase(x, z)) {
                    placeTrafficSignal(world, x, BASE_Y + 1, z);
                    continue;
                }
                if (isOverheadGantryBase(x, z)) {
                    placeOverheadGantry(world, x, BASE_Y + 1, z);
                    continue;
                }
                // The seed is fixed and independent of the city and designVariant, so tree and
                // bench spots depend only on world position.
                long h = hash(x, z, 1261L);
                // Denser zones get fewer trees: cells whose hash is a multiple of 241 in CORE, 173
                // in CBD and 97 elsewhere; the zone here is the chunk's, from generateChunk.
                int treeSpacing = zone == Zone.CORE ? 241 : zone == Zone.CBD ? 173 : 97;
                boolean regularLamp = isRegularLampPosition(x, z, zone);
                if (regularLamp) {
                    placeLamp(world, x, BASE_Y + 1, z);
                } else if (Math.floorMod(h, treeSpacing) == 0) {
                    placeTree(world, x, BASE_Y + 1, z);
                } else if (Math.floorMod(h, 193) == 0) {
                    placeBench(world, x, BASE_Y + 1, z);
                }
            }
        }
    }

    /**
     * Lamps stand on the sidewalk row 6 cells from each local road line, every 16 cells in CORE
     * and CBD and every 24 elsewhere, at the middle of each period. Example in CORE: block offset
     * 6 with z offset 24 gives 24 mod 16 = 8, so a lamp. Beside a major road that row is road, so
     * decorateStreets never reaches it.
     */
    private static boolean isRegularLampPosition(int x, int z, Zone zone) {
        int period = zone == Zone.CORE || zone == Zone.CBD ? 16 : 24;
        int lx = Math.floorMod(x - origin().x(), BLOCK);
        int lz = Math.floorMod(z - origin().z(), BLOCK);
        boolean besideNorthSouthRoad = (lx == 6 || lx == BLOCK - 6)
                && Math.floorMod(z - origin().z(), period) == period / 2;
        boolean besideEastWestRoad = (lz == 6 || lz == BLOCK - 6)
                && Math.floorMod(x - origin().x(), period) == period / 2;
        return besideNorthSouthRoad || besideEastWestRoad;
    }

    /**
     * Facade base block for styles 0 to 12; several styles share a block and differ only by trim,
     * glass and window pattern.
     */
    private static class_2680 wall(int style, long h) {
        return switch (style) {
            case 0 -> class_2246.field_10107.method_9564();
            case 1 -> class_2246.field_10107.method_9564();
            case 2 -> class_2246.field_10172.method_9564();
            case 3 -> class_2246.field_9978.method_9564();
            case 4 -> class_2246.field_10104.method_9564();
            case 5 -> class_2246.field_9978.method_9564();
            case 6 -> class_2246.field_10611.method_9564();
            case 7 -> class_2246.field_10104.method_9564();
            case 8 -> class_2246.field_10611.method_9564();
            case 9 -> class_2246.field_10172.method_9564();
            case 10 -> class_2246.field_9979.method_9564();
            case 11 -> class_2246.field_10123.method_9564();
            case 12 -> class_2246.field_9978.method_9564();
            default -> (h & 1L) == 0L ? class_2246.field_10104.method_9564() : class_2246.field_10611.method_9564();
        };
    }

    private static class_2680 trim(int style, long h) {
        // Styles 7 to 12 reuse the trims of styles 0 to 5 through mod 7; style 9, for example,
        // takes case 2.
        return switch (Math.floorMod(style, 7)) {
            case 0 -> class_2246.field_28892.method_9564();
            case 1 -> class_2246.field_10085.method_9564();
            case 2 -> class_2246.field_9978.method_9564();
            case 3 -> class_2246.field_28900.method_9564();
            case 4 -> class_2246.field_23874.method_9564();
            case 5 -> class_2246.field_10056.method_9564();
            default -> class_2246.field_10075.method_9564();
        };
    }

    private static class_2680 glass(int style) {
        // Styles 0, 1 and 3 share one glazing block; optimizeDesign counts exactly these styles
        // toward its glass ratio.
        return switch (style) {
            case 0, 1, 3 -> class_2246.field_10271.method_9564();
            case 7, 10 -> class_2246.field_10073.method_9564();
            case 8, 12 -> class_2246.field_10033.method_9564();
            case 2, 4, 9, 11 -> class_2246.field_10555.method_9564();
            default -> class_2246.field_27115.method_9564();
        };
    }

    /**
     * Fills from the natural height up to BASE_Y - 1 with field_10056, clears from BASE_Y + 1
     * upward with field_10124, then sets the surface. Example: natural height 60 fills 60 to 71
     * and clears 73 to 207; natural 90 fills nothing and clears 73 to 225, both capped at
     * world.method_31600() - 1.
     */
    private static void prepareColumn(class_3218 world, TerrainSampler terrain, int x, int z, class_2680 top) {
        int natural = terrain.terrainHeight(x, z);
        for (int y = Math.min(natural, BASE_Y); y < BASE_Y; y++) {
            world.method_8652(new class_2338(x, y, z), class_2246.field_10056.method_9564(), 2);
        }
        for (int y = BASE_Y + 1; y <= Math.min(world.method_31600() - 1, Math.max(natural, BASE_Y) + BASE_Y + 63); y++) {
            world.method_8652(new class_2338(x, y, z), class_2246.field_10124.method_9564(), 2);
        }
        world.method_8652(new class_2338(x, BASE_Y, z), top, 2);
    }

    /**
     * Four bases around each major crossing, 13 cells out on both axes, on the outermost sidewalk
     * row; offsets 13 and 179 each lie 13 from a major line.
     */
    private static boolean isTrafficSignalBase(int x, int z) {
        int mx = Math.floorMod(x - origin().x(), MAJOR);
        int mz = Math.floorMod(z - origin().z(), MAJOR);
        return (mx == 13 || mx == MAJOR - 13) && (mz == 13 || mz == MAJOR - 13);
    }

    /**
     * Builds a six-high pole, a four-cell arm at the pole's top level, a three-wide head below the
     * arm's end and a pedestrian head beside the pole. towardX and towardZ are +1 at offset 13 and
     * -1 at 179, and the parity of x + z picks the axis the arm follows.
     */
    private static void placeTrafficSignal(class_3218 w, int x, int y, int z) {
        int mx = Math.floorMod(x - origin().x(), MAJOR);
        int mz = Math.floorMod(z - origin().z(), MAJOR);
        int towardX = mx < MAJOR / 2 ? 1 : -1;
        int towardZ = mz < MAJOR / 2 ? 1 : -1;
        for (int i = 0; i < 6; i++) {
            w.method_8652(new class_2338(x, y + i, z), class_2246.field_23865.method_9564(), 2);
        }
        boolean alongX = ((x + z) & 1) == 0;
        if (alongX) {
            for (int i = 1; i <= 4; i++) {
                w.method_8652(new class_2338(x + towardX * i, y + 5, z), class_2246.field_10576.method_9564(), 2);
            }
            int hx = x + towardX * 4;
            w.method_8652(new class_2338(hx, y + 4, z - 1), class_2246.field_10458.method_9564(), 2);
            w.method_8652(new class_2338(hx, y + 4, z), class_2246.field_10458.method_9564(), 2);
            w.method_8652(new class_2338(hx, y + 4, z + 1), class_2246.field_10458.method_9564(), 2);
            w.method_8652(new class_2338(hx - towardX, y + 4, z - 1), class_2246.field_10524.method_9564(), 2);
            w.method_8652(new class_2338(hx - towardX, y + 4, z), class_2246.field_10542.method_9564(), 2);
            w.method_8652(new class_2338(hx - towardX, y + 4, z + 1), class_2246.field_10421.method_9564(), 2);
            // The pedestrian head goes one cell off the pole on the other axis, at levels y + 2
            // and y + 3.
            placePedestrianSignal(w, x, y + 2, z + towardZ);
        } else {
            for (int i = 1; i <= 4; i++) {
                w.method_8652(new class_2338(x, y + 5, z + towardZ * i), class_2246.field_10576.method_9564(), 2);
            }
            int hz = z + towardZ * 4;
            w.method_8652(new class_2338(x - 1, y + 4, hz), class_2246.field_10458.method_9564(), 2);
            w.method_8652(new class_2338(x, y + 4, hz), class_2246.field_10458.method_9564(), 2);
            w.method_8652(new class_2338(x + 1, y + 4, hz), class_2246.field_10458.method_9564(), 2);
            w.method_8652(new class_2338(x - 1, y + 4, hz - towardZ), class_2246.field_10524.method_9564(), 2);
            w.method_8652(new class_2338(x, y + 4, hz - towardZ), class_2246.field_10542.method_9564(), 2);
            w.method_8652(new class_2338(x + 1, y + 4, hz - towardZ), class_2246.field_10421.method_9564(), 2);
            placePedestrianSignal(w, x + towardX, y + 2, z);
        }
    }

    private static void placePedestrianSignal(class_3218 w, int x, int y, int z) {
        w.method_8652(new class_2338(x, y, z), class_2246.field_10458.method_9564(), 2);
        w.method_8652(new class_2338(x, y + 1, z), class_2246.field_10421.method_9564(), 2);
    }

    private static boolean isOverheadGantryBase(int x, int z) {
        int mx = Math.floorMod(x - origin().x(), MAJOR);
        int mz = Math.floorMod(z - origin().z(), MAJOR);
        // On a major sidewalk, 13 from one line and, along the other, in the middle of the block
        // before the midpoint (72): the midpoint itself, 96, is a local road line.
        return (mx == 13 && mz == MAJOR / 2 - BLOCK / 2) || (mz == 13 && mx == MAJOR / 2 - BLOCK / 2);
    }

    /**
     * Builds a seven-high post with a 37-cell beam at y + 6 and an 11-cell sign one level lower,
     * one cell to the side; when mx is 13 both run along z, otherwise along x.
     */
    private static void placeOverheadGantry(class_3218 w, int x, int y, int z) {
        int mx = Math.floorMod(x - origin().x(), MAJOR);
        boolean roadRunsNorthSouth = mx == 13;
        for (int i = 0; i < 7; i++) {
            w.method_8652(new class_2338(x, y + i, z), class_2246.field_10576.method_9564(), 2);
        }
        if (roadRunsNorthSouth) {
            for (int dz = -18; dz <= 18; dz++) {
                w.method_8652(new class_2338(x, y + 6, z + dz), class_2246.field_10576.method_9564(), 2);
            }
            for (int dz = -5; dz <= 5; dz++) {
                w.method_8652(new class_2338(x + 1, y + 5, z + dz), class_2246.field_10011.method_9564(), 2);
            }
        } else {
            for (int dx = -18; dx <= 18; dx++) {
                w.method_8652(new class_2338(x + dx, y + 6, z), class_2246.field_10576.method_9564(), 2);
            }
            for (int dx = -5; dx <= 5; dx++) {
                w.method_8652(new class_2338(x + dx, y + 5, z + 1), class_2246.field_10011.method_9564(), 2);
            }
        }
    }

    /**
     * Five-high trunk with leaves on levels 3 to 7: radius 2 with the four corners cut (|dx| +
     * |dz| ≤ 3), then a full 3×3 on top; leaves can reach two cells into a neighbouring chunk's
     * cells.
     */
    private static void placeTree(class_3218 w, int x, int y, int z) {
        for (int i = 0; i < 5; i++) {
            w.method_8652(new class_2338(x, y + i, z), class_2246.field_10431.method_9564(), 2);
        }
        for (int dy = 3; dy <= 7; dy++) {
            int r = dy == 7 ? 1 : 2;
            for (int dz = -r; dz <= r; dz++) {
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.abs(dx) + Math.abs(dz) <= r + 1) {
                        w.method_8652(new class_2338(x + dx, y + dy, z + dz), class_2246.field_10503.method_9564(), 2);
                    }
                }
            }
        }
    }

    /**
     * Five-high post topped by field_10174 at y + 5.
     */
    private static void placeLamp(class_3218 w, int x, int y, int z) {
        for (int i = 0; i < 5; i++) {
            w.method_8652(new class_2338(x, y + i, z), class_2246.field_10576.method_9564(), 2);
        }
        w.method_8652(new class_2338(x, y + 5, z), class_2246.field_10174.method_9564(), 2);
    }

    private static void placeBench(class_3218 w, int x, int y, int z) {
        w.method_8652(new class_2338(x, y, z), class_2246.field_10500.method_9564(), 2);
        w.method_8652(new class_2338(x, y + 1, z), class_2246.field_10246.method_9564(), 2);
    }

    /**
     * Multiplies each input by a large constant and sums with wrapping long arithmetic, then mixes
     * with two xor-shifts around a multiply; equal inputs always give equal output, which is what
     * lets separate chunks agree on parcels.
     */
    private static long hash(long x, long z, long seed) {
        long n = x * 341873128712L + z * 132897987541L + seed * 42317861L;
        n ^= n >>> 13;
        n *= 1274126177L;
        n ^= n >>> 16;
        return n;
    }

    /**
     * Maps the low 24 bits onto 0 to 1 inclusive: 0 gives 0.0 and 0xFFFFFF gives 1.0.
     */
    private static double unit(long n) {
        return (n & 0xFFFFFFL) / 16777215.0;
    }

    static int designVariant() {
        return designVariant;
    }

    /**
     * Tries designVariant values 0 to tested - 1 over a 45×45 block sample and keeps the best
     * score; the strict comparison keeps the lowest variant on ties. It leaves designVariant at
     * the winner, or at its starting value if no variant sampled any building.
     */
    static AutoDesignReport optimizeDesign(int candidates) {
        // Clamps the request to 8 to 512, so 0 or a negative request still tries 8 variants.
        int tested = Math.max(8, Math.min(candidates, 512));
        int original = designVariant;
        int bestVariant = original;
        double bestScore = Double.NEGATIVE_INFINITY;
        int bestStyles = 0;
        double bestGlass = 0.0;
        double bestHeightSpread = 0.0;
        for (int variant = 0; variant < tested; variant++) {
            designVariant = variant;
            HashSet<Integer> styles = new HashSet<>();
            int total = 0;
            int glassCount = 0;
            double sum = 0.0;
            double sumSq = 0.0;
            int rejected = 0;
            // origin() here is TALLENIA unless this thread has a city set. Each sample sits at
            // block offset 12, which maps to slot 0 of its block.
            for (int bz = -22; bz <= 22; bz++) {
                for (int bx = -22; bx <= 22; bx++) {
                    int x = origin().x() + bx * BLOCK + 12;
                    int z = origin().z() + bz * BLOCK + 12;
                    long dx = (long) x - origin().x();
                    long dz = (long) z - origin().z();
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    // Uses the fixed-distance zone rather than the radius-based one the generator
                    // uses, so the sampled zones can differ from a generated city's.
                    Zone zone = zone(distance, dx, dz);
                    Parcel p = parcelFor(x, z, zone);
                    // Parks and yards are skipped without counting as rejections.
                    if (p.park || p.serviceYard) {
                        continue;
                    }
                    if (parcelIntersectsProtected(p)) {
                        rejected++;
                        continue;
                    }
                    p = fitParcelToPlot(p);
                    if (p == null) {
                        rejected++;
                        continue;
                    }
                    total++;
                    styles.add(p.style);
                    if (p.style == 0 || p.style == 1 || p.style == 3) glassCount++;
                    sum += p.height;
                    sumSq += (double) p.height * p.height;
                }
            }
            if (total == 0) continue;
            double glassRatio = (double) glassCount / total;
            double mean = sum / total;
            // Population variance as the mean of squares minus the squared mean, clamped at zero
            // against rounding.
            double variance = Math.max(0.0, sumSq / total - mean * mean);
            double spread = Math.sqrt(variance);
            double targetGlass = 0.58;
            double targetSpread = 22.0;
            // Rewards a glass share near 0.58, a height spread near 22 and more distinct styles,
            // and penalises rejections. Example: glass 0.5, spread 20, 10 styles and 100
            // rejections give 100 - 6.8 - 1.6 + 40 - 3 = 128.6.
            double score = 100.0
                    - Math.abs(glassRatio - targetGlass) * 85.0
                    - Math.abs(spread - targetSpread) * 0.8
                    + styles.size() * 4.0
                    - rejected * 0.03;
            if (score > bestScore) {
                bestScore = score;
                bestVariant = variant;
                bestStyles = styles.size();
                bestGlass = glassRatio;
                bestHeightSpread = spread;
            }
        }
        designVariant = bestVariant;
        return new AutoDesignReport(tested, bestVariant, bestScore, bestStyles, bestGlass, bestHeightSpread);
    }

    /**
     * Reads back a square around a point, which must lie in a city, rebuilding each parcel's
     * footprints the way buildBuildingCell does and checking sample cells in the world.
     */
    static ValidationReport validateArea(class_3218 world, int centerX, int centerZ, int radiusChunks) {
        CityRegistry.City validationCity = CityRegistry.containing(centerX, centerZ);
        if (validationCity == null) {
            return new ValidationReport(0, 0, 0, 0, 0, 0, 0, 0.0, 0.0);
        }
        ACTIVE_CITY.set(validationCity);
        // Clamped to 1 to 24 chunks, so the square is 2 × radius × 16 + 1 cells on a side.
        int radius = Math.max(1, Math.min(radiusChunks, 24));
        int minX = centerX - radius * 16;
        int maxX = centerX + radius * 16;
        int minZ = centerZ - radius * 16;
        int maxZ = centerZ + radius * 16;
        HashSet<Long> checked = new HashSet<>();
        int parcels = 0;
        int complete = 0;
        int missingRoof = 0;
        int missingWall = 0;
        int roadIntrusions = 0;
        int signals = 0;
        int badSignals = 0;

        for (int z = minZ; z <= maxZ; z += 4) {
            for (int x = minX; x <= maxX; x += 4) {
                long dx = (long) x - origin().x();
                long dz = (long) z - origin().z();
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Samples every fourth cell on both axes and skips those farther from the origin
                // than the city radius.
                if (distance > validationCity.radius()) {
                    continue;
                }
                // As in buildStructures, parcels come from plot cells only, with the zone of their
                // block.
                if (isProtected(x, z) || groundAt(x, z) != Ground.PLOT) {
                    continue;
                }
                Zone zone = blockZone(x, z);
                Parcel p = parcelFor(x, z, zone);
                // Deduplicates by the unfitted corner, as buildStructures does, but over the whole
                // square rather than one chunk.
                long key = (((long) p.x0) << 32) ^ (p.z0 & 0xFFFFFFFFL);
                if (!checked.add(key) || p.park || p.serviceYard || parcelIntersectsProtected(p)) {
                    continue;
                }
                p = fitParcelToPlot(p);
                if (p == null) {
                    continue;
                }
                parcels++;
                int podium = switch (zone) {
                    case CORE -> 7;
                    case CBD -> 6;
                    case MIXED, APARTMENT -> 4;
                    default -> 3;
                };
                Footprint roof = footprintAt(p, p.height, podium);
                boolean roofOk = true;
                // Four roof corners and the centre, one level above the top floor, where
                // buildBuildingCell writes the roof deck; any of them reporting method_26215()
                // counts as a missing roof.
                int[][] roofPoints = {{roof.x0, roof.z0}, {roof.x1, roof.z0}, {roof.x0, roof.z1}, {roof.x1, roof.z1}, {roof.centerX(), roof.centerZ()}};
                for (int[] point : roofPoints) {
                    if (world.method_8320(new class_2338(point[0], BASE_Y + p.height + 1, point[1])).method_26215()) {
                        roofOk = false;
                        break;
                    }
                }
                if (!roofOk) missingRoof++;

                boolean wallOk = true;
                // Checks the first level, level 5 (or the top level for shorter buildings) and the
                // level below the top.
                int[] levels = {1, Math.min(5, p.height), Math.max(1, p.height - 1)};
                Footprint groundFootprint = footprintAt(p, 1, podium);
                for (int level : levels) {
                    Footprint f = footprintAt(p, level, podium);
                    // The middles of the x0 and x1 faces, the centre of the z0 face and both front
                    // corners.
                    int[][] points = {{f.x0, f.centerZ()}, {f.x1, f.centerZ()}, {f.centerX(), f.z0}, {f.x0, f.z1}, {f.x1, f.z1}};
                    for (int[] point : points) {
                        // The ground entrance on the front face is open, so it is not checked as wall.
                        boolean entrancePoint = point[1] == f.z1
                                && Math.abs(point[0] - f.centerX()) <= 1
                                && level <= 3;
                        if (entrancePoint) continue;
                        if (world.method_8320(new class_2338(point[0], BASE_Y + level, point[1])).method_26215()) {
                            wallOk = false;
                            break;
                        }
                    }
                    if (!wallOk) break;
                }
                if (!wallOk) missingWall++;
                // Rescans every cell of the fitted parcel for non-plot or protected ground.
                boolean intrusion = false;
                for (int zz = p.z0; zz <= p.z1 && !intrusion; zz++) {
                    for (int xx = p.x0; xx <= p.x1; xx++) {
                        if (groundAt(xx, zz) != Ground.PLOT || isProtected(xx, zz)) {
                            intrusion = true;
                            break;
                        }
                    }
                }
                if (intrusion) roadIntrusions++;
                // A parcel is complete only when its roof, walls and ground all pass.
                if (roofOk && wallOk && !intrusion) complete++;
            }
        }

        // Every cell of the square off protected ground, where decorateStreets places none, is
        // scanned for signal bases. A signal is bad if its pole base or the cell five above
        // reports method_26215().
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                if (!isProtected(x, z) && isTrafficSignalBase(x, z)) {
                    signals++;
                    class_2338 pole = new class_2338(x, BASE_Y + 1, z);
                    if (world.method_8320(pole).method_26215() || world.method_8320(pole.method_10086(5)).method_26215()) {
                        badSignals++;
                    }
                }
            }
        }

        // Example: 200 parcels with 196 complete give 98.0; two missing roofs and two missing
        // walls then make the score 98 - 3 - 2.4 = 92.6.
        double completion = parcels == 0 ? 0.0 : complete * 100.0 / parcels;
        double score = Math.max(0.0, completion - missingRoof * 1.5 - missingWall * 1.2
                - roadIntrusions * 4.0 - badSignals * 0.5);
        ValidationReport report = new ValidationReport(parcels, complete, missingRoof, missingWall,
                roadIntrusions, signals, badSignals, completion, score);
        // Cleared before returning, so a later optimizeDesign on this thread falls back to
        // TALLENIA.
        ACTIVE_CITY.remove();
        return report;
    }

    /**
     * Inclusive rectangle x0 to x1 by z0 to z1. When lShape is set, cells with x beyond cutX and z
     * beyond cutZ are removed, and the cut's two inner sides count as edge.
     */
    private record Footprint(int x0, int z0, int x1, int z1, int cutX, int cutZ, boolean lShape) {
        boolean contains(int x, int z) {
            if (x < x0 || x > x1 || z < z0 || z > z1) return false;
            return !lShape || x <= cutX || z <= cutZ;
        }

        /**
         * A cell counts as edge only if contains holds: on the rectangle's boundary or, for an L
         * shape, on the inner side of the cut.
         */
        boolean edge(int x, int z) {
            if (!contains(x, z)) return false;
            return x == x0 || x == x1 || z == z0 || z == z1
                    || (lShape && ((x == cutX && z > cutZ) || (z == cutZ && x > cutX)));
        }

        /**
         * Only the four rectangle corners, tested without calling contains.
         */
        boolean corner(int x, int z) {
            return (x == x0 || x == x1) && (z == z0 || z == z1);
        }

        /**
         * Integer division rounds toward zero, so a negative sum such as -11 gives -5.
         */
        int centerX() {
            return (x0 + x1) / 2;
        }

        int centerZ() {
            return (z0 + z1) / 2;
        }
    }

    /**
     * Inclusive bounds, height in levels, style, and the seed for the window phase, lights and
     * mast. blockX and blockZ are the block corner that park and yard cells measure their local
     * offsets from.
     */
    private record Parcel(int x0, int z0, int x1, int z1, int height, int style, long seed,
                          boolean park, boolean serviceYard, int blockX, int blockZ) {
        boolean contains(int x, int z) {
            return x >= x0 && x <= x1 && z >= z0 && z <= z1;
        }

        /**
         * Parks and yards cover the block's whole 8 to 40 interior, 33×33 cells, with height and
         * style 0.
         */
        static Parcel park(int ox, int oz, long h) {
            return new Parcel(ox + 8, oz + 8, ox + 40, oz + 40, 0, 0, h, true, false, ox, oz);
        }

        static Parcel serviceYard(int ox, int oz, long h) {
            return new Parcel(ox + 8, oz + 8, ox + 40, oz + 40, 0, 0, h, false, true, ox, oz);
        }
    }
}
