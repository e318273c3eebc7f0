/*
 * Defines the contract for a React Native native module registered as RNIBeacons, with no
 * behaviour beyond naming itself. Every abstract method tagged @ReactMethod becomes callable from
 * JavaScript and must be implemented by a concrete subclass. Methods that take a Promise return
 * their results asynchronously by resolving or rejecting it, while the others return nothing to
 * the caller.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeRNIBeaconsSpec extends ReactContextBaseJavaModule implements TurboModule {
    /**
     * JavaScript looks the module up by this exact string, so changing it breaks existing callers.
     */
    public static final String NAME = "RNIBeacons";

    @ReactMethod
    public abstract void _mockDidEnterRegion(ReadableMap region);

    @ReactMethod
    public abstract void _mockDidExitRegion(ReadableMap region);

    @ReactMethod
    public abstract void _mockEmitRangedBeacon(ReadableMap data);

    @ReactMethod
    public abstract void _mockSetAuthorizationStatus(String status);

    @ReactMethod
    public abstract void addListener(String eventName);

    @ReactMethod
    public abstract void disconnect(Promise promise);

    @ReactMethod
    public abstract void getAuthorizationStatus(Promise promise);

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * The count arrives as a double because the bridge maps JavaScript numbers to double.
     */
    @ReactMethod
    public abstract void removeListeners(double count);

    @ReactMethod
    public abstract void requestAlwaysAuthorization(Promise promise);

    @ReactMethod
    public abstract void requestWhenInUseAuthorization(Promise promise);

    @ReactMethod
    public abstract void startMonitoringForRegion(ReadableMap regionSpec, Promise promise);

    @ReactMethod
    public abstract void startRangingBeaconsInRegion(ReadableMap regionSpec, Promise promise);

    @ReactMethod
    public abstract void startScanning(Promise promise);

    @ReactMethod
    public abstract void stopMonitoringForRegion(String regionIdentifier, Promise promise);

    @ReactMethod
    public abstract void stopRangingBeaconsInRegion(String regionIdentifier, Promise promise);

    @ReactMethod
    public abstract void stopScanning(Promise promise);

    /**
     * The context is handed to the base module, which keeps it for subclasses.
     */
    public NativeRNIBeaconsSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
