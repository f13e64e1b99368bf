/*
 * Fills a model's public fields from a JSONObject by reflection; the JSONObject constructor runs
 * CopyValue on the runtime subclass. Each public field not excluded by excludeField is read under
 * its JSON key, taken from @JsonField or else the field name. Primitives and String are read with
 * opt defaults. A JSONObject value builds a nested JsonModel through its JSONObject constructor. A
 * JSONArray value goes through parseJsonArrayToList. Anything else goes to the UnKnownType hook
 * that subclasses override. Because this runs inside the superclass constructor, subclass field
 * initializers run afterwards and overwrite values set here.
 */
package com.qihoo.json;

import android.database.Cursor;

import com.qihoo.entity.BaseEntity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonModel extends BaseEntity {
	public JsonModel() {
	}

	public JsonModel(Cursor c) {

	}

	public JsonModel(JSONObject res) {
		Class<?> type = this.getClass();
		CopyValue(type, this, res);
	}

	private void CopyValue(Class<?> type, JsonModel jsonModel, JSONObject res) {
		// getFields returns public fields only, including inherited ones; the package-private _id
		// is never filled.
		Field[] fields = type.getFields();
		for (Field field : fields) {
			if (excludeField(field)) {
				continue;
			}
			String jsonName = getFieldName(field);
			Class<?> fieldType = field.getType();
			field.setAccessible(true);
			try {
				// Missing keys give opt defaults: 0, false, "" from optString and NaN from
				// optDouble. Narrowing casts wrap, so a JSON 300 read into a byte becomes 300 -
				// 256 = 44.
				if (fieldType.equals(int.class)) {
					field.setInt(jsonModel, res.optInt(jsonName));
				} else if (fieldType.equals(long.class)) {
					field.setLong(jsonModel, res.optLong(jsonName));
				} else if (fieldType.equals(byte.class)) {
					field.setByte(jsonModel, (byte) res.optInt(jsonName));
				} else if (fieldType.equals(float.class)) {
					field.setFloat(jsonModel, (float) res.optDouble(jsonName));
				} else if (fieldType.equals(double.class)) {
					field.setDouble(jsonModel, res.optDouble(jsonName));
				} else if (fieldType.equals(boolean.class)) {
					field.setBoolean(jsonModel, res.optBoolean(jsonName));
				} else if (fieldType.equals(char.class)) {
					field.setChar(jsonModel, (char) res.optInt(jsonName));
				} else if (fieldType.equals(short.class)) {
					field.setShort(jsonModel, (short) res.optInt(jsonName));
				} else if (fieldType.equals(String.class)) {
					field.set(jsonModel, res.optString(jsonName));
				} else {
					// opt returns null only for a missing key, which leaves the field unchanged;
					// JSONObject.NULL is non-null and falls through to UnKnownType.
					Object value = res.opt(jsonName);
					if (value == null) {
						continue;
					}
					if (value instanceof JSONObject) {
						Class<?> clazz = field.getType();
						if (JsonModel.class.isAssignableFrom(clazz)) {
							// The nested type needs a public JSONObject constructor; otherwise
							// NoSuchMethodException is caught and the field keeps its value.
							Object nested = clazz.getConstructor(JSONObject.class).newInstance(value);
							field.set(jsonModel, nested);
						} else {
							Object realObject = UnKnownType(field.getType(), field.get(jsonModel), value);
							if (realObject != null) {
								field.set(jsonModel, realObject);
							}
						}
					} else if (value instanceof JSONArray) {
						// null means the field is not a List of JsonModel subclasses, so the value
						// goes to UnKnownType instead.
						List<JsonModel> jsons = parseJsonArrayToList(type, fieldType, field, (JSONArray) value);
						if (jsons != null) {
							field.set(jsonModel, jsons);
						} else {
							Object realObject = UnKnownType(field.getType(), field.get(jsonModel), value);
							if (realObject != null) {
								field.set(jsonModel, realObject);
							}
						}
					} else {
						Object realObject = UnKnownType(field.getType(), field.get(jsonModel), value);
						if (realObject != null) {
							field.set(jsonModel, realObject);
						}
					}
				}
			} catch (IllegalAccessException e) {
				// A failure on one field is printed and the loop moves on to the next field.
				new StringBuilder("CopyValue:").append(type.getName()).append("|").append(e.getMessage());
				e.printStackTrace();
			} catch (InstantiationException e) {
				new StringBuilder("CopyValue:").append(type.getName()).append("|").append(e.getMessage());
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				new StringBuilder("CopyValue:").append(type.getName()).append("|").append(e.getMessage());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				new StringBuilder("CopyValue:").append(type.getName()).append("|").append(e.getMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				new StringBuilder("CopyValue:").append(type.getName()).append("|").append(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				new StringBuilder("CopyValue:").append(type.getName()).append("|").append(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取字段名称
	 */
	private String getFieldName(Field field) {
		JsonField json = field.getAnnotation(JsonField.class);
		return json == null ? field.getName() : json.name();
	}

	/**
	 * 解析json数组 到集合对象
	 */
	@SuppressWarnings("unchecked")
	private List<JsonModel> parseJsonArrayToList(Class<?> type, Class<?> fieldType, Field field, JSONArray jsonArray) {
		List<JsonModel> models = null;
		try {
			if (fieldType instanceof Class<?> && List.class.isAssignableFrom(fieldType)) {
				Type t = field.getGenericType();
				if (t instanceof ParameterizedType) {
					ParameterizedType pt = (ParameterizedType) t;
					Type[] ft = pt.getActualTypeArguments();
					// For an element type such as List<T>, the first type argument of the runtime
					// class's generic superclass is used. If that superclass is not parameterized,
					// the cast throws and the method returns null.
					if (!(ft[0] instanceof Class<?>)) {
						ft = ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments();
					}
					Class<?> clazz = (Class<?>) ft[0];
					if (JsonModel.class.isAssignableFrom(clazz)) {
						// The field's declared type must be a concrete List class with a no-arg
						// constructor, for example ArrayList; a field declared as List throws here
						// and yields null.
						models = (List<JsonModel>) fieldType.newInstance();
						for (int j = 0; j < jsonArray.length(); j++) {
							Object jsonModel = clazz.getConstructor(JSONObject.class).newInstance(jsonArray.optJSONObject(j));
							models.add((JsonModel) jsonModel);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure returns null so CopyValue falls back to UnKnownType.
			models = null;
			new StringBuilder("parseJsonArrayToList:").append(fieldType.getName()).append(";").append(field.getName()).append("|").append(e.getMessage());
			e.printStackTrace();
		}
		return models;
	}

	/**
	 * 用户自定义解析类型，object为解析出来的json值，oldVal为原始值，供参考
	 * 
	 * @return object 解析结果
	 */
	protected Object UnKnownType(Class<?> type, Object oldVal, Object object) {
		// Returning null leaves the field untouched; overrides return the converted value to
		// assign.
		return null;
	}

	/**
	 * 需要过滤的字段，请删除static final字段并且重写这个函数
	 */
	protected boolean excludeField(Field field) {
		// Only fields both static and final are skipped; public static non-final fields are still
		// assigned.
		return Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers());
	}
}
