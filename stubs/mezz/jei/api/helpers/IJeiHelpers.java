// Stand-in for the host's mezz.jei.api.helpers.IJeiHelpers (JEI is not available here): access to JEI helpers.
package mezz.jei.api.helpers;
import mezz.jei.api.recipe.IFocusFactory;
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
    IFocusFactory getFocusFactory(); }
