/*
 * Registers the arsenal's content as deferred holders: two vault blocks with their block items,
 * one block entity type and menu shared by both vaults, data component types, an enchantment key,
 * sword and staff items for each element and tier, and three entity types. Java runs the static
 * initializers in declaration order, so the components, vaults, block entity and menu are declared
 * first, then the static block fills the weapon maps, and the entity types come last. The lookups
 * and list builders read those insertion-ordered maps and call get() on the holders, so they only
 * work once the registries have been filled.
 */
package com.selrivio;

import net.minecraft.world.level.block.Block;

/**
 * Registros do arsenal: cofres de armas, espadas e cajados por elemento e
 * nível, componentes de dados e entidades.
 */
public final class ModArsenal {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ModArsenal() {}

    /** Contagem guardada nos cofres; {@code estilhaco} vale -1 quando ausente. */
    public record ContagemCofres(int ferramentas, int espadas, int estilhaco) {

        /**
         * The two counts are required fields and decoding fails without them; estilhaco is
         * optional and decodes to -1 when the key is missing.
         */
        public static final com.mojang.serialization.Codec<ContagemCofres> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder
                .create(i -> i.group(
                        com.mojang.serialization.Codec.INT.fieldOf("ferramentas")
                                .forGetter(ContagemCofres::ferramentas),
                        com.mojang.serialization.Codec.INT.fieldOf("espadas")
                                .forGetter(ContagemCofres::espadas),
                        com.mojang.serialization.Codec.INT.optionalFieldOf("estilhaco", -1)
                                .forGetter(ContagemCofres::estilhaco))
                        .apply(i, ContagemCofres::new));
        /**
         * Sends the three fields as VarInts in constructor order, and the reader must use that
         * same order; a -1 estilhaco takes five bytes on the wire because negative ints fill all
         * 32 VarInt bits.
         */
        public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, ContagemCofres> STREAM =
                net.minecraft.network.codec.StreamCodec.composite(
                        net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ContagemCofres::ferramentas,
                        net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ContagemCofres::espadas,
                        net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ContagemCofres::estilhaco,
                        ContagemCofres::new);
    }

    /** Carga de energia fogux e aguix guardada no item. */
    public record CargaArcana(int fogux, int aguix) {
        /**
         * Records are immutable, so this one zero-charge instance can be reused wherever a default
         * charge is needed.
         */
        public static final CargaArcana VAZIA = new CargaArcana(0, 0);

        /**
         * Both fields are required, so stored data that lacks fogux or aguix fails to decode.
         */
        public static final com.mojang.serialization.Codec<CargaArcana> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder
                .create(i -> i.group(
                        com.mojang.serialization.Codec.INT.fieldOf("fogux")
                                .forGetter(CargaArcana::fogux),
                        com.mojang.serialization.Codec.INT.fieldOf("aguix")
                                .forGetter(CargaArcana::aguix))
                        .apply(i, CargaArcana::new));
        /**
         * Writes fogux and then aguix as VarInts; the decoder rebuilds the record in that same
         * order.
         */
        public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, CargaArcana> STREAM =
                net.minecraft.network.codec.StreamCodec.composite(
                        net.minecraft.network.codec.ByteBufCodecs.VAR_INT, CargaArcana::fogux,
                        net.minecraft.network.codec.ByteBufCodecs.VAR_INT, CargaArcana::aguix,
                        CargaArcana::new);
    }

    /** Vínculo com um cofre de almas (posição global). */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<net.minecraft.core.GlobalPos>>
            VINCULO_ALMAS = ModDataComponents.COMPONENTES.registerComponentType(
                    "vinculo_almas",
                    b -> b.persistent(net.minecraft.core.GlobalPos.CODEC)
                            .networkSynchronized(net.minecraft.core.GlobalPos.STREAM_CODEC));

