// Stand-in for the host's mezz.jei.api.recipe.IFocusGroup (JEI is not available here): a set of focuses.
package mezz.jei.api.recipe;
import java.util.List;
public interface IFocusGroup {
    boolean isEmpty();
    List<IFocus<?>> getAllFocuses(); }
