package com.selrivio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Registo da armadura de mago da Ferraria Arcana: materiais, peças,
 * barras de reparo, o Molde Arcano e o bloco Magma Lumi.
 *
 * <p>Escada de níveis: base (sem energia), nível 1, Antigo, Ascendido,
 * Draconico e Lumi. Cada combinação de energia e nível tem o seu
 * material e as suas 4 peças.</p>
 */
public final class ModMago {

    /** Níveis da escada da Ferraria Arcana. */
    public static final int BASE = 0;

    public static final int NV1 = 1;
    public static final int ANTIGO = 2;
    public static final int ASCENDIDO = 3;
    public static final int DRACONICO = 4;
    public static final int LUMI = 5;
    public static final int NIVEL_MAXIMO = LUMI;

    /** Sufixo do nome do material por nível. */
    public static final String[] SUFIXO_NIVEL = {"", "", "antigo", "ascendido", "draconico", "lumi"};
    /** Sufixo do id da barra por nível. */
    public static final String[] SUFIXO_BARRA = {"", "", "antiga", "ascendida", "draconica", "lumi"};

    /** Peças em ordem de registo — id = [peca]_[material]. */
    public static final String[] PECAS = {"chapeu", "roupao", "calcas", "botas"};

    /** Tipo de armadura de cada peça, na mesma ordem de {@link #PECAS}. */
    public static final net.minecraft.world.item.ArmorItem.Type[] TIPOS = {
            net.minecraft.world.item.ArmorItem.Type.HELMET,
            net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
            net.minecraft.world.item.ArmorItem.Type.LEGGINGS,
            net.minecraft.world.item.ArmorItem.Type.BOOTS
    };

    /** Nível de luz do brilho por nível. */
    public static final int[] LUZ_BRILHO = {0, 0, 5, 8, 11, 15};

    /** Pontos de armadura por nível: capacete, peitoral, calças, botas. */
    public static final int[][] PONTOS = {
            {1, 3, 2, 1},   // base
            {2, 5, 4, 1},   // nv1
            {2, 6, 5, 2},   // antigo
            {3, 7, 6, 2},   // asc
            {3, 8, 6, 3},   // drac
            {3, 8, 6, 3}    // lumi
    };

    /** Tenacidade e repulsão por nível. */
    public static final float[] TENACIDADE = {
            0.0F,   // base
            0.0F,   // nv1
            1.0F,   // antigo
            2.0F,   // asc
            2.5F,   // drac
            3.5F    // lumi
    };
    /**
     * Only draconico and lumi get knockback resistance.
     */
    public static final float[] REPULSAO = {
            0.0F,   // base
            0.0F,   // nv1
            0.0F,   // antigo
            0.0F,   // asc
            0.05F,  // drac
            0.1F    // lumi
    };

    /** Encantabilidade por nível. */
    public static final int[] ENCANTABILIDADE = {25, 25, 25, 25, 25, 30};

    /** Multiplicador de durabilidade do material por nível. */
    public static final int[] DURABILIDADE = {12, 18, 25, 33, 37, 42};

    /** Materiais de armadura, por nome. */
    private static final Map<String, DeferredHolder<ArmorMaterial, ArmorMaterial>> MATERIAIS = new LinkedHashMap<>();
    /** Peças, chave [peca]_[material] (o id do item É o caminho da textura). */
    private static final Map<String, DeferredHolder<Item, Item>> ITENS_PECAS = new LinkedHashMap<>();
    /** Barras de reparo, por id. */
    private static final Map<String, DeferredHolder<Item, Item>> ITENS_BARRAS = new LinkedHashMap<>();

    // Registo: primeiro os materiais, depois as peças, depois as barras.
    static {
        // Materials go first because registrarPeca reads MATERIAIS when it registers, not inside
        // its supplier. If pieces were registered first, they would capture a null material.
        registrarMaterial(null, BASE);
        // This gives one base material plus 2 energies × 5 levels = 11 materials.
        for (ModMago.Energia energia : ModMago.Energia.values()) {
            for (int nivel = NV1; nivel <= NIVEL_MAXIMO; nivel++) {
                registrarMaterial(energia, nivel);
            }
        }
        // The base pieces have no energy, so only four are registered. The loop below adds 2 × 5 ×
        // 4 = 40 more.
        for (int peca = 0; peca < PECAS.length; peca++) {
            registrarPeca(peca, null, BASE);
        }
        for (ModMago.Energia energia : ModMago.Energia.values()) {
            for (int nivel = NV1; nivel <= NIVEL_MAXIMO; nivel++) {
                for (int peca = 0; peca < PECAS.length; peca++) {
                    registrarPeca(peca, energia, nivel);
                }
            }
        }
        // Bars exist only from level 1 upwards, so there are 10. No bar exists for the base level.
        for (ModMago.Energia energia : ModMago.Energia.values()) {
            for (int nivel = NV1; nivel <= NIVEL_MAXIMO; nivel++) {
                registrarBarra(energia, nivel);
            }
        }
    }

