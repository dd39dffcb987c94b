// Stand-in for the host's net.minecraft.world.level.gameevent.GameEvent (Minecraft is not available here): vibration event ids (identity only).
package net.minecraft.world.level.gameevent;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = reg("block_place"), BLOCK_DESTROY = reg("block_destroy"), BLOCK_CHANGE = reg("block_change"), ENTITY_PLACE = reg("entity_place"), ITEM_INTERACT_FINISH = reg("item_interact_finish");
    private static Holder.Reference<GameEvent> reg(String n) { return Registry.registerForHolder(BuiltInRegistries.GAME_EVENT, ResourceLocation.withDefaultNamespace(n), new GameEvent(16)); }
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity e) { return new Context(e, null); }
        public static Context of(BlockState s) { return new Context(null, s); }
        public static Context of(Entity e, BlockState s) { return new Context(e, s); }
    }
}
