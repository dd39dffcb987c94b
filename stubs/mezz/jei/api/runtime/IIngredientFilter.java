// Stand-in for the host's mezz.jei.api.runtime.IIngredientFilter (JEI is not available here): the search text.
package mezz.jei.api.runtime;
public interface IIngredientFilter {
    void setFilterText(String filterText);
    String getFilterText(); }
