/*
 * Holds data for every dragon in one SavedData under NOME in the overworld's data storage, keyed
 * by UUID in insertion order. de fetches or creates it through FABRICA, which builds an empty
 * instance or loads one with carregar. Each DadosDragao gets its aoMudar hook pointed at setDirty,
 * both when created and when loaded, so edits to a dragon mark the file for saving. save writes
 * all entries into a "Dragoes" list that carregar reads back in the same order.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Os dragões do mundo inteiro, guardados num arquivo único no overworld. */
public class DragoesSalvos extends SavedData {

    public static final String NOME = "selrivio_dragoes";

    public static DragoesSalvos de(MinecraftServer servidor) {
        return servidor.overworld().getDataStorage().computeIfAbsent(FABRICA, NOME);
    }

    /**
     * LinkedHashMap keeps insertion order, which doDono returns and which survives save and load
     * because carregar re-inserts in list order.
     */
    private final Map<UUID, DadosDragao> dragoes = new LinkedHashMap<>();

    @Nullable
    public DadosDragao obter(@Nullable UUID id) {
        return id == null ? null : dragoes.get(id);
    }

    public DadosDragao criar(@Nullable UUID dono) {
        DadosDragao d = new DadosDragao(UUID.randomUUID());
        d.dono = dono;
        d.aoMudar = this::setDirty; // mudanças nos dados marcam o arquivo para salvar
        dragoes.put(d.id, d);
        // Marks dirty right away so a new dragon is written even if none of its data changes
        // afterwards.
        setDirty();
        return d;
    }

    /** Dragões do dono, na ordem em que estão guardados. */
    public List<DadosDragao> doDono(UUID dono) {
        List<DadosDragao> lista = new ArrayList<>();
        for (DadosDragao d : dragoes.values()) {
            // Calling equals on the argument tolerates dragons with a null owner, but dono itself
            // must not be null.
            if (dono.equals(d.dono)) lista.add(d);
        }
        return lista;
    }

    public Collection<DadosDragao> todos() {
        // Returns the map's live values view, so changes to the map show through it.
        return dragoes.values();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registos) {
        ListTag lista = new ListTag();
        for (DadosDragao d : dragoes.values()) lista.add(d.salvar(registos));
        tag.put("Dragoes", lista);
        return tag;
    }

    public static DragoesSalvos carregar(CompoundTag tag, HolderLookup.Provider registos) {
        DragoesSalvos salvos = new DragoesSalvos();
        // If the key is missing or holds another tag type, this yields an empty list and the
        // instance loads with no dragons.
        ListTag lista = tag.getList("Dragoes", Tag.TAG_COMPOUND);
        for (int i = 0; i < lista.size(); i++) {
            try {
                DadosDragao d = DadosDragao.carregar(lista.getCompound(i), registos);
                d.aoMudar = salvos::setDirty;
                salvos.dragoes.put(d.id, d);
            } catch (Exception e) {
                // Um dragão com NBT ruim não pode levar os outros embora:
                // continua, e o dragão corrompido fica de fora.
                SelriVio.LOGGER.error("Termal Astra: dragão {} não pôde ser lido", i, e);
            }
        }
        return salvos;
    }

    /**
     * Null data-fix type means stored NBT is loaded without any data-fixer upgrade.
     */
    private static final SavedData.Factory<DragoesSalvos> FABRICA =
            new SavedData.Factory<>(DragoesSalvos::new, DragoesSalvos::carregar, null);
}
