// Stand-in for Mojang brigadier's com.mojang.brigadier.ParseResults (brigadier is not available here): the outcome of parsing one line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final List<CommandNode<S>> nodes;
    private final StringReader reader;
    private final CommandSyntaxException error;

    /**
     * A single error is kept, unlike brigadier, whose results map each failed node to its own
     * exception.
     */
    public ParseResults(CommandContext<S> context, List<CommandNode<S>> nodes, StringReader reader, CommandSyntaxException error) {
        this.context = context; this.nodes = nodes; this.reader = reader; this.error = error;
    }
    public CommandContext<S> getContext() { return context; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public StringReader getReader() { return reader; }
    public CommandSyntaxException getError() { return error; }
}
