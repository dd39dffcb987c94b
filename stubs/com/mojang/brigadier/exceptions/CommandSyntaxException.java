// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (brigadier is not available here): a parse or run error with its message and position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) { this(message, null, -1); }
    public CommandSyntaxException(String message, StringReader reader) { this(() -> message, reader.getString(), reader.getCursor()); }
    public CommandSyntaxException(Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.message = message; this.input = input; this.cursor = cursor;
    }
    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
    /**
     * Shows the whole input up to the cursor; brigadier shows at most ten characters before it,
     * after "...".
     */
    @Override public String getMessage() {
        return input == null || cursor < 0 ? message.getString() : message.getString() + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
