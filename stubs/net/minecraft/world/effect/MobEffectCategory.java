// Stand-in for the host's net.minecraft.world.effect.MobEffectCategory (Minecraft is not available here): identity only.
package net.minecraft.world.effect;
public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
