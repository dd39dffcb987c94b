// Stand-in for the host's mezz.jei.api.recipe.category.IRecipeCategory (JEI is not available here): a JEI recipe category.
package mezz.jei.api.recipe.category;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
public interface IRecipeCategory<T> {
    RecipeType<T> getRecipeType();
    Component getTitle();
    default int getWidth() { return 0; }
    default int getHeight() { return 0; }
    IDrawable getIcon();
    void setRecipe(IRecipeLayoutBuilder builder, T recipe, IFocusGroup focuses);
    /**
     * This stub returns null for every recipe, while JEI's default returns a RecipeHolder's id.
     */
    @org.jetbrains.annotations.Nullable default net.minecraft.resources.ResourceLocation getRegistryName(T recipe) { return null; }
    default void draw(T recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {} }
