/*
 * Starts the mod through the shared launcher, then checks two things: every entry of the mod's
 * deferred registers resolves by its id to the very same object in the game registry, and every
 * top-level packet payload class compiled into the mod package has its type known to the payload
 * registrar.
 */
package com.selrivio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.loading.HostLauncher;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

class ArranqueTest {

    @Test
    void cadaRegistoDoModResolvePeloSeuId() {
        HostLauncher jogo = Arranque.jogo();
        confere(ModBlocks.BLOCKS, BuiltInRegistries.BLOCK);
        confere(ModItems.ITEMS, BuiltInRegistries.ITEM);
        confere(ModBlockEntities.BLOCK_ENTITIES, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        confere(ModMenuTypes.MENUS, BuiltInRegistries.MENU);
        confere(ModEntities.ENTIDADES, BuiltInRegistries.ENTITY_TYPE);
        // The launcher's count for minecraft:block must be at least the number of blocks the mod
        // defers.
        assertTrue(jogo.registrations().get("minecraft:block") >= ModBlocks.BLOCKS.getEntries().size());
    }

    /**
     * Fails on an empty register. assertSame checks identity, not equality, and uses the id as the
     * failure message.
     */
    private static <T> void confere(DeferredRegister<T> registo, Registry<T> registry) {
        assertFalse(registo.getEntries().isEmpty());
        for (DeferredHolder<T, ? extends T> h : registo.getEntries())
            assertSame(h.get(), registry.get(h.getId()), h.getId().toString());
    }

    @Test
    void cadaPacoteDoModEstaRegistado() throws Exception {
        Arranque.jogo();
        // Files.list needs a directory here, so the mod's classes must sit in a class folder, not
        // a jar.
        Path pasta = Path.of(SelriVio.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/selrivio");
        List<String> faltam = new ArrayList<>();
        try (Stream<Path> classes = Files.list(pasta)) {
            for (Path p : (Iterable<Path>) classes::iterator) {
                String nome = p.getFileName().toString();
                // Names with $ are nested or anonymous classes, so payloads declared inside
                // another class are skipped.
                if (!nome.endsWith(".class") || nome.contains("$")) continue;
                // Passing false loads the class without running its static initializers, so
                // classes that are not payloads are never initialized.
                Class<?> c = Class.forName("com.selrivio." + nome.replace(".class", ""), false, getClass().getClassLoader());
                if (!CustomPacketPayload.class.isAssignableFrom(c) || c.isInterface()) continue;
                // getField finds only public fields, so a payload without a public static TYPE
                // throws NoSuchFieldException and fails the test.
                CustomPacketPayload.Type<?> tipo = (CustomPacketPayload.Type<?>) c.getField("TYPE").get(null);
                if (PayloadRegistrar.find(tipo.id()) == null) faltam.add(c.getSimpleName());
            }
        }
        // Comparing against an empty list makes one failure name every unregistered payload.
        assertEquals(List.of(), faltam);
    }
}
