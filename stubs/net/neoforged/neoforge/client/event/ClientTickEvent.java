// Stand-in for the host's net.neoforged.neoforge.client.event.ClientTickEvent (NeoForge is not available here): posted by the launcher around each client tick.
package net.neoforged.neoforge.client.event;
import net.neoforged.bus.api.Event;
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {}
    public static class Post extends ClientTickEvent {}
}
