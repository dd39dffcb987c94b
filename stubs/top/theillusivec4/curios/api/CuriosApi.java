// Stand-in for the host's top.theillusivec4.curios.api.CuriosApi (Curios is not available here): each living entity the shipped data/*/curios/entities files name gets the slots they list (sizes from data/*/curios/slots), kept for as long as the entity lives; a stack is valid in a slot when it is in the item tag curios:<slot>.
package top.theillusivec4.curios.api;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
public final class CuriosApi {
    /**
     * Curio stacks live only in this map and are never saved, unlike Curios, which stores them
     * with the entity's data so they survive a restart.
     */
    private static final Map<LivingEntity, Map<String, ICurioStacksHandler>> SLOTS = Collections.synchronizedMap(new WeakHashMap<>());
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        Map<String, ICurioStacksHandler> slots = SLOTS.computeIfAbsent(livingEntity, CuriosApi::slotsOf);
        return slots.isEmpty() ? Optional.empty() : Optional.of(new Inventory(livingEntity, slots)); }
    /**
     * Only the tag curios:<slot> is checked here, unlike Curios, which also runs the slot's other
     * validators, such as the curios:curio tag that fits any slot.
     */
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) { return stack.is(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("curios", slotContext.identifier()))); }
    private static Map<ResourceLocation, JsonObject> data;
    private static Map<String, ICurioStacksHandler> slotsOf(LivingEntity entity) {
        if (data == null) data = DataFiles.read("curios");
        Map<String, Integer> sizes = new HashMap<>();
        data.forEach((id, json) -> { if (id.getPath().startsWith("slots/")) sizes.put(id.getPath().substring(6), json.has("size") ? json.get("size").getAsInt() : 1); });
        JsonPrimitive type = new JsonPrimitive(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        Map<String, ICurioStacksHandler> slots = new LinkedHashMap<>();
        data.forEach((id, json) -> {
            if (!id.getPath().startsWith("entities/") || !json.getAsJsonArray("entities").contains(type)) return;
            for (JsonElement s : json.getAsJsonArray("slots")) if (sizes.containsKey(s.getAsString())) slots.putIfAbsent(s.getAsString(), new Stacks(new ItemStackHandler(sizes.get(s.getAsString()))));
        });
        return slots; }
    private record Stacks(ItemStackHandler stacks) implements ICurioStacksHandler {
        public IItemHandlerModifiable getStacks() { return stacks; }
        public int getSlots() { return stacks.getSlots(); } }
    private record Inventory(LivingEntity entity, Map<String, ICurioStacksHandler> slots) implements ICuriosItemHandler {
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(slots.get(identifier)); }
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) { return findCurios(filter).stream().findFirst(); }
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            List<SlotResult> out = new ArrayList<>();
            slots.forEach((id, h) -> { for (int i = 0; i < h.getSlots(); i++) { ItemStack s = h.getStacks().getStackInSlot(i); if (!s.isEmpty() && filter.test(s)) out.add(new SlotResult(new SlotContext(id, entity, i, false, true), s)); } });
            return out; }
        public void setEquippedCurio(String identifier, int index, ItemStack stack) { getStacksHandler(identifier).ifPresent(h -> h.getStacks().setStackInSlot(index, stack)); } } }
