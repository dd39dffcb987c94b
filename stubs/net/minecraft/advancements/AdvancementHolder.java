// Stand-in for the host's net.minecraft.advancements.AdvancementHolder (Minecraft is not available here): the id and the names of the criteria, all of which complete it.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Set<String> criteria) {
}
