// Stand-in for the host's net.minecraft.client.renderer.blockentity.EnchantTableRenderer (Minecraft is not available here): the book texture material.
package net.minecraft.client.renderer.blockentity;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
public class EnchantTableRenderer {
    public static final Material BOOK_LOCATION = new Material(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("entity/enchanting_table_book"));
}
