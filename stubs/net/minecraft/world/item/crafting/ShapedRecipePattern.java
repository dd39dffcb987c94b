// Stand-in for the host's net.minecraft.world.item.crafting.ShapedRecipePattern (Minecraft is not available here): a width x height grid of ingredients, matched as placed or mirrored.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ShapedRecipePattern {
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) { this.width = width; this.height = height; this.ingredients = ingredients; }
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) { return of(key, List.of(pattern)); }
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, List<String> pattern) {
        // Rows and columns of spaces at the edges are kept here, and key symbols the pattern never
        // uses are accepted; the game's pattern trims the first and rejects the second.
        int w = pattern.get(0).length(), h = pattern.size();
        NonNullList<Ingredient> l = NonNullList.withSize(w * h, Ingredient.EMPTY);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                char c = pattern.get(y).charAt(x);
                if (c == ' ') continue;
                Ingredient i = key.get(c);
                if (i == null) throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                l.set(x + y * w, i);
            }
        return new ShapedRecipePattern(w, h, l);
    }
    public int width() { return width; }
    public int height() { return height; }
    public NonNullList<Ingredient> ingredients() { return ingredients; }
    public boolean matches(CraftingInput input) {
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }
    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                Ingredient ing = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack s = input.getItem(x, y);
                if (!ing.test(s)) return false;
            }
        return true;
    }
}
