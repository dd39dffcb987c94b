// Stand-in for the host's mezz.jei.api.ingredients.IIngredientHelper (JEI is not available here): facts about ingredients of one kind.
package mezz.jei.api.ingredients;
import mezz.jei.api.ingredients.subtypes.UidContext;
public interface IIngredientHelper<V> {
    String getUid(V ingredient, UidContext context);
    default long getAmount(V ingredient) { return 1; }
    String getDisplayName(V ingredient); }
