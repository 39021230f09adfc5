/*
 * Checks how TalleniaWorldGen queues chunks, using Game to place the player, type commands and run
 * ticks, and reading the log each call returns. Each test starts at the same column far from the
 * origin and turns fast mode off so that a conversion spans several ticks.
 */
package jp.tallenia.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** TalleniaWorldGen's queue, driven by the automatic pass and the area command. */
class QueueingTest {
    private static final int X = -900000;
    private static final int Z = 100000;
    /**
     * The player's chunk as the log prints it: floorDiv(-900000, 16) = -56250 and floorDiv(100000,
     * 16) = 6250, giving "-56250, 6250".
     */
    private static final String CHUNK = Math.floorDiv(X, 16) + ", " + Math.floorDiv(Z, 16);

    @Test
    void aQueuedChunkIsNotQueuedTwiceAndAMarkedChunkIsSkipped() {
        Game.at(X, Z);
        Game.input("/geoeldegaia fast off");
        Game.input("/geoeldegaia area 1");
        String pass = Game.ticks(10);
        // Within these ten ticks the automatic pass must not queue a chunk again if area has
        // already queued it or it is already marked.
        assertFalse(pass.contains("Queued chunk"), pass);
        assertTrue(TalleniaWorldGen.queuedTaskCount() <= 9);
        Game.untilIdle();
    }

    @Test
    void slowModeTakesFourTicksAChunkAndFastModeOne() {
        Game.at(X, Z);
        Game.input("/geoeldegaia fast off");
        Game.input("/geoeldegaia area 0");
        assertFalse(Game.ticks(2).contains("Converted chunk"));
        // With fast mode off, two ticks after the area command finish nothing and the next one
        // converts CHUNK.
        assertTrue(Game.ticks(1).contains("Converted chunk " + CHUNK));
        Game.input("/geoeldegaia fast on");
        // Area queues the chunk again even though it was converted above, and with fast mode on
        // the command's own output already holds the conversion.
        assertTrue(Game.input("/geoeldegaia area 0").contains("Converted chunk " + CHUNK));
    }

    @Test
    void aForcedAreaRestartsItsChunkAndClearingLeavesItUnmarked() {
        Game.at(X, Z);
        Game.input("/geoeldegaia fast off");
        Game.input("/geoeldegaia area 0");
        Game.ticks(1);
        Game.input("/geoeldegaia area 0");
        // Repeating area 0 after one tick restarts the chunk, so two ticks again finish nothing
        // and only the third converts it.
        assertFalse(Game.ticks(2).contains("Converted chunk"), "restarted at column 0");
        assertTrue(Game.ticks(1).contains("Converted chunk " + CHUNK));

        Game.afterAutomaticPass();
        Game.input("/geoeldegaia area 0");
        assertTrue(Game.input("/geoeldegaia clear").contains("待機中のチャンクを 1 件削除しました。"));
        assertEquals(0, TalleniaWorldGen.queuedTaskCount());
        // The chunk's corner at y -63 must lack field_10201, the block that ServerJobsTest finds
        // there in converted chunks, so the next ticks queue the chunk again.
        assertNotEquals("field_10201", Game.block(Math.floorDiv(X, 16) * 16, -63, Math.floorDiv(Z, 16) * 16).toString());
        assertTrue(Game.ticks(10).contains("Queued chunk " + CHUNK), "an unmarked chunk is queued again");
        Game.untilIdle();
    }
}
