// Stand-in for the host's mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper (JEI is not available here): makes transfer errors.
package mezz.jei.api.recipe.transfer;
import net.minecraft.network.chat.Component;
public interface IRecipeTransferHandlerHelper { IRecipeTransferError createUserErrorWithTooltip(Component tooltipMessage); }
