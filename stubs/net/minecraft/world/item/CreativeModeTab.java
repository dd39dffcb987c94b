// Stand-in for the host's net.minecraft.world.item.CreativeModeTab (Minecraft is not available here): keeps title, icon and the items its generator lists.
package net.minecraft.world.item;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();
    CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator gen) { this.displayName = displayName; this.iconGenerator = icon; this.displayItemsGenerator = gen; }
    public static Builder builder() { return new Builder(); }
    public Component getDisplayName() { return displayName; }
    /**
     * Calls the supplier on each call; Minecraft caches the first icon stack.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }
    public void buildContents(ItemDisplayParameters params) {
        displayItems.clear();
        // Keeps every stack in one list whatever its visibility, without Minecraft's checks that
        // throw on a duplicate stack or a count other than one.
        displayItemsGenerator.accept(params, (stack, visibility) -> displayItems.add(stack));
    }
    public Collection<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) { for (ItemStack s : displayItems) if (ItemStack.isSameItemSameComponents(s, stack)) return true; return false; }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};
        public Builder title(Component c) { displayName = c; return this; }
        public Builder icon(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator gen) { displayItemsGenerator = gen; return this; }
        /**
         * Both ordering calls are ignored, unlike NeoForge, which records them to sort tabs.
         */
        public Builder withTabsBefore(net.minecraft.resources.ResourceKey<?>... tabs) { return this; }
        public Builder withTabsAfter(net.minecraft.resources.ResourceKey<?>... tabs) { return this; }
        public CreativeModeTab build() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }
    @FunctionalInterface public interface DisplayItemsGenerator { void accept(ItemDisplayParameters params, Output output); }
    public record ItemDisplayParameters(boolean hasPermissions, HolderLookup.Provider holders) {}
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);
        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }
        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }
}
