// Stand-in for Mojang brigadier's com.mojang.brigadier.suggestion.Suggestion (brigadier is not available here): one completion from a start position.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
    public String apply(String input) { return input.substring(0, start) + text; }
}
