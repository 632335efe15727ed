/*
 * Broad weapon classes; GunVisualProfile.fallback has a case for each.
 */
package dev.codex.tacticalarsenal.gun;

public enum WeaponCategory {
    PISTOL,
    SMG,
    RIFLE,
    SNIPER_RIFLE,
    SHOTGUN,
    MACHINE_GUN
}
