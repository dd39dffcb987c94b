// Stand-in for the host's net.neoforged.neoforge.common.crafting.DataComponentIngredient (NeoForge is not available here): real item set + component match test.
package net.neoforged.neoforge.common.crafting;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
public class DataComponentIngredient implements ICustomIngredient {
    private final List<Item> items; private final DataComponentMap components; private final boolean strict;
    public DataComponentIngredient(List<Item> items, DataComponentMap components, boolean strict) { this.items = items; this.components = components; this.strict = strict; }
    public static Ingredient of(boolean strict, DataComponentMap map, ItemLike... items) {
        List<Item> l = new ArrayList<>();
        for (ItemLike i : items) l.add(i.asItem());
        return new DataComponentIngredient(l, map, strict).toVanilla();
    }
    @Override public boolean test(ItemStack stack) {
        if (!items.contains(stack.getItem())) return false;
        if (strict) return ItemStack.isSameItemSameComponents(prototype(stack.getItem()), stack);
        for (DataComponentType<?> t : components.keySet()) if (!Objects.equals(stack.get(t), components.get(t))) return false;
        return true;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private ItemStack prototype(Item item) {
        ItemStack s = new ItemStack(item);
        for (DataComponentType t : components.keySet()) s.set(t, components.get(t));
        return s;
    }
    @Override public Stream<ItemStack> getItems() { return items.stream().map(this::prototype); }
    @Override public boolean isSimple() { return false; } }
