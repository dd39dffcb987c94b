// Stand-in for the host's net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity (Minecraft is not available here): 3-slot furnace that really burns fuel and cooks by its recipe type.
package net.minecraft.world.level.block.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import java.util.Optional;
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0, SLOT_FUEL = 1, SLOT_RESULT = 2;
    public int litTime, litDuration, cookingProgress, cookingTotalTime;
    public final RecipeType<? extends AbstractCookingRecipe> recipeType;
    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) { super(type, pos, state, 3); this.recipeType = recipeType; }
    private boolean isLit() { return litTime > 0; }
    @SuppressWarnings("unchecked")
    private Optional<RecipeHolder<AbstractCookingRecipe>> recipe(Level level) {
        ItemStack in = items.get(SLOT_INPUT);
        return in.isEmpty() ? Optional.empty() : level.getRecipeManager().getRecipeFor((RecipeType<AbstractCookingRecipe>) recipeType, new SingleRecipeInput(in), level);
    }
    private static boolean fits(ItemStack out, ItemStack res) { return out.isEmpty() || (ItemStack.isSameItemSameComponents(out, res) && out.getCount() + res.getCount() <= out.getMaxStackSize()); }
    private int totalCookTime(Level level) { return level == null ? 200 : recipe(level).map(h -> h.value().getCookingTime()).orElse(200); }
    @Override public void setItem(int slot, ItemStack stack) {
        ItemStack old = items.get(slot);
        boolean same = !stack.isEmpty() && ItemStack.isSameItemSameComponents(old, stack);
        items.set(slot, stack);
        if (slot == SLOT_INPUT && !same) { cookingTotalTime = totalCookTime(level); cookingProgress = 0; }
        setChanged();
    }
    /**
     * Unlike Minecraft's tick, this one records no used recipes for experience and has no wet
     * sponge and bucket case.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be) {
        boolean wasLit = be.isLit(), changed = false;
        if (be.isLit()) be.litTime--;
        ItemStack fuel = be.items.get(SLOT_FUEL);
        boolean hasInput = !be.items.get(SLOT_INPUT).isEmpty();
        if (be.isLit() || !fuel.isEmpty() && hasInput) {
            Optional<RecipeHolder<AbstractCookingRecipe>> r = be.recipe(level);
            ItemStack res = r.map(h -> h.value().assemble(new SingleRecipeInput(be.items.get(SLOT_INPUT)), level.registryAccess())).orElse(ItemStack.EMPTY);
            boolean can = !res.isEmpty() && fits(be.items.get(SLOT_RESULT), res);
            if (!be.isLit() && can) {
                be.litTime = be.litDuration = fuel.getBurnTime(be.recipeType);
                if (be.isLit()) { changed = true; ItemStack rem = fuel.getCraftingRemainingItem(); fuel.shrink(1); if (fuel.isEmpty()) be.items.set(SLOT_FUEL, rem); }
            }
            if (be.isLit() && can) {
                if (++be.cookingProgress >= be.cookingTotalTime) {
                    be.cookingProgress = 0; be.cookingTotalTime = be.totalCookTime(level);
                    ItemStack out = be.items.get(SLOT_RESULT);
                    if (out.isEmpty()) be.items.set(SLOT_RESULT, res.copy()); else out.grow(res.getCount());
                    be.items.get(SLOT_INPUT).shrink(1); changed = true;
                }
            } else be.cookingProgress = 0;
        } else if (!be.isLit() && be.cookingProgress > 0) be.cookingProgress = Math.max(0, Math.min(be.cookingProgress - 2, be.cookingTotalTime));
        if (wasLit != be.isLit() && state.hasProperty(AbstractFurnaceBlock.LIT)) { level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, be.isLit()), 3); changed = true; }
        if (changed) be.setChanged();
    }
    /**
     * Here litDuration is restored from the remaining BurnTime, so after a reload the fuel gauge
     * reads full. Minecraft takes it from the fuel slot's burn time instead.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider r) { super.loadAdditional(tag, r); litTime = tag.getShort("BurnTime"); cookingProgress = tag.getShort("CookTime"); cookingTotalTime = tag.getShort("CookTimeTotal"); litDuration = litTime; }
    /**
     * Minecraft also saves the recipes used, so it can award experience later; this stub keeps no
     * such record.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider r) { super.saveAdditional(tag, r); tag.putShort("BurnTime", (short) litTime); tag.putShort("CookTime", (short) cookingProgress); tag.putShort("CookTimeTotal", (short) cookingTotalTime); }
}
