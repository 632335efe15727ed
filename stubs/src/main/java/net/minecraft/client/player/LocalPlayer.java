// Stand-in for Minecraft's LocalPlayer: the player this client controls; moves by its input each tick.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec2;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientInput input;
    /** The view's lagging pitch and yaw, which the hand sways against. */
    public float xBob;
    public float yBob;
    public float xBobO;
    public float yBobO;
    private boolean sprinting;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.input = new ClientInput(minecraft.options);
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
    }

    @Override
    protected void aiStep() {
        xBobO = xBob;
        yBobO = yBob;
        xBob += (getXRot() - xBob) * 0.5F;
        yBob += (getYRot() - yBob) * 0.5F;
        input.tick();
        Vec2 move = input.getMoveVector();
        xxa = move.x;
        zza = move.y;
        super.aiStep();
    }

    /** Riding or similar would keep the hands busy; this stand-in has nothing to ride. */
    public boolean isHandsBusy() {
        return false;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public float getViewXRot(float partialTick) {
        // partialTick is ignored here and below; Minecraft interpolates from the last tick's
        // rotation.
        return getXRot();
    }

    public float getViewYRot(float partialTick) {
        return getYRot();
    }

    /** A sound at the player that only this client hears. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        ((ClientLevel) level()).playLocalSound(getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
}
