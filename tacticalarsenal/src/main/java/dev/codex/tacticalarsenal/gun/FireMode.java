/*
 * Two firing modes; AUTOMATIC changes how GunDefinition shapes each shot's recoil.
 */
package dev.codex.tacticalarsenal.gun;

public enum FireMode {
    SEMI_AUTOMATIC,
    AUTOMATIC
}
