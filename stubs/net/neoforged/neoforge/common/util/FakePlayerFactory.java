// Stand-in for the host's net.neoforged.neoforge.common.util.FakePlayerFactory (NeoForge is not available here): one cached FakePlayer per level and profile.
package net.neoforged.neoforge.common.util;
import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.server.level.ServerLevel;
public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private static final Map<List<Object>, FakePlayer> CACHE = new HashMap<>();
    public static FakePlayer getMinecraft(ServerLevel level) { return get(level, MINECRAFT); }
    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        // The cache key holds the level and the profile id only, while NeoForge keys by the whole
        // profile, name included.
        return CACHE.computeIfAbsent(List.of(level, profile.getId()), k -> new FakePlayer(level, profile));
    }
    public static void unloadLevel(ServerLevel level) { CACHE.keySet().removeIf(k -> k.get(0) == level); } }
