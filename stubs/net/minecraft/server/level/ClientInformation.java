// Stand-in for the host's net.minecraft.server.level.ClientInformation (Minecraft is not available here): client settings of a player.
package net.minecraft.server.level;
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() { return new ClientInformation("en_us", 2); }
}
