/*
 * Describes one tracer line for clients: the shooter's entity id, the weapon id, the pattern
 * index, a start point, the end as a float offset from that start, and a style byte. between
 * builds it from two world points and a style. On the receiving side, start, end and style rebuild
 * those values.
 */
package dev.codex.tacticalarsenal.network;

import dev.codex.tacticalarsenal.TacticalArsenal;
import dev.codex.tacticalarsenal.gun.TracerStyle;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record TracerPayload(
        int shooterEntityId,
        String weaponId,
        int patternIndex,
        double startX,
        double startY,
        double startZ,
        float offsetX,
        float offsetY,
        float offsetZ,
        int styleId
) implements CustomPacketPayload {
    public static final Type<TracerPayload> TYPE = new Type<>(TacticalArsenal.id("tracer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TracerPayload> CODEC = CustomPacketPayload.codec(
            (payload, buffer) -> {
                buffer.writeVarInt(payload.shooterEntityId);
                // Weapon ids longer than 32 characters fail to encode, and the reader enforces the
                // same limit.
                buffer.writeUtf(payload.weaponId, 32);
                buffer.writeVarInt(payload.patternIndex);
                buffer.writeDouble(payload.startX);
                buffer.writeDouble(payload.startY);
                buffer.writeDouble(payload.startZ);
                buffer.writeFloat(payload.offsetX);
                buffer.writeFloat(payload.offsetY);
                buffer.writeFloat(payload.offsetZ);
                // Only the low 8 bits of styleId go on the wire, and they are read back unsigned,
                // so style network ids must stay within 0 to 255 to round-trip.
                buffer.writeByte(payload.styleId);
            },
            buffer -> new TracerPayload(
                    buffer.readVarInt(),
                    buffer.readUtf(32),
                    buffer.readVarInt(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readFloat(),
                    buffer.readUnsignedByte()
            )
    );

    public static TracerPayload between(
            final int shooterEntityId,
            final String weaponId,
            final int patternIndex,
            final Vec3 start,
            final Vec3 end,
            final TracerStyle style
    ) {
        // The start keeps full double precision, and only the shorter delta is narrowed to float.
        // For example, start x 1000.25 and end x 1040.75 send an offset of 40.5.
        final Vec3 offset = end.subtract(start);
        return new TracerPayload(
                shooterEntityId,
                weaponId,
                patternIndex,
                start.x,
                start.y,
                start.z,
                (float) offset.x,
                (float) offset.y,
                (float) offset.z,
                style.networkId()
        );
    }

    public TracerStyle style() {
        // Maps the raw byte back to a style; unknown values are handled by
        // TracerStyle.fromNetworkId.
        return TracerStyle.fromNetworkId(styleId);
    }

    public Vec3 start() {
        return new Vec3(startX, startY, startZ);
    }

    public Vec3 end() {
        // Adds the float offset back onto the double start, so the rebuilt end differs from the
        // sender's end only by the float rounding of the offset.
        return new Vec3(startX + offsetX, startY + offsetY, startZ + offsetZ);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
