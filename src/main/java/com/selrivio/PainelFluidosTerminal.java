/*
 * Client-side fluid view of the core: it keeps a snapshot of the network's fluids, total capacity
 * and reservoir count, which receber fills and limpar resets, and draws it as a scrollable 9×4
 * grid with a capacity bar underneath. desenhar paints the panel and returns the tooltip for the
 * caller to draw last. rolar moves the shared row offset `scroll`. clicar uses that same offset
 * and slot geometry, through fluidoEm, to turn a click into an action code. enviar plays a click
 * sound and sends that code to the server.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Visão de fluidos do núcleo: uma grade 9×4 com os fluidos da rede e a barra de capacidade
 * dos reservatórios.
 */
public final class PainelFluidosTerminal {

	private PainelFluidosTerminal() {}

	/** Visão de fluidos mostrada agora. */
	public static boolean aberto = false;

	/**
	 * Replaced wholesale by receber; the grid indexes straight into it, so its order is the
	 * on-screen order.
	 */
	private static List<RedeFluidos.FluidoRede> FLUIDOS = new ArrayList<>();
	private static long CAPACIDADE = 0L;
	private static int  RESERVATORIOS = 0;
	/**
	 * Offset in whole rows of 9, not in slots; desenhar and rolar clamp it to 0..(total rows − 4).
	 */
	private static int  scroll = 0;

	private static final int COLUNAS = 9; // grade 9×4
	private static final int LINHAS  = 4;

	/** Chega o estoque do núcleo. */
	public static void receber(List<RedeFluidos.FluidoRede> fluidos, long capacidade, int reservatorios) {
		// scroll is not reset here; the next desenhar clamps it against the new list size.
		FLUIDOS = fluidos;
		CAPACIDADE = capacidade;
		RESERVATORIOS = reservatorios;
	}

	/** Zera a foto. */
	public static void limpar() {
		FLUIDOS = new ArrayList<>();
		CAPACIDADE = 0;
		RESERVATORIOS = 0;
		scroll = 0;
	}

	/** Quantos fluidos distintos a rede carrega. */
	public static int quantos() {
		return FLUIDOS.size();
	}

	/** mB num tamanho curto: 1500→"1.5B", 20B, 12kB, 3.4MB. */
	public static String formatarMb(long mb) {
		String s;
		// Units climb in steps of 1000: B is 1000 mB, kB is 1000 B, MB is 1000 kB. Examples: 1500
		// → "1.5B", 20000 → "20B", 12_000_000 → "12kB", 3_400_000_000 → "3.4MB".
		if (mb < 1_000) s = mb + "mB";
		else if (mb < 10_000) s = String.format(java.util.Locale.US, "%.1fB", mb / 1000.0);
		else if (mb < 10_000_000) s = (mb / 1000) + "B";
		else if (mb < 1_000_000_000) s = (mb / 1_000_000) + "kB";
		else s = String.format(java.util.Locale.US, "%.1fMB", mb / 1_000_000_000.0);
		// Drops a trailing ".0" from the one-decimal branches, so 2000 becomes "2.0B" and then
		// "2B".
		return s.replace(".0B", "B").replace(".0MB", "MB");
	}

	/** Baldes de uma quantidade em mB: 1000→"1", 1500→"1.5". */
	private static String baldes(long mb) {
		// Whole buckets print without decimals; otherwise one decimal with a dot, e.g. 1500 →
		// "1.5".
		return mb % 1000 == 0 ? Long.toString(mb / 1000) : String.format(java.util.Locale.ROOT, "%.1f", mb / 1000.0);
	}

	private static MutableComponent textoReservatorios() {
		return RESERVATORIOS == 1
				? Component.translatable("selrivio.terminal_visao.fluidos_reservatorio_um")
				: Component.translatable("selrivio.terminal_visao.fluidos_reservatorios", RESERVATORIOS);
	}

	/** O fluido é experiência líquida (tag de xp do NeoForge)? */
	private static boolean ehXp(FluidStack f) {
		return f.is(Tags.Fluids.EXPERIENCE);
	}

