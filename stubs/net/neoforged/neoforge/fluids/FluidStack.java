// Stand-in for the host's net.neoforged.neoforge.fluids.FluidStack (NeoForge is not available here): real fluid + amount arithmetic, comparison, save/load and codecs (no components on fluids).
package net.neoforged.neoforge.fluids;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(null, 0);
    /**
     * Unlike NeoForge's codec, which needs a non-empty fluid and a positive amount and carries
     * components, this one accepts any registry fluid and any int, so an empty stack encodes as
     * the empty fluid with amount 0.
     */
    public static final Codec<FluidStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("id").forGetter(FluidStack::getFluid),
            Codec.INT.fieldOf("amount").forGetter(FluidStack::getAmount)).apply(i, FluidStack::new));
    /**
     * NeoForge writes an empty stack as an empty map here; this stub just reuses CODEC.
     */
    public static final Codec<FluidStack> OPTIONAL_CODEC = CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, s) -> { buf.writeVarInt(s.getAmount()); if (!s.isEmpty()) buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(s.getFluid())); },
            buf -> { int amount = buf.readVarInt(); return amount <= 0 ? EMPTY : new FluidStack(BuiltInRegistries.FLUID.get(buf.readResourceLocation()), amount); });
    /**
     * NeoForge's STREAM_CODEC rejects empty stacks; here it is the optional codec, which sends an
     * empty stack as amount 0 alone.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    private final Fluid fluid; private int amount;
    public FluidStack(Fluid fluid, int amount) { this.fluid = fluid; this.amount = amount; }
    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }
    public FluidType getFluidType() { return getFluid().getFluidType(); }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    /**
     * Writes to EMPTY are dropped silently here, where NeoForge throws IllegalStateException.
     */
    public void setAmount(int amount) { if (this != EMPTY) this.amount = amount; }
    public void grow(int n) { setAmount(amount + n); }
    public void shrink(int n) { setAmount(amount - n); }
    public void limitSize(int max) { if (amount > max) setAmount(max); }
    public boolean isEmpty() { return this == EMPTY || fluid == null || fluid == Fluids.EMPTY || amount <= 0; }
    public FluidStack copy() { return isEmpty() ? EMPTY : new FluidStack(fluid, amount); }
    public FluidStack copyWithAmount(int n) { return isEmpty() || n <= 0 ? EMPTY : new FluidStack(fluid, n); }
    public FluidStack split(int n) { int m = Math.min(n, amount); FluidStack r = copyWithAmount(m); shrink(m); return r; }
    public boolean is(Fluid f) { return getFluid() == f; }
    public boolean is(FluidType t) { return getFluidType() == t; }
    public boolean is(TagKey<Fluid> tag) { return !isEmpty() && getFluid().is(tag); }
    public Stream<TagKey<Fluid>> getTags() { return getFluid().builtInRegistryHolder().tags(); }
    public Component getHoverName() { return getFluidType().getDescription(this); }
    public String getDescriptionId() { return getFluidType().getDescriptionId(this); }
    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) { return isSameFluid(a, b); }
    public static boolean matches(FluidStack a, FluidStack b) { return a == b || a.getAmount() == b.getAmount() && isSameFluidSameComponents(a, b); }
    public static int hashFluidAndComponents(FluidStack s) { return s.isEmpty() ? 0 : Objects.hashCode(s.getFluid()); }
    public Tag save(HolderLookup.Provider lookup) { return save(lookup, new CompoundTag()); }
    /**
     * NeoForge throws IllegalStateException when saving an empty stack; this writes the empty
     * fluid's id with amount 0.
     */
    public Tag save(HolderLookup.Provider lookup, Tag prefix) {
        CompoundTag t = prefix instanceof CompoundTag c ? c : new CompoundTag();
        t.putString("id", BuiltInRegistries.FLUID.getKey(getFluid()).toString());
        t.putInt("amount", getAmount());
        return t;
    }
    public Tag saveOptional(HolderLookup.Provider lookup) { return isEmpty() ? new CompoundTag() : save(lookup); }
    public static Optional<FluidStack> parse(HolderLookup.Provider lookup, Tag tag) {
        if (!(tag instanceof CompoundTag t) || !t.contains("id")) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Fluid f = id == null ? null : BuiltInRegistries.FLUID.get(id);
        if (f == null) return Optional.empty();
        return Optional.of(new FluidStack(f, t.getInt("amount")));
    }
    public static FluidStack parseOptional(HolderLookup.Provider lookup, CompoundTag tag) { return tag.isEmpty() ? EMPTY : parse(lookup, tag).orElse(EMPTY); }
    @Override public String toString() { return getAmount() + " " + BuiltInRegistries.FLUID.getKey(getFluid()); } }
