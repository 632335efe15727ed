// Stand-in for Minecraft's Player: game mode, attack strength, critical hits and attacking an entity as the server runs it,
// and dropping the held stack.
package net.minecraft.world.entity.player;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class Player extends Avatar {
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;
    protected int attackStrengthTicker;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder()
            .add(Attributes.MAX_HEALTH)
            .add(Attributes.ATTACK_DAMAGE, 1.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.1D)
            .add(Attributes.ATTACK_SPEED)
            .add(Attributes.ARMOR)
            .add(Attributes.ARMOR_TOUGHNESS)
            .add(Attributes.KNOCKBACK_RESISTANCE);
    }

    public String getScoreboardName() {
        return name;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // This stub blocks even damage that bypasses invulnerability, such as the void; in
        // Minecraft that still hurts creative players.
        return !isCreative() && !isSpectator() && super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isPickable() {
        return !isSpectator() && super.isPickable();
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public float getBbHeight() {
        return isCrouching() ? 1.5F : super.getBbHeight();
    }

    @Override
    public float getEyeHeight() {
        return isCrouching() ? 1.27F : super.getEyeHeight();
    }

    @Override
    public float getViewYRot() {
        return getYRot();
    }

    @Override
    public void tick() {
        attackStrengthTicker++;
        super.tick();
    }

    /** Ticks for a full swing: 20 / attack speed (a knife's 2.5 attacks per second gives 8). */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0D / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0D);
    }

    /** How charged the swing is, 0..1. */
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    @Override
    public String toString() {
        return name + "#" + getId();
    }

    /** The drop key: the main-hand stack leaves the hand, thrown as an item entity from below the eyes along the look. */
    public void dropMainHandItem() {
        ItemStack stack = getMainHandItem();
        if (stack.isEmpty() || !(level() instanceof ServerLevel server)) {
            return;
        }
        // The whole stack goes in this stub; Minecraft's drop key throws one item unless the
        // full-stack key is held.
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        ItemEntity thrown = new ItemEntity(server, getX(), getEyeY() - 0.3D, getZ(), stack);
        thrown.setDeltaMovement(getLookAngle().scale(0.3D).add(0.0D, 0.1D, 0.0D));
        server.addFreshEntity(thrown);
        server.log("[drop] " + this + " threw " + stack);
    }

    /** The game's critical-hit condition (the charge is checked by attack): falling, in the air, at a living target. */
    protected boolean canCriticalAttack(Entity target) {
        // Minecraft also rules out climbing, water, blindness, riding and sprinting; this stub
        // checks none of those.
        return fallDistance > 0.0D && !onGround() && target instanceof LivingEntity;
    }

    /**
     * The player attacks an entity as the server handles it: Fabric's AttackEntityCallback first (anything but PASS
     * cancels), then attack-damage attribute damage scaled by the swing's charge, 1.5x on a critical hit.
     */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel server)) {
            return;
        }
        InteractionResult result = AttackEntityCallback.EVENT.invoker()
            .interact(this, server, InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
        if (result != InteractionResult.PASS) {
            server.log("[attack] " + this + " -> " + target + " cancelled (" + result + ")");
            return;
        }
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        boolean critical = strength > 0.9F && canCriticalAttack(target);
        if (critical) {
            damage *= 1.5F;
        }
        resetAttackStrengthTicker();
        server.log(String.format(java.util.Locale.ROOT, "[attack] %s -> %s for %.2f%s", this, target, damage, critical ? " (critical)" : ""));
        if (target.hurtServer(server, damageSources().playerAttack(this), damage) && critical) {
            server.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_CRIT, getSoundSource(), 1.0F, 1.0F);
        }
    }
}
