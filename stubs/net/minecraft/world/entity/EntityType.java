// Stand-in for the host's net.minecraft.world.entity.EntityType (Minecraft is not available here): real factory, size, category; vanilla constants registered under minecraft:<name>.
package net.minecraft.world.entity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
public class EntityType<T extends Entity> {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5f, 1.975f));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).noSave().sized(0f, 0f));
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).noSave().sized(0.6f, 1.8f).eyeHeight(1.62f));
    private static <T extends Entity> EntityType<T> register(String name, Builder<T> b) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), b.build(name));
    }
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, serialize;
    private final int trackingRange, updateInterval;
    private String descriptionId;
    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, boolean serialize, int trackingRange, int updateInterval) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune; this.serialize = serialize; this.trackingRange = trackingRange; this.updateInterval = updateInterval;
    }
    public static ResourceLocation getKey(EntityType<?> t) { return BuiltInRegistries.ENTITY_TYPE.getKey(t); }
    public T create(Level level) { return factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return serialize; }
    public int clientTrackingRange() { return trackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getDescriptionId() {
        if (descriptionId == null) { ResourceLocation k = getKey(this); descriptionId = k == null ? "entity.unregistered" : "entity." + k.getNamespace() + "." + k.getPath().replace('/', '.'); }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return getDescriptionId(); }
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private Float eyeHeight;
        private boolean fireImmune, serialize = true;
        private int trackingRange = 5, updateInterval = 3;
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>((t, l) -> null, category); }
        public Builder<T> sized(float w, float h) { dimensions = EntityDimensions.scalable(w, h); return this; }
        /**
         * This stub holds the eye height back and applies it in build, so a later sized call keeps
         * it; Minecraft's builder applies it at once to the current dimensions, which sized then
         * replaces.
         */
        public Builder<T> eyeHeight(float e) { eyeHeight = e; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> noSave() { serialize = false; return this; }
        /**
         * Records nothing in this stub; in Minecraft this call marks the type so commands cannot
         * summon it.
         */
        public Builder<T> noSummon() { return this; }
        public Builder<T> clientTrackingRange(int r) { trackingRange = r; return this; }
        public Builder<T> updateInterval(int i) { updateInterval = i; return this; }
        /**
         * The id is unused here, while Minecraft uses it to look up the data-fixer type of
         * entities that can be saved.
         */
        public EntityType<T> build(String id) {
            EntityDimensions d = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, d, fireImmune, serialize, trackingRange, updateInterval);
        }
    }
}
