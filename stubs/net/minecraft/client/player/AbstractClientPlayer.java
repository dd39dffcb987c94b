// Stand-in for the host's net.minecraft.client.player.AbstractClientPlayer (Minecraft is not available here): a player on the client side.
package net.minecraft.client.player;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.ZERO, 0.0F, profile); this.clientLevel = level; }
    public PlayerSkin getSkin() { return PlayerSkin.DEFAULT; }
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return false; }
}
