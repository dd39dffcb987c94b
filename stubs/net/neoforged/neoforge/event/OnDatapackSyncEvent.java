// Stand-in for the host's net.neoforged.neoforge.event.OnDatapackSyncEvent (NeoForge is not available here): datapack sync to one player or all; records the recipe types to send.
package net.neoforged.neoforge.event;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;
public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList; @Nullable private final ServerPlayer player; private final Set<RecipeType<?>> syncedRecipeTypes = new HashSet<>();
    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) { this.playerList = playerList; this.player = player; }
    public PlayerList getPlayerList() { return playerList; }
    @Nullable public ServerPlayer getPlayer() { return player; }
    public Stream<ServerPlayer> getRelevantPlayers() { return player == null ? playerList.getPlayers().stream() : Stream.of(player); }
    public void sendRecipes(RecipeType<?>... types) { syncedRecipeTypes.addAll(Arrays.asList(types)); }
    public Set<RecipeType<?>> getRecipeTypesToSync() { return syncedRecipeTypes; } }
