package dev.codex.tacticalarsenal.client.animation;

/** Semantic bones exposed by a firearm/knife model. */
public enum Bone {
    /**
     * Hand, weapon, magazine and action bones come in left and right pairs for dual-wield models.
     */
    ROOT,
    MAGAZINE,
    ACTION,
    MUZZLE,
    LEFT_HAND,
    RIGHT_HAND,
    LEFT_WEAPON,
    RIGHT_WEAPON,
    LEFT_MAGAZINE,
    RIGHT_MAGAZINE,
    LEFT_ACTION,
    RIGHT_ACTION
}
