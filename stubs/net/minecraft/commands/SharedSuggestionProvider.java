// Stand-in for the host's net.minecraft.commands.SharedSuggestionProvider (Minecraft is not available here): filters candidate words by what was typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        // This matches only at the start of a candidate, so typing "stone" misses "smooth_stone";
        // Minecraft also matches right after each underscore.
        for (String c : candidates) if (c.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(c);
        return builder.buildFuture();
    }
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) { return suggest(candidates::iterator, builder); }
    static CompletableFuture<Suggestions> suggest(String[] candidates, SuggestionsBuilder builder) { return suggest(java.util.Arrays.asList(candidates), builder); }
}
