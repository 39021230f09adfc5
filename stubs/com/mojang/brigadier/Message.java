// Stand-in for Mojang's Brigadier Message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
