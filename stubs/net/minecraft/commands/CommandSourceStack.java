// Stand-in for the host's net.minecraft.commands.CommandSourceStack (Minecraft is not available here): who runs a command, where, with what permission, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final int permission;
    private final Consumer<Component> output;
    private final boolean silent;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, MinecraftServer server, int permission, Consumer<Component> output) {
        this(entity, position, level, server, permission, output, false);
    }
    private CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, MinecraftServer server, int permission, Consumer<Component> output, boolean silent) {
        this.entity = entity; this.position = position; this.level = level; this.server = server;
        this.permission = permission; this.output = output; this.silent = silent;
    }

    public Entity getEntity() { return entity; }
    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw new CommandSyntaxException(() -> "An entity is required to run this command here");
        return entity;
    }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException(() -> "A player is required to run this command here");
    }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }
    public Vec3 getPosition() { return position; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permission >= level; }
    public String getTextName() { return entity != null ? entity.getName().getString() : "Server"; }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(entity, position, level, server, permission, output, true); }
    public CommandSourceStack withPermission(int p) { return new CommandSourceStack(entity, position, level, server, p, output, silent); }
    public CommandSourceStack withEntity(Entity e) { return new CommandSourceStack(e, position, level, server, permission, output, silent); }
    public CommandSourceStack withPosition(Vec3 pos) { return new CommandSourceStack(entity, pos, level, server, permission, output, silent); }

    /**
     * broadcastToAdmins is ignored here; in Minecraft a true value also relays the message to
     * operators who have command feedback on.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { if (!silent && output != null) output.accept(message.get()); }
    public void sendFailure(Component message) { if (!silent && output != null) output.accept(Component.empty().append(message).withStyle(ChatFormatting.RED)); }
    public void sendSystemMessage(Component message) { if (!silent && output != null) output.accept(message); }
}
