// Stand-in for the host's net.neoforged.neoforge.common.util.FakePlayer (NeoForge is not available here): a server player with no connection, acting for machines.
package net.neoforged.neoforge.common.util;
import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) { super(level.getServer(), level, name, null); }
    public boolean isFakePlayer() { return true; } }
