/*
 * Three combatant tiers, each exposing its numeric level, 1 to 3, through level().
 */
package dev.codex.tacticalarsenal.npc;

public enum CombatantTier {
    TIER_1(1),
    TIER_2(2),
    TIER_3(3);

    private final int level;

    CombatantTier(final int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
