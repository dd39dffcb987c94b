// Stand-in for the host's net.neoforged.neoforge.registries.RegisterEvent (NeoForge is not available here): posted on the mod bus once per registry, in dependency order.
package net.neoforged.neoforge.registries;
import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; }
    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) { return key.equals(registryKey) ? DeferredRegister.findRegistry(key) : null; }
    /** The launcher calls this once: posts one RegisterEvent per registry, known ones first in dependency order, then every other registry a DeferredRegister targets. */
    private static boolean neoforgeRegistered;
    public static void postAll(IEventBus modBus) {
        if (!neoforgeRegistered) { neoforgeRegistered = true; net.neoforged.neoforge.common.NeoForgeMod.ATTRIBUTES.register(modBus); }
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(Arrays.<ResourceKey<? extends Registry<?>>>asList(Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT,
                NeoForgeRegistries.Keys.FLUID_TYPES, Registries.FLUID, Registries.MOB_EFFECT, Registries.ATTRIBUTE, Registries.BLOCK, Registries.ARMOR_MATERIAL,
                Registries.ENTITY_TYPE, Registries.ITEM, Registries.PARTICLE_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER, Registries.CREATIVE_MODE_TAB));
        for (ResourceKey<? extends Registry<?>> k : DeferredRegister.targetedKeys()) if (!order.contains(k)) order.add(k);
        for (ResourceKey<? extends Registry<?>> k : order) modBus.post(new RegisterEvent(k));
    } }
