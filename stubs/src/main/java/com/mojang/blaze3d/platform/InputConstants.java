// Stand-in for Minecraft's InputConstants: the input kinds a key mapping is bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE
    }

    /** One physical key or mouse button. */
    public record Key(Type type, int value) {
    }
}
