// Stand-in for the host's mezz.jei.api.recipe.IRecipeCategoriesLookup (JEI is not available here): a query over recipe categories.
package mezz.jei.api.recipe;
import java.util.Collection;
import java.util.stream.Stream;
import mezz.jei.api.recipe.category.IRecipeCategory;
public interface IRecipeCategoriesLookup {
    IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> focuses);
    Stream<IRecipeCategory<?>> get(); }
