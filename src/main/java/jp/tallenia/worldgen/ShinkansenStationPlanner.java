/*
 * Places Shinkansen stops every 20,000 blocks along each route from RailNetworkPlanner.routes()
 * and derives a city for any stop that has no registered city nearby. The three static fields are
 * built in order at class load: the stations, then the generated cities made from them, then an
 * index of those cities by 20,000-block cell, which containingGeneratedCity searches.
 * isStationCampus is one of the tests in RailNetworkPlanner.isReserved.
 */
package jp.tallenia.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 幹線上にだけ新幹線停車駅を配置する。
 *
 * 停車駅は幹線上に20,000ブロック間隔で置き、近くに既存都市がなければ駅都市を生成する。
 */
final class ShinkansenStationPlanner {
    static final int STATION_INTERVAL_BLOCKS = 20_000;
    static final int EXISTING_CITY_SNAP_RADIUS = 10_000;
    static final int GENERATED_CITY_RADIUS = 6_000;
    static final int STATION_CAMPUS_HALF_LENGTH = 280;
    static final int STATION_CAMPUS_HALF_WIDTH = 140;

    /**
     * Each of the next two initializers reads the field above it, so moving one earlier would make
     * it see null during class initialization.
     */
    private static final List<Station> STATIONS = buildStations();
    private static final List<CityRegistry.City> GENERATED_CITIES = buildGeneratedCities();
    private static final Map<Long, CityRegistry.City> GENERATED_CITY_BY_CELL = buildGeneratedCityIndex();

    private ShinkansenStationPlanner() {
    }

    static List<Station> stations() {
        return STATIONS;
    }

    static List<CityRegistry.City> generatedCities() {
        return GENERATED_CITIES;
    }

    /**
     * A generated city's 6,000-block radius is smaller than a cell, so any city that covers the
     * point sits in the point's cell or one of the eight around it. floorDiv puts x = -1 in cell
     * -1, not 0. The nearest covering city wins, and on equal distance the first one found in scan
     * order stays. Returns null when no city covers the point.
     */
    static CityRegistry.City containingGeneratedCity(int x, int z) {
        int cellX = Math.floorDiv(x, STATION_INTERVAL_BLOCKS);
        int cellZ = Math.floorDiv(z, STATION_INTERVAL_BLOCKS);
        CityRegistry.City best = null;
        long bestSq = Long.MAX_VALUE;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                CityRegistry.City city = GENERATED_CITY_BY_CELL.get(cellKey(cellX + dx, cellZ + dz));
                if (city != null) {
                    long ox = (long) x - city.x();
                    long oz = (long) z - city.z();
                    long d = ox * ox + oz * oz;
                    long radius = city.radius();
                    if (d <= radius * radius && d < bestSq) {
                        bestSq = d;
                        best = city;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Plus shape of 280 by 140 along either axis around every stop.
     */
    static boolean isStationCampus(int x, int z) {
        for (Station station : STATIONS) {
            long dx = Math.abs((long) x - station.x());
            long dz = Math.abs((long) z - station.z());
            if ((dx <= STATION_CAMPUS_HALF_LENGTH && dz <= STATION_CAMPUS_HALF_WIDTH)
                    || (dx <= STATION_CAMPUS_HALF_WIDTH && dz <= STATION_CAMPUS_HALF_LENGTH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A route of zero length, or of a length that is not a multiple of 20,000, throws, which makes
     * class initialization fail.
     */
    private static List<Station> buildStations() {
        Map<Long, Station> unique = new LinkedHashMap<>();
        for (RailNetworkPlanner.Route route : RailNetworkPlanner.routes()) {
            long length = route.lengthBlocks();
            if (length == 0 || length % STATION_INTERVAL_BLOCKS != 0) {
                throw new IllegalStateException(
                        "Route length must be divisible by 20,000: "
                                + route.fromName()
                                + " -> "
                                + route.toName()
                                + " = "
                                + length
                );
            }

            // For a route from x 0 to x -40000 at z 100, steps is 2, sx is -1 and sz is 0, giving
            // stops at x 0, -20000 and -40000, so both ends are included.
            int steps = (int) (length / STATION_INTERVAL_BLOCKS);
            int sx = Integer.compare(route.x2(), route.x1());
            int sz = Integer.compare(route.z2(), route.z1());
            for (int step = 0; step <= steps; step++) {
                int x = route.x1() + sx * STATION_INTERVAL_BLOCKS * step;
                int z = route.z1() + sz * STATION_INTERVAL_BLOCKS * step;
                CityRegistry.City existing = CityRegistry.nearestRegisteredWithin(
                        x,
                        z,
                        EXISTING_CITY_SNAP_RADIUS
                );
                // When no registered city is found within 10,000 blocks, the stop is named from
                // its coordinates and marked to get a generated city.
                boolean generated = existing == null;
                String name = generated
                        ? "新幹線駅都市_" + x + "_" + z
                        : existing.name();
                Station candidate = new Station(x, z, name, generated);
                // Routes that share an end city produce the same stop twice; putIfAbsent keeps the
                // first, and the sort below sets the final order by x and then z.
                unique.putIfAbsent(key(x, z), candidate);
            }
        }

        List<Station> result = new ArrayList<>(unique.values());
        result.sort(Comparator.comparingInt(Station::x).thenComparingInt(Station::z));
        return Collections.unmodifiableList(result);
    }

    private static Map<Long, CityRegistry.City> buildGeneratedCityIndex() {
        Map<Long, CityRegistry.City> result = new LinkedHashMap<>();
        for (CityRegistry.City city : GENERATED_CITIES) {
            int cellX = Math.floorDiv(city.x(), STATION_INTERVAL_BLOCKS);
            int cellZ = Math.floorDiv(city.z(), STATION_INTERVAL_BLOCKS);
            result.put(cellKey(cellX, cellZ), city);
        }
        return Collections.unmodifiableMap(result);
    }

    private static List<CityRegistry.City> buildGeneratedCities() {
        List<CityRegistry.City> result = new ArrayList<>();
        for (Station station : STATIONS) {
            if (station.generatedCity()) {
                result.add(new CityRegistry.City(
                        station.name(),
                        station.x(),
                        station.z(),
                        GENERATED_CITY_RADIUS,
                        2
                ));
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Puts x in the high 32 bits and z, masked to unsigned, in the low 32 bits, so every
     * coordinate pair gets a distinct key; for example, key(1, -1) is 0x00000001FFFFFFFF.
     */
    private static long key(int x, int z) {
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static long cellKey(int cellX, int cellZ) {
        return (((long) cellX) << 32) ^ (cellZ & 0xFFFFFFFFL);
    }

    record Station(
            int x,
            int z,
            String name,
            boolean generatedCity
    ) {
    }
}
