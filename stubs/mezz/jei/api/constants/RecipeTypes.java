// Stand-in for the host's mezz.jei.api.constants.RecipeTypes (JEI is not available here): the vanilla JEI categories.
package mezz.jei.api.constants;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.StonecutterRecipe;
/**
 * Recipe classes here are looser than JEI's: the four cooking types share AbstractCookingRecipe
 * and seven types use Object, where JEI uses the specific vanilla recipe classes or its own recipe
 * interfaces.
 */
public final class RecipeTypes {
    public static final RecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = holder("crafting");
    public static final RecipeType<RecipeHolder<StonecutterRecipe>> STONECUTTING = holder("stonecutting");
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> SMELTING = holder("furnace");
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> SMOKING = holder("smoking");
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> BLASTING = holder("blasting");
    public static final RecipeType<RecipeHolder<AbstractCookingRecipe>> CAMPFIRE_COOKING = holder("campfire");
    public static final RecipeType<Object> SMITHING = RecipeType.create("minecraft", "smithing", Object.class);
    public static final RecipeType<Object> ANVIL = RecipeType.create("minecraft", "anvil", Object.class);
    public static final RecipeType<Object> BREWING = RecipeType.create("minecraft", "brewing", Object.class);
    public static final RecipeType<Object> FUELING = RecipeType.create("minecraft", "fuel", Object.class);
    public static final RecipeType<Object> COMPOSTING = RecipeType.create("minecraft", "compostable", Object.class);
    public static final RecipeType<Object> INFORMATION = RecipeType.create("jei", "information", Object.class);
    public static final RecipeType<Object> GRINDSTONE = RecipeType.create("minecraft", "grindstone", Object.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends net.minecraft.world.item.crafting.Recipe<?>> RecipeType<RecipeHolder<R>> holder(String path) { return (RecipeType) RecipeType.create("minecraft", path, RecipeHolder.class); } }
