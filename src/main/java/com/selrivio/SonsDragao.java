/*
 * Defines dragon sound presets. Each one pairs a lazily fetched vanilla sound event with a base
 * volume, a pitch range and a voice flag. The constructor caps voice volumes at VOLUME_VOZ_MAX and
 * caps both pitch bounds at 2.0. The play helpers apply the same caps again to any volume and
 * pitch a caller passes in. tocar works only on the server and broadcasts to nearby players, while
 * tocarLocal works only on the client and is heard just there. The short overloads use the preset
 * volume, a random pitch from pitch() and the NEUTRAL source.
 */
package com.selrivio;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Biblioteca de sons do dragão, com volumes conservadores.
 * Use tocar(...) / tocarLocal(...).
 *
 * Voz do pupilo: todo som marcado "voz" tem TETO de 0,40.
 */
public enum SonsDragao {
	// ── Voz ────────────────────────────────────────────────────────────────────
	CHILREIO(() -> SoundEvents.PARROT_IMITATE_ENDER_DRAGON,   0.30f, 1.35f, 1.60f, true),
	/**
	 * Arguments are event supplier, base volume, minimum pitch, maximum pitch and voice flag.
	 * Equal bounds, as in GANIDO below, give a fixed pitch.
	 */
	CHILREIO_AGUDO(() -> SoundEvents.ENDER_DRAGON_AMBIENT,	0.20f, 1.90f, 2.00f, true),
	RONRONAR	(() -> SoundEvents.CAT_PURR,					0.30f, 1.10f, 1.30f, true),
	SUSPIRO(() -> SoundEvents.FOX_SLEEP,						0.15f, 1.40f, 1.60f, true),
	RONCO(() -> SoundEvents.FOX_SLEEP,						0.12f, 1.40f, 1.60f, true),
	GANIDO(() -> SoundEvents.WOLF_WHINE,					0.25f, 1.70f, 1.70f, true),

	// ── Demais sons (sem teto de voz) ─────────────────────────────────────────
	COURO(() -> SoundEvents.ARMOR_EQUIP_LEATHER.value(),			0.50f, 1.10f, 1.40f, false),
	/**
	 * Non-voice entries keep their declared volume, and later caller volumes are not capped for
	 * them either.
	 */
	BOLSA_ENTRA(() -> SoundEvents.BUNDLE_INSERT,			0.45f, 0.90f, 1.30f, false),
	BOLSA_SAI(() -> SoundEvents.BUNDLE_DROP_CONTENTS,		0.45f, 0.90f, 1.30f, false),
	ASINHAS(() -> SoundEvents.PARROT_FLY,				0.30f, 1.20f, 1.40f, false),
	BATER_ASAS(() -> SoundEvents.ENDER_DRAGON_FLAP,			0.40f, 1.80f, 1.80f, false),
	DOR(() -> SoundEvents.PARROT_HURT,					0.40f, 1.10f, 1.10f, false),
	DOR_FUNDO(() -> SoundEvents.ENDER_DRAGON_HURT,			0.15f, 2.00f, 2.00f, false),
	/**
	 * Uses the same event as DOR_FUNDO and differs only in volume and pitch.
	 */
	DESMAIO(() -> SoundEvents.ENDER_DRAGON_HURT,				0.50f, 1.50f, 1.50f, false),
	ROSNADO(() -> SoundEvents.ENDER_DRAGON_GROWL,			0.20f, 1.80f, 2.00f, false),
	RECUSA(() -> SoundEvents.ENDER_DRAGON_AMBIENT,			0.20f, 1.50f, 1.50f, false),
	LANCAR(() -> SoundEvents.EGG_THROW,				0.50f, 0.80f, 0.80f, false),
	SACUDIDA(() -> SoundEvents.WOLF_SHAKE,				0.40f, 1.50f, 1.60f, false),
	QUIQUE(() -> SoundEvents.SLIME_SQUISH_SMALL,			0.40f, 1.50f, 1.50f, false),
	FUNGAR(() -> SoundEvents.FOX_SNIFF,					0.35f, 1.50f, 1.60f, false),
	MORDIDA(() -> SoundEvents.FOX_BITE,				0.25f, 1.70f, 1.90f, false),
	ENGOLIR(() -> SoundEvents.ALLAY_ITEM_TAKEN,			0.30f, 1.20f, 1.50f, false),
	BRILHO(() -> SoundEvents.AMETHYST_BLOCK_CHIME,			0.50f, 1.40f, 1.40f, false),
	MASTIGAR		(() -> SoundEvents.GENERIC_EAT,					0.50f, 1.40f, 1.70f, false),
	ARROTO(() -> SoundEvents.PLAYER_BURP,				0.40f, 1.60f, 1.60f, false),
	FAISCA	(() -> SoundEvents.FIRECHARGE_USE,				0.15f, 1.80f, 1.80f, false),
	ARREPIO		(() -> SoundEvents.PLAYER_HURT_FREEZE,			0.30f, 1.70f, 1.70f, false),
	PRE_ESPIRRO	(() -> SoundEvents.PANDA_PRE_SNEEZE,			0.30f, 1.60f, 1.60f, false),
	ESPIRRO(() -> SoundEvents.PANDA_SNEEZE,				0.40f, 1.70f, 1.70f, false),
	ESCOVA(() -> SoundEvents.BRUSH_GENERIC,				0.60f, 1.10f, 1.35f, false),
	INSPIRAR		(() -> SoundEvents.BLAZE_AMBIENT,				0.40f, 1.80f, 1.80f, false);

