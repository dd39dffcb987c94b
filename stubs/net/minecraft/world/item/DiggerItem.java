// Stand-in for the host's net.minecraft.world.item.DiggerItem (Minecraft is not available here): tool rules decide speed and drops.
package net.minecraft.world.item;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;
public class DiggerItem extends TieredItem {
    private final Set<ItemAbility> abilities;
    public DiggerItem(Tier tier, TagKey<Block> blocks, Properties properties) { this(tier, blocks, properties, Set.of()); }
    DiggerItem(Tier tier, TagKey<Block> blocks, Properties properties, Set<ItemAbility> abilities) {
        super(tier, properties.component(DataComponents.TOOL, tier.createToolProperties(blocks)));
        this.abilities = abilities;
    }
    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + tier.getAttackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
    @Override public float getDestroySpeed(ItemStack stack, BlockState state) { Tool t = stack.get(DataComponents.TOOL); return t != null ? t.getMiningSpeed(state) : 1.0F; }
    @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { Tool t = stack.get(DataComponents.TOOL); return t != null && t.isCorrectForDrops(state); }
    @Override public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Always costs 1 durability and returns true; Minecraft's base item instead charges the
        // stack's tool component damage per block and returns false when the stack has no tool
        // component.
        if (!level.isClientSide && state.getDestroySpeed(level, pos) != 0.0F) stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        return true;
    }
    @Override public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }
    @Override public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { stack.hurtAndBreak(2, attacker, EquipmentSlot.MAINHAND); }
    @Override public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return abilities.contains(ability); }
}
