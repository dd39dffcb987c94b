// Stand-in for the host's net.minecraft.server.level.ServerLevel (Minecraft is not available here): the server side of a level, with saved data, players, particles (plain) and ticking.
package net.minecraft.server.level;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
/**
 * Server level with the spawn fixed at 0, 64, 0, a seed of zero, forced chunks kept as a plain set
 * and ticking reduced to the shared world tick.
 */
public class ServerLevel extends Level implements net.minecraft.world.level.ServerLevelAccessor {
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Set<Long> forced = new HashSet<>();
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(server, dimension, false); dataStorage = new DimensionDataStorage(server.registryAccess()); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override public ServerLevel getLevel() { return this; }
    public net.minecraft.core.BlockPos getSharedSpawnPos() { return new net.minecraft.core.BlockPos(0, 64, 0); }
    public long getSeed() { return 0; }
    @Override public List<ServerPlayer> players() { List<ServerPlayer> l = new ArrayList<>(); for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) l.add(p); return l; }
    @Override public Entity getEntity(UUID id) { return super.getEntity(id); }
    public boolean setChunkForced(int x, int z, boolean add) { return add ? forced.add(ChunkPos.asLong(x, z)) : forced.remove(ChunkPos.asLong(x, z)); }
    public it.unimi.dsi.fastutil.longs.LongSet getForcedChunks() { return new it.unimi.dsi.fastutil.longs.LongOpenHashSet(forced); }
    /**
     * Nothing is sent; the real method returns how many players got the particles, this one
     * returns the count argument.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer p, T type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }
    public boolean addWithUUID(Entity e) { return addFreshEntity(e); }
    public void addNewPlayer(ServerPlayer p) { addFreshEntity(p); }
    public void updateSleepingPlayerList() {}
    /**
     * hasTime is ignored, so a tick never stops early.
     */
    public void tick(BooleanSupplier hasTime) { tickWorld(); }
}
