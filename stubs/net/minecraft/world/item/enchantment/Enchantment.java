// Stand-in for the host's net.minecraft.world.item.enchantment.Enchantment (Minecraft is not available here): description, cost figures and effect components.
package net.minecraft.world.item.enchantment;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.ChatFormatting;
public record Enchantment(Component description, EnchantmentDefinition definition, DataComponentMap effects) {
    public static EnchantmentDefinition definition(int weight, int maxLevel, int anvilCost) { return new EnchantmentDefinition(weight, maxLevel, anvilCost); }
    public int getWeight() { return definition.weight(); }
    public int getMaxLevel() { return definition.maxLevel(); }
    public int getMinLevel() { return 1; }
    public int getAnvilCost() { return definition.anvilCost(); }
    public static Component getFullname(Holder<Enchantment> e, int level) {
        MutableComponent c = e.value().description().copy();
        c = e.is(EnchantmentTags.CURSE) ? c.withStyle(ChatFormatting.RED) : c.withStyle(ChatFormatting.GRAY);
        if (level != 1 || e.value().getMaxLevel() != 1) c.append(" ").append(Component.translatable("enchantment.level." + level));
        return c;
    }
    /**
     * Holds only weight, maximum level and anvil cost here; Minecraft's definition also carries
     * supported and primary items, cost ranges and equipment slots.
     */
    public record EnchantmentDefinition(int weight, int maxLevel, int anvilCost) {}
}