    /** Vínculo com um cofre espiritual (posição global). */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<net.minecraft.core.GlobalPos>>
            VINCULO_ESPIRITUAL = ModDataComponents.COMPONENTES.registerComponentType(
                    "vinculo_espiritual",
                    b -> b.persistent(net.minecraft.core.GlobalPos.CODEC)
                            .networkSynchronized(net.minecraft.core.GlobalPos.STREAM_CODEC));

    /** UUID do dono vinculado. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<java.util.UUID>>
            VINCULO_DONO = ModDataComponents.COMPONENTES.registerComponentType(
                    "vinculo_dono",
                    b -> b.persistent(net.minecraft.core.UUIDUtil.CODEC)
                            .networkSynchronized(net.minecraft.core.UUIDUtil.STREAM_CODEC));

    /** Contagem por espécie guardada nos cofres. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<ContagemCofres>>
            CONTAGEM_COFRES = ModDataComponents.COMPONENTES.registerComponentType(
                    "contagem_cofres",
                    b -> b.persistent(ContagemCofres.CODEC)
                            .networkSynchronized(ContagemCofres.STREAM));

    /** Carga arcana do item, sincronizada com o cliente. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.core.component.DataComponentType<?>,
            net.minecraft.core.component.DataComponentType<CargaArcana>>
            CARGA_ARCANA = ModDataComponents.COMPONENTES.registerComponentType(
                    "carga_arcana",
                    b -> b.persistent(CargaArcana.CODEC)
                            .networkSynchronized(CargaArcana.STREAM));

    /** Chave do encantamento de assimilação alquímica. */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.enchantment.Enchantment>
            ASSIMILACAO = net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.ENCHANTMENT,
                    SelriVio.id("assimilacao_alquimica"));

    /**
     * Holds sword-type vaults; it differs from COFRE_ALMAS only in its Tipo and map colour, since
     * both use CofreArmasBlock.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<Block, Block> COFRE_ESPIRITUAL =
            cofre("cofre_espiritual", CofreArmasBlockEntity.Tipo.ESPADAS, net.minecraft.world.level.material.MapColor.COLOR_LIGHT_BLUE);

    /**
     * Holds tool-type vaults, built by the same cofre helper with the FERRAMENTAS type.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<Block, Block> COFRE_ALMAS =
            cofre("cofre_almas", CofreArmasBlockEntity.Tipo.FERRAMENTAS, net.minecraft.world.level.material.MapColor.COLOR_ORANGE);

    /**
     * One block entity type serves both vaults; the supplier calls get() on the block holders,
     * which only works after the block registry has been filled, and build(null) passes no
     * data-fixer type.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<CofreArmasBlockEntity>>
            COFRE_ARMAS_BE = ModBlockEntities.BLOCK_ENTITIES.register("cofre_armas",
            () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder
                    .of(CofreArmasBlockEntity::new, COFRE_ESPIRITUAL.get(), COFRE_ALMAS.get())
                    .build(null));

    /**
     * IMenuTypeExtension.create expects a factory that also takes a FriendlyByteBuf, so
     * CofreArmasMenu::new must accept the extra data the server sends when it opens the menu.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<CofreArmasMenu>> COFRE_ARMAS_MENU =
            ModMenuTypes.MENUS.register("cofre_armas_menu",
                    () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension
                            .create(CofreArmasMenu::new));

    /**
     * Registers a vault block and a BlockItem under the same id, then returns the block holder so
     * the caller can refer to the block.
     */
    private static net.neoforged.neoforge.registries.DeferredHolder<Block, Block> cofre(
            String id, CofreArmasBlockEntity.Tipo tipo,
            net.minecraft.world.level.material.MapColor cor) {
        // Light level is 7 only when the state has REDE and it is true, otherwise 3; the
        // hasProperty check keeps getValue from throwing on a state without REDE.
        net.neoforged.neoforge.registries.DeferredHolder<Block, Block> b = ModBlocks.BLOCKS.register(id,
                () -> new CofreArmasBlock(tipo,
                        net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                .mapColor(cor)
                                .sound(net.minecraft.world.level.block.SoundType.METAL)
                                .strength(4.0F)
                                .requiresCorrectToolForDrops()
                                .noOcclusion()
                                // Brilha mais quando REDE está ativa.
                                .lightLevel(est -> est.hasProperty(CofreArmasBlock.REDE)
                                        && est.getValue(CofreArmasBlock.REDE) ? 7 : 3)));
        // The BlockItem supplier calls b.get() lazily, because the block only exists after the
        // block registry has been filled.
        ModItems.ITEMS.register(id,
                () -> new net.minecraft.world.item.BlockItem(b.get(),
                        new net.minecraft.world.item.Item.Properties()));
        return b;
    }

    /**
     * LinkedHashMap keeps the registration order for espadas() and ordemAba(); both maps are
     * declared above the static block so they already exist when it fills them.
     */
    private static final java.util.Map<String, net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.Item, net.minecraft.world.item.Item>> ESPADAS =
            new java.util.LinkedHashMap<>();
    private static final java.util.Map<String, net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.item.Item, net.minecraft.world.item.Item>> CAJADOS =
            new java.util.LinkedHashMap<>();

    static {
        // Nenhum só no nível 0.
        registrarArmas(ArsenalLogica.Elemento.NENHUM, 0);
        // Aguix e Fogux do nível 1 ao 5.
        for (var el : new ArsenalLogica.Elemento[] {
                ArsenalLogica.Elemento.AGUIX,
                ArsenalLogica.Elemento.FOGUX}) {
            // Tiers 1 to 5 for both elements, plus Nenhum 0 and Vaporis 6, give 12 entries in each
            // map and use tier indices 0 through 6.
            for (int t = 1; t <= 5; t++) {
                registrarArmas(el, t);
            }
        }
        // Vaporis no nível 6.
        registrarArmas(ArsenalLogica.Elemento.VAPORIS, 6);
    }

    /**
     * Registers one sword and one staff for the pair and stores each holder under the same id it
     * was registered with, which later lets espada and cajado find it again.
     */
    private static void registrarArmas(
            ArsenalLogica.Elemento el, int tier) {
        // The sword gets its durability through TierArsenal.getUses, which reads the same
        // DURABILIDADE table that the staff uses directly below.
        String eid = ArsenalLogica.id("espada", el, tier);
        ESPADAS.put(eid, ModItems.ITEMS.register(eid,
                () -> new EspadaAstralItem(el, tier, new TierArsenal(el, tier),
                        propriedades(el, tier))));
        // The staff sets durability explicitly from DURABILIDADE[tier], so that table needs an
        // entry for every tier registered here (0 to 6), or creating the item throws.
        String cid = ArsenalLogica.id("cajado", el, tier);
        CAJADOS.put(cid, ModItems.ITEMS.register(cid,
                () -> new CajadoAstralItem(el, tier,
                        propriedades(el, tier)
                                .durability(ArsenalLogica.DURABILIDADE[tier]))));
    }

    /**
     * Builds a fresh Properties on each call, so the sword and the staff never share one instance.
     */
    private static net.minecraft.world.item.Item.Properties propriedades(
            ArsenalLogica.Elemento el, int tier) {
        // Rarity depends only on tier; for example, tier 4 gives RARE.
        var p = new net.minecraft.world.item.Item.Properties()
                .rarity(raridade(tier));
        // Whether the item survives fire is set per element and tier, as decided in resisteFogo.
        if (resisteFogo(el, tier)) {
            p.fireResistant();
        }
        return p;
    }

    /** Raridade pelo nível: 5+ épica, 3+ rara, 2+ incomum, abaixo comum. */
    static net.minecraft.world.item.Rarity raridade(int tier) {
        // Tiers 0 and 1 are COMMON, 2 is UNCOMMON, 3 and 4 are RARE, and 5 and 6 are EPIC, so
        // Nenhum 0 is common and Vaporis 6 is epic.
        if (tier >= 5) {
            return net.minecraft.world.item.Rarity.EPIC;
        }
        return tier >= 3 ? net.minecraft.world.item.Rarity.RARE
                : tier >= 2 ? net.minecraft.world.item.Rarity.UNCOMMON
                : net.minecraft.world.item.Rarity.COMMON;
    }

    /** Fogux e Vaporis resistem ao fogo; Aguix a partir do nível 4. */
    static boolean resisteFogo(
            ArsenalLogica.Elemento el, int tier) {
        // The switch expression has no default, so adding an Elemento constant stops compilation
        // until a case is added; for example, Aguix 3 gives false and Aguix 4 gives true.
        return switch (el) {
            case FOGUX, VAPORIS -> true;
            case AGUIX -> tier >= 4;
            case NENHUM -> false;
        };
    }

    /** Tier das armas: durabilidade e encantabilidade por nível, conserto por elemento. */
    public record TierArsenal(ArsenalLogica.Elemento elemento, int nivel) implements net.minecraft.world.item.Tier {
        /**
         * Durability is the DURABILIDADE entry at this record's nivel, the same value the matching
         * staff uses.
         */
        @Override
        public int getUses() {
            return ArsenalLogica.DURABILIDADE[nivel];
        }

        @Override
        public float getSpeed() {
            // Mining speed is fixed at 1.5 for every tier.
            return 1.5F;
        }

        @Override
        public float getAttackDamageBonus() {
            // Adds no attack damage through the tier; any damage comes from the item itself.
            return 0.0F;
        }

        @Override
        public net.minecraft.tags.TagKey<Block> getIncorrectBlocksForDrops() {
            // Blocks that need better than iron to drop also give no drop with these weapons.
            return net.minecraft.tags.BlockTags.INCORRECT_FOR_IRON_TOOL;
        }

        @Override
        public int getEnchantmentValue() {
            // Enchantability comes from the ENCANTABILIDADE table, so nivel must index into it
            // just as it does into DURABILIDADE.
            return ArsenalLogica.ENCANTABILIDADE[nivel];
        }

        @Override
        public net.minecraft.world.item.crafting.Ingredient getRepairIngredient() {
            // Delegates to conserto with this record's element and level, so repair follows the
            // same rule as any other caller.
            return conserto(this.elemento, this.nivel);
        }
    }

    /** Ingrediente de conserto: cristal até o nível 1 e barra acima (fogux/aguix);
     *  Vaporis aceita as duas barras; Nenhum usa ametista. */
    public static net.minecraft.world.item.crafting.Ingredient conserto(
            ArsenalLogica.Elemento el, int tier) {
        // For Fogux or Aguix, tier 1 or below repairs with that element's crystal and higher tiers
        // with its bar; Vaporis accepts either bar at any tier; Nenhum uses an amethyst shard at
        // any tier.
        return switch (el) {
            case NENHUM -> net.minecraft.world.item.crafting.Ingredient.of(
                    net.minecraft.world.item.Items.AMETHYST_SHARD);
            case FOGUX ->
                    tier <= 1
                            ? net.minecraft.world.item.crafting.Ingredient.of(
                                    ModCristais.CRISTAL_FOGUX.get())
                            : net.minecraft.world.item.crafting.Ingredient.of(
                                    ModMago.barra(ModMago.Energia.FOGUX, 1));
            case AGUIX ->
                    tier <= 1
                            ? net.minecraft.world.item.crafting.Ingredient.of(
                                    ModCristais.CRISTAL_AGUIX.get())
                            : net.minecraft.world.item.crafting.Ingredient.of(
                                    ModMago.barra(ModMago.Energia.AGUIX, 1));
            // Ingredient.of with two items matches a stack of either one.
            case VAPORIS ->
                    net.minecraft.world.item.crafting.Ingredient.of(
                            ModMago.barra(ModMago.Energia.AGUIX, 1),
                            ModMago.barra(ModMago.Energia.FOGUX, 1));
        };
    }

    public static net.minecraft.world.item.Item espada(
            ArsenalLogica.Elemento el, int tier) {
        // Rebuilds the id with the same ArsenalLogica.id call used at registration; a pair that
        // was never registered, such as Nenhum 3, gets null from the map and the call throws
        // NullPointerException.
        return ESPADAS.get(ArsenalLogica.id("espada", el, tier)).get();
    }

    public static net.minecraft.world.item.Item cajado(
            ArsenalLogica.Elemento el, int tier) {
        return CAJADOS.get(ArsenalLogica.id("cajado", el, tier)).get();
    }

    /**
     * Returns a new list in registration order: Nenhum 0, Aguix 1 to 5, Fogux 1 to 5, Vaporis 6.
     */
    public static java.util.List<net.minecraft.world.item.Item> espadas() {
        java.util.List<net.minecraft.world.item.Item> l = new java.util.ArrayList<>();
        for (var h : ESPADAS.values()) {
            l.add(h.get());
        }
        return l;
    }

    /**
     * Builds a new list of staves in the same order as espadas(), so the two lists line up index
     * by index.
     */
    public static java.util.List<net.minecraft.world.item.Item> cajados() {
        java.util.List<net.minecraft.world.item.Item> l = new java.util.ArrayList<>();
        for (var h : CAJADOS.values()) {
            l.add(h.get());
        }
        return l;
    }

    /**
     * Only hooks up sound and particle registration; the holders in this class go through the
     * shared registers of ModBlocks, ModItems and the others.
     */
    public static void registrar(net.neoforged.bus.api.IEventBus mod) {
        SonsArsenal.registrar(mod);
        ParticulasArsenal.registrar(mod);
    }

    /** Ordem da aba: cofres, depois as espadas e os cajados. */
    public static java.util.List<net.minecraft.world.item.Item> ordemAba() {
        // Fills the tab as the two vaults, then all swords, then all staves, each group in
        // registration order.
        java.util.List<net.minecraft.world.item.Item> l = new java.util.ArrayList<>();
        l.add(COFRE_ESPIRITUAL.get().asItem());
        l.add(COFRE_ALMAS.get().asItem());
        l.addAll(espadas());
        l.addAll(cajados());
        return l;
    }

    /**
     * A 0.6-block cube, tracked within 8 chunks, synced every tick, immune to fire, and never
     * saved with the chunk.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<EspadaEspiritualEntity>>
            ESPADA_ESPIRITUAL = ModEntities.ENTIDADES.register("espada_espiritual",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .of(EspadaEspiritualEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(0.6F, 0.6F).clientTrackingRange(8)
                            .updateInterval(1).noSave().fireImmune()
                            .build("espada_espiritual"));

    /**
     * Same tracking, per-tick sync, no saving and fire immunity as the spirit sword, in a smaller
     * 0.5-block box.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<ProjetilArcanoEntity>>
            PROJETIL_ARCANO = ModEntities.ENTIDADES.register("projetil_arcano",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .of(ProjetilArcanoEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(0.5F, 0.5F).clientTrackingRange(8)
                            .updateInterval(1).noSave().fireImmune()
                            .build("projetil_arcano"));

    /**
     * Synced only every 5 ticks instead of every tick; otherwise built like the projectile.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<
            net.minecraft.world.entity.EntityType<?>,
            net.minecraft.world.entity.EntityType<EfeitoArcanoEntity>>
            EFEITO_ARCANO = ModEntities.ENTIDADES.register("efeito_arcano",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .of(EfeitoArcanoEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .sized(0.5F, 0.5F).clientTrackingRange(8)
                            .updateInterval(5).noSave().fireImmune()
                            .build("efeito_arcano"));
}
