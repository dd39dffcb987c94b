// Stand-in for the host's net.minecraft.client.Options (Minecraft is not available here): the vanilla key mappings and a few settings kept in fields.
package net.minecraft.client;
import com.mojang.blaze3d.platform.InputConstants;
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement"), keyDown = new KeyMapping("key.back", 83, "key.categories.movement"), keyLeft = new KeyMapping("key.left", 65, "key.categories.movement"), keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement"), keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement"), keySprint = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay"), keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
    /**
     * Always the fallback; Minecraft returns the player's text background opacity unless that
     * setting is for chat only.
     */
    public float getBackgroundOpacity(float fallback) { return fallback; }
    public int getBackgroundColor(float fallback) { return (int) (fallback * 255.0F) << 24; }
}
