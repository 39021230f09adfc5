// Stand-in for Minecraft's RegistryKey (class_5321): a named key, compared by identity.
package net.minecraft;

public final class class_5321 {
    private final String id;

    class_5321(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
