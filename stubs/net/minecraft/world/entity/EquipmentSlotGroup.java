// Stand-in for the host's net.minecraft.world.entity.EquipmentSlotGroup (Minecraft is not available here): slot groups for attribute modifiers.
package net.minecraft.world.entity;
import java.util.function.Predicate;
public enum EquipmentSlotGroup implements Predicate<EquipmentSlot> {
    ANY("any", s -> true), MAINHAND("mainhand", EquipmentSlot.MAINHAND), OFFHAND("offhand", EquipmentSlot.OFFHAND), HAND("hand", s -> s.getType() == EquipmentSlot.Type.HAND),
    FEET("feet", EquipmentSlot.FEET), LEGS("legs", EquipmentSlot.LEGS), CHEST("chest", EquipmentSlot.CHEST), HEAD("head", EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot::isArmor), BODY("body", EquipmentSlot.BODY);
    private final String key;
    private final Predicate<EquipmentSlot> predicate;
    EquipmentSlotGroup(String key, Predicate<EquipmentSlot> p) { this.key = key; this.predicate = p; }
    EquipmentSlotGroup(String key, EquipmentSlot s) { this(key, x -> x == s); }
    public static EquipmentSlotGroup bySlot(EquipmentSlot s) { return switch (s) { case MAINHAND -> MAINHAND; case OFFHAND -> OFFHAND; case FEET -> FEET; case LEGS -> LEGS; case CHEST -> CHEST; case HEAD -> HEAD; case BODY -> BODY; }; }
    public boolean test(EquipmentSlot s) { return predicate.test(s); }
    public String getSerializedName() { return key; }
}
