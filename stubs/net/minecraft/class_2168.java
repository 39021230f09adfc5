// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command; answers go to that player's chat.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2168 {
    private final class_3218 world;
    private final class_3222 player;

    public class_2168(class_3218 world, class_3222 player) {
        this.world = world;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public class_3218 method_9225() {
        return player == null ? world : player.method_51469();
    }

    /**
     * broadcastToOps is ignored here; in the game it also sends the feedback to operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        tell(feedback.get());
    }

    public void method_9213(class_2561 error) {
        tell(class_2561.method_43470("§c" + error.getString()));
    }

    private void tell(class_2561 text) {
        if (player != null) {
            player.method_7353(text, false);
        } else {
            System.out.println(text.getString());
        }
    }
}
