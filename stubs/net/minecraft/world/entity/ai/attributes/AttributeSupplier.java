// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeSupplier (Minecraft is not available here): base values per attribute.
package net.minecraft.world.entity.ai.attributes;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> base;
    AttributeSupplier(Map<Holder<Attribute>, Double> base) { this.base = Map.copyOf(base); }
    public static Builder builder() { return new Builder(); }
    public boolean hasAttribute(Holder<Attribute> a) { return base.containsKey(a); }
    AttributeInstance createInstance(Holder<Attribute> a) {
        Double v = base.get(a);
        if (v == null) return null;
        AttributeInstance i = new AttributeInstance(a); i.setBaseValue(v); return i;
    }
    /**
     * Returns the raw base value, whereas in Minecraft the value passes through the attribute's
     * sanitizeValue, so a RangedAttribute clamps it there.
     */
    public double getValue(Holder<Attribute> a) { return getBaseValue(a); }
    public double getBaseValue(Holder<Attribute> a) { Double v = base.get(a); if (v == null) throw new IllegalArgumentException("Can't find attribute " + a); return v; }
    public static class Builder {
        private final Map<Holder<Attribute>, Double> base = new HashMap<>();
        public Builder() {}
        public Builder(AttributeSupplier s) { base.putAll(s.base); }
        public Builder add(Holder<Attribute> a) { base.put(a, a.value().getDefaultValue()); return this; }
        public Builder add(Holder<Attribute> a, double v) { base.put(a, v); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(base); }
    }
}
