// Stand-in for the host's mezz.jei.api.ingredients.subtypes.UidContext (JEI is not available here): what a uid is for.
package mezz.jei.api.ingredients.subtypes;
public enum UidContext { Ingredient, Recipe }
