/*
 * Reads Android system properties by reflection: the class and its get(String) method are looked
 * up once when the class loads, and each get call invokes that method and trims a non-empty
 * result.
 */
package app.common;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {

	private static Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));

	public static String get(String key) {
		return get(key, null);
	}

	private static Class getClass(String className) {
		Class clazz;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			try {
				clazz = ClassLoader.getSystemClassLoader().loadClass(className);
			} catch (ClassNotFoundException loaderException) {
				loaderException.printStackTrace();
				clazz = null;
			}
		}
		return clazz;
	}

	private static Method getMethod(Class clazz) {
		Method method = null;
		try {
			method = clazz.getMethod("get", String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

	public static String get(String key, String def) {
		String value = def;
		try {
			// If the lookup failed or the call throws, the exception is printed and def is
			// returned; an empty property comes back as "", not def.
			value = (String) getStringProperty.invoke(null, key);
			if (!TextUtils.isEmpty(value)) {
				value = value.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
