// Stand-in for the host's net.minecraft.world.level.Level (Minecraft is not available here): a real in-memory world of block states, block entities with tickers, entities, signals and game time.
package net.minecraft.world.level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.BlockCapability;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
public class Level implements LevelAccessor, BlockAndTintGetter, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    private static ResourceKey<Level> key(String n) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(n)); }
    /** The shared state; a client view of the same world (E's ClientLevel) points at the same object. */
    private static final class World {
        final Map<BlockPos, BlockState> states = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final List<long[]> scheduledAt = new ArrayList<>(); final List<Object[]> scheduled = new ArrayList<>();
        final RandomSource random = RandomSource.create();
        final DamageSources damageSources = new DamageSources();
        long gameTime, dayTime; float rain, thunder;
        RecipeManager recipeManager;
    }
    private final World w;
    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final MinecraftServer server;
    private final LevelData levelData = new LevelData() {
        public boolean isRaining() { return w.rain > 0.2F; }
        public boolean isThundering() { return w.thunder > 0.9F; }
        public long getGameTime() { return w.gameTime; }
        public long getDayTime() { return w.dayTime; }
    };
    public Level(MinecraftServer server, ResourceKey<Level> dimension, boolean isClientSide) { this.server = server; this.dimension = dimension; this.isClientSide = isClientSide; w = new World(); random = w.random; }
    protected Level(Level source, boolean isClientSide) { server = source.server; dimension = source.dimension; this.isClientSide = isClientSide; w = source.w; random = w.random; }
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public MinecraftServer getServer() { return server; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return server != null ? server.registryAccess() : MinecraftServer.BUILTIN_REGISTRIES; }
    public RecipeManager getRecipeManager() {
        if (server != null) return server.getRecipeManager();
        if (w.recipeManager == null) w.recipeManager = new RecipeManager(registryAccess());
        return w.recipeManager;
    }
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }
    /**
     * Every feature flag counts as enabled here, whereas Minecraft reports only the flags the
     * world was created with.
     */
    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() { return net.minecraft.world.flag.FeatureFlagSet.ALL; }
    public DamageSources damageSources() { return w.damageSources; }
    public LevelData getLevelData() { return levelData; }
    @Override public long getGameTime() { return w.gameTime; }
    public long getDayTime() { return w.dayTime; }
    public void setDayTime(long t) { w.dayTime = t; }
    /**
     * Judged by day time alone: of each 24000 ticks, 0 to 12541 and 23461 to 23999 count as day
     * (13000 is night); Minecraft goes by sky darkness and the dimension type.
     */
    public boolean isDay() { long t = w.dayTime % 24000; return t < 12542 || t > 23460; }
    public boolean isNight() { return !isDay(); }
    public boolean isBrightOutside() { return isDay(); }
    public boolean isRaining() { return levelData.isRaining(); }
    public boolean isThundering() { return levelData.isThundering(); }
    /**
     * The partial tick is ignored because one value is stored; Minecraft interpolates between the
     * previous and the current tick's level.
     */
    public float getRainLevel(float partial) { return w.rain; }
    public float getThunderLevel(float partial) { return w.thunder * w.rain; }
    public void setRainLevel(float f) { w.rain = Math.max(0, Math.min(1, f)); }
    public void setThunderLevel(float f) { w.thunder = Math.max(0, Math.min(1, f)); }
    /**
     * Rain counts at every position here; Minecraft also requires open sky, the top of the column
     * and a biome where it rains.
     */
    public boolean isRainingAt(BlockPos pos) { return isRaining(); }
    // ---- blocks
    @Override public BlockState getBlockState(BlockPos pos) { BlockState s = w.states.get(pos); return s != null ? s : Blocks.AIR.defaultBlockState(); }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public Stream<BlockState> getBlockStates(AABB box) { return BlockPos.betweenClosedStream(box).map(this::getBlockState); }
    /**
     * Any position inside the build height counts as loaded and every chunk exists, as no chunks
     * are ever loaded or unloaded here.
     */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    @Override public boolean hasChunk(int x, int z) { return true; }
    /**
     * Each call returns a new view over this world, so two calls for the same chunk give different
     * objects, unlike Minecraft's loaded chunks.
     */
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /** All block entities of the world (the chunk views filter this). */
    public Collection<BlockEntity> allBlockEntities() { return Collections.unmodifiableCollection(w.blockEntities.values()); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) w.states.remove(pos); else w.states.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (state.getBlock() instanceof EntityBlock eb && getBlockState(pos) == state) {
            BlockEntity be = w.blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) { be = eb.newBlockEntity(pos, state); if (be != null) setBlockEntity(be); }
            else { be.setBlockState(state); updateTicker(be); }
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) { updateNeighborsAt(pos, old.getBlock()); if (state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock()); }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS) | Block.UPDATE_KNOWN_SHAPE;
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d); BlockState ns = getBlockState(n);
                BlockState upd = ns.updateShape(d.getOpposite(), getBlockState(pos), this, n, pos);
                if (upd != ns) { if (upd.isAir() && !ns.isAir()) destroyBlock(n, (f & Block.UPDATE_SUPPRESS_DROPS) == 0); else setBlock(n, upd, f); }
            }
        }
        return true;
    }
    @Override public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0)); }
    @Override public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState s = getBlockState(pos);
        if (s.isAir()) return false;
        if (drop) Block.dropResources(s, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        levelEvent(null, 2001, pos, Block.getId(s));
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3, recursionLeft);
    }
    /**
     * recursionLeft is ignored, so chains of neighbour shape updates run without Minecraft's depth
     * limit.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return setBlock(pos, state, flags); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { BlockEntity be = w.blockEntities.get(pos); return be == null || be.isRemoved() ? null : be; }
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this); be.clearRemoved();
        BlockEntity old = w.blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        updateTicker(be);
        be.onLoad();
    }
    public void removeBlockEntity(BlockPos pos) { BlockEntity be = w.blockEntities.remove(pos); w.tickers.remove(pos); if (be != null) be.setRemoved(); }
    @SuppressWarnings("unchecked")
    private void updateTicker(BlockEntity be) {
        BlockState s = be.getBlockState();
        BlockEntityTicker<BlockEntity> t = s.getBlock() instanceof EntityBlock eb ? eb.getTicker(this, s, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) be.getType()) : null;
        if (t == null) w.tickers.remove(be.getBlockPos()); else w.tickers.put(be.getBlockPos(), t);
    }
    /**
     * These three do nothing here; in Minecraft and NeoForge they mark the chunk changed, send the
     * new state to clients and drop cached block capabilities.
     */
    public void blockEntityChanged(BlockPos pos) {}
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void invalidateCapabilities(BlockPos pos) {}
    public void blockEvent(BlockPos pos, Block block, int id, int param) { BlockState s = getBlockState(pos); if (s.is(block)) s.triggerEvent(this, pos, id, param); }
    /**
     * Every call adds an entry, even when the same block at that position is already waiting;
     * Minecraft keeps one pending tick per position and block.
     */
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { w.scheduledAt.add(new long[]{w.gameTime + Math.max(1, delay)}); w.scheduled.add(new Object[]{pos.immutable(), block}); }
    /**
     * Fluid ticks are dropped here, so fluids never flow.
     */
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) { return cap.getCapability(this, pos, null, null, context); }
    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) { return cap.getCapability(this, pos, state, be, context); }
    // ---- signals
    public void updateNeighborsAt(BlockPos pos, Block from) { for (Direction d : Direction.values()) neighborChanged(pos.relative(d), from, pos); }
    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block from, Direction skip) { for (Direction d : Direction.values()) if (d != skip) neighborChanged(pos.relative(d), from, pos); }
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) { if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false); }
    /**
     * All six neighbours get a plain update here; Minecraft updates the four horizontal ones and,
     * through a redstone conductor, the block beyond it.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block from) { updateNeighborsAt(pos, from); }
    public void blockUpdated(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }
    public int getDirectSignal(BlockPos pos, Direction d) { return getBlockState(pos).getDirectSignal(this, pos, d); }
    public int getDirectSignalTo(BlockPos pos) { int m = 0; for (Direction d : Direction.values()) m = Math.max(m, getDirectSignal(pos.relative(d), d)); return m; }
    public int getSignal(BlockPos pos, Direction d) { BlockState s = getBlockState(pos); int v = s.getSignal(this, pos, d); return s.isRedstoneConductor(this, pos) ? Math.max(v, getDirectSignalTo(pos)) : v; }
    public boolean hasSignal(BlockPos pos, Direction d) { return getSignal(pos, d) > 0; }
    public boolean hasNeighborSignal(BlockPos pos) { for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true; return false; }
    public int getBestNeighborSignal(BlockPos pos) { int m = 0; for (Direction d : Direction.values()) m = Math.max(m, getSignal(pos.relative(d), d)); return m; }
    // ---- entities
    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || w.entities.contains(e)) return false;
        if (e.level() != this) e.setLevel(this);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(e, this)).isCanceled()) return false;
        w.entities.add(e); e.onAddedToLevel();
        return true;
    }
    public Entity getEntity(int id) { for (Entity e : w.entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public Entity getEntity(UUID id) { for (Entity e : w.entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e; return null; }
    public void removeEntityForTransfer(Entity e) { w.entities.remove(e); }
    public net.minecraft.world.scores.Scoreboard getScoreboard() { return server != null ? server.getScoreboard() : NO_SCOREBOARD; }
    private static final net.minecraft.world.scores.Scoreboard NO_SCOREBOARD = new net.minecraft.world.scores.Scoreboard();
    public Iterable<Entity> getAllEntities() { return List.copyOf(live()); }
    private List<Entity> live() { List<Entity> l = new ArrayList<>(); for (Entity e : w.entities) if (!e.isRemoved()) l.add(e); return l; }
    public List<? extends Player> players() { List<Player> l = new ArrayList<>(); for (Entity e : live()) if (e instanceof Player p) l.add(p); return l; }
    public Player getPlayerByUUID(UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    /**
     * The flag is ignored and spectators are found too; Minecraft always skips spectators and,
     * when the flag is true, creative players as well.
     */
    public Player getNearestPlayer(double x, double y, double z, double dist, boolean creativeToo) { return getNearestPlayer(x, y, z, dist, p -> true); }
    public Player getNearestPlayer(double x, double y, double z, double dist, Predicate<Entity> pred) {
        Player best = null; double bd = -1;
        for (Player p : players()) { if (!pred.test(p)) continue; double d = p.distanceToSqr(x, y, z); if ((dist < 0 || d < dist * dist) && (bd < 0 || d < bd)) { bd = d; best = p; } }
        return best;
    }
    public Player getNearestPlayer(Entity e, double dist) { return getNearestPlayer(e.getX(), e.getY(), e.getZ(), dist, false); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> c, AABB box) { return getEntitiesOfClass(c, box, x -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> c, AABB box, Predicate<? super T> pred) {
        List<T> l = new ArrayList<>(); for (Entity e : live()) if (c.isInstance(e) && e.getBoundingBox().intersects(box) && pred.test(c.cast(e))) l.add(c.cast(e)); return l;
    }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, x -> true); }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> pred) {
        List<Entity> l = new ArrayList<>(); for (Entity e : live()) if (e != except && e.getBoundingBox().intersects(box) && pred.test(e)) l.add(e); return l;
    }
    /**
     * Only block collision shapes count here; Minecraft's check also counts entities that can be
     * collided with and, for an entity, the world border.
     */
    public boolean noCollision(Entity e, AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            BlockState s = getBlockState(p); if (s.isAir()) continue;
            for (AABB b : s.getCollisionShape(this, p, e == null ? CollisionContext.empty() : CollisionContext.of(e)).toAabbs()) if (b.move(p).intersects(box)) return false;
        }
        return true;
    }
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    public boolean isUnobstructed(BlockState state, BlockPos pos, CollisionContext ctx) {
        VoxelShape s = state.getCollisionShape(this, pos, ctx); if (s.isEmpty()) return true;
        for (AABB b : s.toAabbs()) for (Entity e : getEntities(ctx.getEntity(), b.move(pos))) if (!(e instanceof net.minecraft.world.entity.item.ItemEntity)) return false;
        return true;
    }
    // ---- effects (plain)
    public void playSound(Player p, BlockPos pos, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void playSound(Player p, BlockPos pos, SoundEvent s, SoundSource src) {}
    public void playSound(Player p, double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void playSound(Player p, double x, double y, double z, Holder<SoundEvent> s, SoundSource src, float vol, float pitch) {}
    public void playSound(Player p, Entity e, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void playSeededSound(Player p, double x, double y, double z, Holder<SoundEvent> s, SoundSource src, float vol, float pitch, long seed) {}
    public void playLocalSound(double x, double y, double z, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) {}
    public void playLocalSound(BlockPos pos, SoundEvent s, SoundSource src, float vol, float pitch, boolean delay) {}
    public void playLocalSound(Entity e, SoundEvent s, SoundSource src, float vol, float pitch) {}
    public void addParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    public void addAlwaysVisibleParticle(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}
    public void addAlwaysVisibleParticle(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    @Override public void levelEvent(Player p, int type, BlockPos pos, int data) {}
    public void globalLevelEvent(int type, BlockPos pos, int data) {}
    public void gameEvent(Entity e, Holder<GameEvent> ev, BlockPos pos) {}
    public void gameEvent(Entity e, Holder<GameEvent> ev, Vec3 pos) {}
    public void gameEvent(Holder<GameEvent> ev, BlockPos pos, GameEvent.Context ctx) {}
    public void gameEvent(Holder<GameEvent> ev, Vec3 pos, GameEvent.Context ctx) {}
    public void broadcastEntityEvent(Entity e, byte id) {}
    // ---- ray cast: walks the voxels on the segment and tests each block's (and fluid's) shape
    @Override public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-14) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / d.x, tdy = sy == 0 ? Double.MAX_VALUE : sy / d.y, tdz = sz == 0 ? Double.MAX_VALUE : sz / d.z;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (from.x - Math.floor(from.x)) : from.x - Math.floor(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (from.y - Math.floor(from.y)) : from.y - Math.floor(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (from.z - Math.floor(from.z)) : from.z - Math.floor(from.z));
        // At most 1024 blocks are visited; a ray longer than that returns a miss at to even when a
        // block lies beyond, which Minecraft's walk would still find.
        for (int i = 0; i < 1024; i++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockHitResult h = hitIn(ctx, p, from, to);
            if (h != null) return h;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; } else if (ty < tz) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        Vec3 r = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(r.x, r.y, r.z), BlockPos.containing(to.x, to.y, to.z));
    }
    private BlockHitResult hitIn(ClipContext ctx, BlockPos p, Vec3 from, Vec3 to) {
        BlockState s = getBlockState(p);
        BlockHitResult best = null; double bd = Double.MAX_VALUE;
        List<AABB> boxes = new ArrayList<>(ctx.getBlockShape(s, this, p).toAabbs()); boxes.addAll(ctx.getFluidShape(s.getFluidState(), this, p).toAabbs());
        for (AABB b0 : boxes) {
            AABB b = b0.move(p);
            Optional<Vec3> hit = b.clip(from, to);
            if (hit.isEmpty()) continue;
            Vec3 v = hit.get(); double dd = v.distanceToSqr(from);
            if (dd < bd) { bd = dd; best = new BlockHitResult(v, face(b, v, to.subtract(from)), p, b.contains(from)); }
        }
        return best;
    }
    private static Direction face(AABB b, Vec3 v, Vec3 dir) {
        double e = 1.0E-7;
        if (Math.abs(v.x - b.minX) < e && dir.x > 0) return Direction.WEST;
        if (Math.abs(v.x - b.maxX) < e && dir.x < 0) return Direction.EAST;
        if (Math.abs(v.y - b.minY) < e && dir.y > 0) return Direction.DOWN;
        if (Math.abs(v.y - b.maxY) < e && dir.y < 0) return Direction.UP;
        if (Math.abs(v.z - b.minZ) < e && dir.z > 0) return Direction.NORTH;
        if (Math.abs(v.z - b.maxZ) < e && dir.z < 0) return Direction.SOUTH;
        return Direction.getNearest(-dir.x, -dir.y, -dir.z);
    }
    // ---- tick: game time, scheduled block ticks, block entity tickers, entities
    protected void tickWorld() {
        w.gameTime++; w.dayTime++;
        // Due ticks run in the order they were scheduled, not by due time and priority as in
        // Minecraft, and a tick scheduled while this loop runs waits for the next call.
        for (int i = 0; i < w.scheduled.size(); ) {
            if (w.scheduledAt.get(i)[0] > w.gameTime) { i++; continue; }
            Object[] t = w.scheduled.remove(i); w.scheduledAt.remove(i);
            BlockPos p = (BlockPos) t[0]; BlockState s = getBlockState(p);
            if (s.is((Block) t[1]) && this instanceof net.minecraft.server.level.ServerLevel sl) s.tick(sl, p, random);
        }
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> en : new ArrayList<>(w.tickers.entrySet())) {
            BlockEntity be = w.blockEntities.get(en.getKey());
            if (be == null || be.isRemoved() || w.tickers.get(en.getKey()) != en.getValue()) continue;
            en.getValue().tick(this, en.getKey(), getBlockState(en.getKey()), be);
        }
        for (Entity e : new ArrayList<>(w.entities)) if (!e.isRemoved()) e.tick();
        w.entities.removeIf(Entity::isRemoved);
    }
    @Override public void close() {}
    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
