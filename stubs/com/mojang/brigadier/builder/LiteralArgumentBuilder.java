// Stand-in for Mojang brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder (brigadier is not available here): builds literal nodes.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;
    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }
    public String getLiteral() { return literal; }
    @Override protected LiteralArgumentBuilder<S> getThis() { return this; }
    /**
     * Unlike brigadier, the built node has no redirect modifier or fork flag.
     */
    @Override public LiteralCommandNode<S> build() {
        LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, getCommand(), getRequirement(), getRedirect());
        for (CommandNode<S> c : getArguments()) node.addChild(c);
        return node;
    }
}
