/*
 * Provides the process-wide telemetry monitor. The single instance is built lazily from the SDK
 * application context. Its overrides supply the base TelemetryMonitor with the pinning key from
 * NetworkRequest, the headers from ConfigReader, an upload trigger of 15 files and an on-premise
 * shutdown rule.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;

import java.util.Map;

import aai.telemetry.TelemetryMonitor;
import ai.advance.sdk.SdkCore;

public class TelemetryReporter extends TelemetryMonitor {
    private static volatile TelemetryReporter instance;

    private TelemetryReporter(Context context) {
        super(context);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static TelemetryReporter getInstance() {
        if (instance == null) {
            synchronized (TelemetryReporter.class) {
                if (instance == null) {
                    instance = new TelemetryReporter(SdkCore.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override // aai.telemetry.TelemetryMonitor
    public String getCertPinningPublicKey() {
        return NetworkRequest.getNativeTag();
    }

    @Override // aai.telemetry.TelemetryMonitor
    public Map<String, Object> getHttpHeaders() {
        return ConfigReader.getConfigMap();
    }

    @Override // aai.telemetry.TelemetryMonitor
    public int getMinFilesForUploadTrigger() {
        return 15;
    }

    @Override // aai.telemetry.TelemetryMonitor
    public boolean isCrashSwitchOpened() {
        return true;
    }

    @Override // aai.telemetry.TelemetryMonitor
    public boolean isIgnoreCertificateVerify() {
        return false;
    }

    @Override // aai.telemetry.TelemetryMonitor
    public void sessionFinish() {
        // Tracks a closing event before handing over to the base class's session finish.
        track(DeviceSdk.decodeString("==AZlh2cp5Wam9lbvl2czV2cxxAZlh2cp5Wcm9lcvl2czV2c"));
        super.sessionFinish();
    }

    @Override // aai.telemetry.TelemetryMonitor
    public boolean shouldCloseMonitor() {
        // The monitor closes whenever the SDK runs in on-premise mode.
        return DeviceSdk.isOnPremiseMode();
    }
}
