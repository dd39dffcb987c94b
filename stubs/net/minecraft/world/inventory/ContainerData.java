// Stand-in for the host's net.minecraft.world.inventory.ContainerData (Minecraft is not available here).
package net.minecraft.world.inventory;
public interface ContainerData {
    int get(int index);
    void set(int index, int value);
    int getCount();
}
