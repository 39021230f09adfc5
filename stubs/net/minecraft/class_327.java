// Stand-in for Minecraft's TextRenderer (class_327): fixed 6-pixel glyphs.
package net.minecraft;

public class class_327 {
    int width(class_2561 text) {
        return text.getString().length() * 6;
    }
}
