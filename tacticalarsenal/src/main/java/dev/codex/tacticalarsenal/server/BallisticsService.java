/*
 * Fires hitscan gun shots on the server. fire works out an accuracy sample from the shooter's
 * stance, movement and airtime, then turns each projectile's direction. It walks each ray in fixed
 * steps, damaging living entities it crosses and spending penetration power on blocks until that
 * power, the surface count or the range runs out. The firing sound, muzzle particles and tracers
 * go out once per shot, while hit sounds are gathered per entity in a ShotHitEvents and played
 * after all projectiles are traced. applyDirectHit applies the same damage rules to one target and
 * plays its hit sound at once.
 */
package dev.codex.tacticalarsenal.server;

import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunVisualProfile;
import dev.codex.tacticalarsenal.gun.TracerStyle;
import dev.codex.tacticalarsenal.network.TracerPayload;
import dev.codex.tacticalarsenal.registry.ModCombatSounds;
import dev.codex.tacticalarsenal.registry.ModDamageTypes;
import dev.codex.tacticalarsenal.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BallisticsService {
	/**
	 * Step length of the ray walk in blocks; it also scales block penetration cost, so crossing
	 * one full block (about 12.5 steps) costs roughly that block's penetrationCost.
	 */
	private static final double TRACE_STEP = 0.08D;
	/**
	 * A trace stops where it enters a fifth solid block position; moving between adjacent solid
	 * blocks counts each one, and re-entering a block after air counts it again.
	 */
	private static final int MAX_SURFACES = 4;

	private BallisticsService() {
	}

	public static void fire(ServerPlayer shooter, GunDefinition gun, boolean requestedScope,
			boolean alternateFireMode, int patternIndex, float fireAccuracyPenalty) {
		ServerLevel level = shooter.level();
		boolean scoped = requestedScope && gun.canScope();
		Vec3 start = shooter.getEyePosition();
		AccuracySample accuracy = calculateAccuracy(shooter, gun, scoped, alternateFireMode, fireAccuracyPenalty);
		Vec3 effectDirection = shooter.getLookAngle();
		// Flips the sideways muzzle offset for left-handed shooters.
		float heldSide = shooter.getMainArm() == HumanoidArm.RIGHT ? 1.0F : -1.0F;
		GunVisualProfile visualProfile = GunVisualProfile.forShot(gun, patternIndex);
		Vec3 muzzle = muzzlePosition(shooter, start, effectDirection, visualProfile, heldSide);
		playShotEffects(level, shooter, muzzle, gun);
		ShotHitEvents hitEvents = new ShotHitEvents();

		int tracerFrequency = gun.tracerFrequency(scoped, alternateFireMode);
		// A tracer is shown on every tracerFrequency-th pattern index, e.g. frequency 3 shows on
		// indices 0, 3, 6; floorMod keeps negative indices in range, and a frequency of zero or
		// less turns tracers off.
		boolean showTracer = tracerFrequency > 0 && Math.floorMod(patternIndex, tracerFrequency) == 0;
		for (int projectile = 0; projectile < gun.projectiles(); projectile++) {
			// Each projectile gets its own index, e.g. pattern 2, projectile 1 gives 63.
			Vec3 direction = applySpread(shooter, effectDirection, accuracy.spread(), accuracy.inaccuracy(),
					patternIndex * 31 + projectile);
			Vec3 end = start.add(direction.scale(gun.maximumRange()));
			Vec3 terminal = trace(level, shooter, gun, start, end, direction, hitEvents);
			// Shotgun-style tracers draw one line per pellet; every other style draws only the
			// first projectile.
			boolean showProjectileTracer = showTracer
					&& (visualProfile.tracerStyle() == TracerStyle.SHOTGUN || projectile == 0);
			// Skips the tracer when the trace ended at or behind the muzzle, such as a wall
			// touching the barrel.
			if (showProjectileTracer && hasForwardTracerPath(start, muzzle, terminal, direction)) {
				sendTracer(level, shooter, gun.id(), patternIndex, muzzle, terminal,
						visualProfile.tracerStyle());
			}
		}
		// Played after all projectiles so a multi-pellet shot on one target makes a single hit
		// sound.
		hitEvents.play(level);
	}

	/**
	 * Unlike traced hits, the caller supplies distance and energy scale here.
	 */
	public static BulletHitResult applyDirectHit(ServerLevel level, LivingEntity shooter, LivingEntity target,
			GunDefinition gun, Vec3 hitPosition, double distanceBlocks, float energyScale) {
		return applyBulletDamage(level, shooter, target, gun, hitPosition, distanceBlocks, energyScale, true);
	}

	/**
	 * Adds stance, movement, airborne and external penalty terms into one inaccuracy value; spread
	 * is taken from the gun unchanged.
	 */
	private static AccuracySample calculateAccuracy(ServerPlayer shooter, GunDefinition gun, boolean scoped,
			boolean alternateFireMode, float fireAccuracyPenalty) {
		float inaccuracy = shooter.isCrouching()
				? gun.crouchingInaccuracy(scoped, alternateFireMode)
				: gun.standingInaccuracy(scoped, alternateFireMode);

		// Per-tick horizontal motion times 20 gives blocks per second, then converted into the
		// gun's own speed units.
		double sourceSpeed = shooter.getDeltaMovement().horizontalDistance() * 20.0D * GunDefinition.SOURCE_UNITS_PER_BLOCK;
		// The divisor is at least 1 so a zero maximum speed cannot divide by zero; clamping caps
		// the movement term at full movementInaccuracy.
		float moveFactor = Mth.clamp((float) (sourceSpeed / Math.max(1.0F, gun.maximumMoveSpeed(scoped))), 0.0F, 1.0F);
		inaccuracy += gun.movementInaccuracy(scoped, alternateFireMode) * moveFactor;

		if (!shooter.onGround()) {
			// Vertical speed of 0 (the apex) picks jumpApex, and 0.42 or more per tick picks
			// jumpInitial, with linear blending between.
			float verticalFactor = Mth.clamp((float) (Math.abs(shooter.getDeltaMovement().y) / 0.42D), 0.0F, 1.0F);
			float jumpPhase = Mth.lerp(verticalFactor, gun.accuracy().jumpApex(), gun.accuracy().jumpInitial());
			// The larger of the gun's base jump inaccuracy and the phase value is added.
			inaccuracy += Math.max(gun.jumpInaccuracy(scoped, alternateFireMode), jumpPhase);
		}
		// Negative penalties are ignored rather than improving accuracy.
		inaccuracy += Math.max(0.0F, fireAccuracyPenalty);

		return new AccuracySample(gun.spread(scoped, alternateFireMode), inaccuracy);
	}

	/**
	 * Offsets the forward vector by two independent random displacements, one scaled by inaccuracy
	 * and one by spread, each with a uniform radius and angle in the plane perpendicular to
	 * forward.
	 */
	private static Vec3 applySpread(ServerPlayer shooter, Vec3 forward, float spread, float inaccuracy, int patternIndex) {
		// Near straight up or down, world up is almost parallel to forward and the cross product
		// would collapse, so the x axis is used instead.
		Vec3 worldUp = Math.abs(forward.y) > 0.98D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
		Vec3 right = forward.cross(worldUp).normalize();
		Vec3 up = right.cross(forward).normalize();
		// The per-index term only rotates an already uniformly random angle.
		double inaccuracyAngle = shooter.getRandom().nextDouble() * Math.PI * 2.0D + patternIndex * 2.399963D;
		double spreadAngle = shooter.getRandom().nextDouble() * Math.PI * 2.0D;
		double inaccuracyRadius = shooter.getRandom().nextDouble() * inaccuracy;
		double spreadRadius = shooter.getRandom().nextDouble() * spread;
		double x = Math.cos(inaccuracyAngle) * inaccuracyRadius + Math.cos(spreadAngle) * spreadRadius;
		double y = Math.sin(inaccuracyAngle) * inaccuracyRadius + Math.sin(spreadAngle) * spreadRadius;
		// Offsets are lengths in the tangent plane, so an offset radius r tilts the ray by atan(r)
		// before renormalizing.
		return forward.add(right.scale(x)).add(up.scale(y)).normalize();
	}

	/**
	 * Returns the point where the projectile stopped: the last entity it exhausted itself on, the
	 * blocking point, or the full-range end.
	 */
	private static Vec3 trace(ServerLevel level, ServerPlayer shooter, GunDefinition gun, Vec3 start, Vec3 end,
			Vec3 direction, ShotHitEvents hitEvents) {
		List<EntityIntersection> entityHits = collectEntityHits(level, shooter, start, end);
		Set<Integer> damagedEntities = new HashSet<>();
		int entityCursor = 0;
		float remainingPenetration = gun.penetrationPower();
		int surfaces = 0;
		BlockPos previousSolid = null;
		double totalDistance = start.distanceTo(end);
		for (double distance = 0.0D; distance <= totalDistance; distance += TRACE_STEP) {
			// Entity hits are consumed in distance order as the walk passes them, before the block
			// check for the same step.
			while (entityCursor < entityHits.size() && entityHits.get(entityCursor).distance() <= distance) {
				EntityIntersection hit = entityHits.get(entityCursor++);
				// The id set keeps an entity from being damaged twice by one projectile.
				if (remainingPenetration <= 0.0F || !damagedEntities.add(hit.entity().getId())) {
					continue;
				}
				// Energy follows remaining penetration, e.g. power 2.0 with 1.1 left gives 0.55,
				// never below 0.35.
				float energyScale = Mth.clamp(remainingPenetration / gun.penetrationPower(), 0.35F, 1.0F);
				BulletHitResult result = applyBulletDamage(level, shooter, hit.entity(), gun, hit.position(),
						hit.distance(), energyScale, false);
				if (result.accepted()) {
					hitEvents.accept(hit.entity(), hit.position(), result.region(), result.armored(), result.killed());
				}
				// Each entity costs 0.55 penetration whether or not the damage was accepted.
				remainingPenetration -= 0.55F;
				if (remainingPenetration <= 0.0F) {
					return hit.position();
				}
			}

			Vec3 point = start.add(direction.scale(distance));
			BlockPos blockPos = BlockPos.containing(point);
			BlockState state = level.getBlockState(blockPos);
			// Leaving a collision shape clears previousSolid so the next solid block counts as a
			// new surface.
			if (!insideCollision(level, blockPos, state, point)) {
				previousSolid = null;
				continue;
			}
			if (!blockPos.equals(previousSolid)) {
				surfaces++;
				previousSolid = blockPos.immutable();
				if (surfaces > MAX_SURFACES) {
					return point;
				}
			}
			// Cost is charged per step, e.g. planks cost 0.9 × 0.08 = 0.072 per step; unbreakable
			// blocks cost infinity and stop the ray at once.
			remainingPenetration -= penetrationCost(level, blockPos, state) * (float) TRACE_STEP;
			if (remainingPenetration <= 0.0F) {
				level.sendParticles(ParticleTypes.SMOKE, point.x, point.y, point.z, 3, 0.04D, 0.04D, 0.04D, 0.01D);
				return point;
			}
		}
		return end;
	}

	/**
	 * Damage is falloff × region multiplier × energy, then the armored factor; e.g. 30 falloff,
	 * head multiplier 4, energy 0.5 gives 60, halved to 30 by an armored factor of 0.5.
	 */
	private static BulletHitResult applyBulletDamage(ServerLevel level, LivingEntity shooter, LivingEntity target,
			GunDefinition gun, Vec3 hitPosition, double distanceBlocks, float energyScale, boolean immediateFeedback) {
		HitRegion region = hitRegion(target, hitPosition);
		boolean armored = isArmored(target, region);
		float damage = gun.damageAtDistance(distanceBlocks) * region.multiplier(gun)
				* Mth.clamp(energyScale, 0.0F, 1.0F);
		if (armored) {
			damage *= gun.armoredDamageFactor();
		}
		boolean accepted = target.hurtServer(level, ModDamageTypes.bullet(level, shooter), damage);
		// Counts as a kill only if this hit was accepted and left the target dead.
		boolean killed = accepted && !target.isAlive();
		if (accepted) {
			level.sendParticles(ParticleTypes.CRIT, hitPosition.x, hitPosition.y, hitPosition.z,
					4, 0.08D, 0.08D, 0.08D, 0.04D);
			// Traced shots pass false so ShotHitEvents can merge their sounds per entity.
			if (immediateFeedback) {
				ModCombatSounds.playBulletHit(level, hitPosition, region == HitRegion.HEAD, armored, killed);
			}
		}
		return new BulletHitResult(accepted, region, armored, damage, killed);
	}

	/**
	 * Finds living, pickable, alive entities other than the shooter whose pick-inflated box the
	 * segment enters, recording the entry point and its distance, sorted nearest first.
	 */
	private static List<EntityIntersection> collectEntityHits(ServerLevel level, ServerPlayer shooter, Vec3 start, Vec3 end) {
		// The search box spans the whole segment plus 1.5 blocks on every side.
		AABB corridor = new AABB(start, end).inflate(1.5D);
		List<EntityIntersection> hits = new ArrayList<>();
		for (Entity entity : level.getEntities(shooter, corridor, candidate -> {
			return candidate instanceof LivingEntity && candidate.isPickable() && candidate.isAlive();
		})) {
			AABB hitbox = entity.getBoundingBox().inflate(entity.getPickRadius() + 0.03F);
			Optional<Vec3> intersection = hitbox.clip(start, end);
			intersection.ifPresent(position -> hits.add(new EntityIntersection((LivingEntity) entity, position,
					start.distanceTo(position))));
		}
		hits.sort(Comparator.comparingDouble(EntityIntersection::distance));
		return hits;
	}

	/**
	 * True only when the point lies in one of the block's collision boxes grown by 0.01; blocks
	 * without a collision shape never stop or slow the ray.
	 */
	private static boolean insideCollision(ServerLevel level, BlockPos pos, BlockState state, Vec3 point) {
		if (state.isAir()) {
			return false;
		}
		VoxelShape shape = state.getCollisionShape(level, pos);
		if (shape.isEmpty()) {
			return false;
		}
		for (AABB box : shape.toAabbs()) {
			if (box.move(pos).inflate(0.01D).contains(point)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cost per block travelled; the first matching check wins, so the order sets which cost
	 * applies to blocks in several tags.
	 */
	private static float penetrationCost(ServerLevel level, BlockPos pos, BlockState state) {
		float hardness = state.getDestroySpeed(level, pos);
		if (hardness < 0.0F) {
			return Float.POSITIVE_INFINITY;
		}
		if (state.is(BlockTags.LEAVES)) {
			return 0.05F;
		}
		if (state.getBlock() instanceof HalfTransparentBlock) {
			return 0.15F;
		}
		if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) {
			return 0.25F;
		}
		if (state.is(BlockTags.PLANKS) || state.is(BlockTags.LOGS)) {
			return 0.9F;
		}
		if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
			// Pickaxe blocks cost 1.5 × hardness, at least 1.2, e.g. hardness 3 gives 4.5.
			return Math.max(1.2F, hardness * 1.5F);
		}
		// Everything else costs 0.8 × hardness, at least 0.4.
		return Math.max(0.4F, hardness * 0.8F);
	}

	/**
	 * Uses the hit height as a fraction of the box height; degenerate boxes or non-finite hits
	 * fall back to torso.
	 */
	private static HitRegion hitRegion(LivingEntity entity, Vec3 hitPosition) {
		AABB bounds = entity.getBoundingBox();
		double height = bounds.getYsize();
		double width = Math.max(bounds.getXsize(), bounds.getZsize());
		if (!Double.isFinite(height) || !Double.isFinite(width) || height < 0.01D || width < 0.01D
				|| !isFinite(hitPosition)) {
			return HitRegion.TORSO;
		}
		double normalizedHeight = Mth.clamp((hitPosition.y - bounds.minY) / height, 0.0D, 1.0D);
		double eyeHeight = Mth.clamp((entity.getEyeY() - bounds.minY) / height, 0.0D, 1.0D);
		// For a 1.8-tall box with eyes at 1.62, eye fraction 0.9 gives headStart 0.78 (hits above
		// 1.404) and legEnd 0.342 (hits below about 0.616).
		double headStart = Mth.clamp(eyeHeight - 0.12D, 0.68D, 0.84D);
		double legEnd = Mth.clamp(eyeHeight * 0.38D, 0.24D, 0.36D);
		if (normalizedHeight >= headStart) {
			return HitRegion.HEAD;
		}
		if (normalizedHeight < legEnd) {
			return HitRegion.LEGS;
		}
		return HitRegion.TORSO;
	}

	private static boolean isFinite(Vec3 position) {
		return Double.isFinite(position.x) && Double.isFinite(position.y) && Double.isFinite(position.z);
	}

	/**
	 * Leg hits are never armored; torso hits check both chest and body slots.
	 */
	private static boolean isArmored(LivingEntity entity, HitRegion region) {
		if (region == HitRegion.HEAD) {
			return providesArmor(entity.getItemBySlot(EquipmentSlot.HEAD), EquipmentSlot.HEAD);
		}
		if (region == HitRegion.LEGS) {
			return false;
		}
		return providesArmor(entity.getItemBySlot(EquipmentSlot.CHEST), EquipmentSlot.CHEST)
				|| providesArmor(entity.getItemBySlot(EquipmentSlot.BODY), EquipmentSlot.BODY);
	}

	/**
	 * True when the stack has any positive armor modifier for that slot; the one-element array
	 * lets the lambda set the result.
	 */
	private static boolean providesArmor(ItemStack stack, EquipmentSlot slot) {
		if (stack.isEmpty()) {
			return false;
		}
		boolean[] armored = {false};
		stack.forEachModifier(slot, (attribute, modifier) -> {
			if (attribute.equals(Attributes.ARMOR) && modifier.amount() > 0.0D) {
				armored[0] = true;
			}
		});
		return armored[0];
	}

	private static void playShotEffects(ServerLevel level, ServerPlayer shooter, Vec3 muzzle, GunDefinition gun) {
		// A null player means the sound goes to everyone nearby, shooter included.
		level.playSound(null, shooter.getX(), shooter.getEyeY(), shooter.getZ(),
				ModSounds.fire(gun.id()), SoundSource.PLAYERS, ModSounds.fireVolume(gun.id()),
				ModSounds.firePitch(gun.id(), shooter.getRandom()));
		if (!gun.suppressed()) {
			sendMuzzleParticles(level, shooter, ParticleTypes.FLAME, muzzle, 1, 0.0D, 0.0D);
		}
		// Suppressed guns skip the flame and emit one smoke particle instead of two.
		sendMuzzleParticles(level, shooter, ParticleTypes.SMOKE, muzzle, gun.suppressed() ? 1 : 2, 0.02D, 0.01D);
	}

	/**
	 * Builds a horizontal right vector from yaw and an up vector from right and look, then applies
	 * the profile's forward, side and up offsets.
	 */
	private static Vec3 muzzlePosition(ServerPlayer shooter, Vec3 start, Vec3 direction,
			GunVisualProfile visualProfile, float heldSide) {
		Vec3 right = Vec3.directionFromRotation(0.0F, shooter.getYRot() + 90.0F);
		Vec3 up = right.cross(direction).normalize();
		return start.add(direction.scale(visualProfile.muzzleForward()))
				.add(right.scale(visualProfile.muzzleSide() * heldSide))
				.add(up.scale(visualProfile.muzzleUp()));
	}

	/**
	 * The terminal must lie at least 0.05 further along the shot direction than the muzzle and not
	 * coincide with it.
	 */
	private static boolean hasForwardTracerPath(Vec3 eye, Vec3 muzzle, Vec3 terminal, Vec3 direction) {
		double terminalForward = terminal.subtract(eye).dot(direction);
		double muzzleForward = muzzle.subtract(eye).dot(direction);
		return terminalForward > muzzleForward + 0.05D
				&& muzzle.distanceToSqr(terminal) >= 1.0E-6D;
	}

	private static void sendTracer(ServerLevel level, ServerPlayer shooter, String weaponId, int patternIndex,
			Vec3 start, Vec3 end, TracerStyle style) {
		TracerPayload payload = TracerPayload.between(shooter.getId(), weaponId, patternIndex, start, end, style);
		// Players within 192 blocks of either tracer end receive it, plus the shooter; points
		// along the middle of a long path are not checked.
		double rangeSquared = 192.0D * 192.0D;
		for (ServerPlayer viewer : level.players()) {
			boolean nearPath = viewer == shooter
					|| viewer.position().distanceToSqr(start) <= rangeSquared
					|| viewer.position().distanceToSqr(end) <= rangeSquared;
			// Only clients that registered the tracer payload type are sent it.
			if (nearPath && ServerPlayNetworking.canSend(viewer, TracerPayload.TYPE)) {
				ServerPlayNetworking.send(viewer, payload);
			}
		}
	}

	private static <T extends ParticleOptions> void sendMuzzleParticles(ServerLevel level, ServerPlayer shooter,
			T particle, Vec3 position, int count, double spread, double speed) {
		// Sent to every player in the level except the shooter.
		for (ServerPlayer viewer : level.players()) {
			if (viewer == shooter) {
				continue;
			}
			level.sendParticles(viewer, particle, false, false, position.x, position.y, position.z,
					count, spread, spread, spread, speed);
		}
	}

	/**
	 * damage is the final computed value, returned even when the target did not accept it.
	 */
	public record BulletHitResult(boolean accepted, HitRegion region, boolean armored, float damage, boolean killed) {
	}

	public enum HitRegion {
		HEAD,
		TORSO,
		LEGS;

		private float multiplier(GunDefinition gun) {
			return switch (this) {
				case HEAD -> gun.headMultiplier();
				case TORSO -> 1.0F;
				case LEGS -> 0.75F;
			};
		}
	}

	private record AccuracySample(float spread, float inaccuracy) {
	}

	/**
	 * One entry per entity id; the LinkedHashMap plays sounds in first-hit order.
	 */
	private static final class ShotHitEvents {
		private final Map<Integer, AcceptedHit> acceptedByEntity = new LinkedHashMap<>();

		private void accept(LivingEntity entity, Vec3 position, HitRegion region, boolean armored, boolean killed) {
			AcceptedHit accepted = new AcceptedHit(position, region, armored, killed);
			// Keeps the higher-priority hit; on a tie the earlier hit stays.
			acceptedByEntity.merge(entity.getId(), accepted, (previous, next) -> next.priority() > previous.priority()
					? next
					: previous);
		}

		private void play(ServerLevel level) {
			for (AcceptedHit hit : acceptedByEntity.values()) {
				ModCombatSounds.playBulletHit(level, hit.position(), hit.region() == HitRegion.HEAD,
						hit.armored(), hit.killed());
			}
		}
	}

	private record AcceptedHit(Vec3 position, HitRegion region, boolean armored, boolean killed) {
		private int priority() {
			// A kill (4) outranks a head hit (2) and armor (1), so an unarmored torso kill beats
			// an armored head hit that did not kill (3).
			return (killed ? 4 : 0) + (region == HitRegion.HEAD ? 2 : 0) + (armored ? 1 : 0);
		}
	}

	/**
	 * distance is measured from the eye to the entry point on the inflated hitbox.
	 */
	private record EntityIntersection(LivingEntity entity, Vec3 position, double distance) {
	}
}
