package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * O rastro recente de um projétil: as últimas posições guardadas, da mais
 * nova pra mais velha, com leitura relativa a uma origem ({@link #relativos}).
 */
public final class RastroDeVoo {

	private final Vec3[] pontos;
	private int n;

	public RastroDeVoo(int tamanho) {
		// At least 2 slots are kept, even when the requested size is 0 or negative.
		this.pontos = new Vec3[Math.max(2, tamanho)];
	}

	/** Grava a posição do projétil neste tick (o mais novo primeiro). */
	public void guardar(Vec3 p) {
		// Shifts the older entries back by one; the oldest entry falls off the end.
		System.arraycopy(pontos, 0, pontos, 1, pontos.length - 1);
		pontos[0] = p;
		n = Math.min(n + 1, pontos.length);
	}

	/** Quantos tiques válidos o rastro já acumulou. */
	public int tamanho() {
		return n;
	}

	/** O tique {@code i} atrás do atual ({@code 0} é o agora), no mundo. */
	public Vec3 ponto(int i) {
		// The index is clamped into 0..n-1. Before the first call to guardar, this reads index 0,
		// which is null.
		return pontos[Math.max(0, Math.min(n - 1, i))];
	}

	/**
	 * A cauda em coordenadas relativas à {@code origem} (que entra como primeiro
	 * ponto), do mais novo pro mais velho, limitada a {@code max} pontos.
	 */
	public List<Vec3> relativos(Vec3 origem, int max) {
		List<Vec3> l = new ArrayList<>();
		l.add(Vec3.ZERO);
		// max counts the origin entry too, so max 4 gives the origin plus at most 3 trail points.
		for (int i = 0; i < n && l.size() < max; i++) {
			Vec3 p = pontos[i].subtract(origem);
			// Um primeiro ponto colado na origem não acrescenta nada ao rastro.
			if (l.size() == 1 && p.lengthSqr() < 1.0e-4) continue;
			l.add(p);
		}
		return l;
	}
}
