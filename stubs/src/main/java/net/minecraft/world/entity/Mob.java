// Stand-in for Minecraft's Mob: a living entity with a target, navigation, look and move controls, and the server
// AI step (navigation, then customServerAiStep, then the controls) every tick.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private final MoveControl moveControl;
    private final LookControl lookControl;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.moveControl = new MoveControl(this);
        this.lookControl = new LookControl(this);
        this.sensing = new Sensing(this);
        registerGoals();
    }

    protected void registerGoals() {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /**
     * Empty here; the game's Mob stores this flag in synced entity data.
     */
    public void setAggressive(boolean aggressive) {
    }

    /**
     * Does nothing here, while the game's Mob marks the mob so it never despawns.
     */
    public void setPersistenceRequired() {
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            SpawnGroupData spawnData) {
        return spawnData;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    /** Now and then (the game's odds: at least 80 ticks apart) a living mob plays its ambient sound. */
    @Override
    public void tick() {
        super.tick();
        if (isAlive() && level() instanceof ServerLevel server && getRandom().nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -80;
            SoundEvent sound = getAmbientSound();
            if (sound != null) {
                server.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), 1.0F, 1.0F);
            }
        }
    }

    @Override
    protected void serverAiStep(ServerLevel level) {
        // Unlike the game, no sensing update or goal and target selectors run before navigation.
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }
}
