/*
 * Each shadow keeps its entries in a plain Java collection on the shadow object. Writable shadows
 * fill it through the put and push methods, and readable shadows return it through the import
 * methods. typeOf derives the type arrays from those same values. The writable shadows extend the
 * readable ones, so one shadow object serves both the write path and the read path of the same map
 * or array.
 */
package com.norvolio.orce.shadows;

import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Makes RN's JNI-backed WritableNativeMap/Array work on the JVM: the native put/push methods store into a
 * Java map/list kept by the shadow, and the native import* methods that ReadableNative* read from hand it
 * back, so RN's own Java code (getters, toHashMap, Arguments.makeNativeMap, PromiseImpl.reject) runs as is.
 */
public final class NativeMapShadows {
  private NativeMapShadows() {}

  /**
   * Classifies a stored value for importTypes and importTypeArray. The int, double and long
   * writers store a Double or a Long, both Numbers, and the null writers store null, so each value
   * a writable shadow stores has a type here. Any other object, such as a plain Java map, throws
   * IllegalArgumentException.
   */
  static ReadableType typeOf(Object v) {
    if (v == null) return ReadableType.Null;
    if (v instanceof Boolean) return ReadableType.Boolean;
    if (v instanceof Number) return ReadableType.Number;
    if (v instanceof String) return ReadableType.String;
    if (v instanceof ReadableNativeMap) return ReadableType.Map;
    if (v instanceof ReadableNativeArray) return ReadableType.Array;
    throw new IllegalArgumentException("unsupported " + v.getClass());
  }

  /** HybridData's static init loads libfbjni.so. */
  @Implements(className = "com.facebook.jni.HybridData")
  public static class NoFbjni {
    @Implementation protected static void __staticInitializer__() {}
  }

  /** NativeMap/NativeArray static init loads libreactnativejni_common.so. */
  @Implements(className = "com.facebook.react.bridge.ReactNativeJniCommonSoLoader")
  public static class NoJniCommon {
    @Implementation protected static void staticInit() {}
  }

  @Implements(NativeMap.class)
  public static class MapBaseShadow {
    /**
     * Insertion-ordered, so importKeys, importValues and importTypes return arrays that line up
     * index by index in put order, since each one iterates this map. Putting an existing key again
     * replaces its value in place.
     */
    final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    @Implementation @Override public String toString() { return values.toString(); }
  }

  @Implements(ReadableNativeMap.class)
  public static class ReadableMapShadow extends MapBaseShadow {
    @Implementation protected String[] importKeys() { return values.keySet().toArray(new String[0]); }
    @Implementation protected Object[] importValues() { return values.values().toArray(); }
    @Implementation protected Object[] importTypes() {
      return values.values().stream().map(NativeMapShadows::typeOf).toArray();
    }
  }

  @Implements(WritableNativeMap.class)
  public static class WritableMapShadow extends ReadableMapShadow {
    /**
     * No native peer is created; every write lands in the shadow's map instead.
     */
    @Implementation protected void initHybrid() {}
    @Implementation protected void putBoolean(String k, boolean v) { values.put(k, v); }
    @Implementation protected void putDouble(String k, double v) { values.put(k, v); }
    /**
     * Ints are stored as Double, so putInt("major", 7) reads back as 7.0, the same as
     * putDouble(7.0), while putLong keeps a Long.
     */
    @Implementation protected void putInt(String k, int v) { values.put(k, (double) v); }
    @Implementation protected void putLong(String k, long v) { values.put(k, v); }
    @Implementation protected void putNull(String k) { values.put(k, null); }
    @Implementation protected void putString(String k, String v) { values.put(k, v); }
    @Implementation protected void putNativeMap(String k, ReadableNativeMap v) { values.put(k, v); }
    @Implementation protected void putNativeArray(String k, ReadableNativeArray v) { values.put(k, v); }
    /**
     * Copies the other map's entries into this one, and keys already present take the other map's
     * values. The other map must be shadowed by ReadableMapShadow or a subclass, or the cast
     * fails.
     */
    @Implementation protected void mergeNativeMap(ReadableNativeMap other) {
      values.putAll(((ReadableMapShadow) org.robolectric.shadow.api.Shadow.extract(other)).values);
    }
  }

  @Implements(NativeArray.class)
  public static class ArrayBaseShadow {
    /**
     * Kept in push order; importArray and importTypeArray both iterate it, so value i and type i
     * match.
     */
    final List<Object> values = new ArrayList<>();
    @Implementation @Override public String toString() { return values.toString(); }
  }

  @Implements(ReadableNativeArray.class)
  public static class ReadableArrayShadow extends ArrayBaseShadow {
    @Implementation protected Object[] importArray() { return values.toArray(); }
    @Implementation protected Object[] importTypeArray() {
      return values.stream().map(NativeMapShadows::typeOf).toArray();
    }
  }

  @Implements(WritableNativeArray.class)
  public static class WritableArrayShadow extends ReadableArrayShadow {
    @Implementation protected void initHybrid() {}
    @Implementation protected void pushNull() { values.add(null); }
    @Implementation protected void pushBoolean(boolean v) { values.add(v); }
    @Implementation protected void pushDouble(double v) { values.add(v); }
    /**
     * As with putInt, ints are stored as Double.
     */
    @Implementation protected void pushInt(int v) { values.add((double) v); }
    @Implementation protected void pushLong(long v) { values.add(v); }
    @Implementation protected void pushString(String v) { values.add(v); }
    @Implementation protected void pushNativeArray(ReadableNativeArray v) { values.add(v); }
    @Implementation protected void pushNativeMap(ReadableNativeMap v) { values.add(v); }
  }
}
