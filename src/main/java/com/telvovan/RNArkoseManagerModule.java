/*
 * Connects a React Native JavaScript layer to the ArkoseManager SDK. JavaScript calls setLogLevel
 * and initialize, which turns an options map into an ArkoseConfig, then showEnforcementChallenge,
 * which registers SDK listeners that relay each callback to JavaScript as a device event of a
 * matching name. Event payloads come from recursively converting the SDK's JSONObject responses
 * into WritableMaps, and the reverse converters turn ReadableMaps and ReadableArrays back into
 * JSON. initialize reads the application from the current activity.
 */
package com.telvovan;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.telvovan.sdk.ArkoseConfig;
import com.telvovan.sdk.ArkoseManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the module under NAME, which getName also returns, so JavaScript finds it by that one
 * string.
 */
@ReactModule(name = RNArkoseManagerModule.NAME)
public class RNArkoseManagerModule extends ReactContextBaseJavaModule {
  /**
   * Tag used for debug logs when a listener fails to convert or emit a payload.
   */
  public static final String TAG = "RNArkoseManagerLogs";
  public static final String NAME = "RNArkoseManager";

  public RNArkoseManagerModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Only the exact strings "info", "warn" and "error" change the SDK level; any other value, such
   * as "debug", leaves the current level as it is.
   */
  @ReactMethod
  public void setLogLevel(String loglevel) {
    if (loglevel.equals("info")) ArkoseManager.setLogLevel(Log.INFO);
    else if (loglevel.equals("warn")) ArkoseManager.setLogLevel(Log.WARN);
    else if (loglevel.equals("error")) ArkoseManager.setLogLevel(Log.ERROR);
  }

  /**
   * Only keys present in params are copied onto the builder, so any absent option keeps the
   * builder's own default.
   */
  @ReactMethod
  public void initialize(ReadableMap params) {
    ArkoseConfig.Builder config = new ArkoseConfig.Builder();

    if (params.hasKey("apiKey")) {
      config.apiKey(params.getString("apiKey"));
    } else {
      // A missing apiKey sends onError to JavaScript, but the method does not return, so the
      // config is still built and initialize is still called.
      WritableMap error = Arguments.createMap();
      error.putString("message", "apiKey is not specified in initialize method");
      this.sendEvent("onError", error);
    }

    if (params.hasKey("apiBaseUrl")) config.apiBaseUrl(params.getString("apiBaseUrl"));

    if (params.hasKey("apiFile")) config.apiFile(params.getString("apiFile"));

    if (params.hasKey("loading")) config.loading(params.getBoolean("loading"));

    if (params.hasKey("blobData")) config.blobData(params.getString("blobData"));

    if (params.hasKey("language")) config.language(params.getString("language"));
    if (params.hasKey("userAgent")) config.userAgent(params.getString("userAgent"));
    
    if (params.hasKey("enableBackButton")) {
      config.enableBackButton(params.getBoolean("enableBackButton"));
    }
    
    if (params.hasKey("dismissChallengeOnTouchOutside")) {
      config.setDismissChallengeOnTouchOutside(params.getBoolean("dismissChallengeOnTouchOutside"));
    }

    // JavaScript numbers arrive as doubles, and the int cast truncates toward zero, so 250.7
    // becomes 250.
    if (params.hasKey("viewFrameAnimation")) {
      try {
        config.viewFrameAnimation((int) params.getDouble("viewFrameAnimation"));
      } catch (NumberFormatException e) {
        config.viewFrameAnimation(0);
      }
    }

    if (params.hasKey("noSuppress")) config.setNoSuppress(params.getBoolean("noSuppress"));

    // The retry count is read the same way as the animation value: 3.9 becomes 3, and a
    // NumberFormatException gives 0.
    if (params.hasKey("clientAPIRetryCount")) {
      try {
        config.setClientAPIRetryCount((int) params.getDouble("clientAPIRetryCount"));
      } catch (NumberFormatException e) {
        config.setClientAPIRetryCount(0);
      }
    }

    if (params.hasKey("styleTheme")) config.setStyleTheme(params.getString("styleTheme"));

    // The SDK receives the Application rather than the activity, so the config is tied to the app
    // as a whole.
    ArkoseManager.initialize(
        config.build(), this.getCurrentActivity().getApplication());
  }

