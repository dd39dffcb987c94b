// Stand-in for the host's net.minecraft.world.item.Tier (Minecraft is not available here).
package net.minecraft.world.item;
import java.util.List;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
public interface Tier {
    int getUses();
    float getSpeed();
    float getAttackDamageBonus();
    TagKey<Block> getIncorrectBlocksForDrops();
    int getEnchantmentValue();
    Ingredient getRepairIngredient();
    default Tool createToolProperties(TagKey<Block> blocks) {
        return new Tool(List.of(Tool.Rule.deniesDrops(getIncorrectBlocksForDrops()), Tool.Rule.minesAndDrops(blocks, getSpeed())), 1.0F, 1);
    }
}
