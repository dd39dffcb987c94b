package com.selrivio;

import org.jetbrains.annotations.Nullable;

/**
 * Conta simples segura (+ - * / parênteses e o sufixo k) para os campos de quantidade do
 * terminal. Parser recursivo: SEM {@code eval} e SEM scripts, não executa nada.
 *
 * Assim {@code 64k - 16k} vira 48000, e {@code 2*(32k+16k)} vira 96000.
 */
public final class ContaSimples {

    private final String s;
    private int i = 0;

    private ContaSimples(String s) {
        this.s = s;
    }

    /** True se o texto usa algum operador — caso contrário o campo é só um número. */
    public static boolean temConta(String texto) {
        for (int k = 0; k < texto.length(); k++) {
            // The x and k characters count here too, so "2x3" or "64k" go through avaliar instead
            // of plain number parsing.
            if ("+-*/()xXkK".indexOf(texto.charAt(k)) >= 0) return true;
        }
        return false;
    }

    /** Avalia a conta; null se for inválida, vazia, zero ou negativa. */
    @Nullable
    public static Long avaliar(String texto) {
        if (texto == null || texto.isBlank()) return null;
        try {
            // All spaces are stripped first, so "64k - 16k" parses the same as "64k-16k"; other
            // whitespace is left in place and makes the parse fail.
            ContaSimples c = new ContaSimples(texto.replace(" ", ""));
            long v = c.soma();
            // The position must reach the end of the text, so trailing garbage such as "12)" or
            // "5a" is rejected rather than silently ignored.
            if (c.i != c.s.length() || v <= 0) return null;
            return v;
        } catch (RuntimeException e) {
            return null; // conta partida, divisão por zero, número demasiado longo...
        }
    }

    // gramática: soma := produto (('+' | '-') produto)*
    //            produto := fator (('*' | '/' | 'x' | 'X') fator)*
    //            fator := ('(' soma ')' | digitos) [('k' | 'K')] | '-' fator
    private long soma() {
        long v = produto();
        while (i < s.length()) {
            char c = s.charAt(i);
            // Each partial result is clamped to plus or minus one billion, so long chains cannot
            // overflow; a sum above the cap yields 1_000_000_000, not an error.
            if (c == '+') { i++; v = limitar(v + produto()); }
            else if (c == '-') { i++; v = limitar(v - produto()); }
            else break;
        }
        return v;
    }

    private long produto() {
        long v = fator();
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '*' || c == 'x' || c == 'X') { i++; v = limitar(limitar(v) * limitar(fator())); }
            else if (c == '/') {
                i++;
                long d = fator();
                // Division by zero is raised explicitly and caught in avaliar, giving null; the
                // division itself truncates, so 7/2 gives 3.
                if (d == 0) throw new ArithmeticException();
                v = v / d;
            } else break;
        }
        return v;
    }

    private long fator() {
        if (i >= s.length()) throw new IllegalStateException();
        char c = s.charAt(i);
        if (c == '(') {
            i++;
            long v = soma();
            if (i < s.length() && s.charAt(i) == ')') {
                i++;
                return sufixo(v);
            }
            throw new IllegalStateException();
        }
        if (c == '-') {
            i++;
            // Unary minus applies to the next factor only, so "-2*3" is (-2)*3 and "--5" is 5.
            return -fator();
        }
        var ini = i;
        while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
        // At most 12 digits keeps Long.parseLong well inside the long range; combined with k
        // (times 1000) the value still fits before limitar clamps it.
        if (ini == i || i - ini > 12) throw new IllegalStateException(); // sem dígitos / demasiado longo
        return sufixo(Long.parseLong(s.substring(ini, i)));
    }

    // k = ×1000
    private long sufixo(long v) {
        if (i < s.length() && (s.charAt(i) == 'k' || s.charAt(i) == 'K')) {
            i++;
            // The suffix applies to a number or a closed parenthesis, so "(2+3)k" gives 5000.
            return limitar(v * 1000);
        }
        return v;
    }

    private static long limitar(long v) {
        return Math.max(-1_000_000_000L, Math.min(1_000_000_000L, v));
    }
}
