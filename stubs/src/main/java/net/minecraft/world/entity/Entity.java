// Stand-in for Minecraft's Entity: position, box, rotation, motion with block collision, names, saving.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private int id = NEXT_ID.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    /**
     * Seeded from the id, so each entity's random sequence repeats for a given id; Minecraft
     * creates an entity's random without a fixed seed.
     */
    protected final RandomSource random = RandomSource.create(id * 341873128712L);
    private Level level;
    private double x;
    private double y;
    private double z;
    private AABB bb;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean removed;
    private boolean shiftKeyDown;
    private Component customName;
    public int tickCount;
    public double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0D, 0.0D, 0.0D);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    /** The client's copy of an entity takes the server's id (as the local player does on login). */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- position, box, rotation

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double half = getBbWidth() / 2.0D;
        this.bb = new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    /** Moves the entity to a point and sets its yaw (yRot) and pitch (xRot). */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** The yaw the entity looks along (a living entity's head yaw). */
    public float getViewYRot() {
        return yRot;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getViewYRot());
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Moves by delta, stopped by block collision boxes one axis at a time (Y, then X, then Z). */
    public void move(Vec3 delta) {
        // Minecraft's move takes a mover type and adds step-up, fluid and entity collision and
        // block effects; here only block boxes stop motion, and X is always resolved before Z.
        AABB box = bb;
        List<AABB> obstacles = level.getBlockCollisions(box.expandTowards(delta.x, delta.y, delta.z).inflate(1.0E-7D));
        double dy = delta.y;
        for (AABB o : obstacles) {
            if (o.maxX > box.minX && o.minX < box.maxX && o.maxZ > box.minZ && o.minZ < box.maxZ) {
                dy = dy > 0 && o.minY >= box.maxY - 1.0E-7D ? Math.min(dy, o.minY - box.maxY)
                    : dy < 0 && o.maxY <= box.minY + 1.0E-7D ? Math.max(dy, o.maxY - box.minY) : dy;
            }
        }
        box = box.move(0, dy, 0);
        double dx = delta.x;
        for (AABB o : obstacles) {
            if (o.maxY > box.minY && o.minY < box.maxY && o.maxZ > box.minZ && o.minZ < box.maxZ) {
                dx = dx > 0 && o.minX >= box.maxX - 1.0E-7D ? Math.min(dx, o.minX - box.maxX)
                    : dx < 0 && o.maxX <= box.minX + 1.0E-7D ? Math.max(dx, o.maxX - box.minX) : dx;
            }
        }
        box = box.move(dx, 0, 0);
        double dz = delta.z;
        for (AABB o : obstacles) {
            if (o.maxY > box.minY && o.minY < box.maxY && o.maxX > box.minX && o.minX < box.maxX) {
                dz = dz > 0 && o.minZ >= box.maxZ - 1.0E-7D ? Math.min(dz, o.minZ - box.maxZ)
                    : dz < 0 && o.maxZ <= box.minZ + 1.0E-7D ? Math.max(dz, o.maxZ - box.minZ) : dz;
            }
        }
        setPos(x + dx, y + dy, z + dz);
        onGround = delta.y < 0 && dy != delta.y;
        // The distance fallen adds up while in the air and is cleared on landing.
        fallDistance = onGround ? 0.0D : dy < 0 ? fallDistance - dy : fallDistance;
        setDeltaMovement(dx != delta.x ? 0 : deltaMovement.x, dy != delta.y ? 0 : deltaMovement.y,
            dz != delta.z ? 0 : deltaMovement.z);
    }

    // ---- state

    public void tick() {
        // Minecraft's tick also runs baseTick (fire, portals, fluids and more); this stub only
        // counts ticks.
        tickCount++;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only sets the flag; Minecraft's discard also takes the entity out of its level.
        removed = true;
    }

    public boolean isPickable() {
        return false;
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean isSpectator() {
        return false;
    }

    /** No invisibility effect exists in this stand-in. */
    public boolean isInvisible() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
        setPos(x, y, z);
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    protected boolean considersEntityAsAlly(Entity other) {
        return false;
    }

    // ---- names

    public void setCustomName(Component name) {
        this.customName = name;
    }

    /**
     * Empty here, so the setting is ignored; Minecraft stores it as a synced flag.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    // ---- saving

    public void saveWithoutId(ValueOutput output) {
        // Minecraft stores position and rotation as lists, along with motion, UUID and more; this
        // stub writes five scalar keys only, and load reads them back with zero defaults.
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        snapTo(input.getDoubleOr("X", 0), input.getDoubleOr("Y", 0), input.getDoubleOr("Z", 0),
            input.getFloatOr("YRot", 0), input.getFloatOr("XRot", 0));
        readAdditionalSaveData(input);
    }

    protected abstract void addAdditionalSaveData(ValueOutput output);

    protected abstract void readAdditionalSaveData(ValueInput input);

    @Override
    public String toString() {
        return getName().getString() + "#" + id;
    }
}
