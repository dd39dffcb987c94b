// Stand-in for the host's mezz.jei.api.ingredients.IIngredientType (JEI is not available here): an ingredient kind.
package mezz.jei.api.ingredients;
public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
    default String getUid() { return getIngredientClass().getName(); } }
