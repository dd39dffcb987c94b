// Stand-in for the host's net.minecraft.world.damagesource.DamageType (Minecraft is not available here): message id and exhaustion.
package net.minecraft.world.damagesource;
public record DamageType(String msgId, float exhaustion) {}
