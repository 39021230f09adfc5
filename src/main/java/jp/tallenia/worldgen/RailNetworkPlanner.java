/*
 * Plans axis-aligned trunk routes between the cities in CityRegistry.CITIES and decides whether a
 * block column is reserved against building. At class load, buildRoutes links each city to its
 * nearest city on each side along x and z that shares its z or x, then drops the reverse copy of
 * each pair; routes() hands that fixed list to ShinkansenStationPlanner. isReserved tries the
 * depot box, the two station-campus tests, a plus shape around every city and a band along every
 * route, and chunkTouchesReservation applies it across one 16 by 16 chunk.
 */
package jp.tallenia.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 幹線の計画と、地上レイヤーが建造物を予約する帯の判定を一本化する。
 * 都市間を格子状（横/縦）に接続する。
 */
final class RailNetworkPlanner {
    static final int TALLENIA_X = -126116;
    static final int TALLENIA_Z = -419208;
    /**
     * isOnPlannedCorridor adds EXPANSION_MARGIN to this, so a point counts as on a route within 64
     * blocks of its centre line, with the ends included.
     */
    static final int CORRIDOR_HALF_WIDTH = 48;
    static final int EXPANSION_MARGIN = 16;

    /**
     * The depot box spans 801 blocks along x and 351 along z, offset from the Tallenia origin.
     */
    static final int DEPOT_MIN_X = TALLENIA_X - 3784;
    static final int DEPOT_MAX_X = TALLENIA_X - 2984;
    static final int DEPOT_MIN_Z = TALLENIA_Z + 133;
    static final int DEPOT_MAX_Z = TALLENIA_Z + 483;

    /**
     * Built once during class initialization from CityRegistry.CITIES and never changed
     * afterwards, since the list is unmodifiable.
     */
    private static final List<Route> ROUTES = buildRoutes();

    private RailNetworkPlanner() {
    }

    /**
     * Returns true at the first test that matches; the order changes only how much work is done,
     * not the answer.
     */
    static boolean isReserved(int x, int z) {
        if (isTalleniaDepotBox(x, z)) {
            return true;
        }
        if (StationPlanner.isStationCampus(x, z)) {
            return true;
        }
        if (ShinkansenStationPlanner.isStationCampus(x, z)) {
            return true;
        }
        if (isAnyCityStationBox(x, z)) {
            return true;
        }
        return isOnPlannedCorridor(x, z);
    }

    static List<Route> routes() {
        return ROUTES;
    }

    private static boolean isTalleniaDepotBox(int x, int z) {
        return x >= DEPOT_MIN_X
                && x <= DEPOT_MAX_X
                && z >= DEPOT_MIN_Z
                && z <= DEPOT_MAX_Z;
    }

