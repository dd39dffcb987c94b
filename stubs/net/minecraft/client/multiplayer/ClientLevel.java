// Stand-in for the host's net.minecraft.client.multiplayer.ClientLevel (Minecraft is not available here): the client's view of the server level (one JVM), sharing its blocks, block entities and entities.
package net.minecraft.client.multiplayer;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.level.Level;
public class ClientLevel extends Level {
    public ClientLevel(Level server) { super(server, true); }
    public float getSkyDarken(float partialTick) { return 1.0F; }
    public List<AbstractClientPlayer> players() { return Minecraft.getInstance().player == null ? List.of() : List.of(Minecraft.getInstance().player); }
}
