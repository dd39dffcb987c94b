// Stand-in for the host's net.minecraft.world.item.enchantment.Enchantments (Minecraft is not available here): the vanilla keys the mod and its loot tables name, and their values for a registry, plus the data/*/enchantment/*.json files on the classpath.
package net.minecraft.world.item.enchantment;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> RIPTIDE = key("riptide");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    private static ResourceKey<Enchantment> key(String name) { return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)); }
    /**
     * Registers only five vanilla enchantments and then one per data file, and skips a key already
     * present; Minecraft's bootstrap registers every vanilla enchantment with its full definition
     * and effects.
     */
    public static void bootstrap(Registry<Enchantment> registry) {
        register(registry, SHARPNESS, 10, 5, 1);
        register(registry, UNBREAKING, 5, 3, 2);
        register(registry, MENDING, 2, 1, 4);
        register(registry, RIPTIDE, 2, 3, 4);
        register(registry, SILK_TOUCH, 1, 1, 8);
        DataFiles.read("enchantment").forEach((id, json) -> {
            var d = json.get("description");
            Component description = d.isJsonObject() && d.getAsJsonObject().has("translate") ? Component.translatable(d.getAsJsonObject().get("translate").getAsString()) : Component.literal(d.getAsString());
            // Effects in the file are dropped for an empty map, and only weight, max_level,
            // anvil_cost and a plain or translate description are read.
            Registry.register(registry, id, new Enchantment(description, Enchantment.definition(json.get("weight").getAsInt(), json.get("max_level").getAsInt(), json.get("anvil_cost").getAsInt()), DataComponentMap.EMPTY));
        });
    }
    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int weight, int maxLevel, int anvilCost) {
        if (registry.containsKey(key)) return;
        Registry.register(registry, key, new Enchantment(Component.translatable("enchantment.minecraft." + key.location().getPath()),
                Enchantment.definition(weight, maxLevel, anvilCost), DataComponentMap.EMPTY));
    }
}
