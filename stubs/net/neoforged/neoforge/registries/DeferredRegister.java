// Stand-in for the host's net.neoforged.neoforge.registries.DeferredRegister (NeoForge is not available here): collects entries; on the RegisterEvent for its registry it creates and registers them.
package net.neoforged.neoforge.registries;
import java.util.*;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
public class DeferredRegister<T> {
    /**
     * NeoForge's loader posts RegisterEvent for every registry on its own; this stub instead
     * records each key a DeferredRegister is created for, so that RegisterEvent.postAll can also
     * post for registries outside its fixed list.
     */
    private static final Set<ResourceKey<? extends Registry<?>>> TARGETED = new LinkedHashSet<>();
    private final ResourceKey<? extends Registry<T>> registryKey; private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Function<ResourceLocation, ? extends T>> entries = new LinkedHashMap<>();
    private boolean registered, seenRegisterEvent;
    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) { this.registryKey = registryKey; this.namespace = namespace; TARGETED.add(registryKey); }
    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) { return new DeferredRegister<>(registry.key(), namespace); }
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) { return new DeferredRegister<>(key, namespace); }
    public static <T> DeferredRegister<T> create(ResourceLocation registryName, String namespace) { return new DeferredRegister<>(ResourceKey.createRegistryKey(registryName), namespace); }
    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> key, String namespace) { return new DataComponents(key, namespace); }
    public static DataComponents createDataComponents(String namespace) { return new DataComponents(Registries.DATA_COMPONENT_TYPE, namespace); }
    static <T> Registry<T> findRegistry(ResourceKey<? extends Registry<T>> key) { return BuiltInRegistries.getOrCreate(key); }
    static Collection<ResourceKey<? extends Registry<?>>> targetedKeys() { return TARGETED; }
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) { return register(name, id -> sup.get()); }
    public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> func) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = createHolder(registryKey, id);
        if (entries.putIfAbsent(holder, func) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return holder;
    }
    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation key) { return DeferredHolder.create(registryKey, key); }
    public void register(IEventBus bus) {
        if (registered) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registered = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }
    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) return;
        seenRegisterEvent = true;
        Registry<T> registry = findRegistry(registryKey);
        for (Map.Entry<DeferredHolder<T, ? extends T>, Function<ResourceLocation, ? extends T>> e : entries.entrySet()) {
            ResourceLocation id = e.getKey().getId();
            T value = e.getValue().apply(id);
            Registry.register(registry, id, value);
            // Filling Item.BY_BLOCK here does the work of the registry add-callback with which
            // NeoForge maps each of a BlockItem's blocks to that item.
            if (value instanceof BlockItem bi) bi.registerBlocks(Item.BY_BLOCK, bi);
            ((DeferredHolder<T, T>) e.getKey()).bind(value);
        }
    }
    public Collection<DeferredHolder<T, ? extends T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }
    public ResourceKey<? extends Registry<T>> getRegistryKey() { return registryKey; }
    public ResourceLocation getRegistryName() { return registryKey.location(); }
    public String getNamespace() { return namespace; }
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> registryKey, String namespace) { super(registryKey, namespace); }
        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String name, UnaryOperator<DataComponentType.Builder<D>> builder) {
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        } } }
