// Stand-in for the host's net.minecraft.world.item.enchantment.EnchantmentHelper (Minecraft is not available here): levels through holders, a few effects by key.
package net.minecraft.world.item.enchantment;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> e, ItemStack stack) { return stack.getEnchantmentLevel(e); }
    public static int getTagEnchantmentLevel(Holder<Enchantment> e, ItemStack stack) { return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(e); }
    private static DataComponentType<ItemEnchantments> componentType(ItemStack stack) { return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS; }
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) { return stack.getOrDefault(componentType(stack), ItemEnchantments.EMPTY); }
    public static void setEnchantments(ItemStack stack, ItemEnchantments e) { stack.set(componentType(stack), e); }
    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> f) {
        DataComponentType<ItemEnchantments> type = componentType(stack);
        ItemEnchantments cur = stack.get(type);
        if (cur == null) return ItemEnchantments.EMPTY;
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(cur);
        f.accept(m);
        ItemEnchantments r = m.toImmutable();
        stack.set(type, r);
        return r;
    }
    public static boolean hasAnyEnchantments(ItemStack stack) { return !stack.getEnchantments().isEmpty() || !stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        for (Holder<Enchantment> e : stack.getEnchantments().keySet()) if (e.value().effects().has(effect)) return true;
        return false;
    }
    /** The level of the enchantment with that key on the stack (0 without it); also read by the stand-in's loot tables and ores. */
    public static int level(ItemStack stack, net.minecraft.resources.ResourceKey<Enchantment> key) {
        for (Object2IntMap.Entry<Holder<Enchantment>> e : stack.getEnchantments().entrySet()) if (e.getKey().is(key)) return e.getIntValue();
        return 0;
    }
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        int sharp = level(weapon, Enchantments.SHARPNESS);
        // Only sharpness counts here, adding 0.5 per level plus 0.5 (level 3 turns 10 into 12);
        // Minecraft applies every damage effect of every enchantment on the weapon.
        return sharp > 0 ? damage + 0.5F * sharp + 0.5F : damage;
    }
    /**
     * Does nothing here, whereas Minecraft runs the post-attack effects of the enchantments
     * involved in the hit.
     */
    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {}
    public static float getTridentSpinAttackStrength(ItemStack stack, LivingEntity entity) {
        int r = level(stack, Enchantments.RIPTIDE);
        return r > 0 ? 1.5F + 0.75F * (r - 1) : 0.0F;
    }
}
