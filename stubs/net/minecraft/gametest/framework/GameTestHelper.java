// Stand-in for the host's net.minecraft.gametest.framework.GameTestHelper (Minecraft is not available here): a test over a real ServerLevel at an origin; run() places its structure template there and drives it tick by tick.
package net.minecraft.gametest.framework;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
/**
 * Stands on a ServerLevel and origin, where vanilla's helper wraps a GameTestInfo; run() reads the
 * gzipped template itself and calls the test method. It then ticks the whole server, running due
 * scheduled tasks and each succeedWhen condition after every tick until success, failure or
 * timeout.
 */
public class GameTestHelper {
    private final ServerLevel level; private final BlockPos origin;
    private long tick; private boolean done; private String failure;
    private final List<Runnable> conditions = new ArrayList<>();
    private final TreeMap<Long, List<Runnable>> scheduled = new TreeMap<>();
    public GameTestHelper(ServerLevel level, BlockPos origin) { this.level = level; this.origin = origin.immutable(); }
    /** The template a @GameTest method names: in its holder's namespace, prefixed with the class name unless @PrefixGameTestTemplate(false). */
    public static ResourceLocation template(Method m) {
        Class<?> c = m.getDeclaringClass();
        PrefixGameTestTemplate p = m.isAnnotationPresent(PrefixGameTestTemplate.class) ? m.getAnnotation(PrefixGameTestTemplate.class) : c.getAnnotation(PrefixGameTestTemplate.class);
        String t = (p == null || p.value() ? c.getSimpleName().toLowerCase(Locale.ROOT) + "." : "") + m.getAnnotation(GameTest.class).template();
        return ResourceLocation.fromNamespaceAndPath(c.isAnnotationPresent(GameTestHolder.class) ? c.getAnnotation(GameTestHolder.class).value() : "minecraft", t);
    }
    /**
     * Runs one test: places its template (data/<ns>/structure/<path>.nbt on the classpath) at the origin, calls it,
     * then ticks the server until it succeeds, fails or times out. Returns null on success, else the failure message.
     */
    public static String run(MinecraftServer server, BlockPos origin, ResourceLocation template, int timeoutTicks, Consumer<GameTestHelper> test) {
        GameTestHelper h = new GameTestHelper(server.overworld(), origin);
        try (InputStream in = GameTestHelper.class.getResourceAsStream("/data/" + template.getNamespace() + "/structure/" + template.getPath() + ".nbt")) {
            if (in == null) return "missing template " + template;
            CompoundTag nbt = NbtIo.read(new DataInputStream(new GZIPInputStream(in)));
            ListTag palette = nbt.getList("palette", Tag.TAG_COMPOUND);
            for (Tag t : nbt.getList("blocks", Tag.TAG_COMPOUND)) {
                ListTag p = ((CompoundTag) t).getList("pos", Tag.TAG_INT);
                Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(palette.getCompound(((CompoundTag) t).getInt("state")).getString("Name")));
                // Only each block's default state is placed, with flag 2; the palette properties
                // and block entity data that vanilla structure placement applies are ignored.
                h.level.setBlock(h.absolutePos(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2))), b.defaultBlockState(), 2);
            }
        } catch (IOException e) { return "unreadable template " + template + ": " + e; }
        try { test.accept(h); } catch (GameTestAssertException e) { return e.getMessage(); }
        String last = "timed out after " + timeoutTicks + " ticks";
        while (!h.done) {
            if (h.tick >= timeoutTicks) return h.conditions.isEmpty() ? last : "timed out: " + last;
            server.tickServer(() -> true);
            h.tick++;
            try {
                for (Map.Entry<Long, List<Runnable>> e : new ArrayList<>(h.scheduled.headMap(h.tick, true).entrySet())) { h.scheduled.remove(e.getKey()); for (Runnable r : e.getValue()) r.run(); }
                if (h.done) break;
                for (Runnable c : List.copyOf(h.conditions)) { try { c.run(); h.done = true; } catch (GameTestAssertException e) { last = e.getMessage(); } }
            } catch (GameTestAssertException e) { return e.getMessage(); }
        }
        return h.failure;
    }
    public ServerLevel getLevel() { return level; }
    public long getTick() { return tick; }
    public BlockPos absolutePos(BlockPos rel) { return origin.offset(rel); }
    public BlockPos relativePos(BlockPos abs) { return abs.subtract(origin); }
    public void setBlock(BlockPos rel, Block b) { setBlock(rel, b.defaultBlockState()); }
    public void setBlock(BlockPos rel, BlockState s) { level.setBlock(absolutePos(rel), s, 3); }
    public void setBlock(int x, int y, int z, Block b) { setBlock(new BlockPos(x, y, z), b); }
    public void setBlock(int x, int y, int z, BlockState s) { setBlock(new BlockPos(x, y, z), s); }
    public BlockState getBlockState(BlockPos rel) { return level.getBlockState(absolutePos(rel)); }
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos rel) {
        BlockEntity be = level.getBlockEntity(absolutePos(rel));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + rel);
        return (T) be;
    }
    public void destroyBlock(BlockPos rel) { level.destroyBlock(absolutePos(rel), false); }
    public Player makeMockPlayer(GameType mode) {
        Player p = new Player(level, absolutePos(BlockPos.ZERO), 0, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean isSpectator() { return false; }
            @Override public boolean isCreative() { return mode.isCreative(); }
        };
        p.getAbilities().instabuild = mode.isCreative();
        return p;
    }
    public void succeed() { done = true; }
    public void succeedWhen(Runnable r) { conditions.add(r); }
    public void succeedIf(Runnable r) { r.run(); succeed(); }
    public void runAtTickTime(long t, Runnable r) { scheduled.computeIfAbsent(t, k -> new ArrayList<>()).add(r); }
    public void runAfterDelay(long d, Runnable r) { runAtTickTime(tick + d, r); }
    public void fail(String msg) { throw new GameTestAssertException(msg); }
    public void fail(String msg, BlockPos rel) { throw new GameTestAssertException(msg + " at " + rel); }
    public void assertTrue(boolean b, String msg) { if (!b) fail(msg); }
    public void assertFalse(boolean b, String msg) { if (b) fail(msg); }
    public <N> void assertValueEqual(N a, N b, String name) { if (!Objects.equals(a, b)) fail("Expected " + name + " to be " + b + ", but was " + a); }
    public void assertBlockPresent(Block b, BlockPos rel) { if (!getBlockState(rel).is(b)) fail("Expected " + b + " at " + rel); }
    public void assertBlockNotPresent(Block b, BlockPos rel) { if (getBlockState(rel).is(b)) fail("Did not expect " + b + " at " + rel); }
}
