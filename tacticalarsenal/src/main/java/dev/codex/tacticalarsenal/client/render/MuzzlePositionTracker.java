/*
 * Keeps the last rendered pair of dual-pistol muzzle positions for each entity, so a later shot
 * can start from the drawn barrel. capture stores or replaces a timestamped sample under the
 * entity id, and resolve returns one of its two points. Each method that reads or writes the map
 * is synchronized on the class. A sample older than 250 ms, or one captured for another weapon, is
 * removed and yields null.
 */
package dev.codex.tacticalarsenal.client.render;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

/**
 * Captures the transformed dual-pistol muzzle world positions during rendering
 * and replays them for the matching shot. Entries are tiny, immutable and
 * expire quickly.
 */
final class MuzzlePositionTracker {
    /**
     * 250 ms, measured against System.nanoTime.
     */
    private static final long SAMPLE_TTL_NANOS = 250_000_000L;
    private static final int MAX_ENTRIES = 256;

    private static final Map<Integer, HeldMuzzles> THIRD_PERSON = new HashMap<>();

    private MuzzlePositionTracker() {
    }

    static synchronized void capture(
            int entityId,
            String weaponId,
            HumanoidArm mainArm,
            Vec3 negativeX,
            Vec3 positiveX
    ) {
        long now = System.nanoTime();
        // Pruning only runs when a new entity id arrives at a full map; replacing an existing
        // entry never prunes.
        if (THIRD_PERSON.size() >= MAX_ENTRIES && !THIRD_PERSON.containsKey(entityId)) {
            prune(now);
        }
        THIRD_PERSON.put(entityId, new HeldMuzzles(
                weaponId,
                mainArm == null ? HumanoidArm.RIGHT : mainArm,
                negativeX,
                positiveX,
                now
        ));
    }

    /**
     * Even pattern indices are main-hand shots. Convert that hand back to the
     * +X/-X model-local emitter for both right- and left-handed players.
     */
    static synchronized Vec3 resolve(int entityId, String weaponId, int patternIndex) {
        long now = System.nanoTime();
        HeldMuzzles sample = THIRD_PERSON.get(entityId);
        if (sample == null
                || now - sample.capturedNanos > SAMPLE_TTL_NANOS
                || !sample.weaponId.equals(weaponId)
        ) {
            if (sample != null) {
                THIRD_PERSON.remove(entityId);
            }
            return null;
        }
        // For a right-handed shooter, index 0 is a main-hand shot, so positiveX is false and the
        // -X muzzle is returned. For a left-handed shooter the same index returns +X.
        boolean mainHandShot = (patternIndex & 1) == 0;
        boolean positiveX = sample.mainArm == HumanoidArm.LEFT ? mainHandShot : !mainHandShot;
        return positiveX ? sample.positiveX : sample.negativeX;
    }

    static synchronized void clear() {
        THIRD_PERSON.clear();
    }

    /**
     * Drops expired entries. If the map is still full afterwards, everything is cleared so the
     * insert that follows cannot grow it past the cap. It is only called from capture, under that
     * method's lock.
     */
    private static void prune(long now) {
        Iterator<HeldMuzzles> iterator = THIRD_PERSON.values().iterator();
        while (iterator.hasNext()) {
            if (now - iterator.next().capturedNanos > SAMPLE_TTL_NANOS) {
                iterator.remove();
            }
        }
        if (THIRD_PERSON.size() >= MAX_ENTRIES) {
            THIRD_PERSON.clear();
        }
    }

    private record HeldMuzzles(
            String weaponId,
            HumanoidArm mainArm,
            Vec3 negativeX,
            Vec3 positiveX,
            long capturedNanos
    ) {
    }
}
