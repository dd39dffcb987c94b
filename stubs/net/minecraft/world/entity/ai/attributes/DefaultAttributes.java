// Stand-in for the host's net.minecraft.world.entity.ai.attributes.DefaultAttributes (Minecraft is not available here): suppliers per entity type, filled by EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> t) { return SUPPLIERS.get(t); }
    public static boolean hasSupplier(EntityType<?> t) { return SUPPLIERS.containsKey(t); }
    public static void put(EntityType<? extends LivingEntity> t, AttributeSupplier s) { SUPPLIERS.put(t, s); }
}
