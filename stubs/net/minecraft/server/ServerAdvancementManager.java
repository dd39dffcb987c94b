// Stand-in for the host's net.minecraft.server.ServerAdvancementManager (Minecraft is not available here): no advancements are loaded, so lookups answer null.
package net.minecraft.server;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import java.util.Collection;
import java.util.List;
public class ServerAdvancementManager {
    public AdvancementHolder get(ResourceLocation id) { return null; }
    public Collection<AdvancementHolder> getAllAdvancements() { return List.of(); }
}
