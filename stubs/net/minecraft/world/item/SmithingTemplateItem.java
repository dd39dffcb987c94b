// Stand-in for the host's net.minecraft.world.item.SmithingTemplateItem (Minecraft is not available here).
package net.minecraft.world.item;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
public class SmithingTemplateItem extends Item {
    private final Component appliesTo, ingredients, upgradeDescription, baseSlotDescription, additionsSlotDescription;
    private final List<ResourceLocation> baseSlotEmptyIcons, additionalSlotEmptyIcons;
    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component upgradeDescription, Component baseSlotDescription,
                                Component additionsSlotDescription, List<ResourceLocation> baseSlotEmptyIcons, List<ResourceLocation> additionalSlotEmptyIcons) {
        super(new Properties());
        this.appliesTo = appliesTo; this.ingredients = ingredients; this.upgradeDescription = upgradeDescription;
        this.baseSlotDescription = baseSlotDescription; this.additionsSlotDescription = additionsSlotDescription;
        this.baseSlotEmptyIcons = baseSlotEmptyIcons; this.additionalSlotEmptyIcons = additionalSlotEmptyIcons;
    }
    /**
     * This stub adds only the three description lines. Vanilla also inserts a blank line and the
     * "Applies to:" and "Ingredients:" headings before the matching lines.
     */
    @Override public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(upgradeDescription);
        tooltip.add(appliesTo);
        tooltip.add(ingredients);
    }
    public Component getBaseSlotDescription() { return baseSlotDescription; }
    public Component getAdditionSlotDescription() { return additionsSlotDescription; }
    public List<ResourceLocation> getBaseSlotEmptyIcons() { return baseSlotEmptyIcons; }
    public List<ResourceLocation> getAdditionalSlotEmptyIcons() { return additionalSlotEmptyIcons; }
}
