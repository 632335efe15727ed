// Stand-in for Minecraft's KeyMapping: a named binding whose presses the host sets and the mod reads.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = new InputConstants.Key(type, keyCode);
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    /** True once for each press since the last call, as the game's key handling consumes clicks. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public void setDown(boolean down) {
        // A press also counts a click here; in the game, setDown only sets the state and clicks
        // are counted elsewhere.
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** The mapping bound to this key, or null. */
    public static KeyMapping byKey(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                return mapping;
            }
        }
        return null;
    }

    public static List<KeyMapping> all() {
        return List.copyOf(ALL);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
