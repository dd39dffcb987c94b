// Stand-in for the host's net.minecraft.world.InteractionHand (Minecraft is not available here).
package net.minecraft.world;
public enum InteractionHand { MAIN_HAND, OFF_HAND }
