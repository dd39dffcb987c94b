// Stand-in for the host's net.minecraft.world.inventory.DataSlot (Minecraft is not available here).
package net.minecraft.world.inventory;
public abstract class DataSlot {
    private int prevValue;
    public abstract int get();
    public abstract void set(int value);
    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int get() { return data.get(index); }
            @Override public void set(int v) { data.set(index, v); }
        };
    }
    public static DataSlot shared(int[] arr, int index) {
        return new DataSlot() {
            @Override public int get() { return arr[index]; }
            @Override public void set(int v) { arr[index] = v; }
        };
    }
    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;
            @Override public int get() { return value; }
            @Override public void set(int v) { value = v; }
        };
    }
    public boolean checkAndClearUpdateFlag() { int v = get(); boolean changed = v != prevValue; prevValue = v; return changed; }
}
