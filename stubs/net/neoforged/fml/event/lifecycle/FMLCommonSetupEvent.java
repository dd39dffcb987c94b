// Stand-in for the host's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (FML is not available here): enqueued work runs at once.
package net.neoforged.fml.event.lifecycle;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) { work.run(); return CompletableFuture.completedFuture(null); } }
