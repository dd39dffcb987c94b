// Stand-in helper (no JEI here): runs a plugin's registration hooks and records every call so tests can see them; JEI's runtime is never made.
package mezz.jei.api.registration;
import java.util.*;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.*;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
/**
 * Records a plugin's registrations in public collections and never builds JEI's runtime; run calls
 * the five registration hooks in order, and onRuntimeAvailable is never called.
 */
public class JeiRegistrations implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IRecipeTransferRegistration, IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IFocusFactory, IRecipeTransferHandlerHelper {
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<ItemStack, List<Component>> infos = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<Object> transferHandlers = new ArrayList<>();
    public final Map<Class<?>, Object> guiHandlers = new LinkedHashMap<>();
    public static JeiRegistrations run(IModPlugin plugin) {
        JeiRegistrations r = new JeiRegistrations();
        plugin.registerCategories(r); plugin.registerRecipes(r); plugin.registerRecipeCatalysts(r); plugin.registerRecipeTransferHandlers(r); plugin.registerGuiHandlers(r);
        return r;
    }
    @Override public void addRecipeCategories(IRecipeCategory<?>... c) { categories.addAll(Arrays.asList(c)); }
    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public <T> void addRecipes(RecipeType<T> type, List<T> list) { recipes.computeIfAbsent(type, k -> new ArrayList<>()).addAll(list); }
    /**
     * ItemStack keys compare by identity, so a second call with the same instance replaces its
     * text, where JEI adds another info page.
     */
    @Override public void addItemStackInfo(ItemStack ingredient, Component... d) { infos.put(ingredient, List.of(d)); }
    @Override public void addItemStackInfo(List<ItemStack> ingredients, Component... d) { for (ItemStack s : ingredients) addItemStackInfo(s, d); }
    @Override public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... types) { for (RecipeType<?> t : types) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(ingredient); }
    @Override public IRecipeTransferHandlerHelper getTransferHelper() { return this; }
    /**
     * The recipe type is ignored; only the handler is recorded.
     */
    @Override public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> h, RecipeType<R> type) { transferHandlers.add(h); }
    @Override public <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> h) { transferHandlers.add(h); }
    @Override public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> c, IGuiContainerHandler<T> h) { guiHandlers.put(c, h); }
    @Override public <T extends Screen> void addGhostIngredientHandler(Class<T> c, IGhostIngredientHandler<T> h) { guiHandlers.put(c, h); }
    @Override public IGuiHelper getGuiHelper() { return this; }
    @Override public IFocusFactory getFocusFactory() { return this; }
    @Override public IDrawable createDrawableItemStack(ItemStack stack) {
        return new IDrawable() {
            @Override public int getWidth() { return 16; }
            @Override public int getHeight() { return 16; }
            // Draws nothing and has a fixed size of 16 by 16, while JEI renders the item.
            @Override public void draw(GuiGraphics g, int x, int y) {}
        };
    }
    @Override public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        ITypedIngredient<V> typed = new ITypedIngredient<>() {
            @Override public IIngredientType<V> getType() { return type; }
            @Override public V getIngredient() { return ingredient; }
        };
        return new IFocus<>() {
            @Override public ITypedIngredient<V> getTypedValue() { return typed; }
            @Override public RecipeIngredientRole getRole() { return role; }
        };
    }
    @Override public IFocusGroup getEmptyFocusGroup() {
        return new IFocusGroup() {
            @Override public boolean isEmpty() { return true; }
            @Override public List<IFocus<?>> getAllFocuses() { return List.of(); }
        };
    }
    /**
     * The tooltip message is dropped and only the USER_FACING type is kept, while JEI shows the
     * message.
     */
    @Override public IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage) { return () -> IRecipeTransferError.Type.USER_FACING; } }