	public static final int PAUSA_VOZ = 120;
    /** Teto duro: a voz do pupilo nunca passa deste volume. */
    public static final float VOLUME_VOZ_MAX = 0.4f;

    /**
     * The supplier is read on every evento() call, so the vanilla field is not touched while the
     * enum initialises.
     */
    private final Supplier<SoundEvent> evento;
	public final float volume;
	public final float pitchMin, pitchMax;
	public final boolean voz;

	SonsDragao(Supplier<SoundEvent> evento, float volume, float pitchMin, float pitchMax, boolean voz) {
		this.evento = evento;
		// A voice entry declared at 0.55 would be stored as 0.40. Every current voice entry is
		// already at or below the cap.
		this.volume = voz ? Math.min(volume, VOLUME_VOZ_MAX) : volume;
		// Only the upper bound is limited; a low value passes unchanged.
		this.pitchMin = Math.min(pitchMin, 2.0f); // pitch >2 está fora do suportado
		this.pitchMax = Math.min(pitchMax, 2.0f);
		this.voz = voz;
	}

	public SoundEvent evento() {
		return evento.get();
	}

	/** Um valor aleatório entre a mínima e a máxima do intervalo. */
	public float pitch() {
		// If the bounds are equal or reversed it returns pitchMin, so GANIDO always gives 1.70.
		// Otherwise nextFloat gives t in [0,1) and lerp computes min + t·(max − min). For CHILREIO
		// with t = 0.5 that is 1.35 + 0.5·0.25 = 1.475.
		return pitchMax <= pitchMin ? pitchMin
				: Mth.lerp(ThreadLocalRandom.current().nextFloat(), pitchMin, pitchMax);
	}

	private float vol(float v) {
		// Applies the voice cap to a caller-supplied volume: 0.9 passed for RONRONAR plays at
		// 0.40, while for ESCOVA it plays at 0.9.
		return voz ? Math.min(v, VOLUME_VOZ_MAX) : v;
	}

	// ── Servidor/global (audível para todos) ──────────────────────────────────

    public static void tocar(Level nivel, Vec3 onde, SonsDragao som) {
		tocar(nivel, onde, som, som.volume, som.pitch(), SoundSource.NEUTRAL);
	}

    public static void tocar(Level nivel, Vec3 onde, SonsDragao som, float volume, float pitch) {
		tocar(nivel, onde, som, volume, pitch, SoundSource.NEUTRAL);
	}

	public static void tocar(Level nivel, Vec3 onde, SonsDragao som, float volume, float pitch, SoundSource fonte) {
		// Returns on the client, so a client-side call plays nothing; use tocarLocal there.
		if (nivel.isClientSide()) return;
		// A null player excludes no one from hearing. Pitch is capped again because the overloads
		// accept any value.
		nivel.playSound(null, onde.x, onde.y, onde.z, som.evento(), fonte, som.vol(volume), Math.min(pitch, 2.0f));
	}

	// ── Local (só o próprio jogador) ──────────────────────────────────────────

	public static void tocarLocal(Level nivel, Vec3 onde, SonsDragao som) {
		tocarLocal(nivel, onde, som, som.volume, som.pitch());
	}

    public static void tocarLocal(Level nivel, Vec3 onde, SonsDragao som, float volume, float pitch) {
		// The mirror guard of tocar: on the server this plays nothing.
		if (!nivel.isClientSide()) return;
		// The final false plays the sound at once, without distance delay.
		nivel.playLocalSound(onde.x, onde.y, onde.z, som.evento(), SoundSource.NEUTRAL,
                som.vol(volume), Math.min(pitch, 2.0f), false);
	}
}
