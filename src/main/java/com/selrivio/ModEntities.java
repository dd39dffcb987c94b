/*
 * Registers the companion dragon entity type and supplies its attribute set. register does both at
 * once: it attaches ENTIDADES to the mod bus and subscribes atributos to the attribute creation
 * event on that same bus.
 */
package com.selrivio;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entidades do mod: o dragão companheiro ({@link #DRAGAO_COMPANHEIRO}).
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTIDADES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "selrivio");

    /** O dragão companheiro: imune a fogo, com os atributos de {@code DragaoCompanheiroEntity.atributos()}. */
    public static final DeferredHolder<EntityType<?>, EntityType<DragaoCompanheiroEntity>> DRAGAO_COMPANHEIRO =
            ENTIDADES.register("dragao_companheiro", () -> EntityType.Builder
                    .of(DragaoCompanheiroEntity::new, MobCategory.CREATURE)
                    .sized(0.8F, 0.85F).eyeHeight(0.65F).fireImmune()
                    .clientTrackingRange(10).updateInterval(1)
                    .build("dragao_companheiro"));

    public static void register(IEventBus barramento) {
        ENTIDADES.register(barramento);
        // The attribute set is only supplied through this event, which the bus fires after the
        // entity types exist, so the listener is added here alongside the register.
        barramento.addListener(ModEntities::atributos);
    }

    private static void atributos(EntityAttributeCreationEvent e) {
        // Builds the builder returned by atributos() into the final attribute set; get() resolves
        // because the type is already registered when this event fires.
        e.put(DRAGAO_COMPANHEIRO.get(), DragaoCompanheiroEntity.atributos().build());
    }
}