	/** O item tem um tanque de fluido (capability de fluido)? */
	private static boolean temTanque(ItemStack s) {
		// Checks a one-item copy, so a stacked container is tested as a single item and the cursor
		// stack itself is left unchanged.
		return !s.isEmpty() && FluidUtil.getFluidHandler(s.copyWithCount(1)).isPresent();
	}

	private static int linhasTotais() {
		// Ceiling division: 10 fluids → (10 + 8) / 9 = 2 rows; an empty list gives 0.
		return (FLUIDOS.size() + COLUNAS - 1) / COLUNAS;
	}

	/** Desenha a área de fluidos; devolve a dica a pintar no fim do ecrã. */
	@Nullable
	public static List<Component> desenhar(GuiGraphics g, Font font, ItemStack cursor, int startX, int startY, int mouseX,
			int mouseY, boolean bloqueado) {
		// Interior of 162×90 px: 9 columns × 18 px fill the width exactly.
		int x1 = startX + 15;
		int y1 = startY + 17;
		int x2 = startX + 177;
		int y2 = startY + 107;
		List<Component> dica = null;

		g.pose().pushPose();
		// Lifts the whole panel to z 200 so it covers whatever the screen drew before; popped at
		// the end.
		g.pose().translate(0, 0, 200);
		g.fill(x1, y1, x2, y2, 0xFF150F20);

		// The missing-reservoir message wins over the empty-network one. The wrapped text is
		// capped at 6 lines of 10 px.
		if (RESERVATORIOS == 0 || FLUIDOS.isEmpty()) {
			Component msg = Component.translatable(RESERVATORIOS == 0
					? "selrivio.terminal_visao.fluidos_sem_reservatorio"
					: "selrivio.terminal_visao.fluidos_vazio");
			int linha = 0;
			for (FormattedCharSequence l : font.split(msg, x2 - x1 - 8)) {
				if (linha >= LINHAS + 2) break;
				g.drawString(font, l, x1 + 4, y1 + 5 + linha * 10, 0xFFDCCDF5, false);
				linha++;
			}
		} else {
			// E.g. 50 fluids → 6 rows → max offset 2.
			int max = Math.max(0, linhasTotais() - LINHAS);
			scroll = Mth.clamp(scroll, 0, max);
			for (int l = 0; l < LINHAS; l++) {
				for (int c = 0; c < COLUNAS; c++) {
					// With scroll 1, row 0, column 3 → index (0 + 1) × 9 + 3 = 12.
					int idx = (l + scroll) * COLUNAS + c;
					int sx = startX + 16 + c * 18;
					int sy = startY + 18 + l * 18;
					TemaAstra.slot(g, sx, sy, TemaAstra.SLOT_NORMAL);
					// The slot frame is drawn before this check, so the grid always shows all 36
					// frames.
					if (idx >= FLUIDOS.size()) continue;
					RedeFluidos.FluidoRede f = FLUIDOS.get(idx);
					FluidoRender.gui(g, f.modelo(), sx, sy, 16, 16);
					g.fill(sx, sy, sx + 16, sy + 1, 0x30FFFFFF); // brilho do vidro
					g.fill(sx, sy, sx + 1, sy + 16, 0x20FFFFFF);
					if (ehXp(f.modelo())) // estrela: fluido de experiência
						g.drawString(font, "\u2726", sx + 10, sy - 1, 0xFF9BFF5A, true);
					desenharQuantidade(g, font, f.mb(), sx, sy);
					// bloqueado suppresses hover highlights and every tooltip in this method.
					boolean cima = !bloqueado && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
					if (cima) {
						g.pose().pushPose();
						g.pose().translate(0, 0, 160);
						g.fill(sx, sy, sx + 16, sy + 16, 0x50FFFFFF);
						g.pose().popPose();
						dica = dicaDoFluido(f, cursor);
					}
				}
			}
			if (max > 0) { // barrinha do scroll
				int alt = LINHAS * 18;
				// Thumb length is proportional to the visible share, at least 8 px. For 6 rows: 72
				// × 4 / 6 = 48 px; at scroll 1 of max 2 it sits (72 − 48) × 1 / 2 = 12 px down.
				int tam = Math.max(8, alt * LINHAS / linhasTotais());
				int pos = (alt - tam) * scroll / max;
				g.fill(x2 - 2, y1 + pos, x2, y1 + pos + tam, 0xFFFF9A2E);
			}
		}

		// Barra de capacidade logo abaixo da grade.
		int ry = startY + 18 + LINHAS * 18;
		long usado = 0;
		// Sums every fluid, not only the visible rows.
		for (RedeFluidos.FluidoRede f : FLUIDOS) usado += f.mb();
		if (RESERVATORIOS > 0) {
			Component esq = textoReservatorios();
			String dir = formatarMb(usado) + " / " + formatarMb(CAPACIDADE);
			g.pose().pushPose();
			g.pose().translate(x1 + 3, ry + 1, 0);
			g.pose().scale(0.75F, 0.75F, 1F);
			g.drawString(font, esq, 0, 0, 0xFF9D8BC0, false);
			// Inside the 0.75 scale, the screen width is divided by the scale so the text ends 3
			// px before x2.
			g.drawString(font, dir, (int) ((x2 - x1 - 6) / 0.75F) - font.width(dir), 0, 0xFFFFB54D, false);
			g.pose().popPose();
			// A capacity of at least 1 keeps the bar's ratio from dividing by zero.
			TemaAstra.barra(g, x1 + 2, ry + 9, x2 - x1 - 4, 7, usado, Math.max(1, CAPACIDADE), TemaAstra.Barra.AGUIX);
			// The capacity tooltip shows only over the band below the grid, and only if no slot
			// tooltip was set.
			if (!bloqueado && dica == null && mouseX >= x1 && mouseX < x2 && mouseY >= ry && mouseY < y2) {
				dica = new ArrayList<>();
				dica.add(Component.translatable("selrivio.terminal_visao.fluidos_capacidade",
						TemaAstra.numero(usado), TemaAstra.numero(CAPACIDADE)).withStyle(ChatFormatting.AQUA));
				dica.add(textoReservatorios().withStyle(ChatFormatting.GRAY));
			}
		}
		// Fallback for the rest of the panel: a cursor holding fluid shows the pour hint anywhere
		// in it.
		if (!bloqueado && dica == null && mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2) {
			FluidStack noCursor = cursor.isEmpty() ? FluidStack.EMPTY
					: FluidUtil.getFluidContained(cursor).orElse(FluidStack.EMPTY);
			if (!noCursor.isEmpty())
				dica = List.of(Component.translatable("selrivio.terminal_visao.fluido_despejar",
						noCursor.getHoverName()).withStyle(ChatFormatting.AQUA));
		}
		g.pose().popPose();
		return dica;
	}

