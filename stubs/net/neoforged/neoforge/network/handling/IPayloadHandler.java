// Stand-in for the host's net.neoforged.neoforge.network.handling.IPayloadHandler (NeoForge is not available here): handles one decoded payload.
package net.neoforged.neoforge.network.handling;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> { void handle(T payload, IPayloadContext context); }
