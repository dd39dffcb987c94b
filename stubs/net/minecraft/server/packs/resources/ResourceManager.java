// Stand-in for the host's net.minecraft.server.packs.resources.ResourceManager (Minecraft is not available here): an empty resource set.
package net.minecraft.server.packs.resources;
public interface ResourceManager {
}
