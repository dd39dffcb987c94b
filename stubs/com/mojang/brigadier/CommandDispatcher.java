// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher (brigadier is not available here): registers node trees, parses a line over them and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }
    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) throw parse.getError();
        CommandContext<S> ctx = parse.getContext();
        if (ctx.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", parse.getReader());
        return ctx.getCommand().run(ctx);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }
    public ParseResults<S> parse(StringReader command, S source) {
        Map<String, Object> args = new HashMap<>();
        List<CommandNode<S>> path = new ArrayList<>();
        StringReader reader = new StringReader(command);
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        CommandNode<S> last = walk(root, reader, source, args, path, error);
        CommandSyntaxException err = null;
        if (reader.canRead()) {
            err = error[0] != null ? error[0] : new CommandSyntaxException(path.isEmpty() ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", reader);
        }
        CommandContext<S> ctx = new CommandContext<>(source, command.getString(), args, last == root ? null : last.getCommand());
        return new ParseResults<>(ctx, path, reader, err);
    }

    // Depth-first over the children the source can use; the deepest branch that reads the whole line wins.
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args, List<CommandNode<S>> path, CommandSyntaxException[] error) {
        if (!reader.canRead()) return node;
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        int start = reader.getCursor();
        CommandNode<S> best = node;
        int bestCursor = start;
        Map<String, Object> bestArgs = args;
        List<CommandNode<S>> bestPath = path;
        List<CommandNode<S>> children = new ArrayList<>(from.getChildren());
        children.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            StringReader r = new StringReader(reader);
            Map<String, Object> a = new HashMap<>(args);
            List<CommandNode<S>> p = new ArrayList<>(path);
            try {
                child.parse(r, a);
            } catch (CommandSyntaxException e) {
                if (child instanceof ArgumentCommandNode && error[0] == null) error[0] = e;
                continue;
            }
            p.add(child);
            // Any one character after a parsed node is skipped, not just a space; brigadier
            // instead fails unless the next character is the argument separator.
            if (r.canRead()) r.skip();
            CommandNode<S> end = walk(child, r, source, a, p, error);
            if (!r.canRead()) { reader.setCursor(r.getCursor()); args.putAll(a); path.clear(); path.addAll(p); return end; }
            if (r.getCursor() > bestCursor) { best = end; bestCursor = r.getCursor(); bestArgs = a; bestPath = p; }
        }
        reader.setCursor(bestCursor);
        if (bestArgs != args) { args.putAll(bestArgs); path.clear(); path.addAll(bestPath); }
        return best;
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = parse.getNodes().isEmpty() ? root : parse.getNodes().get(parse.getNodes().size() - 1);
        if (parse.getNodes().size() > 0 && start <= parse.getReader().getCursor() && !input.endsWith(" ")) {
            parent = parse.getNodes().size() > 1 ? parse.getNodes().get(parse.getNodes().size() - 2) : root;
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getContext().getSource())) continue;
            if (child instanceof LiteralCommandNode<S> l && l.getLiteral().startsWith(builder.getRemaining())) builder.suggest(l.getLiteral());
            // Argument nodes give suggestions only through custom providers here. Brigadier falls
            // back to the argument type's own suggestions when no provider is set.
            if (child instanceof ArgumentCommandNode<S, ?> a && a.getCustomSuggestions() != null) {
                try { for (var s : a.getCustomSuggestions().getSuggestions(parse.getContext(), new SuggestionsBuilder(input, start)).join().getList()) builder.suggest(s.getText()); }
                catch (CommandSyntaxException ignored) {}
            }
        }
        return builder.buildFuture();
    }
}
