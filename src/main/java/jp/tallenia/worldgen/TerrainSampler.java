/*
 * Turns world block coordinates into terrain. A surface-colour image picks a SurfaceKind for each
 * column, and a 16-bit height image, scaled and mixed with seeded value noise, gives the height of
 * the top block. Both images are read once when an instance is built and span the whole world, so
 * u and v map x and z to image fractions that are read at the nearest pixel. kindAt is the shared
 * entry point: terrainHeight and surface both call it, and surface, filler, deepFiller and fluid
 * map a kind or a column to a block state. Columns outside the world bounds count as ocean.
 */
package jp.tallenia.worldgen;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

final class TerrainSampler {
    /**
     * insideWorld uses half of each size as the bound, which with integer division is ±2,291,500
     * in x and ±1,145,500 in z.
     */
    static final int WORLD_WIDTH = 4_583_000;
    static final int WORLD_HEIGHT = 2_291_000;
    static final int SEA_LEVEL = 62;
    static final int BEACH_WIDTH_BLOCKS = 100;
    private static final double HEIGHT_MIN = 0.280521858548867D;
    private static final double HEIGHT_MAX = 0.6206149385824369D;

    enum SurfaceKind {
        OCEAN,
        BEACH,
        PLAINS,
        FOREST,
        JUNGLE,
        DESERT,
        MOUNTAIN,
        SNOW,
        VOLCANIC
    }

    /**
     * Both maps load when the sampler is constructed, and a missing resource or a read error
     * throws IllegalStateException, so construction fails.
     */
    private final BufferedImage heightMap = load("/assets/tallenia_worldgen/terrain/height.png");
    private final BufferedImage surfaceMap = load("/assets/tallenia_worldgen/terrain/surface.png");

