// Stand-in for the host's mezz.jei.api.ingredients.ITypedIngredient (JEI is not available here): an ingredient with its kind.
package mezz.jei.api.ingredients;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
public interface ITypedIngredient<T> {
    IIngredientType<T> getType();
    T getIngredient();
    @SuppressWarnings("unchecked")
    default <V> Optional<V> getIngredient(IIngredientType<V> type) { return getType() == type ? Optional.of((V) getIngredient()) : Optional.empty(); }
    default Optional<ItemStack> getItemStack() { return getIngredient() instanceof ItemStack s ? Optional.of(s) : Optional.empty(); } }
