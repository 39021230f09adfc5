// Stand-in for Minecraft's WorldChunk (class_2818): 16x16 columns, one array a 16-block section, made on first write.
package net.minecraft;

public class class_2818 {
    private final int bottomY;
    private final class_2680[][] sections;
    private boolean needsSaving;

    class_2818(int bottomY, int topY) {
        this.bottomY = bottomY;
        this.sections = new class_2680[(topY - bottomY) >> 4][];
    }

    class_2680 get(int x, int y, int z) {
        if (y < bottomY || y >= bottomY + sections.length * 16) {
            return class_2246.field_10124.method_9564();
        }
        class_2680[] section = sections[(y - bottomY) >> 4];
        class_2680 state = section == null ? null : section[index(x, y, z)];
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /**
     * Leaves the saving flag unchanged, unlike the game's chunk, which marks itself for saving
     * when a block changes.
     */
    void set(int x, int y, int z, class_2680 state) {
        int s = (y - bottomY) >> 4;
        if (sections[s] == null) {
            if (state.method_26215()) {
                return;
            }
            sections[s] = new class_2680[4096];
        }
        sections[s][index(x, y, z)] = state;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | z << 4 | x;
    }

    public void method_12008(boolean needsSaving) {
        this.needsSaving = needsSaving;
    }
}
