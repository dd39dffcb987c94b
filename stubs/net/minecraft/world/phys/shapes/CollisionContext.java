// Stand-in for the host's net.minecraft.world.phys.shapes.CollisionContext (Minecraft is not available here): who asks for a shape.
package net.minecraft.world.phys.shapes;
import net.minecraft.world.entity.Entity;
public interface CollisionContext {
    static CollisionContext empty() { return of(null); }
    static CollisionContext of(Entity e) { return new CollisionContext() { public Entity getEntity() { return e; } }; }
    Entity getEntity();
    default boolean isHoldingItem(net.minecraft.world.item.Item item) { return false; }
    default boolean isDescending() { return false; }
}
