// Stand-in for the host's net.neoforged.neoforge.server.ServerLifecycleHooks (NeoForge is not available here): the launcher sets the running server.
package net.neoforged.neoforge.server;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;
public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;
    @Nullable public static MinecraftServer getCurrentServer() { return currentServer; }
    public static void setCurrentServer(@Nullable MinecraftServer server) { currentServer = server; } }
