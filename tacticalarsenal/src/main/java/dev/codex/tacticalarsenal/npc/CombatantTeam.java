/*
 * The two sides a combatant can belong to; NATURAL shots use hostile sounds.
 */
package dev.codex.tacticalarsenal.npc;

public enum CombatantTeam {
    PLAYER,
    NATURAL
}
