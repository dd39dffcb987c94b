// Stand-in for the host's mezz.jei.api.recipe.IRecipeLookup (JEI is not available here): a query over the recipes of a type.
package mezz.jei.api.recipe;
import java.util.Collection;
import java.util.stream.Stream;
public interface IRecipeLookup<R> {
    IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> focuses);
    Stream<R> get(); }
