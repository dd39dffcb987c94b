package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Cliente → servidor: as receitas do JEI que a máquina X faz. Chega em
 * partes e, montado, grava-se em {@link ReceitasAprendidas}.
 *
 * Só se aceita de quem tem a Interface Arcana aberta ou a abriu há pouco, e
 * a máquina tem de existir no registo de blocos.
 */
public class AprenderReceitasPacket implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AprenderReceitasPacket> TYPE =
            new CustomPacketPayload.Type<>(SelriVio.id("aprender_receitas"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AprenderReceitasPacket> STREAM_CODEC =
            StreamCodec.ofMember(AprenderReceitasPacket::toBytes, AprenderReceitasPacket::new);

    /** Número máximo de partes por envio. */
    public static final int MAX_PARTES = 200;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private final ResourceLocation maquina;
    private final String assinatura;
    private final int parte, total;
    private final CompoundTag dados;

    public AprenderReceitasPacket(ResourceLocation maquina, String assinatura,
                                  int parte, int total, CompoundTag dados) {
        this.maquina = maquina;
        this.assinatura = assinatura;
        this.parte = parte;
        this.total = total;
        this.dados = dados;
    }

    public AprenderReceitasPacket(RegistryFriendlyByteBuf buf) {
        maquina = buf.readResourceLocation();
        assinatura = buf.readUtf(256);
        parte = buf.readVarInt();
        total = buf.readVarInt();
        CompoundTag t = buf.readNbt();
        dados = t == null ? new CompoundTag() : t;
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(maquina);
        buf.writeUtf(assinatura, 256);
        buf.writeVarInt(parte);
        buf.writeVarInt(total);
        buf.writeNbt(dados);
    }

    /** Reagrupamento, por jogador e máquina. */
    private record Recebendo(String assinatura, CompoundTag[] partes) {
    }

    private static final Map<UUID, Map<ResourceLocation, Recebendo>> RECEBENDO
            = new HashMap<>();

    /** Tick em que cada jogador abriu a Interface pela última vez. */
    private static final Map<UUID, Long> ABRIU_INTERFACE = new HashMap<>();
    private static final long TOLERANCIA = 12_000L; // 10 min

    /** Regista o tick em que o jogador abriu a Interface Arcana. */
    public static void abriuInterface(ServerPlayer p) {
        if (p.getServer() != null) ABRIU_INTERFACE.put(p.getUUID(), (long) p.getServer().getTickCount());
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer p) || p.getServer() == null) return;
            // só aceita com a Interface Arcana aberta, ou aberta há pouco
            Long abriu = ABRIU_INTERFACE.get(p.getUUID());
            boolean aberta = p.containerMenu instanceof InterfaceArcanaMenu;
            if (!aberta && (abriu == null || p.getServer().getTickCount() - abriu > TOLERANCIA)) return;
            // a máquina tem mesmo de existir no registo
            if (BuiltInRegistries.BLOCK.get(maquina) == Blocks.AIR) return;
            if (total <= 0 || total > MAX_PARTES || parte < 0 || parte >= total) return;

            Map<ResourceLocation, Recebendo> doJogador =
                    RECEBENDO.computeIfAbsent(p.getUUID(), k -> new HashMap<>());
            Recebendo r = doJogador.get(maquina);
            if (r == null || !r.assinatura().equals(assinatura) || r.partes().length != total) {
                r = new Recebendo(assinatura, new CompoundTag[total]);
                doJogador.put(maquina, r);
            }
            r.partes()[parte] = dados;

            // completo? então monta-se e grava-se
            for (CompoundTag t : r.partes()) if (t == null) return;
            doJogador.remove(maquina);
            if (doJogador.isEmpty()) RECEBENDO.remove(p.getUUID());

            RegistryAccess registos = p.level().registryAccess();
            List<PadraoProcessamento> receitas = new ArrayList<>();
            for (CompoundTag t : r.partes()) {
                ListTag lista = t.getList("R", 10);
                for (int i = 0; i < lista.size() && receitas.size() < 1500; i++) {
                    PadraoProcessamento rec = PadraoProcessamento.carregar(lista.getCompound(i), registos);
                    CatalisadoresReceita.marcar(p.level(), rec);
                    receitas.add(rec);
                }
            }

            // máquina com a mesma assinatura de outra já conhecida
            ResourceLocation igual = ReceitasAprendidas.igualDaAssinatura(assinatura);
            if (igual != null) {
                // ignora-se se a outra é esta mesma, já não existe ou não tem receitas
                if (igual.equals(maquina)
                        || BuiltInRegistries.BLOCK.get(igual) == Blocks.AIR
                        || ReceitasAprendidas.de(p.getServer()).quantasDe(igual) <= 0) {
                    return;
                }
            }

            // grava as receitas e sincroniza com todos os jogadores
            ReceitasAprendidas.de(p.getServer()).gravar(maquina, assinatura, receitas);
            ReceitasAprendidasSyncPacket.enviarATodos(p.getServer());
            if (igual != null) {
                SelriVio.LOGGER.info("[Termal Astra] {} faz as mesmas receitas de {} (segundo o JEI de {})",
                        maquina, igual, p.getGameProfile().getName());
            } else {
                SelriVio.LOGGER.info("[Termal Astra] {} receitas aprendidas do JEI para {} (enviadas por {})",
                        ReceitasAprendidas.de(p.getServer()).quantasDe(maquina), maquina,
                        p.getGameProfile().getName());
            }
        });
    }
}
