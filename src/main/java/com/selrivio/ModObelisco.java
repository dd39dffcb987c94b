/*
 * Registers the Obelisk content: a core block and a pillar block, a block entity type for each, a
 * menu for the core, a block item for each, and a persistent, network-synced item component
 * holding a pillar's two energy counts. All of this is added to other classes' shared deferred
 * registers from static initializers. These entries therefore exist only once this class has been
 * initialized, which calling registrar triggers, and that must happen before the registries are
 * filled. registrar also hooks the obelisk sounds and the effect packet to the given bus.
 */
package com.selrivio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Obelisco Mágico: Núcleo + Pilar, com suas block entities, itens, menu e o
 * componente de energia do Pilar.
 */
public final class ModObelisco {

    private ModObelisco() {}

    /** Energia acumulada de um Pilar, nas duas frequências. */
    public record EnergiaPilar(int fogux, int aguix) {
        /**
         * This is the save codec: the value is stored as an object with integer keys fogux and
         * aguix. Both keys are required when decoding.
         */
        public static final Codec<EnergiaPilar> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("fogux").forGetter(EnergiaPilar::fogux),
                Codec.INT.fieldOf("aguix").forGetter(EnergiaPilar::aguix)
        ).apply(i, EnergiaPilar::new));

        /**
         * The network codec writes both values as VarInts, fogux first and then aguix, which is
         * the order the constructor reads them back. A value of 300 takes 2 bytes, while any
         * negative value takes 5.
         */
        public static final StreamCodec<ByteBuf, EnergiaPilar> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, EnergiaPilar::fogux,
                ByteBufCodecs.VAR_INT, EnergiaPilar::aguix,
                EnergiaPilar::new
        );
    }

    /** Componente do item do Pilar: a energia acumulada. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<EnergiaPilar>> ENERGIA_PILAR =
            ModDataComponents.COMPONENTES.registerComponentType("energia_pilar", b -> b
                    .persistent(EnergiaPilar.CODEC)
                    .networkSynchronized(EnergiaPilar.STREAM_CODEC));

    // --- Blocos ---
    public static final DeferredHolder<Block, Block> NUCLEO = ModBlocks.BLOCKS.register("obelisco_nucleo", () ->
            new ObeliscoNucleoBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).sound(SoundType.AMETHYST)
                    .strength(5.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion().pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> s.getValue(EnergiaVisual.ENERGIA) == EnergiaVisual.Energia.NENHUMA ? 4 : 11)));
    /**
     * Both blocks read EnergiaVisual.ENERGIA in their light function, so each block's state
     * definition must include that property or getValue throws. The pillar gives light 3 when its
     * energy is NENHUMA and 9 otherwise, while the core gives 4 and 11. Unlike the core, the
     * pillar keeps the default piston behaviour.
     */
    public static final DeferredHolder<Block, Block> PILAR = ModBlocks.BLOCKS.register("obelisco_pilar", () ->
            new ObeliscoPilarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE).sound(SoundType.AMETHYST)
                    .strength(5.0F, 1200.0F).requiresCorrectToolForDrops().noOcclusion()
                    .lightLevel(s -> s.getValue(EnergiaVisual.ENERGIA) == EnergiaVisual.Energia.NENHUMA ? 3 : 9)));

    // --- BlockEntities ---
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ObeliscoNucleoBlockEntity>> NUCLEO_BE =
            ModBlockEntities.BLOCK_ENTITIES.register("obelisco_nucleo", () ->
                    BlockEntityType.Builder.of(ObeliscoNucleoBlockEntity::new, NUCLEO.get()).build(null));
    /**
     * Each block entity type is valid only on its own block. NUCLEO.get() and PILAR.get() are
     * resolved when this supplier runs, which is after the blocks have been registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ObeliscoPilarBlockEntity>> PILAR_BE =
            ModBlockEntities.BLOCK_ENTITIES.register("obelisco_pilar", () ->
                    BlockEntityType.Builder.of(ObeliscoPilarBlockEntity::new, PILAR.get()).build(null));

    /** Menu do Núcleo. */
    public static final DeferredHolder<MenuType<?>, MenuType<ObeliscoNucleoMenu>> NUCLEO_MENU =
            ModMenuTypes.MENUS.register("obelisco_nucleo_menu",
                    () -> IMenuTypeExtension.create(ObeliscoNucleoMenu::new));

    // --- Itens (blocos) ---
    static {
        // The core's item is RARE and the pillar's UNCOMMON. Both suppliers fetch their block
        // lazily, so they run only at item registration.
        ModItems.ITEMS.register("obelisco_nucleo", () -> new BlockItem(NUCLEO.get(), new Item.Properties().rarity(Rarity.RARE)));
        ModItems.ITEMS.register("obelisco_pilar", () -> new BlockItem(PILAR.get(), new Item.Properties().rarity(Rarity.UNCOMMON)));
    }

    /** Registra os sons do Obelisco e o pacote de efeito no barramento. */
    public static void registrar(IEventBus barramento) {
        // SonsObelisco registers the obelisk sounds on the same bus.
        SonsObelisco.registrar(barramento);
        // The listener's event type is taken from the parameter of ObeliscoEfeitoPacket.registrar.
        // That packet is therefore registered here and not inside ModMessages.registrar.
        barramento.addListener(ObeliscoEfeitoPacket::registrar);
    }
}
