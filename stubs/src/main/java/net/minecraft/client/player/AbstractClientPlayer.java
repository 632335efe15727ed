// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;

public abstract class AbstractClientPlayer extends Player {
    /** The default skin: Steve, on the wide (4-pixel arm) model. */
    private static final Skin DEFAULT_SKIN = new Skin(
            new Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), PlayerModelType.WIDE);

    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public Skin getSkin() {
        // Always Steve; Minecraft uses the profile's skin or a UUID-based default.
        return DEFAULT_SKIN;
    }

    /** Every skin layer (jacket, sleeves...) is shown, the game's default customisation. */
    public boolean isModelPartShown(PlayerModelPart part) {
        return true;
    }

    public record Texture(Identifier texturePath) {
    }

    public record Skin(Texture body, PlayerModelType model) {
    }
}
