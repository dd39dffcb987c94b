// Stand-in for the host's net.minecraft.world.item.crafting.RecipeManager (Minecraft is not available here): recipes by id and type, looked up by input; add() registers recipes in code.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final HolderLookup.Provider registries;
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() { this(null); }
    public RecipeManager(HolderLookup.Provider registries) { this.registries = registries; }

    public void add(RecipeHolder<?> holder) { byId.put(holder.id(), holder); }
    public void replaceRecipes(Iterable<RecipeHolder<?>> holders) { byId.clear(); for (RecipeHolder<?> h : holders) add(h); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : byId.values()) if (h.value().getType() == type) out.add((RecipeHolder<T>) h);
        return out;
    }
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<T> h : getAllRecipesFor(type)) if (h.value().matches(input, level)) return Optional.of(h);
        return Optional.empty();
    }
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, RecipeHolder<T> last) {
        if (last != null && !input.isEmpty() && last.value().matches(input, level)) return Optional.of(last);
        return getRecipeFor(type, input, level);
    }
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getRecipesFor(RecipeType<T> type, I input, Level level) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        // Matches come back in the order the recipes were added, while the game's RecipeManager
        // sorts them by the result item's description id.
        if (!input.isEmpty()) for (RecipeHolder<T> h : getAllRecipesFor(type)) if (h.value().matches(input, level)) out.add(h);
        return out;
    }
    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> r = getRecipeFor(type, input, level);
        if (r.isPresent()) return r.get().value().getRemainingItems(input);
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) out.set(i, input.getItem(i));
        return out;
    }
    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableCollection(byId.values()); }
    public Stream<ResourceLocation> getRecipeIds() { return byId.keySet().stream(); }
}
