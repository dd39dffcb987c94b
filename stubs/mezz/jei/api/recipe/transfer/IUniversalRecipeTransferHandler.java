// Stand-in for the host's mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler (JEI is not available here): moves any recipe's ingredients into a menu.
package mezz.jei.api.recipe.transfer;
import java.util.Optional;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;
public interface IUniversalRecipeTransferHandler<C extends AbstractContainerMenu> {
    Class<? extends C> getContainerClass();
    Optional<MenuType<C>> getMenuType();
    @Nullable IRecipeTransferError transferRecipe(C container, Object recipe, IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer); }
