// Stand-in for the host's mezz.jei.api.recipe.transfer.IRecipeTransferError (JEI is not available here): why a transfer failed.
package mezz.jei.api.recipe.transfer;
public interface IRecipeTransferError {
    enum Type { INTERNAL, USER_FACING, COSMETIC }
    Type getType(); }
