// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to spawn logic.
package net.minecraft.world;

public final class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) {
        this.effectiveDifficulty = effectiveDifficulty;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }
}
