/*
 * Server-side hitscan shooting for non-player combatants. fire turns the eye-to-aim-point vector
 * into a direction and widens spread from the gun's accuracy stats, the shooter's movement, its
 * airborne state and skill error. It then plays muzzle effects and traces one ray per projectile
 * against blocks and living entities, damaging through BallisticsService and broadcasting tracers
 * to nearby players. hasFriendlySafeLine is a separate check for an ally standing between shooter
 * and target. Nothing is stored between calls; the class holds only constants.
 */
package dev.codex.tacticalarsenal.npc;

import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunVisualProfile;
import dev.codex.tacticalarsenal.gun.TracerStyle;
import dev.codex.tacticalarsenal.network.TracerPayload;
import dev.codex.tacticalarsenal.registry.ModSounds;
import dev.codex.tacticalarsenal.server.BallisticsService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CombatantBallistics {
    /**
     * Amount the ray's bounding box grows when gathering entity candidates, so entities beside the
     * ray are still collected for the exact clip test.
     */
    private static final double ENTITY_CORRIDOR_INFLATION = 1.25D;
    /**
     * Squared form of 192 blocks: a player this close to either end of a tracer receives it.
     */
    private static final double TRACER_BROADCAST_RANGE_SQR = 192D * 192D;

    private CombatantBallistics() {
    }

    /**
     * Returns false when a living ally's widened hitbox is entered by the eye-to-target segment
     * clearly before the target point. It returns true otherwise, including when no allies are
     * nearby.
     */
    public static boolean hasFriendlySafeLine(
            final ServerLevel level,
            final CombatantEntity shooter,
            final LivingEntity intendedTarget
    ) {
        final Vec3 start = shooter.getEyePosition();
        // Aims at the target's horizontal center, at 62 percent of its height above the bottom of
        // its box.
        final Vec3 targetPoint = new Vec3(
                intendedTarget.getX(),
                intendedTarget.getBoundingBox().minY + intendedTarget.getBbHeight() * 0.62D,
                intendedTarget.getZ()
        );
        final double intendedDistance = start.distanceTo(targetPoint);
        // The candidate box around the sight line is widened by 0.35 so allies just off the line
        // are still checked.
        final AABB corridor = new AABB(start, targetPoint).inflate(0.35D);
        for (Entity entity : level.getEntities(shooter, corridor, entity -> entity instanceof LivingEntity living
                && living.isAlive() && shooter.isFriendlyTo(living))) {
            final Optional<Vec3> intersection = entity.getBoundingBox()
                    .inflate(entity.getPickRadius() + 0.05F)
                    .clip(start, targetPoint);
            // The 0.15 margin ignores intersections at or just before the target point. For
            // example, with the target 10 blocks away, an ally entered at 9.9 does not block the
            // shot, but one at 9.8 does.
            if (intersection.isPresent() && start.distanceTo(intersection.get()) < intendedDistance - 0.15D) {
                return false;
            }
        }
        return true;
    }

    public static void fire(
            final ServerLevel level,
            final CombatantEntity shooter,
            final GunDefinition gun,
            final Vec3 aimPoint,
            final int patternIndex,
            final float skillError
    ) {
        final Vec3 eye = shooter.getEyePosition();
        Vec3 forward = aimPoint.subtract(eye);
        // Skips the shot when the aim point sits on the eye, since such a vector has no usable
        // direction to normalize.
        if (forward.lengthSqr() < 1.0E-8D) {
            return;
        }
        forward = forward.normalize();
        // Blocks per tick times 20 gives blocks per second, which is scaled to source units and
        // divided by the gun's move-speed limit (at least 1), then clamped to 0..1. Moving at the
        // gun's full speed gives 1, which applies the full movement inaccuracy.
        final float movementFactor = Mth.clamp(
                (float) (shooter.getDeltaMovement().horizontalDistance() * 20.0D * GunDefinition.SOURCE_UNITS_PER_BLOCK
                        / Math.max(1.0F, gun.maximumMoveSpeed(false))),
                0.0F,
                1.0F
        );
        // The spread radius is in the same units as the unit forward vector. A negative skill
        // error adds nothing.
        float spread = gun.spread(false)
                + gun.standingInaccuracy(false)
                + gun.movementInaccuracy(false) * movementFactor
                + Math.max(0.0F, skillError);
        // Airborne shooters also add the gun's jump inaccuracy.
        if (!shooter.onGround()) {
            spread += gun.jumpInaccuracy(false);
        }

        // The muzzle point and firing effects are computed once per shot and shared by every
        // projectile of a multi-pellet gun.
        final GunVisualProfile visual = GunVisualProfile.forShot(gun, patternIndex);
        final Vec3 muzzle = muzzlePosition(shooter, eye, forward, visual);
        playShotEffects(level, shooter, gun, muzzle);

        for (int projectile = 0; projectile < gun.projectiles(); projectile++) {
            // The pellet key patternIndex*31+projectile gives each pellet its own angle offset;
            // for example, pattern 2, pellet 1 gives 63.
            final Vec3 direction = applySpread(shooter, forward, spread, patternIndex * 31 + projectile);
            // Each ray starts at the eye, not the muzzle, and reaches out to the gun's maximum
            // range.
            final Vec3 terminal = trace(level, shooter, gun, eye, eye.add(direction.scale(gun.maximumRange())));
            // Non-shotgun styles send one tracer per shot, for the first projectile only, while
            // the shotgun style sends one per pellet. Tracers are drawn from the muzzle even
            // though the hit ray started at the eye.
            if (projectile == 0 || visual.tracerStyle() == TracerStyle.SHOTGUN) {
                sendTracer(level, shooter, gun.id(), patternIndex, muzzle, terminal, visual.tracerStyle());
            }
        }
    }

    /**
     * Picks a direction uniformly inside a disc of the given radius perpendicular to forward.
     * Taking the square root of the random value spreads samples evenly over the disc's area
     * instead of bunching them near the center.
     */
    private static Vec3 applySpread(
            final CombatantEntity shooter,
            final Vec3 forward,
            final float radius,
            final int patternIndex
    ) {
        // When the aim is nearly vertical, crossing it with straight up would give almost nothing,
        // so the x axis is used as the reference instead.
        final Vec3 worldUp = Math.abs(forward.y) > 0.98D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        final Vec3 right = forward.cross(worldUp).normalize();
        final Vec3 up = right.cross(forward).normalize();
        // Adding patternIndex times the golden angle (about 2.4 radians) to a random angle
        // staggers successive pellets around the disc.
        final double angle = shooter.getRandom().nextDouble() * Math.PI * 2.0D + patternIndex * 2.399963D;
        final double sampledRadius = Math.sqrt(shooter.getRandom().nextDouble()) * radius;
        return forward.add(right.scale(Math.cos(angle) * sampledRadius))
                .add(up.scale(Math.sin(angle) * sampledRadius))
                .normalize();
    }

    /**
     * Resolves one ray by finding the first block collider, then the nearest pickable living
     * entity before it, and returns where the ray stops. Only a non-friendly entity reached no
     * farther than the block takes damage.
     */
    private static Vec3 trace(
            final ServerLevel level,
            final CombatantEntity shooter,
            final GunDefinition gun,
            final Vec3 start,
            final Vec3 requestedEnd
    ) {
        final BlockHitResult blockHit = level.clip(new ClipContext(
                start,
                requestedEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                shooter
        ));
        // On a miss the full requested end is kept, so entities out to maximum range are still
        // tested.
        final Vec3 physicalEnd = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation()
                : requestedEnd;
        final double blockDistance = start.distanceTo(physicalEnd);
        final List<EntityIntersection> intersections = new ArrayList<>();
        final AABB corridor = new AABB(start, physicalEnd).inflate(ENTITY_CORRIDOR_INFLATION);
        for (Entity entity : level.getEntities(shooter, corridor,
                candidate -> candidate instanceof LivingEntity living && living.isAlive() && living.isPickable())) {
            // Hitboxes are widened by the entity's pick radius plus 0.03, which makes hits
            // slightly forgiving.
            final AABB hitbox = entity.getBoundingBox().inflate(entity.getPickRadius() + 0.03F);
            hitbox.clip(start, physicalEnd)
                    .ifPresent(position -> intersections.add(new EntityIntersection(
                            (LivingEntity) entity,
                            position,
                            start.distanceTo(position)
                    )));
        }
        intersections.sort(Comparator.comparingDouble(EntityIntersection::distance));
        // The test uses <=, so an entity at exactly the block's distance still counts as hit.
        if (!intersections.isEmpty() && intersections.get(0).distance() <= blockDistance) {
            final EntityIntersection hit = intersections.get(0);
            // A friendly entity absorbs the shot: the tracer ends on it, it takes no damage, and
            // nothing behind it is hit.
            if (shooter.isFriendlyTo(hit.entity())) {
                return hit.position();
            }
            BallisticsService.applyDirectHit(level, shooter, hit.entity(), gun, hit.position(), hit.distance(), 1.0F);
            return hit.position();
        }
        // Smoke marks block impacts only; a ray that runs out of range leaves no particles.
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            level.sendParticles(
                    ParticleTypes.SMOKE,
                    physicalEnd.x,
                    physicalEnd.y,
                    physicalEnd.z,
                    2,
                    0.03D,
                    0.03D,
                    0.03D,
                    0.01D
            );
        }
        return physicalEnd;
    }

    /**
     * Places the muzzle by moving from the eye along the aim, sideways toward the main hand, and
     * upward, using the visual profile's distances. For left-handed shooters the sideways offset
     * is mirrored.
     */
    private static Vec3 muzzlePosition(
            final CombatantEntity shooter,
            final Vec3 eye,
            final Vec3 forward,
            final GunVisualProfile visual
    ) {
        // The right vector comes from body yaw plus 90 degrees and stays level with the ground, so
        // pitch does not tilt the sideways offset.
        final Vec3 right = Vec3.directionFromRotation(0.0F, shooter.getYRot() + 90.0F);
        final Vec3 up = right.cross(forward).normalize();
        final float heldSide = shooter.getMainArm() == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        return eye.add(forward.scale(visual.muzzleForward()))
                .add(right.scale(visual.muzzleSide() * heldSide))
                .add(up.scale(visual.muzzleUp()));
    }

    /**
     * Plays the firing sound at eye height and emits muzzle particles. Suppressed guns skip the
     * flame and emit one smoke particle instead of two.
     */
    private static void playShotEffects(
            final ServerLevel level,
            final CombatantEntity shooter,
            final GunDefinition gun,
            final Vec3 muzzle
    ) {
        level.playSound(
                null,
                shooter.getX(),
                shooter.getEyeY(),
                shooter.getZ(),
                ModSounds.fire(gun.id()),
                shooter.combatantTeam() == CombatantTeam.NATURAL ? SoundSource.HOSTILE : SoundSource.PLAYERS,
                ModSounds.fireVolume(gun.id()),
                ModSounds.firePitch(gun.id(), shooter.getRandom())
        );
        if (!gun.suppressed()) {
            level.sendParticles(ParticleTypes.FLAME, muzzle.x, muzzle.y, muzzle.z, 1, 0, 0, 0, 0);
        }
        level.sendParticles(
                ParticleTypes.SMOKE,
                muzzle.x,
                muzzle.y,
                muzzle.z,
                gun.suppressed() ? 1 : 2,
                0.02D,
                0.02D,
                0.02D,
                0.01D
        );
    }

    /**
     * Builds one TracerPayload and sends it to every player in the level who is near either end
     * and has the tracer channel registered.
     */
    private static void sendTracer(
            final ServerLevel level,
            final CombatantEntity shooter,
            final String weaponId,
            final int patternIndex,
            final Vec3 start,
            final Vec3 end,
            final TracerStyle style
    ) {
        // Tracers of near-zero length, such as a hit right at the muzzle, are not sent.
        if (start.distanceToSqr(end) < 1.0E-6D) {
            return;
        }
        final TracerPayload payload = TracerPayload.between(
                shooter.getId(),
                weaponId,
                patternIndex,
                start,
                end,
                style
        );
        for (ServerPlayer viewer : level.players()) {
            // Players are checked against both ends, so viewers near the impact but far from the
            // shooter still see the tracer.
            if ((viewer.position().distanceToSqr(start) <= TRACER_BROADCAST_RANGE_SQR
                    || viewer.position().distanceToSqr(end) <= TRACER_BROADCAST_RANGE_SQR)
                    && ServerPlayNetworking.canSend(viewer, TracerPayload.TYPE)) {
                ServerPlayNetworking.send(viewer, payload);
            }
        }
    }

    /**
     * One candidate hit: the entity, where the ray enters its widened box, and that point's
     * distance from the ray start, which is used for sorting.
     */
    private record EntityIntersection(LivingEntity entity, Vec3 position, double distance) {
    }
}
