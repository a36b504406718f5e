// Stand-in for the LK map engine/renderer, which can't run here: a style expression the engine evaluates, such as ["get", "circle-radius"]. This one only holds it and converts it to and from its array form.
package com.lk.mapsdk.map.platform.style.expressions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class Expression {
  public final String operator;
  public final Object[] arguments;

  public Expression(String operator, Object... arguments) {
    this.operator = operator;
    this.arguments = arguments;
  }

  public static Expression get(String key) {
    return new Expression("get", key);
  }

  public Object[] toArray() {
    Object[] array = new Object[arguments.length + 1];
    array[0] = operator;
    for (int i = 0; i < arguments.length; i++) {
      array[i + 1] = arguments[i] instanceof Expression ? ((Expression) arguments[i]).toArray() : arguments[i];
    }
    return array;
  }

  public static final class Converter {

    /**
     * ["op", arg, ...] to an Expression; nested arrays become nested expressions.
     */
    public static Expression convert(JsonElement json) {
      JsonArray array = json.getAsJsonArray();
      Object[] arguments = new Object[array.size() - 1];
      for (int i = 1; i < array.size(); i++) {
        JsonElement element = array.get(i);
        if (element.isJsonArray()) {
          arguments[i - 1] = convert(element);
        } else if (element.isJsonPrimitive()) {
          JsonPrimitive primitive = element.getAsJsonPrimitive();
          arguments[i - 1] = primitive.isNumber() ? primitive.getAsNumber() : primitive.isBoolean() ? primitive.getAsBoolean() : primitive.getAsString();
        }
      }
      return new Expression(array.get(0).getAsString(), arguments);
    }
  }
}
