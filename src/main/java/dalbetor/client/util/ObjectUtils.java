/*
 * Converts text into a value of a requested class, or of a reflected field's declared type, which
 * the Field overload passes on to the Class overload. That overload compares the class branch by
 * branch: JDK scalars, then the lib types, then semicolon-separated arrays. arrayOf turns their
 * boxed results into primitive arrays when needed. Null or empty text gives null, except for
 * String targets, which get the text back. A class that no branch matches also gets the raw string
 * back, and parse failures propagate as runtime exceptions.
 */
package dalbetor.client.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import lib.VeSUtil;
import lib.type.VBIDatetime;
import lib.type.VBIPeriod;
import lib.type.VeSDecimal;
import lib.type.VeSInteger;
import lib.type.VeSPeriod;
import lib.type.VeSString;

public class ObjectUtils {

    /**
     * The unchecked cast means a mismatch between the caller's T and the field type surfaces as a
     * ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(java.lang.reflect.Field f, String val) {

        return getObject(f.getType(), val);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Class<?> clazz, String val) {

        // String targets pass even when val is null or empty, so getObject(String.class, "")
        // returns ""; any other class with null or "" returns null below. Blank text such as "  "
        // is not empty and continues, so untrimmed branches like Integer throw on it.
        if (clazz == String.class || (val != null && !val.isEmpty())) {
            if (clazz == Integer.class || clazz == int.class) {
                return (T) Integer.valueOf(val);
            } else if (clazz == java.lang.Byte[].class || clazz == byte[].class) {
                // Byte arrays are matched here, before the generic array branch, so they go
                // through VeSUtil.HexaToByte rather than semicolon splitting.
                return (T) VeSUtil.HexaToByte(val);
            } else if (clazz == Long.class || clazz == long.class) {
                return (T) Long.valueOf(val);
            } else if (clazz == Double.class || clazz == double.class) {
                return (T) Double.valueOf(val);
            } else if (clazz == BigDecimal.class) {
                // Parsing goes through double, so precision beyond a double is lost and scale
                // follows Double.toString, e.g. "1.00" becomes 1.0.
                return (T) BigDecimal.valueOf(Double.parseDouble(val));
            } else if (clazz == Boolean.class || clazz == boolean.class) {
                // Accepts true, false, 1 and 0 in any case; any other text, e.g. "yes", falls
                // through and ends as FALSE.
                if ("true".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val)) {
                    return (T) Boolean.TRUE;
                } else if ("false".equalsIgnoreCase(val) || "0".equalsIgnoreCase(val)) {
                    return (T) Boolean.FALSE;
                }
                return "true".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val) ? (T) Boolean.TRUE : (T) Boolean.FALSE;
            } else if (clazz == String.class) {
                return (T) val;
            } else if (clazz == Date.class) {
                // The text is read as epoch milliseconds, so "0" gives the epoch itself.
                return (T) new Date(Long.parseLong(val));
            } else if (clazz == java.util.UUID.class) {
                return (T) UUID.fromString(val);
            } else if (clazz == lib.type.VeSInteger.class) {
                return (T) new VeSInteger(val.trim());
            } else if (clazz == VBIPeriod.class) {
                // Exactly seven parts are required, or the result is null. split drops trailing
                // empty parts, so "1;2;3;4;5;6;" gives six parts and null, and a non-numeric part
                // throws.
                String[] periods = val.trim().split(";");
                return periods.length == 7
                        ? (T) new VBIPeriod(Long.parseLong(VeSString.Trim(periods[0])),
                        Long.parseLong(VeSString.Trim(periods[1])),
                        Long.parseLong(VeSString.Trim(periods[2])),
                        Long.parseLong(VeSString.Trim(periods[3])),
                        Long.parseLong(VeSString.Trim(periods[4])),
                        Long.parseLong(VeSString.Trim(periods[5])),
                        Long.parseLong(VeSString.Trim(periods[6])))
                        : null;
            } else if (clazz == VeSPeriod.class) {
                // Same seven-part rule as the VBIPeriod branch above.
                String[] periods = val.trim().split(";");
                return periods.length == 7
                        ? (T) new VeSPeriod(Long.parseLong(VeSString.Trim(periods[0])),
                        Long.parseLong(VeSString.Trim(periods[1])),
                        Long.parseLong(VeSString.Trim(periods[2])),
                        Long.parseLong(VeSString.Trim(periods[3])),
                        Long.parseLong(VeSString.Trim(periods[4])),
                        Long.parseLong(VeSString.Trim(periods[5])),
                        Long.parseLong(VeSString.Trim(periods[6])))
                        : null;
            } else if (clazz == VBIDatetime.class) {
                return (T) new VBIDatetime(val.trim());
            } else if (clazz == VeSDecimal.class) {
                // Every comma and dot is removed before construction, e.g. "1.234,56" becomes
                // "123456", which is then passed with false and 2.
                return (T) new VeSDecimal(val.trim().replaceAll("[,]|[.]", ""), false, 2);
            } else if (clazz == Character.class || clazz == char.class) {
                // boolean text maps to the S/N flag characters
                val = val.trim();
                if (val.equalsIgnoreCase("true")) {
                    return (T) Character.valueOf('S');
                }
                if (val.equalsIgnoreCase("false")) {
                    return (T) Character.valueOf('N');
                }
                // Other text keeps only its first character, e.g. "Sim" gives 'S'; text that is
                // blank after trimming throws here.
                return (T) Character.valueOf(val.charAt(0));
            } else if (clazz.isArray()) {

                // Array text is semicolon-separated. Blank elements become null entries (the
                // type's default in a primitive array), so the element count is preserved, e.g.
                // "1;;3" gives [1, null, 3].
                String[] vals = val.split(";", -1);

                if (clazz == String[].class) {
                    // String elements are returned untrimmed, unlike every other element type.
                    return (T) vals;
                } else if (clazz == boolean[].class || clazz == Boolean[].class) {
                    // The elements are matched case-sensitively against "true" only, so "TRUE" or
                    // "1" become false, unlike the scalar Boolean branch.
                    return (T) arrayOf(clazz, Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        return "true".equals(v);
                    }).toArray(Boolean[]::new));
                } else if (clazz == int[].class || clazz == Integer[].class) {
                    return (T) arrayOf(clazz, Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        return Integer.parseInt(v);
                    }).toArray(Integer[]::new));
                } else if (clazz == long[].class || clazz == Long[].class) {
                    return (T) arrayOf(clazz, Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        return Long.parseLong(v);
                    }).toArray(Long[]::new));
                } else if (clazz == double[].class || clazz == Double[].class) {
                    return (T) arrayOf(clazz, Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        return Double.parseDouble(v);
                    }).toArray(Double[]::new));
                } else if (clazz == lib.type.VeSInteger[].class) {
                    // The component type is not primitive, so the boxed array is returned directly
                    // without going through arrayOf.
                    return (T) Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        return new VeSInteger(v);
                    }).toArray(VeSInteger[]::new);
                } else if (clazz == lib.type.VeSDecimal[].class) {
                    return (T) Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        // Reuses the scalar rule, so each element gets the same comma and dot
                        // stripping.
                        return (VeSDecimal) getObject(lib.type.VeSDecimal.class, v);
                    }).toArray(VeSDecimal[]::new);
                } else if (clazz == Character[].class || clazz == char[].class) {
                    return (T) arrayOf(clazz, Arrays.stream(vals).map(v -> {
                        v = v.trim();
                        if (v.isEmpty()) {
                            return null;
                        }
                        // Reuses the scalar rule, so "true;x" gives ['S', 'x'].
                        return (Character) getObject(Character.class, v);
                    }).toArray(Character[]::new));
                }
            }
        } else {
            return null;
        }

        // Reached for arrays of unsupported component types: the raw string comes back cast to T.
        return (T) val;
    }

    /**
     * The boxed elements as the array class asked for: a primitive array takes them unboxed, a
     * blank (null) element staying at the type's default value.
     */
    private static Object arrayOf(Class<?> clazz, Object[] boxed) {
        // Boxed arrays such as Integer[] already have the requested class because toArray built
        // them with that type.
        if (!clazz.getComponentType().isPrimitive()) {
            return boxed;
        }
        // A fresh primitive array starts at default values, so "1;;3" for int[] gives [1, 0, 3].
        Object array = java.lang.reflect.Array.newInstance(clazz.getComponentType(), boxed.length);
        for (int i = 0; i < boxed.length; i++) {
            if (boxed[i] != null) {
                // Array.set unboxes the value into the primitive slot.
                java.lang.reflect.Array.set(array, i, boxed[i]);
            }
        }
        return array;
    }
}
