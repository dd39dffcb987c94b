// Stand-in for the host's net.neoforged.fml.common.asm.enumextension.EnumProxy (FML is not available here): enum extension cannot be done here, so getValue() gives null (plain).
package net.neoforged.fml.common.asm.enumextension;
import java.util.List;
public class EnumProxy<T extends Enum<T>> {
    private final Class<T> enumClass; private final List<Object> parameters;
    public EnumProxy(Class<T> enumClass, Object... parameters) { this.enumClass = enumClass; this.parameters = java.util.Arrays.asList(parameters); }
    public T getValue() { return null; }
    public Object getParameter(int idx) { return parameters.get(idx); } }