    /** As duas energias da armadura de mago. */
    public enum Energia {
        AGUIX("aguix", net.minecraft.ChatFormatting.AQUA),
        FOGUX("fogux", net.minecraft.ChatFormatting.RED);

        public final String id;
        public final net.minecraft.ChatFormatting cor;

        Energia(String id, net.minecraft.ChatFormatting cor) {
            this.id = id;
            this.cor = cor;
        }
    }

    private ModMago() {
    }

    /**
     * Resistência a fogo: Fogux desde o nível 1, Aguix só a partir do
     * Draconico; a base nunca resiste.
     */
    public static boolean resisteFogo(@Nullable ModMago.Energia energia, int nivel) {
        if (energia == null) {
            return false;
        }
        return energia == ModMago.Energia.FOGUX ? nivel >= NV1 : nivel >= DRACONICO;
    }

    /**
     * Nome do material: {@code mago_[energia]} no nível 1,
     * {@code mago_[energia]_[sufixo]} acima; sem energia ou no nível 0
     * fica {@code mago}.
     */
    public static String material(@Nullable ModMago.Energia energia, int nivel) {
        // Any positive level with a null energy falls through to the base name "mago". For
        // example, (AGUIX, 3) gives "mago_aguix_ascendido".
        if (energia != null && nivel > BASE) {
            return "mago_" + energia.id + (nivel <= NV1 ? "" : "_" + SUFIXO_NIVEL[nivel]);
        }
        return "mago";
    }

    /** Id da peça: {@code [peca]_[material]}. */
    public static String idPeca(int peca, @Nullable ModMago.Energia energia, int nivel) {
        // The piece must be between 0 and 3. The material name becomes the suffix, for example
        // "botas_mago_fogux_lumi".
        return PECAS[peca] + "_" + material(energia, nivel);
    }

    /** Id da barra: {@code barra_[energia]}, com sufixo a partir do nível 2. */
    public static String idBarra(ModMago.Energia energia, int nivel) {
        // Level 0 would produce the same id as level 1. Only levels 1 to 5 have a registered bar.
        return "barra_" + energia.id + (nivel <= NV1 ? "" : "_" + SUFIXO_BARRA[nivel]);
    }

    private static void registrarMaterial(@Nullable ModMago.Energia energia, int nivel) {
        String nome = material(energia, nivel);
        // From Antigo upwards the equip sound is netherite; below that it is leather.
        net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> som = nivel >= ANTIGO
                ? net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_NETHERITE
                : net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER;
        // The supplier is built here but only evaluated later. That matters because it may refer
        // to bars that are registered after the materials.
        java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> conserto = reparo(energia, nivel);

        MATERIAIS.put(nome, ModArmorMaterials.MATERIAIS.register(nome, () -> new ArmorMaterial(
                net.minecraft.Util.make(new java.util.EnumMap<>(net.minecraft.world.item.ArmorItem.Type.class), m -> {
                    m.put(net.minecraft.world.item.ArmorItem.Type.HELMET, PONTOS[nivel][0]);
                    m.put(net.minecraft.world.item.ArmorItem.Type.CHESTPLATE, PONTOS[nivel][1]);
                    m.put(net.minecraft.world.item.ArmorItem.Type.LEGGINGS, PONTOS[nivel][2]);
                    m.put(net.minecraft.world.item.ArmorItem.Type.BOOTS, PONTOS[nivel][3]);
                    // BODY has no piece of its own, so it reuses the chestplate's points.
                    m.put(net.minecraft.world.item.ArmorItem.Type.BODY, PONTOS[nivel][1]);
                }),
                ENCANTABILIDADE[nivel],
                som,
                conserto,
                java.util.List.of(new ArmorMaterial.Layer(SelriVio.id(nome))),
                TENACIDADE[nivel],
                REPULSAO[nivel]
        )));
    }

