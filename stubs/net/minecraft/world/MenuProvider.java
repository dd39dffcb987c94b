// Stand-in for the host's net.minecraft.world.MenuProvider (Minecraft is not available here).
package net.minecraft.world;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
    default boolean shouldTriggerClientSideContainerClosingOnOpen() { return true; }
}
