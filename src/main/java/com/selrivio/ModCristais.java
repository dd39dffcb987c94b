package com.selrivio;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Registros dos cristais de AGUIX/FOGUX: minérios, cristais, blocos cristal (vivos e apagados), o
 * componente de carga do bloco cristal e a receita de desfazer cristal.
 */
public final class ModCristais {
    private ModCristais() {
    }

    public static final DeferredHolder<Block, Block> MINERIO_CRISTAL_AGUIX = ModBlocks.BLOCKS.register("minerio_cristal_aguix",
            () -> new MinerioCristalBlock(false, UniformInt.of(3, 7),
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
                            .strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.STONE)
                            .lightLevel(s -> 3)));
    /** Minério de cristal de AGUIX na ardósia profunda: mais duro que o comum. */
    public static final DeferredHolder<Block, Block> MINERIO_CRISTAL_AGUIX_ARDOSIA = ModBlocks.BLOCKS.register("minerio_cristal_aguix_ardosia",
            () -> new MinerioCristalBlock(false, UniformInt.of(3, 7),
                    BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
                            .strength(4.5F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)
                            .lightLevel(s -> 3)));
    /** Minério de cristal de FOGUX do Nether. */
    public static final DeferredHolder<Block, Block> MINERIO_CRISTAL_FOGUX = ModBlocks.BLOCKS.register("minerio_cristal_fogux",
            () -> new MinerioCristalBlock(true, UniformInt.of(3, 7),
                    BlockBehaviour.Properties.of().mapColor(MapColor.NETHER)
                            .strength(3.0F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.NETHER_ORE)
                            .lightLevel(s -> 5)));
    /**
     * Each item reuses its block's registry name, which the BlockItem lookup by name depends on.
     */
    public static final DeferredHolder<Item, Item> MINERIO_CRISTAL_AGUIX_ITEM = ModItems.ITEMS.register("minerio_cristal_aguix",
            () -> new BlockItem(MINERIO_CRISTAL_AGUIX.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> MINERIO_CRISTAL_AGUIX_ARDOSIA_ITEM = ModItems.ITEMS.register("minerio_cristal_aguix_ardosia",
            () -> new BlockItem(MINERIO_CRISTAL_AGUIX_ARDOSIA.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> MINERIO_CRISTAL_FOGUX_ITEM = ModItems.ITEMS.register("minerio_cristal_fogux",
            () -> new BlockItem(MINERIO_CRISTAL_FOGUX.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> CRISTAL_AGUIX = ModItems.ITEMS.register("cristal_aguix",
            () -> new Cristal(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CRISTAL_FOGUX = ModItems.ITEMS.register("cristal_fogux",
            () -> new Cristal(new Item.Properties()));

    /** Cristal com dica no tooltip e, se alimentar dragões, o valor de comida. */
    public static final class Cristal extends Item {
        public Cristal(Properties propriedades) {
            super(propriedades);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> dica, TooltipFlag flag) {
            dica.add(Component.translatable(getDescriptionId() + ".dica")
                    .withStyle(ChatFormatting.GRAY));
            // Valor alimentar para o dragão: o maior entre FOGUX e AGUIX do stack.
            int comida = Math.max(DadosDragao.foguxDe(stack), DadosDragao.aguixDe(stack));
            // Crystals with no AGUIX or FOGUX value show only the general hint, with no dragon
            // line.
            if (comida > 0) {
                dica.add(Component.translatable(getDescriptionId() + ".dica_dragao",
                                comida)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    public static final DeferredHolder<Block, Block> BLOCO_CRISTAL_AGUIX = ModBlocks.BLOCKS.register("bloco_cristal_aguix",
            () -> new BlocoCristalBlock(false, propriedadesBloco(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredHolder<Block, Block> BLOCO_CRISTAL_FOGUX = ModBlocks.BLOCKS.register("bloco_cristal_fogux",
            () -> new BlocoCristalBlock(true, propriedadesBloco(MapColor.COLOR_ORANGE)));

    /** Item do bloco cristal; a carga fica no {@link #CARGA_CRISTAL} do próprio stack. */
    public static final DeferredHolder<Item, Item> BLOCO_CRISTAL_AGUIX_ITEM = ModItems.ITEMS.register("bloco_cristal_aguix",
            () -> new BlocoCristalItem(BLOCO_CRISTAL_AGUIX.get(), false, new Item.Properties()));
    public static final DeferredHolder<Item, Item> BLOCO_CRISTAL_FOGUX_ITEM = ModItems.ITEMS.register("bloco_cristal_fogux",
            () -> new BlocoCristalItem(BLOCO_CRISTAL_FOGUX.get(), true, new Item.Properties()));

    /** Bloco cristal apagado: bloco simples, sem carga nem luz. */
    public static final DeferredHolder<Block, Block> BLOCO_CRISTAL_AGUIX_APAGADO = ModBlocks.BLOCKS.register("bloco_cristal_aguix_apagado",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY)
                    .strength(1.5F).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)));
    public static final DeferredHolder<Block, Block> BLOCO_CRISTAL_FOGUX_APAGADO = ModBlocks.BLOCKS.register("bloco_cristal_fogux_apagado",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_GRAY)
                    .strength(1.5F).requiresCorrectToolForDrops().sound(SoundType.AMETHYST)));
    public static final DeferredHolder<Item, Item> BLOCO_CRISTAL_AGUIX_APAGADO_ITEM = ModItems.ITEMS.register("bloco_cristal_aguix_apagado",
            () -> new BlockItem(BLOCO_CRISTAL_AGUIX_APAGADO.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> BLOCO_CRISTAL_FOGUX_APAGADO_ITEM = ModItems.ITEMS.register("bloco_cristal_fogux_apagado",
            () -> new BlockItem(BLOCO_CRISTAL_FOGUX_APAGADO.get(), new Item.Properties()));

    /**
     * Both live crystal blocks share this block entity type. The unlit variants are plain blocks
     * and have none.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlocoCristalBlockEntity>> BLOCO_CRISTAL_BE =
            ModBlockEntities.BLOCK_ENTITIES.register("bloco_cristal",
                    () -> BlockEntityType.Builder.of(BlocoCristalBlockEntity::new,
                            BLOCO_CRISTAL_AGUIX.get(), BLOCO_CRISTAL_FOGUX.get()).build(null));

    // Carga do bloco cristal guardada no stack. Persistente e sincronizada com o cliente.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CARGA_CRISTAL =
            ModDataComponents.COMPONENTES.registerComponentType("carga_cristal", b ->
                    b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Serializador da receita de desfazer cristal. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DesfazerCristalRecipe>> DESFAZER_CRISTAL =
            ModRecipes.SERIALIZERS.register("desfazer_cristal", DesfazerCristalRecipe.Serializador::new);

    public static void registrar(IEventBus barramento) {
        // Vazio: chamá-lo só garante que a classe carregue e registre os holders acima.
    }

    /** Propriedades dos blocos cristal vivos; a luz cresce com a carga. */
    private static BlockBehaviour.Properties propriedadesBloco(MapColor cor) {
        // Ores have a stronger blast resistance than these blocks, and both need the right tool to
        // drop anything.
        return BlockBehaviour.Properties.of().mapColor(cor).strength(1.5F).requiresCorrectToolForDrops()
                .sound(SoundType.AMETHYST)
                // Acende com a carga.
                .lightLevel(s -> 3 + 3 * s.getValue(BlocoCristalBlock.CARGA));
    }

    // ---- Config ----
    /** Teto de carga do bloco cristal. */
    public static int cargaMaxima() {
        // The value is read from the config on every call, so a config change reaches nivel() and
        // cargaDoItem() without a restart.
        return Config.valor(Config.CARGA_BLOCO_CRISTAL);
    }

    /** FOGUX rendido por fonte de lava. */
    public static int foguxPorLava() {
        return Config.valor(Config.FOGUX_POR_FONTE_LAVA);
    }

    /** Aguix/Fogux por segundo do bloco cristal. */
    public static int taxa(boolean fogux) {
        // The boolean picks the element: true means FOGUX and false means AGUIX, the same flag
        // passed to the block and item constructors.
        return fogux ? Config.valor(Config.FOGUX_POR_SEGUNDO_BLOCO_CRISTAL)
                : Config.valor(Config.AGUIX_POR_SEGUNDO_BLOCO_CRISTAL);
    }

    /** Carga → nível do bloco (0..4). */
    public static int nivel(int carga) {
        int max = cargaMaxima();
        // The cast to long keeps carga * 5 from overflowing for large charges. With a maximum of
        // 1000, a charge of 500 gives 2500 / 1000 = 2, and a full 1000 gives 5, which is clamped
        // to level 4. A negative charge is clamped to 0. A configured maximum of 0 would throw on
        // the division.
        return Math.max(0, Math.min(4, (int) ((long) carga * 5 / max)));
    }

    /** Carga guardada no stack; sem o componente, a carga máxima. */
    public static int cargaDoItem(ItemStack s) {

        Integer c = s.get(CARGA_CRISTAL);
        // A stack without the component counts as full, so a block item from the creative tab or a
        // recipe starts at maximum charge.
        return c == null ? cargaMaxima() : c;
    }

    /** Número com os milhares separados por espaço. */
    public static String numero(long n) {
        // Locale.ROOT always uses a comma as the grouping separator, so the replace turns 1234567
        // into "1 234 567" on any system locale.
        return String.format(Locale.ROOT, "%,d", n).replace(',', ' ');
    }
}