    /**
     * Ingrediente de reparo: lã púrpura na base, o cristal da energia no
     * nível 1 e a barra de nível 1 da energia nos níveis acima.
     */
    private static java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> reparo(
            @Nullable ModMago.Energia e, int nivel) {
        if (e == null) {
            return () -> net.minecraft.world.item.crafting.Ingredient.of(net.minecraft.world.item.Items.PURPLE_WOOL);
        }
        if (nivel <= NV1) {
            return () -> net.minecraft.world.item.crafting.Ingredient.of(
                    e == ModMago.Energia.AGUIX
                            ? ModCristais.CRISTAL_AGUIX.get()
                            : ModCristais.CRISTAL_FOGUX.get());
        }
        // Every level above 1 is repaired with the level-1 bar of the same energy, not with the
        // bar for its own level. This lookup runs lazily, so the bar exists by the time the
        // ingredient is asked for.
        return () -> net.minecraft.world.item.crafting.Ingredient.of(barra(e, 1));
    }

    private static void registrarPeca(int peca, @Nullable ModMago.Energia energia, int nivel) {
        String id = idPeca(peca, energia, nivel);
        // The material is looked up outside the supplier. It must therefore already be in
        // MATERIAIS when this method is called.
        var mat = MATERIAIS.get(material(energia, nivel));
        // The piece id doubles as the registry name and as the map key that peca() uses for
        // lookup.
        ITENS_PECAS.put(id, ModItems.ITEMS.register(id, () -> {
            net.minecraft.world.item.Item.Properties p = new net.minecraft.world.item.Item.Properties()
                    .durability(TIPOS[peca].getDurability(DURABILIDADE[nivel]))
                    .rarity(raridade(nivel));
            if (resisteFogo(energia, nivel)) {
                p.fireResistant();
            }
            return new PecaMagoItem(mat, peca, energia, nivel, p);
        }));
    }

    /** Comum até ao nível 1, Incomum no Antigo, Raro no Ascendido e Draconico, Épico no Lumi. */
    static net.minecraft.world.item.Rarity raridade(int nivel) {
        // The checks are ordered from the highest level down, so each level falls into the first
        // branch it reaches.
        return nivel >= LUMI ? net.minecraft.world.item.Rarity.EPIC
                : nivel >= ASCENDIDO ? net.minecraft.world.item.Rarity.RARE
                : nivel >= ANTIGO ? net.minecraft.world.item.Rarity.UNCOMMON
                : net.minecraft.world.item.Rarity.COMMON;
    }

    /** Regista uma barra de reparo. */
    private static void registrarBarra(ModMago.Energia energia, int nivel) {
        String id = idBarra(energia, nivel);
        ITENS_BARRAS.put(id, ModItems.ITEMS.register(id, () -> {
            net.minecraft.world.item.Item.Properties p = new net.minecraft.world.item.Item.Properties()
                    .rarity(raridade(nivel));
            // Fogux ou qualquer nível acima do 1 não arde.
            if (energia == ModMago.Energia.FOGUX || nivel >= ANTIGO) {
                p.fireResistant();
            }
            return new Barra(energia, nivel, p);
        }));
    }

