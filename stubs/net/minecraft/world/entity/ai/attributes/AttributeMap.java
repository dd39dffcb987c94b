// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeMap (Minecraft is not available here): instances from the entity type's supplier.
package net.minecraft.world.entity.ai.attributes;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();
    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }
    public AttributeInstance getInstance(Holder<Attribute> a) { return instances.computeIfAbsent(a, supplier::createInstance); }
    public boolean hasAttribute(Holder<Attribute> a) { return instances.get(a) != null || supplier.hasAttribute(a); }
    /**
     * Reading a value here creates and caches an instance; Minecraft only reads instances that
     * already exist.
     */
    public double getValue(Holder<Attribute> a) { AttributeInstance i = getInstance(a); return i != null ? i.getValue() : supplier.getValue(a); }
}
