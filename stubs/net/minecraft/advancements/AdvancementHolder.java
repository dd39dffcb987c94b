// Stand-in for the host's net.minecraft.advancements.AdvancementHolder (Minecraft is not available here): identity only.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
