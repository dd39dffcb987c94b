// Stand-in for the host's top.theillusivec4.curios.api.SlotContext (Curios is not available here): where a curio sits.
package top.theillusivec4.curios.api;
import net.minecraft.world.entity.LivingEntity;
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {}
