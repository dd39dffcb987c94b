// Stand-in for the host's net.minecraft.world.entity.animal.Animal (Minecraft is not available here): identity only.
package net.minecraft.world.entity.animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.*;
public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> t, Level l) { super(t, l); }
    public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }
}
