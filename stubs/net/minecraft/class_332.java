// Stand-in for Minecraft's DrawContext (class_332): prints each text and texture drawn; fills are not drawn.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Scissor is not applied here, so later draws are not clipped as they are in the game.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        String resource = "/assets/" + texture.method_12836() + "/" + texture.method_12832();
        if (class_332.class.getResource(resource) == null) {
            System.out.println("[draw] WARNING: missing texture " + texture);
        }
        System.out.printf("[draw] texture %s at %d,%d %dx%d from %.1f,%.1f %dx%d of %dx%d%n",
                texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        System.out.println("[draw] text at " + (centerX - renderer.width(text) / 2) + "," + y + ": " + text.getString());
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        System.out.println("[draw] text at " + x + "," + y + ": " + text.getString());
        return x + renderer.width(text);
    }
}
