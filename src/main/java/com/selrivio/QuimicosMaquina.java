package com.selrivio;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

/**
 * Leitura reflexiva dos tanques de <b>químico</b> (Mekanism) de qualquer
 * máquina. Opcional: sem o Mekanism presente a checagem simplesmente não acha
 * nada e não faz nada.
 */
public final class QuimicosMaquina {

	private QuimicosMaquina() {}

	/** Um tanque de químico: tipo (registry name), quantidade, capacidade e nome. */
	public record Tanque(String id, long quantidade, long capacidade, Component nome) {
		/**
		 * Holds for the placeholder entries built for empty tanks, which use an empty id and 0.
		 */
		public boolean vazio() {
			return id.isEmpty() || quantidade <= 0;
		}
	}

	private static boolean preparado = false;
	@Nullable
	private static BlockCapability<Object, Direction> capacidade;
	private static Method nTanques, noTanque, capTanque;
	private static Method vazio, quantidade, idQuimico, nomeQuimico;

	/**
	 * The lookup runs only once: after the first call, a failed setup is never retried, and every
	 * later call returns false.
	 */
	private static synchronized boolean preparar() {
		if (preparado) return capacidade != null;
		preparado = true;
		try {
			Class<?> caps = Class.forName("mekanism.common.capabilities.Capabilities");
			Object multi = caps.getField("CHEMICAL").get(null);
			capacidade = (BlockCapability<Object, Direction>) multi.getClass().getMethod("block").invoke(multi);

			Class<?> handler = Class.forName("mekanism.api.chemical.IChemicalHandler");
			nTanques = handler.getMethod("getChemicalTanks");
			noTanque = handler.getMethod("getChemicalInTank", int.class);
			capTanque = handler.getMethod("getChemicalTankCapacity", int.class);

			Class<?> pilha = Class.forName("mekanism.api.chemical.ChemicalStack");
			vazio = pilha.getMethod("isEmpty");
			quantidade = pilha.getMethod("getAmount");
			idQuimico = pilha.getMethod("getTypeRegistryName");
			nomeQuimico = pilha.getMethod("getTextComponent");
		} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
			capacidade = null;
		}
		return capacidade != null;
	}

	/** A leitura dos tanques de uma máquina, ou vazio se ela não expõe químico. */
	@SuppressWarnings("unchecked")
	public static List<Tanque> tanques(Level level, BlockPos pos) {
		if (!preparar() || !level.isLoaded(pos)) return List.of();
		try {
			// Tries the side-less query first, then each face in turn, and keeps the first handler
			// found.
			Object h = level.getCapability(capacidade, pos, null);
			if (h == null)
				for (Direction d : Direction.values()) {
					h = level.getCapability(capacidade, pos, d);
					if (h != null) break;
				}
			if (h == null) return List.of();

			int n = (Integer) nTanques.invoke(h);
			List<Tanque> l = new ArrayList<>(n);
			// At most 16 tanks are read, however many the handler reports.
			for (int i = 0; i < n && i < 16; i++) {
				Object s = noTanque.invoke(h, i);
				long cap = ((Number) capTanque.invoke(h, i)).longValue();
				if (s == null || (Boolean) vazio.invoke(s))
					l.add(new Tanque("", 0, cap, Component.empty()));
				else {
					ResourceLocation id = (ResourceLocation) idQuimico.invoke(s);
					Object nome = nomeQuimico.invoke(s);
					l.add(new Tanque(id == null ? "" : id.toString(), ((Number) quantidade.invoke(s)).longValue(),
							cap, nome instanceof Component c ? c : Component.literal(String.valueOf(id))));
				}
			}
			return l;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return List.of();
		}
	}

	/** Quantidade do tipo dado somada entre todos os tanques. */
	public static long quanto(List<Tanque> tanques, String id) {
		long t = 0;
		for (Tanque k : tanques)
			if (!k.vazio() && k.id().equals(id)) t += k.quantidade();
		return t;
	}

	/**
	 * O primeiro tanque de outro tipo, se todos os tanques da máquina estiverem
	 * ocupados por químicos diferentes do dado; senão {@code null}.
	 */
	@Nullable
	public static Tanque outroNoCaminho(List<Tanque> tanques, String id) {
		// An empty list has nothing in the way, so it gives null.
		if (tanques.isEmpty()) return null;
		Tanque outro = null;
		for (Tanque k : tanques)
			if (!k.vazio() && !k.id().equals(id)) {
				if (outro == null) outro = k;
			}
			// Um tanque vazio ou já do mesmo tipo libera o caminho.
			else return null;
		return outro;
	}
}
