// Stand-in for Minecraft's LivingEntity: attributes, health, equipment, hurting (hurt cooldown, armor) and death,
// line of sight, and walking by its movement inputs.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity implements ItemOwner {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    private boolean dead;
    protected float yHeadRot;
    public float xxa;
    public float zza;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).baseValues()
            .forEach((attribute, base) -> attributes.put(attribute, new AttributeInstance(attribute, base)));
        this.health = getMaxHealth();
    }

    // ---- attributes

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }

    public int getArmorValue() {
        return attributes.containsKey(Attributes.ARMOR) ? Mth.floor(getAttributeValue(Attributes.ARMOR)) : 0;
    }

    // ---- health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** Extra hearts from absorption: no effect grants them in this stand-in. */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * The game's hurt rules: nothing while dead; during the first half of the 20-tick hurt cooldown only damage above the
     * last hit counts (the difference is dealt); armor absorbs part of the rest; at zero health the entity dies.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Unlike Minecraft, no damage-type tags, blocking, knockback, effects or enchantments
        // apply, and the hurt and death sounds play at a fixed volume and pitch of 1 rather than
        // the entity's randomized voice pitch.
        if (isRemoved() || isDeadOrDying()) {
            return false;
        }
        amount = Math.max(0.0F, amount);
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(level, source, amount - lastHurt);
        } else {
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(level, source, amount);
        }
        lastHurt = amount;
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) {
                level.playSound(null, getX(), getY(), getZ(), death, getSoundSource(), 1.0F, 1.0F);
            }
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) {
                level.playSound(null, getX(), getY(), getZ(), hurt, getSoundSource(), 1.0F, 1.0F);
            }
        }
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Only armor reduces damage here; Minecraft's actuallyHurt also applies resistance and
        // enchantment reductions, wears armor and drains absorption before health.
        float absorbed = getDamageAfterArmorAbsorb(amount);
        setHealth(health - absorbed);
        level.log(String.format(java.util.Locale.ROOT, "[damage] %s took %.2f (%s, %.2f before armor), health %.2f/%.0f",
            this, absorbed, source.getMsgId(), amount, health, getMaxHealth()));
    }

    /** Armor points reduce damage by up to 80%, less against big hits (toughness softens that). */
    protected float getDamageAfterArmorAbsorb(float amount) {
        float armor = getArmorValue();
        float toughness = attributes.containsKey(Attributes.ARMOR_TOUGHNESS) ? (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0F;
        float effective = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        // Minecraft's die also drops loot and experience, awards kill credit and sends the death
        // event; here it only marks the death and logs it.
        dead = true;
        if (level() instanceof ServerLevel server) {
            server.log("[death] " + this + " died (" + source.getMsgId() + (source.getEntity() != null ? " by " + source.getEntity() : "") + ")");
        }
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    public boolean shouldDropExperience() {
        return true;
    }

    public boolean canBeSeenAsEnemy() {
        return !isSpectator() && isAlive();
    }

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean isInvertedHealAndHarm() {
        return false;
    }

    // ---- equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Puts a stack in a slot; the attribute modifiers it grants in that slot replace the old stack's. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Minecraft applies equipment modifier changes at its next tick's equipment check; this
        // stub swaps them at once.
        getItemBySlot(slot).forEachModifier(slot, (attribute, modifier) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.id());
            }
        });
        equipment.put(slot, stack);
        stack.forEachModifier(slot, (attribute, modifier) -> {
            AttributeInstance instance = attributes.get(attribute);
            if (instance != null) {
                instance.addTransientModifier(modifier);
            }
        });
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm getMainArm() {
        // Always the right arm here; in Minecraft the main arm is chosen per entity.
        return HumanoidArm.RIGHT;
    }

    public ItemStack getItemHeldByArm(HumanoidArm arm) {
        return arm == getMainArm() ? getMainHandItem() : getOffhandItem();
    }

    /**
     * Empty here: no swing animation starts and nothing is sent to clients.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    // ---- looking and moving

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public float getViewYRot() {
        return yHeadRot;
    }

    @Override
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        super.snapTo(x, y, z, yRot, xRot);
        yHeadRot = yRot;
    }

    /** Eye to eye, blocked by block collision shapes, within 128 blocks. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level() || other.getEyePosition().distanceToSqr(getEyePosition()) > 128.0D * 128.0D) {
            return false;
        }
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setXxa(float strafe) {
        this.xxa = strafe;
    }

    public void setZza(float forward) {
        this.zza = forward;
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying()) {
            if (++deathTime >= 20) {
                discard();
            }
            return;
        }
        aiStep();
    }

    protected void aiStep() {
        if (level() instanceof ServerLevel server) {
            serverAiStep(server);
        }
        travel(new Vec3(xxa, 0.0D, zza));
    }

    protected void serverAiStep(ServerLevel level) {
    }

    /** Walks by the inputs (strafe, forward) turned by the body yaw at the entity's speed; falls when not on ground. */
    protected void travel(Vec3 input) {
        // Unlike Minecraft's travel, this keeps no horizontal momentum and ignores block friction
        // and fluids: horizontal velocity is rebuilt each tick from the inputs alone.
        double length = input.length();
        Vec3 horizontal = Vec3.ZERO;
        if (length > 1.0E-4D && speed > 0.0F) {
            Vec3 scaled = (length > 1.0D ? input.scale(1.0D / length) : input).scale(speed * 0.45D);
            double sin = Math.sin(getYRot() * Mth.DEG_TO_RAD);
            double cos = Math.cos(getYRot() * Mth.DEG_TO_RAD);
            horizontal = new Vec3(scaled.x * cos - scaled.z * sin, 0.0D, scaled.z * cos + scaled.x * sin);
        }
        double vy = onGround() ? 0.0D : (getDeltaMovement().y - 0.08D) * 0.98D;
        setDeltaMovement(horizontal.x, vy, horizontal.z);
        move(new Vec3(horizontal.x, onGround() ? -0.08D : vy, horizontal.z));
    }

    // ---- saving

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) {
                output.store("equipment." + slot.name().toLowerCase(java.util.Locale.ROOT), ItemStack.OPTIONAL_CODEC, stack);
            }
        });
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            input.read("equipment." + slot.name().toLowerCase(java.util.Locale.ROOT), ItemStack.OPTIONAL_CODEC)
                .ifPresent(stack -> setItemSlot(slot, stack));
        }
    }
}
