// Stand-in for the later host's net.minecraft.client.entity.ClientAvatarEntity (Minecraft is not available here): carried for PoseVooJogadorCliente's render-state modifier; nothing implements it.
package net.minecraft.client.entity;
public interface ClientAvatarEntity {
}
