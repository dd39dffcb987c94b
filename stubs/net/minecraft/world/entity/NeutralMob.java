// Stand-in for the host's net.minecraft.world.entity.NeutralMob (Minecraft is not available here): anger time and target.
package net.minecraft.world.entity;
import java.util.UUID;
public interface NeutralMob {
    int getRemainingPersistentAngerTime();
    void setRemainingPersistentAngerTime(int t);
    UUID getPersistentAngerTarget();
    void setPersistentAngerTarget(UUID u);
    void startPersistentAngerTimer();
    default boolean isAngry() { return getRemainingPersistentAngerTime() > 0; }
}