    /**
     * Each city reserves a plus shape: a halfLength by halfWidth box along x united with the same
     * box turned along z, both sized by level. At level 4, an offset of dx 300, dz 150 is inside,
     * but dx 300, dz 200 fits neither arm. Levels other than 2 to 4 get the smallest size.
     */
    private static boolean isAnyCityStationBox(int x, int z) {
        for (CityRegistry.City city : CityRegistry.CITIES) {
            int halfLength = switch (city.level()) {
                case 4 -> 320;
                case 3 -> 260;
                case 2 -> 220;
                default -> 180;
            };
            int halfWidth = switch (city.level()) {
                case 4 -> 160;
                case 3 -> 130;
                case 2 -> 110;
                default -> 90;
            };
            long dx = Math.abs((long) x - city.x());
            long dz = Math.abs((long) z - city.z());
            if ((dx <= halfLength && dz <= halfWidth) || (dx <= halfWidth && dz <= halfLength)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a route along x from 0 to 40000 at z 0, the band spans x -64 to 40064 and z -64 to 64,
     * so (40050, 60) is reserved and (40065, 0) is not.
     */
    private static boolean isOnPlannedCorridor(int x, int z) {
        int halfWidth = CORRIDOR_HALF_WIDTH + EXPANSION_MARGIN;
        for (Route route : ROUTES) {
            if (route.horizontal()) {
                if (Math.abs((long) z - route.z1()) <= halfWidth
                        && between(x, route.x1(), route.x2(), halfWidth)) {
                    return true;
                }
            } else if (Math.abs((long) x - route.x1()) <= halfWidth
                    && between(z, route.z1(), route.z2(), halfWidth)) {
                return true;
            }
        }
        return false;
    }

    private static boolean between(int value, int a, int b, int margin) {
        int min = Math.min(a, b) - margin;
        int max = Math.max(a, b) + margin;
        return value >= min && value <= max;
    }

    /**
     * startX and startZ are the chunk's lowest corner. The four corners and the centre are probed
     * first as a shortcut; only when all of them miss are all 256 columns scanned, so the result
     * is the same either way.
     */
    static boolean chunkTouchesReservation(int startX, int startZ) {
        int endX = startX + 15;
        int endZ = startZ + 15;
        if (isReserved(startX, startZ)
                || isReserved(endX, startZ)
                || isReserved(startX, endZ)
                || isReserved(endX, endZ)
                || isReserved(startX + 8, startZ + 8)) {
            return true;
        }
        for (int z = startZ; z <= endZ; z++) {
            for (int x = startX; x <= endX; x++) {
                if (isReserved(x, z)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each city adds up to four routes, so two cities that are each other's nearest neighbour
     * appear twice, once from each end.
     */
    private static List<Route> buildRoutes() {
        List<Route> routes = new ArrayList<>();

        for (int i = 0; i < CityRegistry.CITIES.length; i++) {
            CityRegistry.City city = CityRegistry.CITIES[i];
            addNearestHorizontal(routes, i, city, true);
            addNearestHorizontal(routes, i, city, false);
            addNearestVertical(routes, i, city, true);
            addNearestVertical(routes, i, city, false);
        }

        // Ordering by the smaller and then the larger city index puts both copies of a pair side
        // by side. List.sort is stable, so the copy added first, from the lower-indexed city,
        // comes first.
        routes.sort(Comparator
                .comparingInt((Route r) -> Math.min(r.fromIndex(), r.toIndex()))
                .thenComparingInt(r -> Math.max(r.fromIndex(), r.toIndex())));

        List<Route> unique = new ArrayList<>();
        int lastA = -1;
        int lastB = -1;
        // Keeps the first route in each run of equal index pairs, so every pair of cities yields
        // at most one route.
        for (Route route : routes) {
            int a = Math.min(route.fromIndex(), route.toIndex());
            int b = Math.max(route.fromIndex(), route.toIndex());
            if (a == lastA && b == lastB) {
                continue;
            }
            unique.add(route);
            lastA = a;
            lastB = b;
        }
        return Collections.unmodifiableList(unique);
    }

    /**
     * Only cities with exactly the same z count. east picks positive x offsets and otherwise
     * negative ones, and the nearest wins, with the lowest index kept on a tie. Nothing is added
     * when no city qualifies.
     */
    private static void addNearestHorizontal(List<Route> out, int index, CityRegistry.City city, boolean east) {
        int bestIndex = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int j = 0; j < CityRegistry.CITIES.length; j++) {
            if (j == index) {
                continue;
            }
            CityRegistry.City other = CityRegistry.CITIES[j];
            if (other.z() != city.z()) {
                continue;
            }
            long delta = (long) other.x() - city.x();
            if (east ? delta > 0 : delta < 0) {
                long distance = Math.abs(delta);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex = j;
                }
            }
        }
        if (bestIndex >= 0) {
            out.add(route(index, bestIndex));
        }
    }

    /**
     * Same search along z: only cities with exactly the same x count, and south means larger z.
     */
    private static void addNearestVertical(List<Route> out, int index, CityRegistry.City city, boolean south) {
        int bestIndex = -1;
        long bestDistance = Long.MAX_VALUE;
        for (int j = 0; j < CityRegistry.CITIES.length; j++) {
            if (j == index) {
                continue;
            }
            CityRegistry.City other = CityRegistry.CITIES[j];
            if (other.x() != city.x()) {
                continue;
            }
            long delta = (long) other.z() - city.z();
            if (south ? delta > 0 : delta < 0) {
                long distance = Math.abs(delta);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex = j;
                }
            }
        }
        if (bestIndex >= 0) {
            out.add(route(index, bestIndex));
        }
    }

    private static Route route(int fromIndex, int toIndex) {
        CityRegistry.City from = CityRegistry.CITIES[fromIndex];
        CityRegistry.City to = CityRegistry.CITIES[toIndex];
        return new Route(fromIndex, toIndex, from.name(), to.name(), from.x(), from.z(), to.x(), to.z());
    }

    record Route(
            int fromIndex,
            int toIndex,
            String fromName,
            String toName,
            int x1,
            int z1,
            int x2,
            int z2
    ) {
        boolean horizontal() {
            return z1 == z2;
        }

        /**
         * The sum of both axis spans equals the route's length because routes are axis-aligned;
         * ShinkansenStationPlanner requires it to be a multiple of 20,000.
         */
        long lengthBlocks() {
            return Math.abs((long) x2 - x1) + Math.abs((long) z2 - z1);
        }
    }
}
