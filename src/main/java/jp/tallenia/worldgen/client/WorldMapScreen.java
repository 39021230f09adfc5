/*
 * Draws a zoomable, pannable world map from one of two textures, and lets a left click teleport
 * the player to the clicked point. The camera is a zoom factor plus the centre of the visible
 * window in texture coordinates (centerU, centerV, each 0 to 1). Every render and most mouse
 * handlers first recompute a 2:1 frame from the screen size, and the camera is clamped so the
 * window stays inside the texture. World X and Z become U and V by adding half the world extent
 * and dividing by it. The four converters then turn these into frame pixels, and clicks take the
 * reverse path into a tp command.
 */
package jp.tallenia.worldgen.client;

import jp.tallenia.worldgen.CityRegistry;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class WorldMapScreen extends class_437 {
    // World extent in blocks covered by the map texture, centred on the origin
    public static final double WORLD_WIDTH = 4_583_000.0;
    public static final double WORLD_HEIGHT = 2_291_000.0;
    /**
     * The texture is 2:1, like the world extent and the frame, so a single zoom value scales U and
     * V equally without stretching.
     */
    private static final int TEXTURE_WIDTH = 1536;
    private static final int TEXTURE_HEIGHT = 768;
    private static final class_2960 REAL_MAP = new class_2960("tallenia_worldgen", "textures/gui/world_map_real.png");
    private static final class_2960 SIMPLE_MAP = new class_2960("tallenia_worldgen", "textures/gui/world_map_simple.png");

    private boolean simpleMap = false;
    /**
     * 1.0 shows the whole texture; scrolling keeps it within 1 to 16.
     */
    private double zoom = 1.0;
    /**
     * clampCamera keeps the centre at least half a visible window away from each texture edge.
     */
    private double centerU = 0.5;
    private double centerV = 0.5;
    /**
     * Set only by a right press inside the frame, so a drag that starts outside the frame never
     * pans.
     */
    private boolean rightDragging = false;
    /**
     * calculateFrame recomputes these from the current screen size before they are used, so a
     * resized window is picked up.
     */
    private int frameLeft, frameTop, frameWidth, frameHeight;

    public WorldMapScreen() {
        super(class_2561.method_43470("青山世界地図"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xEE101820);
        // The frame has to exist before the clamp and before the coordinate conversions below, all
        // of which read it.
        calculateFrame();
        clampCamera();

        class_2960 texture = simpleMap ? SIMPLE_MAP : REAL_MAP;
        // This is the fraction of the texture shown. At zoom 4 with the centre at 0.5 it is 0.25,
        // so the source starts at U 0.375 (x 576 of 1536) and spans 384 pixels.
        double visibleU = 1.0 / zoom;
        double visibleV = 1.0 / zoom;
        double leftU = centerU - visibleU / 2.0;
        double topV = centerV - visibleV / 2.0;
        float sourceX = (float) (leftU * TEXTURE_WIDTH);
        float sourceY = (float) (topV * TEXTURE_HEIGHT);
        // Math.max keeps the source region at least one pixel in each direction.
        int sourceWidth = Math.max(1, (int) Math.round(visibleU * TEXTURE_WIDTH));
        int sourceHeight = Math.max(1, (int) Math.round(visibleV * TEXTURE_HEIGHT));

        // Only the textured quad sits between this call and the next one, so only the map image is
        // clipped to the frame.
        context.method_44379(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
        context.method_25293(texture, frameLeft, frameTop, frameWidth, frameHeight, sourceX, sourceY, sourceWidth, sourceHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        context.method_44380();

        drawFrame(context);
        drawCityMarkers(context);
        drawPlayerMarker(context);
        drawHeader(context);
        String mode = simpleMap ? "シンプル地図" : "リアル地図";
        context.method_27534(this.field_22793, class_2561.method_43470("左クリック：その地点へ移動　ホイール：拡大縮小　右ドラッグ：地図移動"), this.field_22789 / 2, this.field_22790 - 31, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("MまたはEsc：閉じる　Space：地図切替　R：全体表示　●都市予定地　［" + mode + " / " + Math.round(zoom * 100.0) + "%］"), this.field_22789 / 2, this.field_22790 - 18, 0xFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void calculateFrame() {
        // Leaves a 12-pixel side margin, plus 28 pixels above for the header and 48 below for the
        // help lines. In an 854x480 window the available area is 830x404; 830/2 = 415 is too tall,
        // so the frame becomes 808x404 at left 23, top 28.
        int availableWidth = Math.max(1, this.field_22789 - 24);
        int availableHeight = Math.max(1, this.field_22790 - 76);
        frameWidth = availableWidth;
        frameHeight = frameWidth / 2;
        if (frameHeight > availableHeight) {
            frameHeight = availableHeight;
            frameWidth = frameHeight * 2;
        }
        frameLeft = (this.field_22789 - frameWidth) / 2;
        frameTop = 28 + (availableHeight - frameHeight) / 2;
    }

    private void clampCamera() {
        // At zoom 1 both bounds are 0.5, which pins the centre and shows the whole map; at zoom 2
        // the centre may range from 0.25 to 0.75.
        double halfU = 0.5 / zoom;
        double halfV = 0.5 / zoom;
        centerU = class_3532.method_15350(centerU, halfU, 1.0 - halfU);
        centerV = class_3532.method_15350(centerV, halfV, 1.0 - halfV);
    }

    private void drawFrame(class_332 context) {
        // Four one-pixel bars just outside the frame: top, bottom, left, right.
        context.method_25294(frameLeft - 1, frameTop - 1, frameLeft + frameWidth + 1, frameTop, 0xFFFFFFFF);
        context.method_25294(frameLeft - 1, frameTop + frameHeight, frameLeft + frameWidth + 1, frameTop + frameHeight + 1, 0xFFFFFFFF);
        context.method_25294(frameLeft - 1, frameTop, frameLeft, frameTop + frameHeight, 0xFFFFFFFF);
        context.method_25294(frameLeft + frameWidth, frameTop, frameLeft + frameWidth + 1, frameTop + frameHeight, 0xFFFFFFFF);
    }

    private double screenToMapU(double mouseX) {
        double visibleU = 1.0 / zoom;
        double leftU = centerU - visibleU / 2.0;
        // Inverse of mapUToScreen: the cursor's fraction of the frame width is scaled to the
        // visible span and added to the window's left edge.
        return leftU + ((mouseX - frameLeft) / frameWidth) * visibleU;
    }

    private double screenToMapV(double mouseY) {
        double visibleV = 1.0 / zoom;
        double topV = centerV - visibleV / 2.0;
        return topV + ((mouseY - frameTop) / frameHeight) * visibleV;
    }

    private int mapUToScreen(double u) {
        double visibleU = 1.0 / zoom;
        double leftU = centerU - visibleU / 2.0;
        // Rounds to the nearest pixel; U values outside the visible window give pixels outside the
        // frame, which the callers filter out.
        return frameLeft + (int) Math.round(((u - leftU) / visibleU) * frameWidth);
    }

    private int mapVToScreen(double v) {
        double visibleV = 1.0 / zoom;
        double topV = centerV - visibleV / 2.0;
        return frameTop + (int) Math.round(((v - topV) / visibleV) * frameHeight);
    }

    private void drawCityMarkers(class_332 context) {
        for (CityRegistry.City city : CityRegistry.CITIES) {
            // World X -2,291,500 maps to U 0, X 0 to U 0.5, and +2,291,500 to U 1; Z uses the
            // world height in the same way.
            double u = (city.x() + WORLD_WIDTH / 2.0) / WORLD_WIDTH;
            double v = (city.z() + WORLD_HEIGHT / 2.0) / WORLD_HEIGHT;
            int sx = mapUToScreen(u);
            int sy = mapVToScreen(v);
            // Markers whose centre lies outside the frame are skipped. The scissor is already off,
            // so a marker near the edge can still overhang the frame.
            if (sx < frameLeft || sx > frameLeft + frameWidth || sy < frameTop || sy > frameTop + frameHeight) {
                continue;
            }
            // Level 3 and above get a larger square; levels 4, 3 and the rest each get their own
            // fill colour.
            int radius = city.level() >= 3 ? 4 : 3;
            int color = city.level() == 4 ? 0xFFFFD24A : city.level() == 3 ? 0xFFFF8A32 : 0xFFFFFFFF;
            // A dark square is drawn first and the fill is inset by one pixel, leaving a one-pixel
            // outline.
            context.method_25294(sx - radius, sy - radius, sx + radius + 1, sy + radius + 1, 0xFF202020);
            context.method_25294(sx - radius + 1, sy - radius + 1, sx + radius, sy + radius, color);
            // Names of lower-level cities appear only from zoom 2 upward, which keeps the
            // whole-map view uncluttered.
            if (zoom >= 2.0 || city.level() >= 3) {
                context.method_27535(this.field_22793, class_2561.method_43470(city.name()), sx + radius + 3, sy - 4, 0xFFFFFF);
            }
        }
    }

    private void drawPlayerMarker(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        // Uses the same world-to-UV mapping as the city markers, so the player cross lines up with
        // them.
        double u = (client.field_1724.method_23317() + WORLD_WIDTH / 2.0) / WORLD_WIDTH;
        double v = (client.field_1724.method_23321() + WORLD_HEIGHT / 2.0) / WORLD_HEIGHT;
        int markerX = mapUToScreen(u);
        int markerY = mapVToScreen(v);
        if (markerX < frameLeft || markerX > frameLeft + frameWidth || markerY < frameTop || markerY > frameTop + frameHeight) {
            return;
        }
        // A white cross 15 pixels wide sits under a narrower inner cross of another colour, giving
        // the cross an outline.
        context.method_25294(markerX - 7, markerY - 2, markerX + 8, markerY + 3, 0xFFFFFFFF);
        context.method_25294(markerX - 2, markerY - 7, markerX + 3, markerY + 8, 0xFFFFFFFF);
        context.method_25294(markerX - 5, markerY - 1, markerX + 6, markerY + 2, 0xFFFF2020);
        context.method_25294(markerX - 1, markerY - 5, markerX + 2, markerY + 6, 0xFFFF2020);
    }

    private void drawHeader(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        int x = (int) Math.floor(client.field_1724.method_23317());
        int y = (int) Math.floor(client.field_1724.method_23318());
        int z = (int) Math.floor(client.field_1724.method_23321());
        String line = "現在地  X=" + x + "  Y=" + y + "  Z=" + z + "  |  方角=" + facingName(client.field_1724.method_36454());
        context.method_27534(this.field_22793, class_2561.method_43470(line), this.field_22789 / 2, 8, 0xFFFFFF);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Input can arrive before the first render or after a resize, so the frame is recomputed
        // first.
        calculateFrame();
        if (!insideFrame(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, amount);
        }
        // The map point under the cursor before zooming; the new centre is chosen so this point
        // stays under the cursor.
        double anchorU = screenToMapU(mouseX);
        double anchorV = screenToMapV(mouseY);
        double mouseRatioX = (mouseX - frameLeft) / frameWidth;
        double mouseRatioY = (mouseY - frameTop) / frameHeight;
        // 1.25 and 0.8 are reciprocals, so one notch in and one notch out return to the same zoom
        // unless the clamp intervenes.
        double factor = amount > 0.0 ? 1.25 : 0.8;
        double oldZoom = zoom;
        zoom = class_3532.method_15350(zoom * factor, 1.0, 16.0);
        // At a zoom limit the clamp leaves zoom unchanged, so the centre is left alone.
        if (Math.abs(zoom - oldZoom) < 0.0001) {
            return true;
        }
        double newVisibleU = 1.0 / zoom;
        double newVisibleV = 1.0 / zoom;
        // Example: zooming from 1 to 1.25 with the cursor at ratio 0.25 over U 0.25 gives a
        // visible span of 0.8 and centre 0.25 - 0.2 + 0.4 = 0.45, inside the clamp range of 0.4 to
        // 0.6.
        centerU = anchorU - mouseRatioX * newVisibleU + newVisibleU / 2.0;
        centerV = anchorV - mouseRatioY * newVisibleV + newVisibleV / 2.0;
        clampCamera();
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        calculateFrame();
        if (!insideFrame(mouseX, mouseY)) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // GLFW numbers the right button 1 and the left button 0.
        if (button == 1) {
            rightDragging = true;
            return true;
        }
        if (button == 0) {
            teleportToMapPoint(mouseX, mouseY);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Cleared wherever the release happens, so a drag always ends.
        if (button == 1) {
            rightDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        calculateFrame();
        // There is no panning at zoom 1, where clampCamera pins the centre anyway.
        if (button == 1 && rightDragging && zoom > 1.0) {
            double visibleU = 1.0 / zoom;
            double visibleV = 1.0 / zoom;
            // Subtracting makes the map follow the cursor. Dragging 100 pixels right across an
            // 800-pixel frame at zoom 2 moves the centre left by 100/800 x 0.5 = 0.0625.
            centerU -= (deltaX / frameWidth) * visibleU;
            centerV -= (deltaY / frameHeight) * visibleV;
            clampCamera();
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    private boolean insideFrame(double mouseX, double mouseY) {
        // The edges are inclusive, matching the bounds used to filter markers.
        return mouseX >= frameLeft && mouseX <= frameLeft + frameWidth && mouseY >= frameTop && mouseY <= frameTop + frameHeight;
    }

    private void teleportToMapPoint(double mouseX, double mouseY) {
        double u = screenToMapU(mouseX);
        double v = screenToMapV(mouseY);
        // Ignores points that map outside the texture.
        if (u < 0.0 || u > 1.0 || v < 0.0 || v > 1.0) {
            return;
        }
        // Inverse of the world-to-U mapping: U 0.5 gives X 0, and U 0 gives X -2,291,500.
        int targetX = (int) Math.round(u * WORLD_WIDTH - WORLD_WIDTH / 2.0);
        int targetZ = (int) Math.round(v * WORLD_HEIGHT - WORLD_HEIGHT / 2.0);
        class_310 client = class_310.method_1551();
        // A connection handler is needed to send the command.
        if (client.field_1724 == null || client.field_1724.field_3944 == null) {
            return;
        }
        client.field_1724.method_7353(class_2561.method_43470("§b[GeoEldeGaia Map] 移動先 X=" + targetX + " Z=" + targetZ), false);
        // The move is sent as a command string with a fixed Y of 180, rather than being applied
        // locally; the screen then closes.
        client.field_1724.field_3944.method_45730("tp @s " + targetX + " 180 " + targetZ);
        this.method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Switches texture while keeping the zoom and centre.
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            simpleMap = !simpleMap;
            return true;
        }
        // Resets to the whole-map view, which clampCamera would also allow at zoom 1.
        if (keyCode == GLFW.GLFW_KEY_R) {
            zoom = 1.0;
            centerU = 0.5;
            centerV = 0.5;
            return true;
        }
        // M closes the screen, matching the default key that opens it; other keys, including Esc,
        // go to the superclass handler.
        if (keyCode == GLFW.GLFW_KEY_M) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * The yaw is split into quarter turns, with +0.5 rounding to the nearest one and & 3 wrapping
     * into 0 to 3, even for negative yaw. Yaw 90 gives floor(1.5) = 1, case 1; yaw -90 gives
     * floor(-0.5) = -1, and -1 & 3 = 3, the default; yaw 44 gives floor(0.99) = 0.
     */
    public static String facingName(float yaw) {
        return switch (class_3532.method_15375((yaw / 90.0F) + 0.5F) & 3) {
            case 0 -> "南";
            case 1 -> "西";
            case 2 -> "北";
            default -> "東";
        };
    }
}