	/** A quantidade do fluido no canto inferior direito do slot. */
	private static void desenharQuantidade(GuiGraphics g, Font font, long mb, int x, int y) {
		String t = formatarMb(mb);
		g.pose().pushPose();
		g.pose().translate(0, 0, 150);
		// "1.5B" (4 chars) draws at 0.6, "999mB" (5 chars) at 0.5.
		float esc = t.length() > 4 ? 0.5F : 0.6F; // textos de mais de 4 caracteres encolhem
		g.pose().scale(esc, esc, 1F);
		int cor = mb >= 1_000_000 ? 0xFFFFD700 : 0xFFFFFFFF; // ≥1.000.000 mB: ouro
		// Coordinates are divided by the scale so the text's bottom-right corner lands at (x + 17,
		// y + 17) on screen.
		g.drawString(font, t, (int) ((x + 17) / esc) - font.width(t), (int) ((y + 17) / esc) - font.lineHeight,
				cor, true);
		g.pose().popPose();
	}

	/**
	 * Builds the name line, then amount in mB and buckets, then XP points for experience fluid
	 * (1500 mB → 75). Exactly one action hint follows, in priority order: fluid in cursor pours, a
	 * tank in cursor fills, an empty cursor on XP explains withdrawal, otherwise how to fill.
	 */
	private static List<Component> dicaDoFluido(RedeFluidos.FluidoRede f, ItemStack cursor) {
		List<Component> l = new ArrayList<>();
		l.add(f.modelo().getHoverName().copy().withStyle(ChatFormatting.WHITE));
		l.add(Component.translatable("selrivio.terminal_visao.fluido_quantidade",
				TemaAstra.numero(f.mb()), baldes(f.mb())).withStyle(ChatFormatting.YELLOW));
		boolean xp = ehXp(f.modelo());
		if (xp) // 20 mB por ponto de experiência
			l.add(Component.translatable("selrivio.terminal_visao.fluido_xp_pontos",
					TemaAstra.numero(f.mb() / 20)).withStyle(ChatFormatting.GREEN));
		FluidStack noCursor = cursor.isEmpty() ? FluidStack.EMPTY
				: FluidUtil.getFluidContained(cursor).orElse(FluidStack.EMPTY);
		if (!noCursor.isEmpty())
			l.add(Component.translatable("selrivio.terminal_visao.fluido_despejar",
					noCursor.getHoverName()).withStyle(ChatFormatting.AQUA));
		else if (temTanque(cursor))
			l.add(Component.translatable("selrivio.terminal_visao.fluido_encher",
					cursor.getHoverName()).withStyle(ChatFormatting.AQUA));
		else if (xp && cursor.isEmpty()) { // cursor vazio: explicar a retirada de xp
			l.add(Component.translatable("selrivio.terminal_visao.fluido_xp_nivel")
					.withStyle(ChatFormatting.GRAY));
			l.add(Component.translatable("selrivio.terminal_visao.fluido_xp_tudo")
					.withStyle(ChatFormatting.GRAY));
		} else
			l.add(Component.translatable("selrivio.terminal_visao.fluido_como_encher")
					.withStyle(ChatFormatting.GRAY));
		return l;
	}

