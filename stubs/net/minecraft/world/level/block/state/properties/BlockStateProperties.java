// Stand-in for the host's net.minecraft.world.level.block.state.properties.BlockStateProperties (Minecraft is not available here): shared property constants.
package net.minecraft.world.level.block.state.properties;
import net.minecraft.core.Direction;
public final class BlockStateProperties {
    public static final BooleanProperty LIT = BooleanProperty.create("lit"), POWERED = BooleanProperty.create("powered"), WATERLOGGED = BooleanProperty.create("waterlogged"), PERSISTENT = BooleanProperty.create("persistent"), OPEN = BooleanProperty.create("open");
    public static final DirectionProperty FACING = DirectionProperty.create("facing"), HORIZONTAL_FACING = DirectionProperty.create("facing", d -> d.getAxis().isHorizontal());
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final EnumProperty<ChestType> CHEST_TYPE = EnumProperty.create("type", ChestType.class);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15), POWER = IntegerProperty.create("power", 0, 15), DISTANCE = IntegerProperty.create("distance", 1, 7);
}
