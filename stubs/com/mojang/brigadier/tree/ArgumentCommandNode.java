// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.ArgumentCommandNode (brigadier is not available here): a typed, named argument.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, SuggestionProvider<S> customSuggestions) {
        super(command, requirement, redirect);
        this.name = name; this.type = type; this.customSuggestions = customSuggestions;
    }
    @Override public String getName() { return name; }
    public ArgumentType<T> getType() { return type; }
    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }
    @Override public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        T value = type.parse(reader);
        // Brigadier's node makes neither check: it accepts an empty read, and its dispatcher, not
        // the node, looks for the space after an argument.
        if (reader.getCursor() == start && !reader.canRead()) throw new CommandSyntaxException("Expected " + name, reader);
        if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
        arguments.put(name, value);
    }
}
