/*
 * On the client only, gives the liquid XP fluid type its still and flowing textures with no tint.
 * It also puts both fluid states on the translucent render layer, so the textures' alpha is drawn.
 * Both static handlers are found through the EventBusSubscriber annotation, and neither depends on
 * the other's order.
 */
package com.selrivio;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Cliente do Reservatório: texturas do XP líquido + RenderType translucent dos dois
 * estados do fluido.
 */
@EventBusSubscriber(modid = "selrivio", value = Dist.CLIENT)
public final class ModReservatorioCliente {

    private ModReservatorioCliente() {}

    private static final ResourceLocation XP_PARADO = SelriVio.id("block/xp_liquido_still");
    private static final ResourceLocation XP_CORRENTE = SelriVio.id("block/xp_liquido_flow");

    @SubscribeEvent
    public static void extensoes(RegisterClientExtensionsEvent event) {
        // These texture overrides apply only to XP_LIQUIDO_TIPO, whose holder must already hold
        // its value when this event fires.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return XP_PARADO;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return XP_CORRENTE;
            }

            // 0xFFFFFFFF is opaque white in ARGB. It multiplies each texel by one and leaves the
            // texture's colours unchanged.
            @Override
            public int getTintColor() {
                // Sem tint.
                return 0xFFFFFFFF;
            }
        }, ModReservatorio.XP_LIQUIDO_TIPO.get());
    }

    @SubscribeEvent
    public static void configurar(FMLClientSetupEvent event) {
        // enqueueWork runs the block on the main thread after the parallel setup phase, because
        // the render layer map is shared state.
        event.enqueueWork(() -> {
            // Os dois estados do mesmo fluido (Source e Flowing são entradas distintas do
            // mapa). TRANSLUCENT para o fluido com alpha.
            ItemBlockRenderTypes.setRenderLayer(ModReservatorio.XP_LIQUIDO.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ModReservatorio.XP_LIQUIDO_CORRENTE.get(), RenderType.translucent());
        });
    }
}
