// Stand-in for the host's net.neoforged.neoforge.gametest.PrefixGameTestTemplate (NeoForge is not available here): whether template names get the class prefix.
package net.neoforged.neoforge.gametest;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate { boolean value() default true; }
