// Stand-in for Mojang brigadier's com.mojang.brigadier.StringReader (brigadier is not available here): a cursor over the typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public boolean canRead(int n) { return cursor + n <= string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }
    public String getRead() { return string.substring(0, cursor); }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }
    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (quote != '"' && quote != '\'') throw new CommandSyntaxException("Expected quote to start a string", this);
        skip();
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            // Any character after a backslash is kept. Brigadier accepts only the quote character
            // or a backslash there and rejects other escapes.
            if (escaped) { sb.append(c); escaped = false; }
            else if (c == '\\') escaped = true;
            else if (c == quote) return sb.toString();
            else sb.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string", this);
    }
    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) return readQuotedString();
        return readUnquotedString();
    }
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) skip();
        String n = string.substring(start, cursor);
        try { return Integer.parseInt(n); } catch (NumberFormatException e) { cursor = start; throw new CommandSyntaxException("Invalid integer '" + n + "'", this); }
    }
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String v = readString();
        if (v.equals("true")) return true;
        if (v.equals("false")) return false;
        cursor = start;
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + v + "'", this);
    }
}
