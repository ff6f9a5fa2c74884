/*
 * Moves page arguments between an Intent and a page object's fields marked with SimpleAutowire,
 * using each annotation's value as the extra key. putExtras matches values to the marked fields by
 * position and stores each with the Intent overload for its type, falling back to a Gson JSON
 * string. bind reads the Bundle back. When a field cannot take the stored value and that value is
 * a String, bind decodes it as JSON with the field's generic type. Both sides list fields through
 * autowiredFields, so the put order and the bind order agree.
 */
package cn.soldalix.groups.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.soldalix.SimpleAutowire;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面参数：按页面类中 {@link SimpleAutowire} 字段的声明顺序把值放进 Intent（键为注解的值），
 * 页面创建时再由 {@link #bind(Bundle, Object)} 把参数填回这些字段。
 * Fields of superclasses come before those of the class itself; a null value puts nothing.
 */
public final class IntentExtras {

    private static final String TAG = "IntentExtras";

    private IntentExtras() {
    }

    /** clazz 及其父类中带 SimpleAutowire 的字段，父类的在前，各按声明顺序 */
    private static List<Field> autowiredFields(Class<?> clazz) {
        // Each class is prepended while walking up, so the chain runs from the topmost class below
        // Object down to clazz.
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are skipped even when annotated.
                if (!Modifier.isStatic(f.getModifiers()) && f.getAnnotation(SimpleAutowire.class) != null) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** values 依次对应 clazz 的 SimpleAutowire 字段 */
    public static Intent putExtras(Intent intent, Class<?> clazz, Object... values) {
        List<Field> fields = autowiredFields(clazz);
        // A null varargs array counts as no values. Fewer values than fields leave the remaining
        // fields without extras; values beyond the field count are logged and dropped.
        int count = values == null ? 0 : values.length;
        if (count > fields.size()) {
            LogUtils.warn(TAG, clazz.getName() + ": " + count + " values for " + fields.size() + " fields");
        }
        for (int i = 0; i < count && i < fields.size(); i++) {
            put(intent, fields.get(i).getAnnotation(SimpleAutowire.class).value(), values[i]);
        }
        return intent;
    }

    public static Intent put(Intent intent, Class<?> clazz, Object... values) {
        return putExtras(intent, clazz, values);
    }

    public static Intent putArgs(Intent intent, Class<?> clazz, Object... values) {
        return putExtras(intent, clazz, values);
    }

    public static Intent putAutowiredExtras(Intent intent, Class<?> clazz, Object... values) {
        return putExtras(intent, clazz, values);
    }

    public static Intent putParameter(Intent intent, Class<?> clazz, Object... values) {
        return putExtras(intent, clazz, values);
    }

    @SuppressWarnings("unchecked")
    private static void put(Intent intent, String key, Object value) {
        // Nothing is stored for null, so bind leaves that field at its current value.
        if (value == null) {
            return;
        }
        // Check order matters: Parcelable wins over Serializable. An ArrayList whose non-null
        // elements are all Strings, an empty one included, goes in as a string list.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof ArrayList && isStringList((ArrayList<?>) value)) {
            intent.putStringArrayListExtra(key, (ArrayList<String>) value);
        } else if (value instanceof Serializable
                && (!(value instanceof ArrayList) || isSerializableList((ArrayList<?>) value))) {
            // An ArrayList is stored as Serializable only when all of its non-null elements are
            // Serializable.
            intent.putExtra(key, (Serializable) value);
        } else {
            // Anything else, e.g. an ArrayList holding a non-serializable bean, travels as Gson
            // JSON text, which bind decodes for a field of a type other than String.
            intent.putExtra(key, JsonUtils.getGson().toJson(value));
        }
    }

    private static boolean isStringList(ArrayList<?> list) {
        for (Object o : list) {
            if (o != null && !(o instanceof String)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSerializableList(ArrayList<?> list) {
        for (Object o : list) {
            if (o != null && !(o instanceof Serializable)) {
                return false;
            }
        }
        return true;
    }

    /** 把参数中有的键填进 target 的 SimpleAutowire 字段；没有的键不动原值 */
    public static void bind(Bundle args, Object target) {
        if (args == null || target == null) {
            return;
        }
        for (Field f : autowiredFields(target.getClass())) {
            String key = f.getAnnotation(SimpleAutowire.class).value();
            // Keys absent from args leave the field's existing value untouched.
            if (!args.containsKey(key)) {
                continue;
            }
            Object value = args.get(key);
            try {
                f.setAccessible(true);
                Class<?> type = f.getType();
                // A stored null clears an object field; a primitive field keeps its value.
                if (value == null) {
                    if (!type.isPrimitive()) {
                        f.set(target, null);
                    }
                } else if (type.isPrimitive() ? isWrapperOf(value, type) : type.isInstance(value)) {
                    f.set(target, value);
                } else if (value instanceof String && !type.isPrimitive() && type != String.class) {
                    // Decoding with the generic type lets a List<Foo> field get Foo elements
                    // rather than maps.
                    f.set(target, JsonUtils.getGson().fromJson((String) value, f.getGenericType()));
                } else {
                    LogUtils.warn(TAG, "argument " + key + " does not fit " + f);
                }
            } catch (IllegalAccessException | RuntimeException e) {
                LogUtils.error(TAG, "bind " + key, e);
            }
        }
    }

    private static boolean isWrapperOf(Object value, Class<?> primitive) {
        return primitive == boolean.class && value instanceof Boolean
                || primitive == int.class && value instanceof Integer
                || primitive == long.class && value instanceof Long
                || primitive == double.class && value instanceof Double
                || primitive == float.class && value instanceof Float
                || primitive == short.class && value instanceof Short
                || primitive == byte.class && value instanceof Byte
                || primitive == char.class && value instanceof Character;
    }
}
