// Stand-in for the host's net.neoforged.neoforge.common.ItemAbilities (NeoForge is not available here): the dig abilities of vanilla tools.
package net.neoforged.neoforge.common;
public class ItemAbilities {
    public static final ItemAbility AXE_DIG = ItemAbility.get("axe_dig");
    public static final ItemAbility PICKAXE_DIG = ItemAbility.get("pickaxe_dig");
    public static final ItemAbility SHOVEL_DIG = ItemAbility.get("shovel_dig");
    public static final ItemAbility HOE_DIG = ItemAbility.get("hoe_dig");
    public static final ItemAbility SWORD_DIG = ItemAbility.get("sword_dig");
    public static final ItemAbility SHEARS_DIG = ItemAbility.get("shears_dig");
    public static final ItemAbility SWORD_SWEEP = ItemAbility.get("sword_sweep"); }
