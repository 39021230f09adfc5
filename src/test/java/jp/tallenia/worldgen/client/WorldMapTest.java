/*
 * Drives the client world map through Game's input strings (keys, wheel scrolls, right drags,
 * clicks and chat commands) and reads the draw log that the host prints for each frame. REAL and
 * SIMPLE are the start of the texture draw into the fixed 388 x 194 frame at 46, 28. The text
 * after them is the source offset and size within the 1536 x 768 texture, so zoom and pan are read
 * from those numbers. Each test begins with the player at the origin.
 */
package jp.tallenia.worldgen.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.tallenia.worldgen.Game;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The M key, the client commands and the world map screen, at the host's 480 x 270 window. */
class WorldMapTest {
    private static final String REAL = "[draw] texture tallenia_worldgen:textures/gui/world_map_real.png at 46,28 388x194 from ";
    private static final String SIMPLE = "[draw] texture tallenia_worldgen:textures/gui/world_map_simple.png at 46,28 388x194 from ";

    @BeforeEach
    void closedMapAtTheOrigin() {
        class_310.method_1551().method_1507(null);
        Game.at(0, 0);
    }

    @Test
    void theMKeyOpensAndClosesTheMap() {
        String frame = Game.input("key M");
        assertTrue(frame.contains("[screen] opened: 青山世界地図"), frame);
        // At 100% the whole 1536 x 768 texture is drawn from 0, 0, and no WARNING line may appear.
        assertTrue(frame.contains(REAL + "0.0,0.0 1536x768 of 1536x768"), frame);
        assertFalse(frame.contains("WARNING"));
        assertTrue(Game.input("key M").contains("[screen] closed"));
    }

    @Test
    void clientCommandsOpenTheMapAndPrintThePosition() {
        String opened = Game.input("/geoeldegaia map");
        assertTrue(opened.contains("[screen] opened: 青山世界地図"), opened);
        Game.input("key ESCAPE");
        assertNull(class_310.method_1551().field_1755);
        Main.PLAYER.setPosition(12.7, 100.0, -3.2, 90.0F, 0.0F);
        Game.ticks(1);
        // Yaw 90 is named 西. z -3.2 prints as -4 and x 12.7 as 12, so coordinates are floored, not
        // cut toward zero.
        assertTrue(Game.input("/geoeldegaia pos").contains("§b[GeoEldeGaia Map] X=12  Y=100  Z=-4  方角=西"));
    }

    @Test
    void theScreenDrawsTheMapMarkersAndHeaderAndSwitchesAndResets() {
        String frame = Game.input("/geoeldegaia map");
        assertTrue(frame.contains("現在地  X=0  Y=100  Z=0  |  方角="), frame);
        // At 100% only names of level 3 and up are listed: 青山都 and 東大砂都 appear, and 南東都市 stays
        // hidden until the map is zoomed.
        assertTrue(frame.contains(": 青山都") && frame.contains(": 東大砂都") && !frame.contains(": 南東都市"), "names of level 3 and up at 1x");
        assertTrue(frame.contains("［リアル地図 / 100%］"));
        String simple = Game.input("key SPACE");
        assertTrue(simple.contains(SIMPLE + "0.0,0.0 1536x768") && !simple.contains("WARNING"), simple);
        for (int i = 0; i < 4; i++) {
            Game.input("scroll 240 125 1");
        }
        String zoomed = Game.input("key SPACE");
        // Four wheel steps at the frame centre divide the size by 1.25 each time: 1536 / 1.25^4 =
        // 629.1 and 768 / 1.25^4 = 314.6. The centre stays fixed, so the offset is (1536 - 629.1)
        // / 2 = 453.4 and (768 - 314.6) / 2 = 226.7.
        assertTrue(zoomed.contains(REAL + "453.4,226.7 629x315") && zoomed.contains(": 南東都市"), zoomed);
        assertTrue(Game.input("key R").contains(REAL + "0.0,0.0 1536x768"));
        assertTrue(Game.input("key ESCAPE").contains("[screen] closed"));
    }

