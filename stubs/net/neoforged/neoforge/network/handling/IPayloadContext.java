// Stand-in for the host's net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge is not available here): the context a payload handler gets; work runs at once (one thread).
package net.neoforged.neoforge.network.handling;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
public interface IPayloadContext {
    Player player();
    boolean isClientbound();
    void reply(CustomPacketPayload payload);
    default void disconnect(Component reason) {}
    default CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
    default <T> CompletableFuture<T> enqueueWork(Supplier<T> task) { return CompletableFuture.completedFuture(task.get()); } }
