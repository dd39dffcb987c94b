// Stand-in for the host's net.minecraft.world.item.SwordItem (Minecraft is not available here).
package net.minecraft.world.item;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
public class SwordItem extends TieredItem {
    /**
     * The TOOL component here has no rules, so every block mines at the default speed of 1.0.
     * Vanilla swords mine and drop cobweb at speed 15 and mine sword-efficient blocks at 1.5.
     */
    public SwordItem(Tier tier, Properties properties) { super(tier, properties.component(DataComponents.TOOL, new Tool(List.of(), 1.0F, 2))); }
    public static ItemAttributeModifiers createAttributes(Tier tier, int attackDamage, float attackSpeed) { return createAttributes(tier, (float) attackDamage, attackSpeed); }
    public static ItemAttributeModifiers createAttributes(Tier tier, float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + tier.getAttackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }
    @Override public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return !player.isCreative(); }
    @Override public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }
    @Override public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { stack.hurtAndBreak(1, attacker, EquipmentSlot.MAINHAND); }
    @Override public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return ability == ItemAbilities.SWORD_DIG || ability == ItemAbilities.SWORD_SWEEP; }
}