    @Test
    void zoomStaysWithin1And16AboutTheCursor() {
        Game.input("key M");
        // From 1x, one step at the top-left corner keeps the offset at 0 and gives 1536 / 1.25 =
        // 1228.8. The next step at the centre keeps texture point 614.4 under the cursor: 614.4 -
        // 983.0 / 2 = 122.9.
        assertTrue(Game.input("scroll 46 28 1").contains(REAL + "0.0,0.0 1229x614"), "the corner under the cursor stays put");
        assertTrue(Game.input("scroll 240 125 1").contains(REAL + "122.9,61.4 983x492"), "so does the centre");
        for (int i = 0; i < 20; i++) {
            Game.input("scroll 46 28 1");
        }
        String max = Game.input("scroll 46 28 1");
        // The zoom stops at 16x, which is 1536 / 16 = 96 by 48, and steps at the corner keep the
        // offset at 122.9, 61.4.
        assertTrue(max.contains(REAL + "122.9,61.4 96x48") && max.contains("1600%］"), max);
        for (int i = 0; i < 30; i++) {
            Game.input("scroll 240 125 -1");
        }
        assertTrue(Game.input("scroll 240 125 -1").contains(REAL + "0.0,0.0 1536x768"));
        assertTrue(Game.input("scroll 5 5 1").contains(REAL + "0.0,0.0 1536x768"), "outside the frame the wheel does nothing");
    }

    @Test
    void rightDragPansWithinTheTexture() {
        Game.input("key M");
        assertTrue(Game.input("drag 240 125 50 0").contains(REAL + "0.0,0.0 1536x768"), "no panning at 1x");
        for (int i = 0; i < 4; i++) {
            Game.input("scroll 240 125 1");
        }
        String panned = Game.input("drag 240 125 -40 0");
        // At 629.1 texture pixels per 388 screen pixels, dragging 40 to the left moves the offset
        // 40 * 629.1 / 388 = 64.9 to the right: 453.4 + 64.9 = 518.3.
        assertTrue(panned.contains(REAL + "518.3,226.7 629x315"), panned);
        // The offset is clamped to the texture, at most 1536 - 629.1 = 906.9 and 768 - 314.6 =
        // 453.4, and at least 0.
        assertTrue(Game.input("drag 240 125 -4000 -4000").contains(REAL + "906.9,453.4 629x315"));
        assertTrue(Game.input("drag 240 125 4000 4000").contains(REAL + "0.0,0.0 629x315"));
    }

    @Test
    void aLeftClickInsideTheMapTeleportsThePlayerThereAndOneOutsideIsIgnored() {
        Game.input("key M");
        String outside = Game.input("click 5 5");
        assertFalse(outside.contains("移動先"));
        assertTrue(class_310.method_1551().field_1755 instanceof WorldMapScreen);

        String click = Game.input("click 143 76");
        // The expected numbers fit a frame spanning x ±2291500 and z ±1145500. A click 97 of 388
        // pixels across gives -2291500 + 4583000 / 4 = -1145750, and 48 of 194 down gives -1145500
        // + 2291000 * 48 / 194 ≈ -578655.
        assertTrue(click.contains("§b[GeoEldeGaia Map] 移動先 X=-1145750 Z=-578655"), click);
        assertTrue(click.contains("Teleported Player to -1145750.0, 180.0, -578655.0") && click.contains("[screen] closed"), click);
        assertEquals(-1145750.0, Main.PLAYER.method_23317());
        assertEquals(180.0, Main.PLAYER.method_23318());
    }

    @Test
    void facingNamesTheNearestQuarterTurn() {
        // Yaw 0 is 南, and each 90 degrees is the next quarter, with 45 rounding up to 西. Angles
        // wrap by 360, so -450 is -90 (東) and 360 is 0 (南).
        assertEquals("南", WorldMapScreen.facingName(0.0F));
        assertEquals("南", WorldMapScreen.facingName(44.0F));
        assertEquals("西", WorldMapScreen.facingName(45.0F));
        assertEquals("北", WorldMapScreen.facingName(180.0F));
        assertEquals("東", WorldMapScreen.facingName(-90.0F));
        assertEquals("東", WorldMapScreen.facingName(-450.0F));
        assertEquals("南", WorldMapScreen.facingName(360.0F));
    }
}