  /**
   * Each listener is chained onto the ArkoseChallenge the SDK returns. Data listeners forward the
   * converted response under an event name that mirrors the callback, and no-data listeners emit
   * with a null payload.
   */
  @ReactMethod
  public void showEnforcementChallenge(ReadableMap params) {
    try {
      // The current activity must be a FragmentActivity. Otherwise the cast throws, and the outer
      // catch logs it and sends JS an onError event.
      ArkoseManager.showEnforcementChallenge((FragmentActivity) this.getCurrentActivity())
          .addOnCompletedListener(
              (arkoseChallengeResponse -> {
                // A conversion failure is caught here and only logged, so JavaScript gets no event
                // for that callback and the other listeners keep working.
                try {
                  this.sendEvent("onCompleted", this.convertJsonToMap(arkoseChallengeResponse.getResponse()));
                } catch (Exception exception) {
                  Log.d(TAG, "onCompleted exception: " + exception);
                }
              }))
          .addOnFailureListener(
              (arkoseChallengeResponse -> {
                try {
                  this.sendEvent("onFailed", this.convertJsonToMap(arkoseChallengeResponse.getResponse()));
                } catch (Exception exception) {
                  Log.d(TAG, "onFailed exception: " + exception);
                }
              }))
          .addOnErrorListener(
              (arkoseChallengeResponse -> {
                try {
                  this.sendEvent("onError", this.convertJsonToMap(arkoseChallengeResponse.getResponse()));
                } catch (Exception exception) {
                  Log.d(TAG, "onError exception: " + exception);
                }
              }))
          .addOnWarningListener(
              (arkoseChallengeResponse -> {
                try {
                  this.sendEvent("onWarning", this.convertJsonToMap(arkoseChallengeResponse.getResponse()));
                } catch (Exception exception) {
                  Log.d(TAG, "onWarning exception: " + exception);
                }
              }))
          .addOnResizeListener(
              (arkoseChallengeResponse -> {
                try {
                  this.sendEvent("onResize", this.convertJsonToMap(arkoseChallengeResponse.getResponse()));
                } catch (Exception exception) {
                  Log.d(TAG, "onResize exception: " + exception);
                }
              }))
          .addOnViewFramePosition(
              (arkoseChallengeResponse -> {
                try {
                  this.sendEvent("onViewFramePosition", this.convertJsonToMap(arkoseChallengeResponse.getResponse()));
                } catch (Exception exception) {
                  Log.d(TAG, "onViewFramePosition exception: " + exception);
                }
              }))
          .addOnReadyListener(() -> this.sendEvent("onReady", null)) // no data
          .addOnShowListener(() -> this.sendEvent("onShow", null)) // no data
          .addOnShownListener(() -> this.sendEvent("onShown", null)) // no data
          .addOnHideListener(() -> this.sendEvent("onHide", null)) // no data
          .addOnResetListener(() -> this.sendEvent("onReset", null)) // no data
          .addOnSuppressListener(() -> this.sendEvent("onSuppress", null)); // no data
    } catch (Exception exception) {
      // This covers both the challenge request and the listener registration; failures are logged
      // at debug level and reported to JS.
      Log.d(TAG, "EC exception"+ exception);
      WritableMap error = Arguments.createMap();
      error.putString("message", "EC exception" + exception);
      this.sendEvent("onError", error);
    }
  }

  /**
   * Emits through the device event emitter of the context, fetched with a warning if it is not
   * active; a null params value sends the event without a body.
   */
  private void sendEvent(String eventName, WritableMap params) {
    this.getReactApplicationContextIfActiveOrWarn()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  /**
   * Walks every key and recurses into nested objects and arrays. Values other than Boolean,
   * Integer, Double and String are stored as their toString text, so a Long of 5000000000 becomes
   * the string "5000000000" and JSONObject.NULL becomes "null".
   */
  public WritableMap convertJsonToMap(JSONObject jsonObject) throws Exception {
    WritableMap map = new WritableNativeMap();

    Iterator<String> iterator = jsonObject.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      Object value = jsonObject.get(key);
      if (value instanceof JSONObject) {
        map.putMap(key, convertJsonToMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        JSONArray jsonArray = (JSONArray) value;
        map.putArray(key, convertJsonToArray(jsonArray));
        // An array under "option_values" is also copied under "options", so JavaScript sees both
        // keys with equal content. It is converted a second time so that each key gets its own
        // array instance.
        if("option_values".equals(key)){
          map.putArray("options", convertJsonToArray(jsonArray));
        }
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof String) {
        map.putString(key, (String) value);
      } else {
        map.putString(key, value.toString());
      }
    }
    return map;
  }

  /**
   * Keeps element order and applies the same type mapping as convertJsonToMap, with the same
   * toString fallback for other element types.
   */
  public WritableArray convertJsonToArray(JSONArray jsonArray) throws Exception {
    WritableArray array = new WritableNativeArray();

    for (int i = 0; i < jsonArray.length(); i++) {
      Object value = jsonArray.get(i);
      if (value instanceof JSONObject) {
        array.pushMap(convertJsonToMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        array.pushArray(convertJsonToArray((JSONArray) value));
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof Integer) {
        array.pushInt((Integer) value);
      } else if (value instanceof Double) {
        array.pushDouble((Double) value);
      } else if (value instanceof String) {
        array.pushString((String) value);
      } else {
        array.pushString(value.toString());
      }
    }
    return array;
  }

  /**
   * Rebuilds a JSONObject key by key; a null value becomes JSONObject.NULL, so the key is kept.
   */
  public JSONObject convertMapToJson(ReadableMap readableMap) throws Exception {
    JSONObject object = new JSONObject();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      switch (readableMap.getType(key)) {
        case Null:
          object.put(key, JSONObject.NULL);
          break;
        case Boolean:
          object.put(key, readableMap.getBoolean(key));
          break;
        // Every number is read as a double, so 3 from JavaScript becomes 3.0 in the JSON.
        case Number:
          object.put(key, readableMap.getDouble(key));
          break;
        case String:
          object.put(key, readableMap.getString(key));
          break;
        case Map:
          object.put(key, convertMapToJson(readableMap.getMap(key)));
          break;
        case Array:
          object.put(key, convertArrayToJson(readableMap.getArray(key)));
          break;
      }
    }
    return object;
  }

  /**
   * Elements are appended in order, and numbers become doubles just as in convertMapToJson.
   */
  public JSONArray convertArrayToJson(ReadableArray readableArray) throws Exception {
    JSONArray array = new JSONArray();
    for (int i = 0; i < readableArray.size(); i++) {
      switch (readableArray.getType(i)) {
        case Null:
          // Null elements are skipped rather than stored, so later elements move down: [1, null,
          // 2] becomes [1.0, 2.0].
          break;
        case Boolean:
          array.put(readableArray.getBoolean(i));
          break;
        case Number:
          array.put(readableArray.getDouble(i));
          break;
        case String:
          array.put(readableArray.getString(i));
          break;
        case Map:
          array.put(convertMapToJson(readableArray.getMap(i)));
          break;
        case Array:
          array.put(convertArrayToJson(readableArray.getArray(i)));
          break;
      }
    }
    return array;
  }
}
