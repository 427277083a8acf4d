// Stand-in for Firestore's DocumentSnapshot (see FirebaseFirestore). toObject maps fields by public
// setters and fields, with Firestore's naming (setisSoundAllowed is the property isSoundAllowed),
// and fills @DocumentId fields with the document id.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> fields;

    DocumentSnapshot(String path, @Nullable Map<String, Object> fields) {
        this.path = path;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Nullable
    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    @Nullable
    public String getString(String field) {
        return (String) get(field);
    }

    @Nullable
    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    @Nullable
    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    @Nullable
    public <T> T toObject(Class<T> valueType) {
        if (fields == null) {
            return null;
        }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                assign(object, entry.getKey(), entry.getValue());
            }
            for (Class<?> c = valueType; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(DocumentId.class)) {
                        field.setAccessible(true);
                        field.set(object, getId());
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + path + " to " + valueType.getName(), e);
        }
    }

    /**
     * Unmatched fields are skipped silently; Firestore logs a warning for them.
     */
    private static void assign(Object object, String property, Object value) throws ReflectiveOperationException {
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterTypes().length == 1
                    && property.equals(propertyName(method.getName().substring(3)))) {
                method.invoke(object, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Field field : object.getClass().getFields()) {
            if (field.getName().equals(property)) {
                field.set(object, convert(value, field.getType()));
                return;
            }
        }
    }

    /** Firestore lower-cases the leading capitals of a setter's name: setQuizType is quizType. */
    private static String propertyName(String withoutPrefix) {
        char[] chars = withoutPrefix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == long.class || type == Long.class) return number.longValue();
            // Truncates silently, where Firestore rejects values outside the int range.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        if (value == null || type.isInstance(value) || (type == boolean.class && value instanceof Boolean)) {
            return value;
        }
        // Firestore maps a nested map onto a custom class; here that throws.
        throw new IllegalArgumentException("Could not convert " + value + " to " + type.getName());
    }
}