    private static BufferedImage load(String path) {
        try (InputStream in = TerrainSampler.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource: " + path);
            }
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean insideWorld(int x, int z) {
        // Widening to long keeps Math.abs correct for Integer.MIN_VALUE, whose int absolute value
        // stays negative and would pass the test.
        return Math.abs((long) x) <= WORLD_WIDTH / 2 && Math.abs((long) z) <= WORLD_HEIGHT / 2;
    }

    private double u(int x) {
        // Maps x from [-WORLD_WIDTH/2, WORLD_WIDTH/2] to [0, 1], so x = 0 gives 0.5, the image's
        // centre column.
        return (x + WORLD_WIDTH / 2.0D) / WORLD_WIDTH;
    }

    private double v(int z) {
        return (z + WORLD_HEIGHT / 2.0D) / WORLD_HEIGHT;
    }

    private double latitude01(int z) {
        // This is 0 on the middle row z = 0 and rises to 1 at z = ±1,145,500; baseKindAt uses it
        // as a distance from the equator when choosing jungle.
        return Math.abs(v(z) - 0.5D) * 2.0D;
    }

    SurfaceKind kindAt(int x, int z) {
        if (!insideWorld(x, z)) {
            return SurfaceKind.OCEAN;
        }
        // Order matters here: ocean is final, highland kinds are never turned into beach, and only
        // the remaining land kinds next to an ocean pixel become BEACH.
        SurfaceKind base = baseKindAt(x, z);
        if (base == SurfaceKind.OCEAN) {
            return SurfaceKind.OCEAN;
        }
        if (base == SurfaceKind.VOLCANIC || base == SurfaceKind.SNOW || base == SurfaceKind.MOUNTAIN) {
            return base;
        }
        if (isBeachZone(x, z)) {
            return SurfaceKind.BEACH;
        }
        return base;
    }

    private SurfaceKind baseKindAt(int x, int z) {
        int rgb = sampleRgb(this.surfaceMap, u(x), v(z));
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;

        // Checks run top to bottom and the first match wins. For example (40, 120, 200) has blue
        // above red by 160 and above green by 80, so it is OCEAN, and this test is the same one
        // isOceanPixel uses.
        if (b > r + 40 && b > g + 12) {
            return SurfaceKind.OCEAN;
        }
        if (r > 220 && g > 220 && b > 220) {
            return SurfaceKind.SNOW;
        }
        if ((r < 85 && g < 85 && b < 85) || (r > 75 && r < 170 && g < 95 && b < 95)) {
            return SurfaceKind.VOLCANIC;
        }
        if (r > 188 && g > 150 && b < 150) {
            return SurfaceKind.DESERT;
        }
        if (Math.abs(r - g) < 20 && Math.abs(g - b) < 20 && r < 165) {
            return SurfaceKind.MOUNTAIN;
        }

        // greenBias is how far green exceeds the stronger of red and blue. For (60, 150, 70) it is
        // 80, which is above 38, so the pixel is JUNGLE when lat is below 0.34 and FOREST
        // otherwise.
        int greenBias = g - Math.max(r, b);
        double lat = latitude01(z);
        if (greenBias > 38) {
            return lat < 0.34D ? SurfaceKind.JUNGLE : SurfaceKind.FOREST;
        }
        if (greenBias > 18) {
            return SurfaceKind.FOREST;
        }
        return SurfaceKind.PLAINS;
    }

    int terrainHeight(int x, int z) {
        if (!insideWorld(x, z)) {
            // Outside the world the column gets a fixed low height, which matches kindAt reporting
            // ocean there.
            return 28;
        }

        SurfaceKind kind = kindAt(x, z);
        // After normalisation h lies in [0, 1] and each noise term lies in [-1, 1], so the
        // coefficients below set each kind's base height and how far noise can move it.
        double raw = sample16(this.heightMap, u(x), v(z));
        double h = normalizeHeight(raw);

        double nLarge = valueNoise(x / 4200.0D, z / 4200.0D, 11L);
        double nMedium = valueNoise(x / 1300.0D, z / 1300.0D, 29L);
        double nSmall = valueNoise(x / 320.0D, z / 320.0D, 47L);
        double nRidge = Math.abs(valueNoise(x / 820.0D, z / 820.0D, 73L));

        double top;
        switch (kind) {
            // The ocean floor peaks at 24 + 24 + 3 + 1.8 = 52.8, so it always stays below
            // SEA_LEVEL.
            case OCEAN -> top = 24.0D + h * 24.0D + nLarge * 3.0D + nMedium * 1.8D;
            case BEACH -> {
                // coast is 1 at the shore, so gentle is 0 there and the beach sits at 63, rising
                // to 66 plus up to 0.6 of noise 100 blocks inland.
                double coast = beachFactor(x, z);
                double gentle = 1.0D - coast;
                top = SEA_LEVEL + 1.0D + gentle * 3.0D + nSmall * 0.6D;
            }
            case PLAINS -> top = SEA_LEVEL + 2.0D + h * 16.0D + nLarge * 3.2D + nMedium * 2.0D + nSmall * 0.8D;
            case FOREST -> top = SEA_LEVEL + 4.0D + h * 24.0D + nLarge * 4.0D + nMedium * 2.8D + nSmall * 1.4D;
            case JUNGLE -> top = SEA_LEVEL + 6.0D + h * 28.0D + nLarge * 4.0D + nMedium * 3.0D + nSmall * 1.8D;
            case DESERT -> top = SEA_LEVEL + 3.0D + h * 18.0D + nLarge * 2.0D + nMedium * 4.2D + nSmall * 1.2D;
            case MOUNTAIN -> {
                double foothill = SEA_LEVEL + 10.0D + h * 22.0D + nLarge * 2.5D;
                // The power curve keeps low h nearly flat and lifts high h steeply: h = 0.5 adds
                // about 23 blocks and h = 1 adds 118, giving about 94 + 118 = 212 before noise.
                double ridge = Math.pow(Math.max(0.0D, h), 2.35D) * 118.0D + nRidge * 18.0D + nMedium * 3.0D;
                top = foothill + ridge;
            }
            case SNOW -> {
                double foothill = SEA_LEVEL + 16.0D + h * 28.0D + nLarge * 2.0D;
                double ridge = Math.pow(Math.max(0.0D, h), 2.2D) * 128.0D + nRidge * 16.0D + nMedium * 2.5D;
                top = foothill + ridge;
            }
            case VOLCANIC -> {
                double foothill = SEA_LEVEL + 12.0D + h * 26.0D + nLarge * 1.8D;
                double ridge = Math.pow(Math.max(0.0D, h), 2.1D) * 120.0D + nRidge * 22.0D + nMedium * 3.0D + nSmall * 1.5D;
                top = foothill + ridge;
            }
            default -> top = SEA_LEVEL + 2.0D;
        }

        // Clamping caps peaks such as a MOUNTAIN at h = 1 with strong noise, which can reach about
        // 235, at 220.
        return clamp((int) Math.round(top), -48, 220);
    }

    class_2680 surface(int x, int z) {
        SurfaceKind kind = kindAt(x, z);
        // The switch covers every SurfaceKind, so adding a kind makes this expression fail to
        // compile until a case is given.
        return switch (kind) {
            case OCEAN -> class_2246.field_10255.method_9564();
            case BEACH -> class_2246.field_10102.method_9564();
            case PLAINS, FOREST, JUNGLE -> class_2246.field_10219.method_9564();
            case DESERT -> class_2246.field_10102.method_9564();
            case MOUNTAIN -> class_2246.field_10340.method_9564();
            case SNOW -> class_2246.field_10491.method_9564();
            case VOLCANIC -> volcanicSurface(x, z);
        };
    }

    class_2680 filler(SurfaceKind kind) {
        return switch (kind) {
            case OCEAN -> class_2246.field_10340.method_9564();
            case BEACH, DESERT -> class_2246.field_9979.method_9564();
            case PLAINS, FOREST, JUNGLE -> class_2246.field_10566.method_9564();
            case MOUNTAIN, SNOW -> class_2246.field_10340.method_9564();
            case VOLCANIC -> class_2246.field_23869.method_9564();
        };
    }

    class_2680 deepFiller(SurfaceKind kind) {
        return switch (kind) {
            // PLAINS, FOREST and JUNGLE fall to the default, which returns the same state as this
            // case.
            case OCEAN, BEACH, DESERT, MOUNTAIN, SNOW -> class_2246.field_10340.method_9564();
            case VOLCANIC -> class_2246.field_22091.method_9564();
            default -> class_2246.field_10340.method_9564();
        };
    }

    class_2680 fluid(SurfaceKind kind) {
        // VOLCANIC gets one fluid state, and every other kind, including OCEAN, gets the other.
        return kind == SurfaceKind.VOLCANIC ? class_2246.field_10164.method_9564() : class_2246.field_10382.method_9564();
    }

    private class_2680 volcanicSurface(int x, int z) {
        // Averaging two noises of different scale keeps n in [-1, 1], and the thresholds split it
        // into four bands: for example n = 0.5 picks the first state and n = -0.5 the last.
        double n = valueNoise(x / 180.0D, z / 180.0D, 91L) * 0.5D
                + valueNoise(x / 52.0D, z / 52.0D, 101L) * 0.5D;
        if (n > 0.35D) {
            return class_2246.field_10092.method_9564();
        }
        if (n > -0.05D) {
            return class_2246.field_10540.method_9564();
        }
        if (n > -0.35D) {
            return class_2246.field_23869.method_9564();
        }
        return class_2246.field_22091.method_9564();
    }

    private boolean isBeachZone(int x, int z) {
        return beachFactor(x, z) > 0.0D;
    }

    // 1.0 right at the coast, falling to 0.0 at 100 blocks from the nearest ocean pixel.
    private double beachFactor(int x, int z) {
        double uf = u(x) * (surfaceMap.getWidth() - 1);
        double vf = v(z) * (surfaceMap.getHeight() - 1);
        // Rounded as in sampleRgb, so the pixel is the one baseKindAt reads; it spans px ± 0.5.
        int px = clamp((int) Math.round(uf), 0, surfaceMap.getWidth() - 1);
        int py = clamp((int) Math.round(vf), 0, surfaceMap.getHeight() - 1);
        // fx and fy give the position inside the pixel's cell, from 0 at its left or top edge to 1
        // at its right or bottom edge, so fx is the share of a pixel width to the left neighbour's
        // border.
        double fx = uf - px + 0.5D;
        double fy = vf - py + 0.5D;
        // For a map 4,584 pixels wide this is 1,000 blocks per pixel, so the 100-block beach band
        // covers a tenth of a pixel.
        double blocksPerPixelX = WORLD_WIDTH / (double) (surfaceMap.getWidth() - 1);
        double blocksPerPixelY = WORLD_HEIGHT / (double) (surfaceMap.getHeight() - 1);
        double best = Double.POSITIVE_INFINITY;

        // Only the eight neighbouring pixels are tested. Straight neighbours use the distance to
        // the shared edge and diagonal ones the distance to the shared corner. With fx = 0.3 and
        // 250 blocks per pixel, an ocean pixel on the left is 75 blocks away, giving a factor of
        // 0.25.
        if (isOceanPixel(px - 1, py)) best = Math.min(best, fx * blocksPerPixelX);
        if (isOceanPixel(px + 1, py)) best = Math.min(best, (1.0D - fx) * blocksPerPixelX);
        if (isOceanPixel(px, py - 1)) best = Math.min(best, fy * blocksPerPixelY);
        if (isOceanPixel(px, py + 1)) best = Math.min(best, (1.0D - fy) * blocksPerPixelY);
        if (isOceanPixel(px - 1, py - 1)) best = Math.min(best, Math.hypot(fx * blocksPerPixelX, fy * blocksPerPixelY));
        if (isOceanPixel(px + 1, py - 1)) best = Math.min(best, Math.hypot((1.0D - fx) * blocksPerPixelX, fy * blocksPerPixelY));
        if (isOceanPixel(px - 1, py + 1)) best = Math.min(best, Math.hypot(fx * blocksPerPixelX, (1.0D - fy) * blocksPerPixelY));
        if (isOceanPixel(px + 1, py + 1)) best = Math.min(best, Math.hypot((1.0D - fx) * blocksPerPixelX, (1.0D - fy) * blocksPerPixelY));

        // With no ocean neighbour, best stays infinite and the factor is 0.
        return Double.isFinite(best) && best <= BEACH_WIDTH_BLOCKS ? (1.0D - best / BEACH_WIDTH_BLOCKS) : 0.0D;
    }

    private boolean isOceanPixel(int px, int py) {
        if (px < 0 || py < 0 || px >= this.surfaceMap.getWidth() || py >= this.surfaceMap.getHeight()) {
            // Pixels past the image edge count as ocean, so land on the map border is treated as
            // coast.
            return true;
        }
        int rgb = this.surfaceMap.getRGB(px, py);
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        return b > r + 40 && b > g + 12;
    }

    private double normalizeHeight(double raw) {
        // Math.max guards against a zero span, and raw values outside HEIGHT_MIN..HEIGHT_MAX clamp
        // to 0 or 1.
        return clamp((raw - HEIGHT_MIN) / Math.max(0.0001D, (HEIGHT_MAX - HEIGHT_MIN)), 0.0D, 1.0D);
    }

    private static double sample16(BufferedImage image, double u, double v) {
        int x = clamp((int) Math.round(u * (image.getWidth() - 1)), 0, image.getWidth() - 1);
        int y = clamp((int) Math.round(v * (image.getHeight() - 1)), 0, image.getHeight() - 1);
        // Reads band 0 and divides by 65535, so a full 16-bit sample maps to 1.0.
        return image.getRaster().getSampleDouble(x, y, 0) / 65535.0D;
    }

    private static int sampleRgb(BufferedImage image, double u, double v) {
        // This is a nearest-pixel lookup: u = 0.5 on a 1,001-pixel-wide image rounds to column
        // 500, and clamping keeps out-of-range u or v on the border.
        int x = clamp((int) Math.round(u * (image.getWidth() - 1)), 0, image.getWidth() - 1);
        int y = clamp((int) Math.round(v * (image.getHeight() - 1)), 0, image.getHeight() - 1);
        return image.getRGB(x, y);
    }

    private static int clamp(int n, int min, int max) {
        return Math.max(min, Math.min(max, n));
    }

    private static double clamp(double n, double min, double max) {
        return Math.max(min, Math.min(max, n));
    }

    private static double valueNoise(double x, double z, long seed) {
        // floor is used rather than a cast, so x = -0.3 gives cell -1 with fraction 0.7 instead of
        // cell 0.
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double tx = smooth(x - x0);
        double tz = smooth(z - z0);

        double a = random01(x0, z0, seed);
        double b = random01(x0 + 1, z0, seed);
        double c = random01(x0, z0 + 1, seed);
        double d = random01(x0 + 1, z0 + 1, seed);

        // The four corner values, each in [0, 1], are blended bilinearly and rescaled to [-1, 1];
        // at whole-number inputs the result is the corner value itself.
        return lerp(lerp(a, b, tx), lerp(c, d, tx), tz) * 2.0D - 1.0D;
    }

    private static double random01(long x, long z, long seed) {
        // Long multiplication wraps on overflow and mixes the bits, and the same inputs and seed
        // always give the same value.
        long n = x * 341873128712L + z * 132897987541L + seed * 42317861L;
        n ^= (n >>> 13);
        n *= 1274126177L;
        n ^= (n >>> 16);
        // Keeps the low 24 bits and divides by their maximum, 0xFFFFFF, giving a value in [0, 1]
        // inclusive.
        return (n & 0xFFFFFFL) / 16777215.0D;
    }

    private static double smooth(double t) {
        // This smoothstep leaves 0, 0.5 and 1 in place and has zero slope at both ends, so the
        // noise has no creases at cell borders.
        return t * t * (3.0D - 2.0D * t);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
