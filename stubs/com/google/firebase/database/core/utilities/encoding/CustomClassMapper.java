// Stand-in for com.google.firebase.database.core.utilities.encoding.CustomClassMapper (Firebase
// Realtime Database): maps the app's model objects to plain values (Map, List, String, Boolean,
// Long, Double) and back, the way the SDK does: public getters (getX/isX), public fields, setters
// of any visibility, leading capitals of a property name lower-cased ("getTripID" -> "tripID").
package com.google.firebase.database.core.utilities.encoding;

import android.util.Log;

import com.google.firebase.database.DatabaseException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomClassMapper {

    private static final Map<Class<?>, BeanMapper<?>> mappers = new ConcurrentHashMap<>();

    /** Converts an app object (bean, Map, List, boxed value) to plain values. */
    public static Object convertToPlainJavaTypes(Object object) {
        return serialize(object);
    }

    /** Converts plain values (as DataSnapshot.getValue() gives them) to an instance of clazz. */
    public static <T> T convertToCustomClass(Object object, Class<T> clazz) {
        return deserializeToClass(object, clazz);
    }

    @SuppressWarnings("unchecked")
    private static Object serialize(Object o) {
        if (o == null) {
            return null;
        } else if (o instanceof Number) {
            if (o instanceof Float) {
                return ((Float) o).doubleValue();
            } else if (o instanceof Short) {
                throw new DatabaseException("Serializing Shorts is not supported");
            } else if (o instanceof Byte) {
                throw new DatabaseException("Serializing Bytes is not supported");
            }
            return o;
        } else if (o instanceof String || o instanceof Boolean) {
            return o;
        } else if (o instanceof Character) {
            throw new DatabaseException("Serializing Characters is not supported");
        } else if (o instanceof Map) {
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                result.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return result;
        } else if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) o) {
                result.add(serialize(item));
            }
            return result;
        } else if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else if (o instanceof Enum) {
            // Enum constants are written by their name only. The SDK writes the name given by a
            // @PropertyName annotation on the constant when there is one.
            return ((Enum<?>) o).name();
        }
        return ((BeanMapper<Object>) mapperFor((Class<Object>) o.getClass())).serialize(o);
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToType(Object o, Type type) {
        if (o == null) {
            return null;
        } else if (type instanceof ParameterizedType) {
            return deserializeToParameterizedType(o, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return deserializeToClass(o, (Class<T>) type);
        } else if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return deserializeToType(o, upper.length > 0 ? upper[0] : Object.class);
        }
        throw new DatabaseException("Type variables and generic arrays are not supported: " + type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToParameterizedType(Object o, ParameterizedType type) {
        Class<?> rawType = (Class<?>) type.getRawType();
        if (List.class.isAssignableFrom(rawType)) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
            }
            Type itemType = type.getActualTypeArguments()[0];
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) o) {
                result.add(deserializeToType(item, itemType));
            }
            return (T) result;
        } else if (Map.class.isAssignableFrom(rawType)) {
            Type keyType = type.getActualTypeArguments()[0];
            Type valueType = type.getActualTypeArguments()[1];
            if (!keyType.equals(String.class)) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + keyType);
            }
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : expectMap(o).entrySet()) {
                result.put(entry.getKey(), deserializeToType(entry.getValue(), valueType));
            }
            return (T) result;
        } else if (Collection.class.isAssignableFrom(rawType)) {
            throw new DatabaseException("Collections are not supported, please use Lists instead");
        }
        return (T) mapperFor(rawType).deserialize(expectMap(o));
    }

    @SuppressWarnings("unchecked")
    private static <T> T deserializeToClass(Object o, Class<T> clazz) {
        if (o == null) {
            return null;
        } else if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz)
                || Boolean.class.equals(clazz) || Character.class.equals(clazz)) {
            return (T) deserializeToPrimitive(o, clazz);
        } else if (String.class.equals(clazz)) {
            if (o instanceof String) return (T) o;
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to String");
        } else if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        } else if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName() + " has generic type parameters, please use GenericTypeIndicator instead");
        } else if (Object.class.equals(clazz)) {
            return (T) o;
        } else if (clazz.isEnum()) {
            if (!(o instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + clazz + " but got a " + o.getClass());
            }
            try {
                return (T) Enum.valueOf((Class) clazz, (String) o);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + clazz.getName() + " for value \"" + o + "\"");
            }
        }
        return mapperFor(clazz).deserialize(expectMap(o));
    }

    private static Object deserializeToPrimitive(Object o, Class<?> clazz) {
        if (Integer.class.equals(clazz) || int.class.equals(clazz)) {
            if (o instanceof Integer) return o;
            if (o instanceof Long || o instanceof Double) {
                double value = ((Number) o).doubleValue();
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) return ((Number) o).intValue();
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value
                        + ". Did you mean to use a long or double instead of an int?");
            }
            throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to int");
        } else if (Long.class.equals(clazz) || long.class.equals(clazz)) {
            if (o instanceof Integer || o instanceof Long) return ((Number) o).longValue();
            if (o instanceof Double) {
                double value = (Double) o;
                if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) return (long) value;
                throw new DatabaseException("Numeric value out of 64-bit long range: " + value
                        + ". Did you mean to use a double instead of a long?");
            }
            throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to long");
        } else if (Double.class.equals(clazz) || double.class.equals(clazz)
                || Float.class.equals(clazz) || float.class.equals(clazz)) {
            if (!(o instanceof Integer || o instanceof Long || o instanceof Double)) {
                throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to double");
            }
            double value = ((Number) o).doubleValue();
            return Double.class.equals(clazz) || double.class.equals(clazz) ? (Object) value : (Object) (float) value;
        } else if (Boolean.class.equals(clazz) || boolean.class.equals(clazz)) {
            if (o instanceof Boolean) return o;
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        } else if (Short.class.equals(clazz) || short.class.equals(clazz)) {
            throw new DatabaseException("Deserializing to shorts is not supported");
        } else if (Byte.class.equals(clazz) || byte.class.equals(clazz)) {
            throw new DatabaseException("Deserializing to bytes is not supported");
        } else if (Character.class.equals(clazz) || char.class.equals(clazz)) {
            throw new DatabaseException("Deserializing to char is not supported");
        }
        throw new DatabaseException("Unknown primitive type: " + clazz);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> expectMap(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> BeanMapper<T> mapperFor(Class<T> clazz) {
        BeanMapper<T> mapper = (BeanMapper<T>) mappers.get(clazz);
        if (mapper == null) {
            mapper = new BeanMapper<>(clazz);
            mappers.put(clazz, mapper);
        }
        return mapper;
    }

    private static class BeanMapper<T> {
        private final Class<T> clazz;
        private final Constructor<T> constructor;
        // lower-cased name -> property name
        private final Map<String, String> properties = new HashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        BeanMapper(Class<T> clazz) {
            this.clazz = clazz;
            Constructor<T> found;
            try {
                found = clazz.getDeclaredConstructor();
                found.setAccessible(true);
            } catch (NoSuchMethodException e) {
                found = null;
            }
            constructor = found;

            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    String name = propertyName(method.getName());
                    addProperty(name);
                    if (getters.containsKey(name)) {
                        throw new DatabaseException("Found conflicting getters for name: " + method.getName() + " on class " + clazz.getName());
                    }
                    getters.put(name, method);
                }
            }
            for (Field field : clazz.getFields()) {
                if (isField(field)) {
                    addProperty(field.getName());
                }
            }
            Class<?> current = clazz;
            do {
                for (Method method : current.getDeclaredMethods()) {
                    if (isSetter(method)) {
                        String name = propertyName(method.getName());
                        String existing = properties.get(name.toLowerCase(Locale.US));
                        if (existing != null) {
                            if (!existing.equals(name)) {
                                throw new DatabaseException("Found setter on " + clazz.getName() + " with invalid case-sensitive name: " + method.getName());
                            }
                            if (!setters.containsKey(name)) {
                                method.setAccessible(true);
                                setters.put(name, method);
                            }
                        }
                    }
                }
                for (Field field : current.getDeclaredFields()) {
                    String name = field.getName();
                    if (properties.containsKey(name.toLowerCase(Locale.US)) && !fields.containsKey(name)
                            && !Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
                current = current.getSuperclass();
            } while (current != null && !current.equals(Object.class));
        }

        private void addProperty(String name) {
            String old = properties.put(name.toLowerCase(Locale.US), name);
            if (old != null && !name.equals(old)) {
                throw new DatabaseException("Found two getters or fields with conflicting case sensitivity for property: "
                        + name.toLowerCase(Locale.US) + " on class " + clazz.getName());
            }
        }

        Map<String, Object> serialize(T object) {
            Map<String, Object> result = new HashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    if (getters.containsKey(name)) {
                        value = getters.get(name).invoke(object);
                    } else {
                        Field field = fields.get(name);
                        if (field == null) {
                            throw new IllegalStateException("Bean property without field or getter: " + name);
                        }
                        value = field.get(object);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
                result.put(name, CustomClassMapper.serialize(value));
            }
            return result;
        }

        T deserialize(Map<String, Object> values) {
            if (constructor == null) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor. "
                        + "If you are using ProGuard, make sure these constructors are not stripped.");
            }
            T instance;
            try {
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String name = entry.getKey();
                try {
                    if (setters.containsKey(name)) {
                        Method setter = setters.get(name);
                        setter.invoke(instance, (Object) deserializeToType(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (fields.containsKey(name)) {
                        Field field = fields.get(name);
                        field.set(instance, deserializeToType(entry.getValue(), field.getGenericType()));
                    } else {
                        Log.w("ClassMapper", "No setter/field for " + name + " found on class " + clazz.getName());
                    }
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
            return instance;
        }

        private static boolean isGetter(Method method) {
            if (!method.getName().startsWith("get") && !method.getName().startsWith("is")) return false;
            if (method.getDeclaringClass().equals(Object.class)) return false;
            if (!Modifier.isPublic(method.getModifiers()) || Modifier.isStatic(method.getModifiers())) return false;
            if (method.getReturnType().equals(Void.TYPE) || method.getParameterTypes().length != 0) return false;
            return !method.isBridge();
        }

        private static boolean isSetter(Method method) {
            if (!method.getName().startsWith("set")) return false;
            if (method.getDeclaringClass().equals(Object.class) || Modifier.isStatic(method.getModifiers())) return false;
            if (!method.getReturnType().equals(Void.TYPE) || method.getParameterTypes().length != 1) return false;
            return !method.isBridge();
        }

        private static boolean isField(Field field) {
            if (field.getDeclaringClass().equals(Object.class)) return false;
            int modifiers = field.getModifiers();
            return Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
        }

        private static String propertyName(String methodName) {
            String rest = methodName.startsWith("is") ? methodName.substring(2) : methodName.substring(3);
            char[] chars = rest.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }
}
