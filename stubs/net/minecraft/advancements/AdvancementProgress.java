// Stand-in for the host's net.minecraft.advancements.AdvancementProgress (Minecraft is not available here): plain, never done.
package net.minecraft.advancements;

public class AdvancementProgress {
    public boolean isDone() { return false; }
}
