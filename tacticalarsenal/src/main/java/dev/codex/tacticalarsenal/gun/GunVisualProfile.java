/*
 * Picks the tracer style and muzzle offset for a single gun shot. forWeapon looks up a per-id
 * table whose offsets are in source units and converts them through source, which divides by
 * SOURCE_UNITS_PER_BLOCK and flips the sign of the side axis. Ids missing from the table fall back
 * to a per-category profile whose offsets are already in blocks and are used unchanged. forShot
 * runs before forWeapon and swaps in a second muzzle position for the elite on odd pattern
 * indices.
 */
package dev.codex.tacticalarsenal.gun;

public record GunVisualProfile(
        TracerStyle tracerStyle,
        float muzzleForward,
        float muzzleSide,
        float muzzleUp) {
    /**
     * patternIndex only matters for the elite; every other id gets the same profile as forWeapon.
     */
    public static GunVisualProfile forShot(GunDefinition gun, int patternIndex) {
        // The low-bit test alternates per shot. Index 0 uses the forWeapon elite entry (side
        // -3.066, which turns positive after source flips it), and index 1 uses this entry (side
        // 3.105, which turns negative), so the tracers switch sides. Negative odd indices also
        // have the low bit set.
        if (gun.id().equals("elite") && (patternIndex & 1) != 0) {
            return source(TracerStyle.PISTOL, 23.496F, 3.105F, -1.799F);
        }
        return forWeapon(gun);
    }

    public static GunVisualProfile forWeapon(GunDefinition gun) {
        return switch (gun.id()) {
            case "glock" -> source(TracerStyle.PISTOL, 21.775F, -2.805F, -1.975F);
            case "usp_silencer" -> source(TracerStyle.PISTOL, 30.599F, -2.800F, -2.361F);
            case "hkp2000" -> source(TracerStyle.PISTOL, 21.320F, -2.801F, -1.704F);
            case "p250" -> source(TracerStyle.PISTOL, 21.729F, -2.820F, -1.623F);
            case "fiveseven" -> source(TracerStyle.PISTOL, 22.214F, -2.825F, -1.692F);
            case "tec9" -> source(TracerStyle.PISTOL, 27.931F, -5.126F, -3.697F);
            case "elite" -> source(TracerStyle.PISTOL, 23.752F, -3.066F, -1.754F);
            case "desert_eagle" -> source(TracerStyle.PISTOL, 24.317F, -3.830F, -1.220F);
            case "revolver" -> source(TracerStyle.PISTOL, 24.558F, -3.634F, -1.894F);
            case "cz75a" -> source(TracerStyle.PISTOL, 23.526F, -2.805F, -1.753F);

            case "mp5sd" -> source(TracerStyle.SMG, 38.905F, -5.166F, -4.330F);
            case "ump45" -> source(TracerStyle.SMG, 34.674F, -5.162F, -4.139F);
            case "p90" -> source(TracerStyle.SMG, 24.058F, -5.247F, -3.181F);
            case "mac10" -> source(TracerStyle.SMG, 28.289F, -6.171F, -3.444F);
            case "mp7" -> source(TracerStyle.SMG, 27.101F, -5.278F, -3.958F);
            case "bizon" -> source(TracerStyle.SMG, 33.442F, -5.107F, -3.014F);
            case "mp9" -> source(TracerStyle.SMG, 22.783F, -4.759F, -2.531F);

            case "ak47" -> source(TracerStyle.ASSAULT_RIFLE, 37.422F, -4.938F, -3.394F);
            case "m4a1_silencer" -> source(TracerStyle.ASSAULT_RIFLE, 46.463F, -4.830F, -3.374F);
            case "m4a4" -> source(TracerStyle.ASSAULT_RIFLE, 35.620F, -4.975F, -3.707F);
            case "famas" -> source(TracerStyle.ASSAULT_RIFLE, 36.464F, -6.028F, -4.783F);
            case "galilar" -> source(TracerStyle.ASSAULT_RIFLE, 34.673F, -5.319F, -3.601F);
            case "aug" -> source(TracerStyle.ASSAULT_RIFLE_AUG, 29.957F, -3.597F, -2.666F);
            case "sg556" -> source(TracerStyle.ASSAULT_RIFLE_AUG, 40.466F, -5.134F, -3.871F);

            case "awp" -> source(TracerStyle.SNIPER_RIFLE, 54.128F, -5.022F, -3.124F);
            case "ssg08" -> source(TracerStyle.SSG_SNIPER, 48.901F, -5.688F, -3.681F);
            case "g3sg1" -> source(TracerStyle.SSG_SNIPER, 45.492F, -5.287F, -4.119F);
            case "scar20" -> source(TracerStyle.SCAR_SNIPER, 44.474F, -5.690F, -4.370F);

            case "negev" -> source(TracerStyle.MACHINE_GUN, 45.371F, -7.503F, -3.870F);
            case "m249" -> source(TracerStyle.MACHINE_GUN, 52.925F, -7.430F, -3.928F);

            case "sawedoff" -> source(TracerStyle.SHOTGUN, 35.318F, -4.309F, -2.752F);
            case "nova" -> source(TracerStyle.SHOTGUN, 42.230F, -4.268F, -3.652F);
            case "mag7" -> source(TracerStyle.SHOTGUN, 39.795F, -6.293F, -5.040F);
            case "xm1014" -> source(TracerStyle.SHOTGUN, 39.730F, -4.274F, -4.177F);
            // Unknown ids land here, so a gun with no table entry still gets a tracer and an
            // offset from its category.
            default -> fallback(gun.category());
        };
    }

    /**
     * Converts source-unit offsets to blocks. y is negated, so a table side value of -2.805 yields
     * a positive muzzleSide.
     */
    private static GunVisualProfile source(TracerStyle style, float x, float y, float z) {
        return new GunVisualProfile(style, x / GunDefinition.SOURCE_UNITS_PER_BLOCK, -y / GunDefinition.SOURCE_UNITS_PER_BLOCK, z / GunDefinition.SOURCE_UNITS_PER_BLOCK);
    }

    /**
     * These values skip the unit conversion and the sign flip. The switch has no default, so
     * adding a WeaponCategory constant fails to compile until it gets a case here.
     */
    private static GunVisualProfile fallback(WeaponCategory category) {
        return switch (category) {
            case PISTOL -> new GunVisualProfile(TracerStyle.PISTOL, 0.46F, 0.06F, -0.04F);
            case SMG -> new GunVisualProfile(TracerStyle.SMG, 0.62F, 0.10F, -0.07F);
            case RIFLE -> new GunVisualProfile(TracerStyle.ASSAULT_RIFLE, 0.72F, 0.10F, -0.07F);
            case SNIPER_RIFLE -> new GunVisualProfile(TracerStyle.SNIPER_RIFLE, 0.94F, 0.10F, -0.07F);
            case SHOTGUN -> new GunVisualProfile(TracerStyle.SHOTGUN, 0.76F, 0.10F, -0.08F);
            case MACHINE_GUN -> new GunVisualProfile(TracerStyle.MACHINE_GUN, 0.94F, 0.14F, -0.08F);
        };
    }
}
