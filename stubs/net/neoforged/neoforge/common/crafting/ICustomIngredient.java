// Stand-in for the host's net.neoforged.neoforge.common.crafting.ICustomIngredient (NeoForge is not available here): an ingredient with its own test.
package net.neoforged.neoforge.common.crafting;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
public interface ICustomIngredient {
    boolean test(ItemStack stack);
    Stream<ItemStack> getItems();
    boolean isSimple();
    default Ingredient toVanilla() { return new Ingredient(this); } }
