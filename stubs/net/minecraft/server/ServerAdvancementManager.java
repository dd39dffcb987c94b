// Stand-in for the host's net.minecraft.server.ServerAdvancementManager (Minecraft is not available here): the data/*/advancement/*.json files on the classpath, by id, each with the criteria it names.
package net.minecraft.server;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceLocation;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new HashMap<>();
    public ServerAdvancementManager() { DataFiles.read("advancement").forEach((id, json) -> advancements.put(id, new AdvancementHolder(id, Set.copyOf(json.getAsJsonObject("criteria").keySet())))); }
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }
}
