// Stand-in for the host's net.minecraft.util.context.ContextKey (Minecraft is not available here): a named key compared by identity.
package net.minecraft.util.context;

import net.minecraft.resources.ResourceLocation;

public final class ContextKey<T> {
    private final ResourceLocation name;
    public ContextKey(ResourceLocation name) { this.name = name; }
    public ResourceLocation name() { return name; }
    @Override public String toString() { return "<" + name + ">"; }
}
