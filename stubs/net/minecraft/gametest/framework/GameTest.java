// Stand-in for the host's net.minecraft.gametest.framework.GameTest (Minecraft is not available here): marks a game test method.
package net.minecraft.gametest.framework;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";
    int timeoutTicks() default 100;
    String batch() default "defaultBatch";
    boolean required() default true;
    int setupTicks() default 0;
    int attempts() default 1;
}
