/*
 * Declares the four standalone Obelisk piece models in the mod namespace and registers them as
 * additional models. Unlike PecasAnimadas, the class subscribes itself to the client event bus, so
 * registrar runs automatically when the RegisterAdditional event fires.
 */
package com.selrivio;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Modelos avulsos das peças do Obelisco (cristal e anel, cada um com sua camada de brilho),
 * registrados como modelos adicionais.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class PecasObelisco {

    private PecasObelisco() { }

    public static final ModelResourceLocation CRISTAL =
            ModelResourceLocation.standalone(SelriVio.id("block/peca/obelisco_cristal"));
    public static final ModelResourceLocation CRISTAL_BRILHO =
            ModelResourceLocation.standalone(SelriVio.id("block/peca/obelisco_cristal_brilho"));
    public static final ModelResourceLocation ANEL =
            ModelResourceLocation.standalone(SelriVio.id("block/peca/obelisco_anel"));
    public static final ModelResourceLocation ANEL_BRILHO =
            ModelResourceLocation.standalone(SelriVio.id("block/peca/obelisco_anel_brilho"));

    /**
     * Called by the event bus; each location is registered once per event.
     */
    @SubscribeEvent
    public static void registrar(ModelEvent.RegisterAdditional evento) {
        for (ModelResourceLocation m : new ModelResourceLocation[]{CRISTAL, CRISTAL_BRILHO, ANEL, ANEL_BRILHO}) {
            evento.register(m);
        }
    }
}
