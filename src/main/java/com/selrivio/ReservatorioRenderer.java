package com.selrivio;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Renderiza os fluidos guardados no Reservatório Astra: cada fluido vira uma
 * camada translúcida com altura proporcional à quantidade, dentro da caixa do
 * modelo. Líquidos empilham por densidade a partir do fundo; gases flutuam no topo.
 */
public class ReservatorioRenderer implements BlockEntityRenderer<ReservatorioAstraBlockEntity> {

    /** Caixa interna visível. */
    private static final float X0 = 0.08125f, X1 = 0.91875f, Y0 = 0.12625f, Y1 = 0.87375f;
    /** Altura mínima p/ um fluido não sumir com pouca quantidade. */
    private static final float MIN = 0.0375f;

    /** Uma camada de fluido: o mesmo fluido agrupado entre os 4 tanques (dois tanques
     *  com água somam numa coluna só) + se é gás (flutua no topo). */
    private record Camada(FluidStack fluido, long mb, boolean gas) {}

    /** Gás: mais leve que o ar ou com a tag de gasoso. */
    static boolean ehGas(FluidStack f) {
        return f.getFluidType().isLighterThanAir() || f.is(Tags.Fluids.GASEOUS);
    }

    public ReservatorioRenderer(BlockEntityRendererProvider.Context contexto) {}

    @Override
    public void render(ReservatorioAstraBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int luz, int overlay) {
        if (be.vazio()) return;
        Level level = be.getLevel();
        float t = level == null ? 0f : (float) (level.getGameTime() % 24000L) + partialTick;

        // 1) Agrupa os tanques por fluido; o volume somado define a altura de cada camada.
        List<Camada> camadas = new ArrayList<>();
        for (int i = 0; i < ReservatorioAstraBlockEntity.TANQUES; i++) {
            FluidStack f = be.tanque(i);
            if (f.isEmpty()) continue;
            int k = -1;
            for (int j = 0; j < camadas.size(); j++) {
                // Without a break the last matching layer wins; in practice there is at most one,
                // because matches get merged.
                if (FluidStack.isSameFluidSameComponents(camadas.get(j).fluido(), f)) { k = j; }
            }
            if (k < 0) camadas.add(new Camada(f, f.getAmount(), ehGas(f)));
            else camadas.set(k, new Camada(camadas.get(k).fluido(), camadas.get(k).mb() + f.getAmount(), camadas.get(k).gas()));
        }
        float altura = Y1 - Y0;
        float cap = ReservatorioAstraBlockEntity.TANQUES * (float) ReservatorioAstraBlockEntity.CAPACIDADE;

        // 2) Líquidos empilham de baixo pra cima — o MAIS DENSO afunda — e o topo do
        //    último oscila levemente. Os limites entre camadas são compartilhados.
        List<Camada> liquidos = new ArrayList<>(camadas.stream().filter(c -> !c.gas()).toList());
        // Negate the density to sort descending, so the densest liquid is drawn first at Y0.
        liquidos.sort(Comparator.comparingInt(c -> -c.fluido().getFluidType().getDensity(c.fluido())));
        float y = Y0;
        for (int i = 0; i < liquidos.size(); i++) {
            Camada c = liquidos.get(i);
            // MIN keeps a tiny amount visible; the sum can then exceed the box, which is why the
            // top is clamped to Y1.
            float h = Math.max(MIN, (c.mb() / cap) * altura);
            float topo = Math.min(Y1, y + h);
            boolean ultimo = i == liquidos.size() - 1;
            // The wobble applies only when the top liquid does not reach the lid, so it never
            // pokes above Y1.
            if (ultimo && topo < Y1 - 0.01f) topo += (float) Math.sin(t * 0.08f) * 0.0025f;
            FluidoRender.caixa(pose, buffers, c.fluido(), X0, y, X0, X1, topo, X1, luz, 0.92f, ultimo, i == 0);
            y = topo;
        }

        // 3) Gases flutuam no topo, empilhando de cima pra baixo, com transparência
        //    que oscila levemente.
        List<Camada> gases = new ArrayList<>(camadas.stream().filter(Camada::gas).toList());
        // Ascending density puts the lightest gas first, drawn against Y1, and later gases stack
        // downward.
        gases.sort(Comparator.comparingInt(c -> c.fluido().getFluidType().getDensity(c.fluido()))); // mais leve no topo de tudo
        float yg = Y1;
        for (int i = 0; i < gases.size(); i++) {
            Camada c = gases.get(i);
            float h = Math.max(MIN, (c.mb() / cap) * altura);
            // The gas base is clamped to the liquid top y, so overlapping layers shrink toward
            // zero height instead of crossing the liquids.
            float base = Math.max(y, yg - h); // não atropela os líquidos
            boolean ultimo = i == gases.size() - 1;
            // The phase offset by i makes each gas layer pulse out of step with the others.
            float alfa = 0.5f + 0.08f * (float) Math.sin(t * 0.05f + i);
            FluidoRender.caixa(pose, buffers, c.fluido(), X0, base, X0, X1, yg, X1, luz, alfa, i == 0, ultimo);
            yg = base;
        }
    }
}
