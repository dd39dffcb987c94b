/*
 * Keeps one list of placed carpets, each with owner, dimension, position and name. It is stored in
 * the overworld's data storage, so every dimension shares it. Dimension plus position identifies
 * an entry, and adding first removes any entry at the same spot. Every change calls `setDirty`, so
 * `save` writes the list to NBT. `ler` rebuilds the list on load.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Registro GLOBAL (salvo com o overworld — compartilhado entre dimensões) dos tapetes instalados.
 * Mantido pelo servidor; se sobrescreve por posição e pode remover. Cada entrada guarda o dono,
 * a dimensão, a posição e o APELIDO (nome do local).
 */
public class RedeTapetes extends SavedData {

    /**
     * Key under which `computeIfAbsent` loads and stores this data.
     */
    public static final String NOME_ARQUIVO = "selrivio_tapetes";

    public record Entrada(UUID dono, ResourceKey<Level> dim, BlockPos pos, String nome) {}

    private final List<Entrada> entradas = new ArrayList<>();

    /**
     * Loads the saved list or creates an empty one. The null data-fixer type means no data fixing
     * is applied on load.
     */
    public static RedeTapetes de(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(new SavedData.Factory<>(RedeTapetes::new, RedeTapetes::ler, null), NOME_ARQUIVO);
    }

    /** Adiciona (ou sobrescreve, se já havia algo naquela posição) um tapete. */
    public void adicionar(UUID dono, ResourceKey<Level> dim, BlockPos pos, String nome) {
        // Removing first guarantees at most one entry per dimension and position.
        remover(dim, pos);
        // Stores an immutable copy, so a mutable position passed by the caller cannot change the
        // entry later.
        entradas.add(new Entrada(dono, dim, pos.immutable(), nome));
        setDirty();
    }

    /** Remove o tapete naquela posição. */
    public boolean remover(ResourceKey<Level> dim, BlockPos pos) {
        // Both dimension and position must match, and the data is marked dirty only when something
        // was removed.
        boolean tirou = entradas.removeIf(e -> e.dim().equals(dim) && e.pos().equals(pos));
        if (tirou) setDirty();
        return tirou;
    }

    /** Troca o apelido do tapete naquela posição. */
    public boolean renomear(ResourceKey<Level> dim, BlockPos pos, String nome) {
        for (int i = 0; i < entradas.size(); i++) {
            Entrada e = entradas.get(i);
            if (e.dim().equals(dim) && e.pos().equals(pos)) {
                // Records are immutable, so the entry is replaced in place with the same owner and
                // position and only the name changed.
                entradas.set(i, new Entrada(e.dono(), dim, e.pos(), nome));
                setDirty();
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Entrada achar(ResourceKey<Level> dim, BlockPos pos) {
        // Returns the first match, or null if no carpet is registered there.
        for (Entrada e : entradas) if (e.dim().equals(dim) && e.pos().equals(pos)) return e;
        return null;
    }

    /** Tapetes de um dono. */
    public List<Entrada> doDono(UUID dono) {
        // Returns a new list in insertion order, so callers can change it without touching the
        // registry.
        List<Entrada> l = new ArrayList<>();
        for (Entrada e : entradas) if (e.dono().equals(dono)) l.add(e);
        return l;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registos) {
        ListTag lista = new ListTag();
        for (Entrada e : entradas) {
            CompoundTag t = new CompoundTag();
            t.putUUID("Dono", e.dono());
            t.putString("Dim", e.dim().location().toString());
            // The position is packed into one long, and `ler` unpacks it with `BlockPos.of`.
            t.putLong("Pos", e.pos().asLong());
            t.putString("Nome", e.nome());
            lista.add(t);
        }
        tag.put("Tapetes", lista);
        return tag;
    }

    public static RedeTapetes ler(CompoundTag tag, HolderLookup.Provider registos) {
        RedeTapetes r = new RedeTapetes();
        ListTag lista = tag.getList("Tapetes", Tag.TAG_COMPOUND);
        for (int i = 0; i < lista.size(); i++) {
            CompoundTag t = lista.getCompound(i);
            ResourceLocation dim = ResourceLocation.tryParse(t.getString("Dim"));
            // Entries with an unparseable dimension or no owner UUID are skipped, so the next save
            // drops them.
            if (dim == null || !t.hasUUID("Dono")) continue;
            r.entradas.add(new Entrada(t.getUUID("Dono"),
                    ResourceKey.create(Registries.DIMENSION, dim), BlockPos.of(t.getLong("Pos")), t.getString("Nome")));
        }
        return r;
    }
}
