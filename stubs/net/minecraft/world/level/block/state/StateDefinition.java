// Stand-in for the host's net.minecraft.world.level.block.state.StateDefinition (Minecraft is not available here): builds every state of a block from its properties.
package net.minecraft.world.level.block.state;
import net.minecraft.world.level.block.state.properties.Property;
import java.util.*;
import java.util.function.Function;
public class StateDefinition<O, S> {
    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values); }
    private final O owner; private final Map<String, Property<?>> properties; private final List<S> states;
    private StateDefinition(O owner, Map<String, Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner; this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>(); combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> m : combos) for (Comparable<?> v : p.getPossibleValues()) { Map<Property<?>, Comparable<?>> n = new LinkedHashMap<>(m); n.put(p, v); next.add(n); }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> all = new LinkedHashMap<>();
        for (Map<Property<?>, Comparable<?>> m : combos) all.put(Collections.unmodifiableMap(m), factory.create(owner, Collections.unmodifiableMap(m)));
        for (S s : all.values()) if (s instanceof BlockState bs) bs.table = (Map<Map<Property<?>, Comparable<?>>, BlockState>) (Map<?, ?>) all;
        states = List.copyOf(all.values());
    }
    public O getOwner() { return owner; }
    public List<S> getPossibleStates() { return states; }
    public S any() { return states.get(0); }
    public Collection<Property<?>> getProperties() { return properties.values(); }
    public Property<?> getProperty(String name) { return properties.get(name); }
    public static class Builder<O, S> {
        private final O owner; private final Map<String, Property<?>> properties = new LinkedHashMap<>();
        public Builder(O owner) { this.owner = owner; }
        /**
         * A repeated property name silently replaces the earlier one here, whereas Minecraft's
         * builder throws IllegalArgumentException for a duplicate name.
         */
        public Builder<O, S> add(Property<?>... props) { for (Property<?> p : props) properties.put(p.getName(), p); return this; }
        /**
         * The defaultState function is ignored here, while Minecraft's builder uses it when
         * building the definition.
         */
        public StateDefinition<O, S> create(Function<O, S> defaultState, Factory<O, S> factory) { return new StateDefinition<>(owner, properties, factory); }
    }
}
