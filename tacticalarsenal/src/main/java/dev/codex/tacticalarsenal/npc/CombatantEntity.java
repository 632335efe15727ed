/*
 * Runs the server-side combat AI for a zombie-based gunfighter that belongs to a team and a skill
 * tier. Every AI tick, customServerAiStep either drops a bad target or, on a staggered schedule,
 * finds a new one; with no target it follows a nearby player or wanders, and with one it reloads
 * or switches weapons, then runs either the cover-and-peek movement loop with gated gunfire or a
 * knife rush. Almost all pacing is kept as absolute game-time deadlines in fields, compared
 * against the level's game time. The loadout lives in three stacks, and setActiveSlot mirrors the
 * chosen one into the main hand; the stacks and slot name are saved and restored through entity
 * save data.
 */
package dev.codex.tacticalarsenal.npc;

import dev.codex.tacticalarsenal.gun.GunDefinition;
import dev.codex.tacticalarsenal.gun.GunItem;
import dev.codex.tacticalarsenal.gun.WeaponCategory;
import dev.codex.tacticalarsenal.registry.ModItems;
import dev.codex.tacticalarsenal.registry.ModSounds;

import java.util.Comparator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CombatantEntity extends Zombie {
    /**
     * Used both as the follow-range attribute and as the half-size of the box searched for enemy
     * combatants; the squared form lets player distance checks skip a square root.
     */
    private static final double ACQUISITION_RANGE = 56.0D;
    private static final double ACQUISITION_RANGE_SQR = ACQUISITION_RANGE * ACQUISITION_RANGE;
    /**
     * Targetless scans run on one tick in this many, offset by entity id so nearby combatants do
     * not all scan on the same tick.
     */
    private static final int TARGET_SCAN_TICKS = 8;
    private static final int HIT_MELEE_COOLDOWN_TICKS = 10;
    /**
     * Number of random samples tried by one cover search, which bounds its pathfinding cost.
     */
    private static final int MAX_COVER_CANDIDATES = 32;

    /**
     * readAdditionalSaveData reads the same keys, so renaming one makes existing saved stacks fall
     * back to their defaults.
     */
    private static final String PRIMARY_STACK_TAG = "TacticalPrimary";
    private static final String PISTOL_STACK_TAG = "TacticalPistol";
    private static final String KNIFE_STACK_TAG = "TacticalKnife";
    private static final String ACTIVE_SLOT_TAG = "TacticalActiveSlot";

    private final CombatantTeam combatantTeam;
    private final CombatantTier combatantTier;
    private ItemStack primaryStack = ItemStack.EMPTY;
    private ItemStack pistolStack = ItemStack.EMPTY;
    private ItemStack knifeStack = ItemStack.EMPTY;
    /**
     * Determines which of the three stacks activeStack returns and setActiveSlot puts in the main
     * hand.
     */
    private WeaponSlot activeSlot = WeaponSlot.KNIFE;
    private TacticalState tacticalState = TacticalState.ENGAGE;
    /**
     * Both positions are null when there is no current cover or peek spot; SEEK_COVER checks
     * coverPosition for null and turns into REPOSITION.
     */
    private BlockPos coverPosition;
    private BlockPos peekPosition;
    /**
     * All of these hold absolute game times. reloadCompleteGameTime uses zero to mean no reload is
     * pending, and the other fields are treated as expired once now reaches them.
     */
    private long stateUntilGameTime;
    private long nextCoverSearchGameTime;
    private long underFireUntilGameTime;
    private long reactionUntilGameTime;
    private long nextShotGameTime;
    private long reloadCompleteGameTime;
    private long burstPauseUntilGameTime;
    private long nextMeleeGameTime;
    private long nextIdleMoveGameTime;
    /**
     * Passed to CombatantBallistics.fire for each shot; it and burstShots go back to zero on a new
     * target, when no target is held, and (burstShots only) on a weapon switch.
     */
    private int shotPatternIndex;
    private int burstShots;
    /**
     * Always 1 or -1; keepCombatDistance multiplies strafe speed by it and sometimes flips its
     * sign.
     */
    private int strafeDirection = 1;

    /**
     * Sets up the loadout only on the server side; finalizeSpawn equips it again after vanilla
     * spawn setup, and saved data replaces it when the entity is loaded.
     */
    public CombatantEntity(EntityType<? extends CombatantEntity> type, Level level, CombatantTeam team, CombatantTier tier) {
        super(type, level);
        this.combatantTeam = team;
        this.combatantTier = tier;
        this.xpReward = 0;
        this.setPersistenceRequired();
        this.getNavigation().setCanOpenDoors(true);
        if (!level.isClientSide()) {
            this.equipFreshLoadout();
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.FOLLOW_RANGE, ACQUISITION_RANGE)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 30.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE, 0.0D);
    }

    public CombatantTeam combatantTeam() {
        return combatantTeam;
    }

    public CombatantTier combatantTier() {
        return combatantTier;
    }

    /**
     * Self and combatants of the same team count as friends, and players count as friends only for
     * the PLAYER team. Any other living entity is neither friend nor, by isEnemy, enemy.
     */
    public boolean isFriendlyTo(LivingEntity entity) {
        if (entity == this) {
            return true;
        }
        if (entity instanceof CombatantEntity combatant) {
            return combatant.combatantTeam == this.combatantTeam;
        }
        return entity instanceof Player && this.combatantTeam == CombatantTeam.PLAYER;
    }

    @Override
    protected void registerGoals() {
        // The tactical server tick is authoritative. Vanilla zombie goals would fight with the gunfighter movement modes.
    }

    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return super.canBeSeenAsEnemy();
    }

    /**
     * Only the NATURAL team keeps the parent's undead heal/harm inversion; other teams always
     * return false.
     */
    @Override
    public boolean isInvertedHealAndHarm() {
        return this.combatantTeam == CombatantTeam.NATURAL && super.isInvertedHealAndHarm();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null leaves non-NATURAL combatants silent when idle, while hurt and death use
        // player sounds.
        return this.combatantTeam == CombatantTeam.NATURAL ? super.getAmbientSound() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return this.combatantTeam == CombatantTeam.NATURAL ? super.getHurtSound(source) : SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return this.combatantTeam == CombatantTeam.NATURAL ? super.getDeathSound() : SoundEvents.PLAYER_DEATH;
    }

    @Override
    protected boolean convertsInWater() {
        return false;
    }

    /**
     * Never despawns by distance, in line with setPersistenceRequired in the constructor.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Prevent vanilla zombie spawn gear from overwriting our server-owned loadout.
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            SpawnGroupData spawnData
    ) {
        // Adulthood is forced after super so it wins over whatever super set, and the loadout is
        // rebuilt after vanilla spawn setup.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        this.setBaby(false);
        this.equipFreshLoadout();
        return result;
    }

    @Override
    protected boolean considersEntityAsAlly(Entity entity) {
        // Only living entities can be allies; the check then defers to isFriendlyTo.
        return entity instanceof LivingEntity living && isFriendlyTo(living);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Enemies must pass isEnemy first, so creative or spectator players and same-team
        // combatants are never valid attack targets.
        return isEnemy(target) && super.canAttack(target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        // Damage from a friendly combatant is rejected before super runs, so it causes no
        // knockback or hurt effects.
        if (attacker instanceof CombatantEntity combatant && isFriendlyTo(combatant)) {
            return false;
        }
        boolean hurt = super.hurtServer(level, source, amount);
        // Only damage that landed and came from an enemy triggers a response. The reaction delay
        // restarts only when the attacker is a new target, so repeated hits from the current
        // target do not keep delaying return fire.
        if (hurt && attacker instanceof LivingEntity living && isEnemy(living)) {
            boolean acquiredNewTarget = this.getTarget() != living;
            this.setTarget(living);
            long now = level.getGameTime();
            if (acquiredNewTarget) {
                onTargetAcquired(now);
            }
            // Keeps the combatant pressured for 60 ticks (3 seconds) after each hit.
            underFireUntilGameTime = now + 60L;
            // Math.min lets a cover search run at once without pushing back a deadline that was
            // already earlier.
            nextCoverSearchGameTime = Math.min(nextCoverSearchGameTime, now);
        }
        return hurt;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        long now = level.getGameTime();

        LivingEntity target = this.getTarget();
        // Drops a target that died, stopped being an enemy, or moved out of range before any other
        // step uses it.
        if (!isValidTarget(target)) {
            this.setTarget(null);
            target = null;
        }
        // For example, with entity id 13 and game time 3, (3 + 13) mod 8 is 0, so this tick scans;
        // the next scan is at time 11.
        if (target == null && Math.floorMod(now + getId(), TARGET_SCAN_TICKS) == 0) {
            target = findTarget(level);
            if (target != null) {
                this.setTarget(target);
                onTargetAcquired(now);
            }
        }
        this.setAggressive(target != null);
        if (target == null) {
            tickWithoutTarget(level, now);
            return;
        }

        this.getLookControl().setLookAt(target, 42.0F, 42.0F);
        // While a reload is pending, the combatant still moves, but with no line of sight flagged,
        // so it only closes in and never starts a cover search.
        if (!prepareActiveWeapon(level, now)) {
            tickTacticalMovement(level, target, now, false);
            return;
        }

        // The stack is read again after prepareActiveWeapon, because that call may have switched
        // to a backup weapon.
        ItemStack active = activeStack();
        if (active.getItem() instanceof GunItem gun) {
            tickRangedCombat(level, target, gun, active, now);
        } else {
            tickKnifeRush(level, target, now);
        }
    }

    /**
     * Movement runs before the fire checks, so cover seeking and peeking happen even on ticks when
     * no shot is fired.
     */
    private void tickRangedCombat(ServerLevel level, LivingEntity target, GunItem gun, ItemStack stack, long now) {
        boolean hasLineOfSight = this.getSensing().hasLineOfSight(target);
        tickTacticalMovement(level, target, now, hasLineOfSight);
        // A shot needs sight of the target, an expired reaction, cycle and burst-pause delay, a
        // state outside cover, and a true result from the friendly-line check; any failure skips
        // the shot for this tick.
        if (!hasLineOfSight
                || now < reactionUntilGameTime
                || now < nextShotGameTime
                || now < burstPauseUntilGameTime
                || tacticalState == TacticalState.SEEK_COVER
                || tacticalState == TacticalState.HOLD_COVER
                || !CombatantBallistics.hasFriendlySafeLine(level, this, target)) {
            return;
        }

        Vec3 aimPoint = chooseAimPoint(target);
        // If no round can be taken, the shot is skipped without advancing the pattern or the burst
        // count.
        if (!gun.consumeRound(stack)) {
            return;
        }

        GunDefinition definition = gun.definition();
        // Higher tiers pass a smaller spread value to the ballistics call.
        float skillError = switch (combatantTier) {
            case TIER_1 -> 0.030F;
            case TIER_2 -> 0.017F;
            case TIER_3 -> 0.009F;
        };
        CombatantBallistics.fire(level, this, definition, aimPoint, shotPatternIndex, skillError);
        shotPatternIndex++;
        burstShots++;

        // Converts seconds to ticks at 20 per second, rounded up with a floor of 1. For example,
        // 0.1 s gives 2 ticks and 0.03 s gives ceil(0.6) = 1 tick.
        int cycleTicks = Math.max(1, Mth.ceil(definition.cycleTimeSeconds() * 20.0F));
        this.nextShotGameTime = now + cycleTicks;
        int burstLimit = switch (combatantTier) {
            case TIER_1 -> 3;
            case TIER_2 -> 5;
            case TIER_3 -> 7;
        };
        // Pistols never take burst pauses. A TIER_2 rifle fires five shots, then waits 7 ticks
        // before the next one may be fired.
        if (definition.category() != WeaponCategory.PISTOL && burstShots >= burstLimit) {
            burstShots = 0;
            long pause = switch (combatantTier) {
                case TIER_1 -> 11L;
                case TIER_2 -> 7L;
                case TIER_3 -> 4L;
            };
            burstPauseUntilGameTime = now + pause;
        }
    }

    /**
     * Re-paths toward the target every tick. A swing needs squared distance of at most 7.0225
     * (2.65 blocks), an expired melee cooldown and line of sight.
     */
    private void tickKnifeRush(ServerLevel level, LivingEntity target, long now) {
        tacticalState = TacticalState.KNIFE_RUSH;
        this.setShiftKeyDown(false);
        this.getNavigation().moveTo(target, 1.38D);
        if (distanceToSqr(target) > 7.0225D || now < nextMeleeGameTime || !this.getSensing().hasLineOfSight(target)) {
            return;
        }
        // Stops pathing so the combatant does not walk into the target during the swing.
        this.getNavigation().stop();
        this.swing(InteractionHand.MAIN_HAND, true);
        this.nextMeleeGameTime = now + HIT_MELEE_COOLDOWN_TICKS;
        // The team picks the sound category, so NATURAL combatants play under hostile sounds and
        // others under player sounds.
        SoundSource soundSource = this.combatantTeam == CombatantTeam.NATURAL
                ? SoundSource.HOSTILE
                : SoundSource.PLAYERS;
        level.playSound(
                null,
                this.getX(),
                this.getEyeY(),
                this.getZ(),
                ModSounds.KNIFE_SWING,
                soundSource,
                0.30F,
                1.01F
        );
        // Deals a flat 30 damage directly rather than using the ATTACK_DAMAGE attribute, and plays
        // the flesh sound only when the damage landed.
        boolean hit = target.hurtServer(level, damageSources().mobAttack(this), 30.0F);
        if (hit) {
            level.playSound(
                    null,
                    target.getX(),
                    target.getEyeY(),
                    target.getZ(),
                    ModSounds.KNIFE_HIT_FLESH,
                    soundSource,
                    1.0F,
                    1.4F
            );
        }
    }

    /**
     * Returns true when the active weapon can be used this tick. A knife or loaded gun passes at
     * once. An empty gun with reserve ammo schedules a reload on the first call and returns false
     * until the deadline; then one reloadOneUnit call decides the result. A gun with no ammo at
     * all is swapped for a backup weapon.
     */
    private boolean prepareActiveWeapon(ServerLevel level, long now) {
        ItemStack active = activeStack();
        if (!(active.getItem() instanceof GunItem gun)) {
            return true;
        }
        if (gun.ammo(active) > 0) {
            // Clears any leftover reload deadline so a later empty magazine starts a fresh reload.
            reloadCompleteGameTime = 0L;
            return true;
        }
        if (gun.reserveAmmo(active) <= 0) {
            // Returns true because the caller reads activeStack again and goes on with the
            // replacement weapon in the same tick.
            advanceToBackupWeapon();
            return true;
        }
        // Zero means no reload is pending. The first empty tick sets the completion time, for
        // example now + 40 for a 2.0 s reload, and plays the start cue once.
        if (reloadCompleteGameTime == 0L) {
            reloadCompleteGameTime = now + Math.max(1L, Mth.ceil(gun.definition().reloadSeconds() * 20.0F));
            level.playSound(null, this.getX(), this.getEyeY(), this.getZ(), ModSounds.cue(gun.definition().id(), "reload_start"), SoundSource.PLAYERS, 0.9F, 1.0F);
            return false;
        }
        if (now < reloadCompleteGameTime) {
            return false;
        }
        reloadCompleteGameTime = 0L;
        // A failed reload is treated like running dry and moves on to the backup weapon.
        if (!gun.reloadOneUnit(active)) {
            advanceToBackupWeapon();
            return true;
        }
        return gun.ammo(active) > 0;
    }

    /**
     * Only a primary falls back to the pistol, and only if the pistol holds any loaded or reserve
     * ammo; every other case ends on the knife. The fire and reload timers are cleared so the old
     * gun's delays do not hold up the new weapon.
     */
    private void advanceToBackupWeapon() {
        if (activeSlot == WeaponSlot.PRIMARY && !pistolStack.isEmpty()
                && pistolStack.getItem() instanceof GunItem pistol
                && (pistol.ammo(pistolStack) > 0 || pistol.reserveAmmo(pistolStack) > 0)) {
            setActiveSlot(WeaponSlot.PISTOL);
        } else {
            setActiveSlot(WeaponSlot.KNIFE);
        }
        reloadCompleteGameTime = 0L;
        nextShotGameTime = 0L;
        burstPauseUntilGameTime = 0L;
        burstShots = 0;
    }

    private void tickTacticalMovement(ServerLevel level, LivingEntity target, long now, boolean hasLineOfSight) {
        // Pressure comes from a recent hit or health at or below 55% of max; with 20 max health,
        // that means 11 or less.
        boolean pressured = now < underFireUntilGameTime || this.getHealth() <= this.getMaxHealth() * 0.55F;
        // The 45-tick cooldown is set even when no cover is found, so a failed search is retried
        // at most every 45 ticks.
        if (pressured && hasLineOfSight && now >= nextCoverSearchGameTime && tacticalState != TacticalState.SEEK_COVER && tacticalState != TacticalState.HOLD_COVER) {
            nextCoverSearchGameTime = now + 45L;
            BlockPos cover = findCover(level, target);
            if (cover != null) {
                coverPosition = cover;
                peekPosition = null;
                tacticalState = TacticalState.SEEK_COVER;
            }
        }

        // States run in a cycle: SEEK_COVER walks to cover, HOLD_COVER crouches for 8 to 15 ticks,
        // PEEK steps out for 24 to 41 ticks and then goes back to SEEK_COVER at the same cover.
        // KNIFE_RUSH matches the default branch and does nothing here.
        switch (tacticalState) {
            case ENGAGE, REPOSITION -> {
                this.setShiftKeyDown(false);
                // Without line of sight, the combatant paths straight at the target until it can
                // see it again.
                if (!hasLineOfSight) {
                    tacticalState = TacticalState.REPOSITION;
                    this.getNavigation().moveTo(target, 1.20D);
                    return;
                }
                tacticalState = TacticalState.ENGAGE;
                keepCombatDistance(target);
            }
            case SEEK_COVER -> {
                if (coverPosition == null) {
                    tacticalState = TacticalState.REPOSITION;
                    return;
                }
                this.setShiftKeyDown(false);
                moveTo(coverPosition, 1.22D);
                // Arrival means within sqrt(2) blocks of the cover block's bottom centre. The peek
                // spot is chosen once, at arrival.
                if (distanceToSqr(Vec3.atBottomCenterOf(coverPosition)) <= 2.0D) {
                    this.getNavigation().stop();
                    this.setShiftKeyDown(true);
                    peekPosition = findPeekPosition(level, target, coverPosition);
                    tacticalState = TacticalState.HOLD_COVER;
                    stateUntilGameTime = now + 8L + this.getRandom().nextInt(8);
                }
            }
            case HOLD_COVER -> {
                this.getNavigation().stop();
                this.setShiftKeyDown(true);
                if (now >= stateUntilGameTime) {
                    if (peekPosition != null) {
                        tacticalState = TacticalState.PEEK;
                        stateUntilGameTime = now + 24L + this.getRandom().nextInt(18);
                    } else {
                        // Without a peek spot, the combatant leaves cover and goes back to normal
                        // engagement.
                        tacticalState = TacticalState.REPOSITION;
                    }
                }
            }
            case PEEK -> {
                this.setShiftKeyDown(false);
                if (peekPosition != null) {
                    moveTo(peekPosition, 1.12D);
                }
                // PEEK ends after its time runs out or the target becomes invalid, and the
                // combatant returns to the stored cover.
                if (now >= stateUntilGameTime || !isValidTarget(target)) {
                    tacticalState = TacticalState.SEEK_COVER;
                    peekPosition = null;
                }
            }
            default -> {
            }
        }
    }

    /**
     * Keeps a distance band of 7 to 15 blocks with a pistol and 11 to 24 otherwise. Outside the
     * band it paths in; inside, it stops pathing and strafes, backing off when too close.
     */
    private void keepCombatDistance(LivingEntity target) {
        double distance = Math.sqrt(distanceToSqr(target));
        double preferredMin = activeSlot == WeaponSlot.PISTOL ? 7.0D : 11.0D;
        double preferredMax = activeSlot == WeaponSlot.PISTOL ? 15.0D : 24.0D;
        if (distance > preferredMax) {
            this.getNavigation().moveTo(target, 1.14D);
            return;
        }
        this.getNavigation().stop();
        if (distance < preferredMin) {
            this.getMoveControl().strafe(-0.58F, strafeDirection * 0.42F);
        } else {
            // Each tick in the band has a 1-in-36 chance to reverse strafe direction, which keeps
            // lateral movement changing.
            if (this.getRandom().nextInt(36) == 0) {
                strafeDirection = -strafeDirection;
            }
            this.getMoveControl().strafe(0.05F, strafeDirection * 0.62F);
        }
    }

    /**
     * Samples up to 32 random standable spots within 3 to 10 blocks horizontally. Each must block
     * the line from its eye height to the target's eyes, have a path, and lie 6 to 30 blocks from
     * the target. Returns the lowest score, or null if none qualifies.
     */
    private BlockPos findCover(ServerLevel level, LivingEntity target) {
        BlockPos best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        BlockPos origin = this.blockPosition();
        for (int attempt = 0; attempt < MAX_COVER_CANDIDATES; attempt++) {
            int radius = 3 + this.getRandom().nextInt(8);
            int dx = this.getRandom().nextInt(radius * 2 + 1) - radius;
            int dz = this.getRandom().nextInt(radius * 2 + 1) - radius;
            BlockPos candidate = findStandPosition(level, origin.offset(dx, 0, dz));
            if (candidate == null || hasClearBlockLine(level, eyeAt(candidate), target.getEyePosition())) {
                continue;
            }
            Path path = this.getNavigation().createPath(candidate, 0);
            if (path == null) {
                continue;
            }
            double targetDistanceSqr = Vec3.atCenterOf(candidate).distanceToSqr(target.position());
            if (targetDistanceSqr < 36.0D || targetDistanceSqr > 900.0D) {
                continue;
            }
            // Score is squared distance from the current block plus 2.5 times the gap from 15
            // blocks to the target. For example, a spot 4 blocks away with the target 20 blocks
            // off scores 16 + 12.5 = 28.5, so nearness usually decides.
            double score = candidate.distSqr(origin) + Math.abs(Math.sqrt(targetDistanceSqr) - 15.0D) * 2.5D;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Checks the 24 cells within two blocks of the cover, keeping those with a clear line to the
     * target's eyes and a path. Score is squared distance to cover plus 0.01 times squared
     * distance to target; for example, an adjacent cell with the target 15 blocks off scores 1 +
     * 2.25 = 3.25.
     */
    private BlockPos findPeekPosition(ServerLevel level, LivingEntity target, BlockPos cover) {
        BlockPos best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                BlockPos candidate = findStandPosition(level, cover.offset(dx, 0, dz));
                if (candidate == null || !hasClearBlockLine(level, eyeAt(candidate), target.getEyePosition())) {
                    continue;
                }
                Path path = this.getNavigation().createPath(candidate, 0);
                if (path == null) {
                    continue;
                }
                double score = candidate.distSqr(cover) + Vec3.atCenterOf(candidate).distanceToSqr(target.position()) * 0.01D;
                if (score < bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * Tries heights from two above to two below and returns the highest spot with a
     * motion-blocking block under it and no collision at feet or head level. Returns null when all
     * five fail.
     */
    private BlockPos findStandPosition(ServerLevel level, BlockPos approximate) {
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos position = approximate.offset(0, dy, 0);
            if (level.getBlockState(position.below()).blocksMotion()
                    && level.getBlockState(position).getCollisionShape(level, position).isEmpty()
                    && level.getBlockState(position.above()).getCollisionShape(level, position.above()).isEmpty()) {
                return position.immutable();
            }
        }
        return null;
    }

    private boolean hasClearBlockLine(ServerLevel level, Vec3 start, Vec3 end) {
        // Only block collision shapes count, and fluids are ignored, so water between the points
        // still counts as a clear line.
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS;
    }

    private Vec3 eyeAt(BlockPos position) {
        // Uses this combatant's own eye height, placed at the candidate block's bottom centre.
        return Vec3.atBottomCenterOf(position).add(0.0D, this.getEyeHeight(), 0.0D);
    }

    private void moveTo(BlockPos position, double speed) {
        // Offsets to the block centre on X and Z so paths end in the middle of the block.
        this.getNavigation().moveTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D, speed);
    }

    private Vec3 chooseAimPoint(LivingEntity target) {
        double height = target.getBoundingBox().getYsize();
        float headChance = switch (combatantTier) {
            case TIER_1 -> 0.05F;
            case TIER_2 -> 0.13F;
            case TIER_3 -> 0.24F;
        };
        // Picks 88% of the target's hitbox height for a head shot and 60% otherwise. For a
        // 1.8-tall target standing at y 64, that gives 65.584 or 65.08.
        double fraction = this.getRandom().nextFloat() < headChance ? 0.88D : 0.60D;
        return new Vec3(target.getX(), target.getBoundingBox().minY + height * fraction, target.getZ());
    }

    /**
     * Clears combat state on every tick without a target, so the next target starts from ENGAGE
     * with no cover and a zero shot pattern.
     */
    private void tickWithoutTarget(ServerLevel level, long now) {
        this.setAggressive(false);
        this.setShiftKeyDown(false);
        tacticalState = TacticalState.ENGAGE;
        coverPosition = null;
        peekPosition = null;
        shotPatternIndex = 0;
        burstShots = 0;

        if (combatantTeam == CombatantTeam.PLAYER) {
            // Only PLAYER-team combatants follow, picking the nearest living non-spectator player
            // within 40 blocks.
            Player player = level.players().stream()
                    .filter(candidate -> candidate.isAlive() && !candidate.isSpectator())
                    .filter(candidate -> this.distanceToSqr(candidate) <= 40.0D * 40.0D)
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            if (player != null) {
                double distanceSqr = this.distanceToSqr(player);
                if (distanceSqr > 12.0D * 12.0D) {
                    this.getNavigation().moveTo(player, 1.10D);
                } else if (distanceSqr < 3.0D * 3.0D) {
                    // Moves about 3 blocks straight away from the player on the horizontal plane,
                    // keeping its own current height as the goal.
                    Vec3 away = this.position().subtract(player.position()).normalize().scale(3.0D);
                    this.getNavigation().moveTo(this.getX() + away.x, this.getY(), this.getZ() + away.z, 1.0D);
                } else {
                    this.getNavigation().stop();
                }
                // Stopping inside the band and returning here, which skips the idle wander, keep
                // followers standing still between 3 and 12 blocks.
                return;
            }
        }

        if (now >= nextIdleMoveGameTime) {
            // Picks a new wander goal every 50 to 119 ticks, up to 6 blocks away on each
            // horizontal axis. When no standable spot is found there, it waits for the next
            // interval.
            nextIdleMoveGameTime = now + 50L + this.getRandom().nextInt(70);
            BlockPos candidate = findStandPosition(level, this.blockPosition().offset(
                    this.getRandom().nextInt(13) - 6,
                    0,
                    this.getRandom().nextInt(13) - 6));
            if (candidate != null) {
                moveTo(candidate, 0.82D);
            }
        }
    }

    /**
     * Finds the nearest enemy combatant inside a box that reaches ACQUISITION_RANGE on each side,
     * so diagonal corners extend farther than the range. PLAYER-team combatants consider only
     * combatants; others also check players within the range sphere and pick whichever candidate
     * is nearest.
     */
    private LivingEntity findTarget(ServerLevel level) {
        LivingEntity combatantTarget = level.getEntitiesOfClass(
                        CombatantEntity.class,
                        this.getBoundingBox().inflate(ACQUISITION_RANGE),
                        entity -> entity.isAlive() && isEnemy(entity))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (combatantTeam == CombatantTeam.PLAYER) {
            return combatantTarget;
        }

        Player playerTarget = level.players().stream()
                .filter(player -> isEnemy(player) && distanceToSqr(player) <= ACQUISITION_RANGE_SQR)
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (playerTarget == null) {
            return combatantTarget;
        }
        if (combatantTarget == null) {
            return playerTarget;
        }
        return distanceToSqr(playerTarget) < distanceToSqr(combatantTarget) ? playerTarget : combatantTarget;
    }

    /**
     * The squared limit is larger than ACQUISITION_RANGE_SQR (3136), so a target can move somewhat
     * past acquisition range before it is dropped.
     */
    private boolean isValidTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && this.distanceToSqr(target) <= 4233.6D
                && isEnemy(target);
    }

    /**
     * Dead, null and self are never enemies. Combatants are enemies when on a different team.
     * Players are enemies only of the NATURAL team, and only when not in creative or spectator
     * mode.
     */
    private boolean isEnemy(LivingEntity entity) {
        if (entity == null || entity == this || !entity.isAlive()) {
            return false;
        }
        if (entity instanceof CombatantEntity combatant) {
            return combatant.combatantTeam != this.combatantTeam;
        }
        return this.combatantTeam == CombatantTeam.NATURAL
                && entity instanceof Player player
                && !player.isCreative()
                && !player.isSpectator();
    }

    /**
     * Sets how long before the first shot may be fired, 12, 7 or 4 ticks by tier. It also starts
     * the combatant in REPOSITION and resets the shot pattern.
     */
    private void onTargetAcquired(long now) {
        long reactionTicks = switch (combatantTier) {
            case TIER_1 -> 12L;
            case TIER_2 -> 7L;
            case TIER_3 -> 4L;
        };
        reactionUntilGameTime = now + reactionTicks;
        tacticalState = TacticalState.REPOSITION;
        shotPatternIndex = 0;
        burstShots = 0;
    }

    /**
     * TIER_1 gets a pistol and knife, TIER_2 a rifle and knife, TIER_3 a rifle, pistol and knife;
     * the team chooses which gun ids are used. Armour and held items are set never to drop, and
     * the team-coloured name stays visible.
     */
    private void equipFreshLoadout() {
        primaryStack = ItemStack.EMPTY;
        pistolStack = ItemStack.EMPTY;
        knifeStack = new ItemStack(ModItems.KNIFE);
        if (combatantTier == CombatantTier.TIER_1) {
            pistolStack = new ItemStack(ModItems.byId(combatantTeam == CombatantTeam.PLAYER ? "hkp2000" : "glock"));
            activeSlot = WeaponSlot.PISTOL;
        } else {
            primaryStack = new ItemStack(ModItems.byId(combatantTeam == CombatantTeam.PLAYER ? "m4a4" : "ak47"));
            if (combatantTier == CombatantTier.TIER_3) {
                pistolStack = new ItemStack(ModItems.byId(combatantTeam == CombatantTeam.PLAYER ? "hkp2000" : "glock"));
            }
            activeSlot = WeaponSlot.PRIMARY;
        }

        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.CS_HELMET));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CS_KEVLAR));
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setDropChance(EquipmentSlot.CHEST, 0.0F);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        // Puts the chosen stack into the main-hand slot, since assigning activeSlot directly above
        // does not touch equipment.
        setActiveSlot(activeSlot);
        this.setCustomName(this.getType().getDescription().copy().withStyle(
                this.combatantTeam == CombatantTeam.PLAYER ? ChatFormatting.AQUA : ChatFormatting.RED));
        this.setCustomNameVisible(true);
    }

    private ItemStack activeStack() {
        return switch (activeSlot) {
            case PRIMARY -> primaryStack;
            case PISTOL -> pistolStack;
            case KNIFE -> knifeStack;
        };
    }

    /**
     * Every slot change goes through here, so the main-hand item follows the weapon the AI is
     * using.
     */
    private void setActiveSlot(WeaponSlot slot) {
        activeSlot = slot;
        this.setItemSlot(EquipmentSlot.MAINHAND, activeStack());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // OPTIONAL_CODEC lets empty stacks, such as a TIER_1 primary, be stored and read back as
        // empty.
        output.store(PRIMARY_STACK_TAG, ItemStack.OPTIONAL_CODEC, primaryStack);
        output.store(PISTOL_STACK_TAG, ItemStack.OPTIONAL_CODEC, pistolStack);
        output.store(KNIFE_STACK_TAG, ItemStack.OPTIONAL_CODEC, knifeStack);
        output.putString(ACTIVE_SLOT_TAG, activeSlot.name());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        primaryStack = input.read(PRIMARY_STACK_TAG, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        pistolStack = input.read(PISTOL_STACK_TAG, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // A missing knife entry is replaced with a new knife, so a loaded combatant always has its
        // last-resort weapon.
        knifeStack = input.read(KNIFE_STACK_TAG, ItemStack.OPTIONAL_CODEC).orElseGet(() -> new ItemStack(ModItems.KNIFE));
        try {
            // A missing key keeps the current slot; an unknown name, such as one saved under a
            // renamed constant, falls back to KNIFE. setActiveSlot then syncs the main hand with
            // the loaded stacks.
            activeSlot = WeaponSlot.valueOf(input.getStringOr(ACTIVE_SLOT_TAG, activeSlot.name()));
        } catch (IllegalArgumentException ignored) {
            activeSlot = WeaponSlot.KNIFE;
        }
        setActiveSlot(activeSlot);
    }

    /**
     * Constant names are saved as strings, so renaming one changes how saved slots load.
     */
    private enum WeaponSlot {
        PRIMARY,
        PISTOL,
        KNIFE
    }

    /**
     * Only tickTacticalMovement and tickKnifeRush change the state during combat, with
     * onTargetAcquired and tickWithoutTarget resetting it.
     */
    private enum TacticalState {
        ENGAGE,
        SEEK_COVER,
        HOLD_COVER,
        PEEK,
        REPOSITION,
        KNIFE_RUSH
    }
}
