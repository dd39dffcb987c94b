/*
 * Supplies fixed armour material values; the two slot-taking methods ignore their argument, so
 * every equipment slot gets 300 and 3, and the remaining properties are constants with a single
 * repair item.
 */
package com.selrivio;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public class MaterialAstral implements ArmorMaterial {

    @Override public int m_7366_(EquipmentSlot slot) { return 300; }
    @Override public int m_7365_(EquipmentSlot slot) { return 3; }
    @Override public int m_6646_() { return 25; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_144243_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_151049_); }
    /**
     * The name carries the selrivio namespace in front of the material id.
     */
    @Override public String m_6082_() { return "selrivio:astral"; }
    /**
     * Both float properties are constants and do not depend on any state.
     */
    @Override public float m_6651_() { return 1.0f; }
    @Override public float m_6649_() { return 0.0f; }
}
