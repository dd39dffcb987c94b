// Stand-in for the host's net.minecraft.world.entity.HumanoidArm (Minecraft is not available here): identity only.
package net.minecraft.world.entity;
public enum HumanoidArm { LEFT, RIGHT; public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; } }
