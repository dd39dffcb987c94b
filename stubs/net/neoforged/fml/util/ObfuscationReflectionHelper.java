// Stand-in for the host's net.neoforged.fml.util.ObfuscationReflectionHelper (FML is not available here): plain reflection on named fields (names are not remapped here).
package net.neoforged.fml.util;
import java.lang.reflect.Field;
public class ObfuscationReflectionHelper {
    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> classToAccess, E instance, String fieldName) {
        try {
            Field f = findField(classToAccess, fieldName);
            return (T) f.get(instance);
        } catch (IllegalAccessException e) { throw new RuntimeException("Unable to access field " + fieldName + " on type " + classToAccess.getName(), e); }
    }
    private static Field findField(Class<?> clazz, String fieldName) {
        try { Field f = clazz.getDeclaredField(fieldName); f.setAccessible(true); return f; }
        catch (NoSuchFieldException e) { throw new RuntimeException("Unable to find field " + fieldName + " on type " + clazz.getName(), e); }
    } }
