package android.jalsavel.y2k17.http;

import android.jalsavel.util.CommonUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 把 JSON 解析出来的 Map（键为属性名）填进表单对象。
 * <p>
 * 每个键按属性名找 setXxx(一个参数) 方法，没有时找同名字段（含父类的）；找不到的键忽略。
 * 值按目标类型转换：数字与数字、文字互转，Boolean 接受 true/false、1/0，Date 接受毫秒数和
 * “yyyy-MM-dd HH:mm:ss”等日期文字，枚举按名字，Map 转成嵌套的表单，List 按泛型的元素类型
 * 逐项转换（也可转成数组），Properties 由 Map 转成。某个键出错只丢掉这个键。
 */
public class FormMapper {

	private FormMapper() {
	}

	/**
	 * 按 values 的键给 form 的同名属性赋值，form 为 null 或 values 为 null 时什么也不做。
	 */
	public static void fillForm(Object form, Map<?, ?> values) {
		if (form == null || values == null) {
			return;
		}
		Class<?> clazz = form.getClass();
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			String name = entry.getKey().toString();
			try {
				setProperty(form, clazz, name, entry.getValue());
			} catch (Exception e) {
				CommonUtil.logError("FormMapper 属性赋值出错 " + clazz.getSimpleName() + "." + name, e);
			}
		}
	}

	/**
	 * 新建一个 clazz 的对象（需要无参构造方法）并按 values 赋值；values 为 null 时返回 null。
	 */
	public static <T> T toForm(Class<T> clazz, Map<?, ?> values) {
		if (values == null) {
			return null;
		}
		T form;
		try {
			form = clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("无法创建 " + clazz.getName(), e);
		}
		fillForm(form, values);
		return form;
	}

	/**
	 * 把 Map 的列表逐项转成 clazz 的对象；已经是 clazz 的项原样保留，null 项保留为 null，
	 * 其它类型的项丢掉。list 为 null 时返回 null。
	 */
	public static <T> List<T> toFormList(Class<T> clazz, List<?> values) {
		if (values == null) {
			return null;
		}
		List<T> forms = new ArrayList<T>(values.size());
		for (Object value : values) {
			if (value == null) {
				forms.add(null);
			} else if (clazz.isInstance(value)) {
				forms.add(clazz.cast(value));
			} else if (value instanceof Map) {
				forms.add(toForm(clazz, (Map<?, ?>) value));
			}
		}
		return forms;
	}

	private static void setProperty(Object form, Class<?> clazz, String name, Object value) throws Exception {
		if (name.length() == 0) {
			return;
		}
		String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method setter = findSetter(clazz, setterName, value);
		if (setter != null) {
			Class<?> type = setter.getParameterTypes()[0];
			Object converted = convert(value, type, setter.getGenericParameterTypes()[0]);
			if (converted == null && type.isPrimitive()) {
				return;
			}
			setter.invoke(form, converted);
			return;
		}
		Field field = findField(clazz, name);
		if (field != null) {
			Class<?> type = field.getType();
			Object converted = convert(value, type, field.getGenericType());
			if (converted == null && type.isPrimitive()) {
				return;
			}
			field.setAccessible(true);
			field.set(form, converted);
		}
	}

	/**
	 * 同名的 setter 有几个时，优先参数类型能直接接收该值的。
	 */
	private static Method findSetter(Class<?> clazz, String setterName, Object value) {
		Method found = null;
		for (Method method : clazz.getMethods()) {
			if (!method.getName().equals(setterName) || method.getParameterTypes().length != 1
					|| Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			if (value != null && wrap(method.getParameterTypes()[0]).isInstance(value)) {
				return method;
			}
			if (found == null) {
				found = method;
			}
		}
		return found;
	}

	private static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					return field;
				}
				return null;
			} catch (NoSuchFieldException e) {
				// 继续找父类
			}
		}
		return null;
	}

	/**
	 * 把 value 转成 type（genericType 用来取 List 的元素类型）；转不了时抛 IllegalArgumentException。
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Class<?> type, Type genericType) {
		if (value == null) {
			return null;
		}
		Class<?> target = wrap(type);
		if (target.isInstance(value) && !(value instanceof Collection && genericType instanceof ParameterizedType)) {
			return value;
		}
		if (target == String.class) {
			return value instanceof Date ? CommonUtil.formatDateTime((Date) value) : value.toString();
		}
		if (Number.class.isAssignableFrom(target)) {
			return toNumber(value, target);
		}
		if (target == Boolean.class) {
			return toBoolean(value);
		}
		if (target == Character.class) {
			String s = value.toString();
			return s.length() == 0 ? null : Character.valueOf(s.charAt(0));
		}
		if (Date.class.isAssignableFrom(target)) {
			return toDate(value);
		}
		if (target.isEnum()) {
			String s = value.toString().trim();
			return s.length() == 0 ? null : Enum.valueOf((Class<Enum>) target, s);
		}
		if (target == Properties.class && value instanceof Map) {
			Properties properties = new Properties();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getKey() != null) {
					properties.setProperty(entry.getKey().toString(), CommonUtil.toStr(entry.getValue()));
				}
			}
			return properties;
		}
		if (target.isArray() && value instanceof Collection) {
			Collection<?> items = (Collection<?>) value;
			Class<?> component = target.getComponentType();
			Object array = Array.newInstance(component, items.size());
			int i = 0;
			for (Object item : items) {
				Object converted = convert(item, component, component);
				if (converted != null || !component.isPrimitive()) {
					Array.set(array, i, converted);
				}
				i++;
			}
			return array;
		}
		if (Collection.class.isAssignableFrom(target) && value instanceof Collection) {
			Class<?> elementType = elementTypeOf(genericType);
			Collection result = target.isAssignableFrom(ArrayList.class) ? new ArrayList() : newCollection(target);
			for (Object item : (Collection<?>) value) {
				result.add(elementType == null ? item : convert(item, elementType, elementType));
			}
			return result;
		}
		if (Map.class.isAssignableFrom(target) && value instanceof Map) {
			return target.isAssignableFrom(HashMap.class) ? new HashMap((Map) value) : value;
		}
		if (value instanceof Map && !target.isInterface() && !Modifier.isAbstract(target.getModifiers())) {
			return toForm(target, (Map<?, ?>) value);
		}
		throw new IllegalArgumentException("不能把 " + value.getClass().getName() + " 转成 " + type.getName());
	}

	private static Object toNumber(Object value, Class<?> target) {
		BigDecimal number;
		if (value instanceof Number) {
			number = new BigDecimal(value.toString());
		} else if (value instanceof Boolean) {
			number = ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		} else if (value instanceof Date) {
			number = BigDecimal.valueOf(((Date) value).getTime());
		} else {
			String s = value.toString().trim();
			if (s.length() == 0) {
				return null;
			}
			number = new BigDecimal(s);
		}
		if (target == Integer.class) {
			return Integer.valueOf(number.intValue());
		}
		if (target == Long.class) {
			return Long.valueOf(number.longValue());
		}
		if (target == Double.class) {
			return Double.valueOf(number.doubleValue());
		}
		if (target == Float.class) {
			return Float.valueOf(number.floatValue());
		}
		if (target == Short.class) {
			return Short.valueOf(number.shortValue());
		}
		if (target == Byte.class) {
			return Byte.valueOf(number.byteValue());
		}
		if (target == BigDecimal.class) {
			return number;
		}
		if (target == java.math.BigInteger.class) {
			return number.toBigInteger();
		}
		throw new IllegalArgumentException("不支持的数字类型 " + target.getName());
	}

	private static Boolean toBoolean(Object value) {
		if (value instanceof Number) {
			return Boolean.valueOf(((Number) value).intValue() != 0);
		}
		String s = value.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		if ("1".equals(s) || "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
			return Boolean.TRUE;
		}
		if ("0".equals(s) || "false".equalsIgnoreCase(s) || "n".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s)) {
			return Boolean.FALSE;
		}
		throw new IllegalArgumentException("不是布尔值: " + s);
	}

	private static Date toDate(Object value) {
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		String s = value.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		if (s.matches("-?\\d{9,}")) {
			return new Date(Long.parseLong(s));
		}
		Date date = CommonUtil.parseDateTime(s);
		if (date == null) {
			throw new IllegalArgumentException("不是日期: " + s);
		}
		return date;
	}

	private static Class<?> elementTypeOf(Type genericType) {
		if (genericType instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
			if (args.length == 1) {
				Type arg = args[0];
				if (arg instanceof Class) {
					return (Class<?>) arg;
				}
				if (arg instanceof ParameterizedType && ((ParameterizedType) arg).getRawType() instanceof Class) {
					return (Class<?>) ((ParameterizedType) arg).getRawType();
				}
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private static Collection newCollection(Class<?> target) {
		if (target.isInterface() || Modifier.isAbstract(target.getModifiers())) {
			return target.isAssignableFrom(java.util.LinkedHashSet.class) ? new java.util.LinkedHashSet() : new ArrayList();
		}
		try {
			return (Collection) target.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("无法创建 " + target.getName(), e);
		}
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		if (type == char.class) {
			return Character.class;
		}
		return type;
	}
}
