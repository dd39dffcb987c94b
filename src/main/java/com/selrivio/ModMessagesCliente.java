/*
 * Sends custom network payloads from the client to the server through NeoForge's
 * PacketDistributor.
 */
package com.selrivio;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

final class ModMessagesCliente {

    /**
     * Private constructor keeps this static helper from being instantiated outside the class.
     */
    private ModMessagesCliente() {}

    static void sendToServer(final CustomPacketPayload mensagem) {
        PacketDistributor.sendToServer(mensagem);
    }
}
