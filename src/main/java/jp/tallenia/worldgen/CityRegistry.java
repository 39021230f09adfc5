/*
 * Keeps a fixed table of named cities, each with a centre, a radius and a level, and answers which
 * city covers a point or lies nearest to it. Each lookup scans the table for the nearest entry by
 * squared distance, then falls back to the cities ShinkansenStationPlanner generates or compares
 * against them, so registered entries are checked first. Distances are computed in long arithmetic
 * because offsets of millions of blocks overflow int when squared.
 */
package jp.tallenia.worldgen;

public final class CityRegistry {
    /**
     * One city: x and z are its centre and radius is the reach that containing tests. Level is not
     * read in this class.
     */
    public record City(String name, int x, int z, int radius, int level) {
    }

    /**
     * Entries are scanned in array order, so when two cities are equally far the earlier entry
     * wins. TalleniaWorldGen.forceQueueStation uses index 0 as its reference point.
     */
    public static final City[] CITIES = {
            new City("青山都", -126116, -419208, 24000, 4),
            new City("青山北都", -126116, -719208, 12000, 2),
            new City("西森林都市", -426116, -419208, 13000, 3),
            new City("東森林都市", 173884, -419208, 15000, 3),
            new City("北東都市", 173884, -719208, 11000, 2),
            new City("南東都市", 173884, -119208, 13000, 2),
            new City("南西都市", -426116, -119208, 11000, 2),
            new City("中央南都市", 173884, 480792, 9000, 1),
            new City("西部砂都", -726116, -419208, 13000, 2),
            new City("西北都市", -726116, -719208, 10000, 2),
            new City("西南砂都", -726116, 180792, 9000, 1),
            new City("西方都", -1026116, -119208, 14000, 3),
            new City("西南都", -1026116, 180792, 12000, 2),
            new City("西方森林町", -1026116, 480792, 9000, 1),
            new City("西方雪都", -1026116, -1019208, 9000, 1),
            new City("西方砂都", -1026116, -719208, 10000, 2),
            new City("西端森林都市", -1626116, -719208, 10000, 2),
            new City("極西都市", -1926116, -419208, 12000, 2),
            new City("極西南都市", -1926116, -119208, 10000, 2),
            new City("極西砂町", -1926116, 180792, 8500, 1),
            new City("西端砂都", -2226116, -419208, 9000, 1),
            new City("北西森林都市", -1326116, 780792, 9000, 1),
            new City("東方砂都", 473884, -119208, 12000, 2),
            new City("東南砂都", 473884, 180792, 10000, 2),
            new City("東大砂都", 773884, -419208, 15000, 3),
            new City("東北砂都", 773884, -719208, 11000, 2),
            new City("東南都", 773884, -119208, 12000, 2),
            new City("東南内陸町", 773884, 480792, 9000, 1),
            new City("遠東砂都", 1073884, -419208, 13000, 3),
            new City("遠東北都", 1073884, -719208, 10000, 2),
            new City("遠東南都", 1073884, -119208, 11000, 2),
            new City("遠東内陸都", 1073884, 180792, 10000, 2),
            new City("遠東高原町", 1073884, 780792, 8500, 1),
            new City("東端砂都", 1373884, -119208, 10000, 2),
            new City("東端高原都市", 1373884, 780792, 9000, 1),
            new City("極東北森林都市", 1973884, -719208, 10000, 2),
            new City("極東森林都市", 1973884, -419208, 12000, 2),
            new City("極東南森林都市", 1973884, -119208, 10000, 2),
            new City("極東内陸町", 1973884, 180792, 8500, 1),
            new City("東端内陸都市", 2273884, 480792, 8500, 1)
    };

    private CityRegistry() {
    }

    /**
     * Only the single nearest registered city is tested against its own radius; a point outside it
     * goes to the generated cities. Example: (-126116, -400000) is 19208 blocks from the first
     * entry, 368,947,264 squared, which is within 24000² = 576,000,000, so that entry is returned.
     */
    public static City containing(int x, int z) {
        City registered = nearestRegistered(x, z);
        if (registered != null) {
            long radius = registered.radius();
            if (distanceSq(registered, x, z) <= radius * radius) return registered;
        }
        return ShinkansenStationPlanner.containingGeneratedCity(x, z);
    }

    /**
     * Registered cities win ties against generated ones because the replacement test is strictly
     * less-than. If CITIES were empty, best would start as null at Long.MAX_VALUE and any
     * generated city would replace it.
     */
    public static City nearest(int x, int z) {
        City best = nearestRegistered(x, z);
        long bestSq = distanceSq(best, x, z);
        for (City city : ShinkansenStationPlanner.generatedCities()) {
            long d = distanceSq(city, x, z);
            if (d < bestSq) {
                bestSq = d;
                best = city;
            }
        }
        return best;
    }

    static City nearestRegisteredWithin(int x, int z, int radius) {
        City city = nearestRegistered(x, z);
        if (city == null) return null;
        // Widening before multiplying keeps large radii from overflowing int: 50000² =
        // 2,500,000,000 exceeds Integer.MAX_VALUE.
        long limit = (long) radius * radius;
        return distanceSq(city, x, z) <= limit ? city : null;
    }

    /**
     * Linear scan that returns null only when CITIES is empty.
     */
    private static City nearestRegistered(int x, int z) {
        City best = null;
        long bestSq = Long.MAX_VALUE;
        for (City city : CITIES) {
            long d = distanceSq(city, x, z);
            if (d < bestSq) {
                bestSq = d;
                best = city;
            }
        }
        return best;
    }

    private static long distanceSq(City city, int x, int z) {
        // Treating a missing city as infinitely far lets callers pass nearestRegistered's result
        // straight in. Offsets between listed cities reach about 4.5 million blocks, and their
        // squares, near 2×10^13, are beyond int.
        if (city == null) return Long.MAX_VALUE;
        long dx = (long) x - city.x();
        long dz = (long) z - city.z();
        return dx * dx + dz * dz;
    }
}
