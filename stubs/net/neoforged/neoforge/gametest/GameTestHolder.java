// Stand-in for the host's net.neoforged.neoforge.gametest.GameTestHolder (NeoForge is not available here): marks a class of game tests for a namespace.
package net.neoforged.neoforge.gametest;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface GameTestHolder { String value() default "minecraft"; }
