// Stand-in for the host's net.minecraft.server.MinecraftServer (Minecraft is not available here): holds the three levels, players, recipes and registries; tickServer ticks every level.
package net.minecraft.server;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import java.util.*;
import java.util.function.BooleanSupplier;
/**
 * Server with exactly the overworld, nether and end, built-in registries only, and recipes read
 * from data files. Queued tasks run at the start of each tick, before the levels tick in insertion
 * order.
 */
public class MinecraftServer {
    /** The one registry access of this JVM: every registry in BuiltInRegistries. */
    public static final RegistryAccess.Frozen BUILTIN_REGISTRIES = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private RecipeManager recipeManager;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Scoreboard scoreboard = new Scoreboard();
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;
    public MinecraftServer() {
        recipeManager = new RecipeManager(BUILTIN_REGISTRIES);
        net.minecraft.resources.DataFiles.recipes().forEach(recipeManager::add);
        for (ResourceKey<Level> k : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(k, new ServerLevel(this, k));
    }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public PlayerList getPlayerList() { return playerList; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    /** What a /reload does to recipes: a new RecipeManager holding these, so what was kept per manager starts over. */
    public void reloadRecipes(Iterable<RecipeHolder<?>> recipes) {
        RecipeManager novo = new RecipeManager(BUILTIN_REGISTRIES);
        novo.replaceRecipes(recipes);
        recipeManager = novo;
    }
    public RegistryAccess.Frozen registryAccess() { return BUILTIN_REGISTRIES; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public Scoreboard getScoreboard() { return scoreboard; }
    /**
     * Every profile gets level 4, unlike the real server, which looks the profile up in its ops
     * list.
     */
    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) { return 4; }
    public net.minecraft.commands.Commands getCommands() { return commands; }
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() { return new net.minecraft.commands.CommandSourceStack(null, net.minecraft.world.phys.Vec3.ZERO, overworld(), this, 4, c -> System.out.println(c.getString())); }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    public boolean isDedicatedServer() { return false; }
    /**
     * Always true, so callers never hand work to another thread; the real server compares against
     * its own thread.
     */
    public boolean isSameThread() { return true; }
    /**
     * The wait flag is ignored; only the running flag is cleared.
     */
    public void halt(boolean wait) { running = false; }
    public void execute(Runnable r) { tasks.add(r); }
    public void executeIfPossible(Runnable r) { r.run(); }
    public void tell(Runnable r) { tasks.add(r); }
    /** Runs queued tasks, then ticks every level (time, scheduled ticks, block entity tickers, entities). */
    public void tickServer(BooleanSupplier hasTime) {
        tickCount++;
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        for (ServerLevel l : levels.values()) l.tick(hasTime);
    }
}
