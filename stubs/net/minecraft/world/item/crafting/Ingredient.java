// Stand-in for the host's net.minecraft.world.item.crafting.Ingredient (Minecraft is not available here): real item/tag/custom tests and the stacks they show.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(null, null, new ItemStack[0]);
    private final ICustomIngredient custom;
    private final TagKey<Item> tag;
    private ItemStack[] items;

    private Ingredient(ICustomIngredient custom, TagKey<Item> tag, ItemStack[] items) { this.custom = custom; this.tag = tag; this.items = items; }
    public Ingredient(ICustomIngredient custom) { this(custom, null, null); }

    public static Ingredient of() { return EMPTY; }
    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }
    public static Ingredient of(Stream<ItemStack> stacks) {
        ItemStack[] a = stacks.filter(s -> !s.isEmpty()).toArray(ItemStack[]::new);
        return a.length == 0 ? EMPTY : new Ingredient(null, null, a);
    }
    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(null, tag, null); }

    public ItemStack[] getItems() {
        if (items == null) {
            if (custom != null) items = custom.getItems().toArray(ItemStack[]::new);
            else {
                List<ItemStack> l = new ArrayList<>();
                for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) l.add(new ItemStack(h.value()));
                items = l.toArray(ItemStack[]::new);
            }
        }
        return items;
    }
    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (custom != null) return custom.test(stack);
        if (tag != null) return stack.is(tag);
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack s : items) if (stack.is(s.getItem())) return true;
        return false;
    }
    public boolean isEmpty() { return custom == null && tag == null && items.length == 0; }
    public boolean isCustom() { return custom != null; }
    public ICustomIngredient getCustomIngredient() { return custom; }
    public boolean isSimple() { return custom == null || custom.isSimple(); }

    private Object key() { return custom != null ? custom : tag != null ? tag : Arrays.stream(items).map(ItemStack::getItem).toList(); }
    @Override public boolean equals(Object o) { return o instanceof Ingredient i && Objects.equals(key(), i.key()); }
    @Override public int hashCode() { return key().hashCode(); }
    @Override public String toString() { return "Ingredient" + (tag != null ? "[#" + tag + "]" : custom != null ? "[" + custom + "]" : Arrays.toString(items)); }
}
