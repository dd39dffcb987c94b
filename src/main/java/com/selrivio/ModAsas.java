package com.selrivio;

/**
 * Asas dracônicas: o item, a marca de asas fundidas num peitoral e as cores
 * usadas para desenhá-las.
 */
public final class ModAsas {

    private ModAsas() {}

    /** Marca persistente e sincronizada: as asas estão fundidas neste item. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<Boolean>> ASAS_FUNDIDAS =
            ModDataComponents.COMPONENTES.registerComponentType("asas_fundidas",
                    b -> b.persistent(com.mojang.serialization.Codec.BOOL)
                            .networkSynchronized(
                                    net.minecraft.network.codec.ByteBufCodecs.BOOL));

    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.Item, net.minecraft.world.item.Item> ASAS_DRACONICAS =
            ModItems.ITEMS.register("asas_draconicas",
                    () -> new AsasDraconicasItem(
                            new net.minecraft.world.item.Item.Properties()
                                    .stacksTo(1)
                                    .rarity(net.minecraft.world.item.Rarity.EPIC)
                                    .fireResistant()));

    /** Chave da marca de asas fundidas guardada nos dados do item. */
    public static final String TAG_FUNDIDAS_119 = "AsasFundidas";

    /** Cor padrão das asas. */
    public static final int COR_ASTRAL = 0xB89CFF;

    /** Cor das asas sobre peças de energia aguix. */
    public static final int COR_AGUIX = 0x7FC8FF;

    /** Cor das asas sobre peças de outra energia. */
    public static final int COR_FOGUX = 0xFF9A5A;

    /** Asas fundidas pelo componente ou, em falta dele, pela marca nos dados do item. */
    public static boolean fundidas(net.minecraft.world.item.ItemStack pilha) {
        // The component takes precedence; a false or missing value falls back to the legacy mark
        // in item data.
        if (Boolean.TRUE.equals(pilha.get(ASAS_FUNDIDAS.get()))) {
            return true;
        }
        // Checking tem first means an item without the key never has its data read.
        return DadosItem.tem(pilha, TAG_FUNDIDAS_119)
                && DadosItem.ler(pilha)
                        .getBoolean(TAG_FUNDIDAS_119);
    }

    /** Veste asas no peito (dracônicas ou fundidas)? */
    public static boolean temAsas(net.minecraft.world.entity.LivingEntity gente) {
        net.minecraft.world.item.ItemStack peito = gente.getItemBySlot(
                net.minecraft.world.entity.EquipmentSlot.CHEST);
        // Either the wing item itself in the chest slot or a chest piece with fused wings counts.
        return peito.getItem() instanceof AsasDraconicasItem || fundidas(peito);
    }

    /** Cor das asas conforme a energia da peça de mago no peito; sem ela, a astral. */
    public static int cor(net.minecraft.world.item.ItemStack peito) {
        // A mago piece with no energy falls through to the astral colour; any energy other than
        // AGUIX uses COR_FOGUX.
        if (peito.getItem() instanceof PecaMagoItem pm && pm.energia() != null) {
            return pm.energia() == ModMago.Energia.AGUIX ? COR_AGUIX : COR_FOGUX;
        }
        return COR_ASTRAL;
    }

    public static void registrar(net.neoforged.bus.api.IEventBus mod) {
        SonsAsas.registrar(mod);
        ParticulasAsas.registrar(mod);
    }
}
