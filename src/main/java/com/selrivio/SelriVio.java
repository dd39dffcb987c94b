/*
 * Entry point that NeoForge instantiates for the selrivio mod. Its constructor receives the mod
 * event bus and container, passes the bus to each registration helper in turn, adds two listeners
 * to it and registers a common and a client config spec, while the static id helper joins a path
 * with the mod id into a ResourceLocation.
 */
package com.selrivio;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * The annotation value must match the mod id declared in the mod's metadata, or the loader will
 * not pair this class with the mod.
 */
@Mod(SelriVio.MODID)
public class SelriVio {
    public static final String MODID = "selrivio";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SelriVio(IEventBus modEventBus, ModContainer modContainer) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModArmorMaterials.register(modEventBus);
        ModCreativeTab.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModEntities.register(modEventBus);
        ModParticulas.register(modEventBus);
        ParticulasObelisco.registrar(modEventBus);
        ParticulasTapete.registrar(modEventBus);
        ModReservatorio.registrar(modEventBus);
        EscamasDragao.registrar(modEventBus);
        ModCristais.registrar(modEventBus);
        ModMago.registrar(modEventBus);
        ModArsenal.registrar(modEventBus);
        ModAsas.registrar(modEventBus);
        ModObelisco.registrar(modEventBus);
        ModTapete.registrar(modEventBus);
        SonsAtanor.registrar(modEventBus);
        SonsTapete.registrar(modEventBus);
        SonsMochila.registrar(modEventBus);
        // addListener infers the event type from the parameter of the referenced method, so these
        // handlers only run when that event is posted on the mod bus.
        modEventBus.addListener(ModMessages::registrar);
        modEventBus.addListener(ModCapabilities::registrar);
        // COMMON config is loaded on both client and server, while the CLIENT spec below is loaded
        // only on the client.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ConfigCliente.SPEC);
    }

    /**
     * Every resource location of the mod is built here, so textures and ids always carry the
     * selrivio namespace.
     */
    public static ResourceLocation id(String caminho) {
        // Example: id("textures/gui/tema_astra.png") yields selrivio:textures/gui/tema_astra.png,
        // which is how ATLAS in TemaAstra is built.
        return ResourceLocation.fromNamespaceAndPath(MODID, caminho);
    }
}
