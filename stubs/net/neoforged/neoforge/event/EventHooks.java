// Stand-in for the host's net.neoforged.neoforge.event.EventHooks (NeoForge is not available here): the hook the mod calls; no listener exists for the use-finish event, so the result passes through.
package net.neoforged.neoforge.event;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
public class EventHooks {
    public static ItemStack onItemUseFinish(LivingEntity entity, ItemStack item, int duration, ItemStack result) { return result; } }