    /**
     * The four empty-slot icons match the four piece types, and the ingot icon marks the addition
     * slot.
     */
    private static net.minecraft.world.item.Item criarMolde() {
        return new net.minecraft.world.item.SmithingTemplateItem(
                net.minecraft.network.chat.Component.translatable("item.selrivio.molde_arcano.aplica_se")
                        .withStyle(net.minecraft.ChatFormatting.BLUE),
                net.minecraft.network.chat.Component.translatable("item.selrivio.molde_arcano.ingredientes")
                        .withStyle(net.minecraft.ChatFormatting.BLUE),
                net.minecraft.network.chat.Component.translatable("upgrade.selrivio.mago")
                        .withStyle(net.minecraft.ChatFormatting.GRAY),
                net.minecraft.network.chat.Component.translatable("item.selrivio.molde_arcano.base"),
                net.minecraft.network.chat.Component.translatable("item.selrivio.molde_arcano.adicao"),
                java.util.List.of(
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet"),
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate"),
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings"),
                        net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots")),
                java.util.List.of(net.minecraft.resources.ResourceLocation.withDefaultNamespace("item/empty_slot_ingot")));
    }

    /** Molde de ferraria das melhorias de mago. */
    public static final DeferredHolder<Item, Item> MOLDE_ARCANO =
            ModItems.ITEMS.register("molde_arcano", ModMago::criarMolde);

    /** O bloco Magma Lumi. */
    public static final DeferredHolder<net.minecraft.world.level.block.Block, net.minecraft.world.level.block.Block>
            MAGMA_LUMI = ModBlocks.BLOCKS.register("magma_lumi",
            () -> new MagmaLumiBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.GOLD)
                    .instrument(net.minecraft.world.level.block.state.properties.NoteBlockInstrument.BASEDRUM)
                    .strength(0.5f)
                    .lightLevel(s -> 12)
                    .emissiveRendering((s, g, p) -> true)
                    .hasPostProcess((s, g, p) -> true)
                    // Nenhum mob nasce em cima dele.
                    .isValidSpawn((s, g, p, t) -> false)
                    .sound(net.minecraft.world.level.block.SoundType.NETHERRACK)
                    .noLootTable()
                    // BLOCK: pistões não o movem.
                    .pushReaction(net.minecraft.world.level.material.PushReaction.BLOCK)));

    /** Chamado para carregar a classe; o registo acontece na inicialização estática. */
    public static void registrar(net.neoforged.bus.api.IEventBus bus) {
    }

    /** Todas as peças, em ordem de registo. */
    public static List<Item> pecas() {
        // Calling get() on each holder only works after the registries are filled. The list is a
        // new mutable copy.
        List<Item> l = new ArrayList<>();
        for (var h : ITENS_PECAS.values()) {
            l.add(h.get());
        }
        return l;
    }

    /** Todas as barras de reparo, em ordem de registo. */
    public static List<Item> barras() {
        List<Item> l = new ArrayList<>();
        for (var h : ITENS_BARRAS.values()) {
            l.add(h.get());
        }
        return l;
    }

    /** A ordem da aba criativa: peças, barras e o molde. */
    public static List<Item> ordemAba() {
        // This reuses the mutable list returned by pecas(), so appending here changes nothing that
        // is stored.
        List<Item> l = pecas();
        l.addAll(barras());
        l.add(MOLDE_ARCANO.get());
        return l;
    }

    /** Material registado para a energia e o nível. */
    public static Holder<ArmorMaterial> materialRegistado(@Nullable ModMago.Energia energia, int nivel) {
        // This returns null for a combination that was never registered.
        return MATERIAIS.get(material(energia, nivel));
    }

    /** Nomes dos materiais registados (p.ex. {@code mago_aguix_ascendido}). */
    public static List<String> nomesMateriais() {
        // The copy is frozen at the moment of the call, and the order follows the registration
        // order.
        return Collections.unmodifiableList(new ArrayList<>(MATERIAIS.keySet()));
    }

    /** O item da peça. */
    public static Item peca(int peca, @Nullable ModMago.Energia energia, int nivel) {
        // An id that was never registered, such as a bar at level 0, gives null from the map. The
        // following get() then fails.
        return ITENS_PECAS.get(idPeca(peca, energia, nivel)).get();
    }

    /** O item da barra. */
    public static Item barra(ModMago.Energia energia, int nivel) {
        return ITENS_BARRAS.get(idBarra(energia, nivel)).get();
    }

    /** Chave de tradução genérica da peça para a energia e o nível. */
    public static String chavePecaGenerica(@Nullable ModMago.Energia energia, int nivel) {
        // Every level-0 or energy-less combination shares the one key ending in "base".
        return energia != null && nivel > 0
                ? "selrivio.mago.peca." + energia.id + "." + nivel
                : "selrivio.mago.peca.base";
    }

    /** Barra de reparo de uma energia e nível. */
    public static final class Barra extends net.minecraft.world.item.Item {

        private final ModMago.Energia energia;
        private final int nivel;

        public Barra(ModMago.Energia energia, int nivel, Properties propriedades) {
            super(propriedades);
            this.energia = energia;
            this.nivel = nivel;
        }

        public ModMago.Energia energia() {
            return energia;
        }

        public int nivel() {
            return nivel;
        }

        @Override
        public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext contexto,
                                    java.util.List<net.minecraft.network.chat.Component> dica,
                                    net.minecraft.world.item.TooltipFlag flag) {
            // A peça de onde vem e a peça para a qual sobe.
            dica.add(net.minecraft.network.chat.Component.translatable("selrivio.mago.dica.barra",
                            net.minecraft.network.chat.Component.translatable(
                                    chavePecaGenerica(nivel == NV1 ? null : energia, nivel - 1)),
                            net.minecraft.network.chat.Component.translatable(
                                    chavePecaGenerica(energia, nivel)))
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            dica.add(net.minecraft.network.chat.Component.translatable("selrivio.mago.dica.ferraria")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        }
    }
}