	// --- interação ---

	public static void rolar(double delta) {
		int max = Math.max(0, linhasTotais() - LINHAS);
		// Moves one row per wheel event whatever the delta's size; a positive delta scrolls up.
		scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, max);
	}

	/** Clique na área: despejar o que está no cursor, ou retirar o fluido do slot clicado. */
	public static boolean clicar(ItemStack cursor, double mx, double my, int startX, int startY, boolean shift) {
		// A cursor holding fluid sends action 1 wherever the click lands, with an empty model.
		FluidStack noCursor = cursor.isEmpty() ? FluidStack.EMPTY
				: FluidUtil.getFluidContained(cursor).orElse(FluidStack.EMPTY);
		if (!noCursor.isEmpty()) { // cursor com fluido: despeja no núcleo
			enviar(1, FluidStack.EMPTY);
			return true;
		}
		RedeFluidos.FluidoRede f = fluidoEm(mx, my, startX, startY);
		// Clicks on gaps or empty slots still count as handled.
		if (f == null) return true;
		if (temTanque(cursor))
			enviar(0, f.modelo()); // enche o tanque do cursor
		else if (cursor.isEmpty() && ehXp(f.modelo()))
			enviar(shift ? 3 : 2, f.modelo()); // 2: um nível de xp, 3: todo o xp
		return true;
	}

	@Nullable
	private static RedeFluidos.FluidoRede fluidoEm(double mx, double my, int startX, int startY) {
		// Needed because the int cast truncates toward zero: a point 10 px left of the grid gives
		// −10 / 18 → 0 and would hit column 0. The 2 px gap after each 16 px slot counts as part
		// of that slot.
		if (mx < startX + 16 || my < startY + 18) return null;
		int c = (int) (mx - (startX + 16)) / 18;
		int l = (int) (my - (startY + 18)) / 18;
		if (c < 0 || c >= COLUNAS || l < 0 || l >= LINHAS) return null;
		int idx = (l + scroll) * COLUNAS + c;
		return idx >= 0 && idx < FLUIDOS.size() ? FLUIDOS.get(idx) : null;
	}

	private static void enviar(int acao, FluidStack modelo) {
		// The sound plays locally before the packet goes out, whatever the server then does.
		Minecraft.getInstance().getSoundManager()
				.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
		ModMessages.sendToServer(new FluidoRedePacket(acao, modelo));
	}
}
