// Stand-in for the host's net.minecraft.tags.ItemTags (Minecraft is not available here): the vanilla tag keys the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> HOES = create("hoes");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> SWORDS = create("swords");
    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)); }
}
