// Stand-in for the host's net.neoforged.neoforge.event.entity.living.ArmorHurtEvent (NeoForge is not available here): per-slot armour damage, mutable.
package net.neoforged.neoforge.event.entity.living;
import java.util.*;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
public class ArmorHurtEvent extends LivingEvent implements ICancellableEvent {
    public static class ArmorEntry {
        public ItemStack armorItemStack; public final float originalDamage; public float newDamage;
        public ArmorEntry(ItemStack armorStack, float damageIn) { armorItemStack = armorStack; originalDamage = damageIn; newDamage = damageIn; }
    }
    private final EnumMap<EquipmentSlot, ArmorEntry> armorEntries;
    public ArmorHurtEvent(EnumMap<EquipmentSlot, ArmorEntry> armorMap, LivingEntity entity) { super(entity); this.armorEntries = armorMap; }
    /**
     * An absent slot yields ItemStack.EMPTY, 0 or a no-op in this stub, unlike NeoForge, which
     * reads the map entry directly and throws.
     */
    public ItemStack getArmorItemStack(EquipmentSlot slot) { ArmorEntry e = armorEntries.get(slot); return e == null ? ItemStack.EMPTY : e.armorItemStack; }
    public Float getOriginalDamage(EquipmentSlot slot) { ArmorEntry e = armorEntries.get(slot); return e == null ? 0f : e.originalDamage; }
    public Float getNewDamage(EquipmentSlot slot) { ArmorEntry e = armorEntries.get(slot); return e == null ? 0f : e.newDamage; }
    public void setNewDamage(EquipmentSlot slot, float damage) { ArmorEntry e = armorEntries.get(slot); if (e != null) e.newDamage = damage; }
    public Map<EquipmentSlot, ArmorEntry> getArmorMap() { return armorEntries; } }
