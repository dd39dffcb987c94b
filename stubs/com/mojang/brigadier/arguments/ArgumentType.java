// Stand-in for Mojang brigadier's com.mojang.brigadier.arguments.ArgumentType (brigadier is not available here): parses one argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
