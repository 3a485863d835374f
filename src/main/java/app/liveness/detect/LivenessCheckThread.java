/*
 * Worker that runs an authorization step for the camera check and reports the outcome to the
 * owner's ProcessListener. run marks the owner as running and notifies the listener. It then loads
 * stored auth data through DeviceSdk and a Base64 value cached in a private app file. Valid stored
 * data is checked locally by handleAuthResult; otherwise requestAuthCheck sends a network request.
 * Failures are written to CaptureResults, and reportResult finally clears running, sets succeeded
 * and passes the outcome and elapsed time to the listener. The static builders create ReportData
 * telemetry events, some queued here through TelemetryReporter and some exposed through public
 * factories.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import aai.liveness.http.entity.ResultEntity;
import aai.security.AAIDVID;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import http.request.HttpResult;

import report.ReportData;

import imaging.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;

class LivenessCheckThread extends Thread {
    /**
     * Owning check; its context, config, listener and flags are reached through its static
     * accessors.
     */
    final CameraLivenessCheck owner;

    public LivenessCheckThread(final CameraLivenessCheck owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        // Set before any work so isRunning stays true for the whole run; reportResult clears it at
        // the end.
        CameraLivenessCheck.setRunning(this.owner, true);
        CameraLivenessCheck.listenerOf(this.owner).onFinished2();
        // Start time for the duration passed to the listener in reportResult.
        final long currentTimeMillis = System.currentTimeMillis();
        final String storedData = this.loadStoredData();
        final boolean hasStoredData = !TextUtils.isEmpty(storedData);
        // Queues a lambda that builds the label event from whether usable stored data was found.
        TelemetryReporter.getInstance().track(() -> buildLabelEvent(hasStoredData));
        final Context context = CameraLivenessCheck.contextOf(this.owner);
        // Same file name that handleAuthResult writes to, so this read returns the value saved by
        // an earlier successful run.
        final String name = DeviceSdk.decode("klGZklGZ");
        // value saved Base64-encoded by handleAuthResult on an earlier run
        String cachedValue = null;
        FileInputStream openFileInput = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        // Any failure here, such as a missing file on the first run or a read or decode error, is
        // swallowed and leaves cachedValue null; the auth step still runs.
        try {
            openFileInput = context.openFileInput(name);
            // The buffer starts at 8192 bytes, or at the stream's available() estimate if that is
            // larger.
            byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, openFileInput.available()));
            final byte[] array = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop; a zero-length read
            // writes nothing.
            while ((read = openFileInput.read(array)) >= 0) {
                byteArrayOutputStream.write(array, 0, read);
            }
            // Flag 0 is Base64.DEFAULT, the same flag handleAuthResult uses when encoding.
            final byte[] decode = Base64.decode(byteArrayOutputStream.toByteArray(), 0);
            cachedValue = new String(decode);
        } catch (Exception ex) {
        } finally {
            if (openFileInput != null) {
                try {
                    openFileInput.close();
                } catch (Exception ex6) {}
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception ex7) {}
            }
        }
        ResultEntity resultEntity2;
        // Stored data that passed loadStoredData's validity check is handled without a network
        // round trip; otherwise a request is sent carrying the cached value, which may be null.
        if (hasStoredData) {
            resultEntity2 = this.handleAuthResult(storedData, cachedValue);
        }
        else {
            resultEntity2 = this.requestAuthCheck(cachedValue);
        }
        // On failure, token holds the error code and requestId the message, and both are stored in
        // CaptureResults; success records nothing there.
        if (!resultEntity2.success) {
            CaptureResults.setErrorCode(resultEntity2.token);
            CaptureResults.setErrorMsg(resultEntity2.requestId);
        }
        // Elapsed milliseconds, cast to int and measured from just after the listener's
        // onFinished2 call.
        this.reportResult(resultEntity2.success, resultEntity2.requestId, (int)(System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Builds a non-immediate event whose label is one of two fixed strings chosen by b, with s and
     * s2 stored under two more keys. newResultEvent calls it with b moved from last to first.
     */
    private static ReportData buildLabeledEvent(final boolean b, final String s, final String s2) {
        final String message = String.valueOf(DeviceSdk.decode("=8mZul2Xkl2XlNWa2VGZx8mZul2Xkl2XlNWc2VGZ"));
        final HashMap map = new HashMap();
        map.put("label", DeviceSdk.decode(b ? "=QWafV2YpZXZk9VZtF2cxQWcfV2YpZXZk9VZtF2c"
                : "=QWafV2YpZXZk9lZmlGZxQWcfV2YpZXZk9lZmlGZ"));
        map.put(DeviceSdk.decode("==AZp9VZjlmdlR2Xkx2bxxAZp9VZjlmdlR2Xkx2c"), s);
        map.put(DeviceSdk.decode("==AZp9VZjlmdlR2X3VmbxxAZp9VZjlmdlR2X3Vmc"), s2);
        final ReportData report = new ReportData();
        report.name = message;
        report.params = map;
        report.immediate = false;
        return report;
    }
    
    /**
     * pair.first is cast to HttpResult, so callers must pass a Pair whose first element is one;
     * its raw response becomes the message.
     */
    private static ReportData buildPairMessageEvent(final Pair pair) {
        final String message = String.valueOf(DeviceSdk.decode("vZmbp9VZz52bwNXZy9Fa0VXYvZmcp9VZz52cwNXZy9Fc0VXY"));
        final HashMap map = new HashMap();
        map.put("message", ((HttpResult) pair.first).response);
        final ReportData report = new ReportData();
        report.name = message;
        report.params = map;
        report.immediate = false;
        return report;
    }
    
    /**
     * Label event queued at the start of run; b is true when usable stored data was found.
     */
    private static ReportData buildLabelEvent(final boolean b) {
        final String message = String.valueOf(DeviceSdk.decode("vZmbp9VZoNWYj9Fa0VXYvZmcp9VZoNWYj9Fc0VXY"));
        final HashMap map = new HashMap();
        map.put("label", DeviceSdk.decode(b ? "lh2YhN2XlNXdlh2YhN2XlNXd" : "=IXZ2JXZz9FdzVWdxVmcxIXZ2JXZz9FdzVWdxVmc"));
        final ReportData report = new ReportData();
        report.name = message;
        report.params = map;
        report.immediate = false;
        return report;
    }
    
    /**
     * Returns the stored auth string with a fixed substring removed, or null when DeviceSdk
     * reports it invalid. Empty input is returned unchanged, and run treats empty and null alike.
     */
    private String loadStoredData() {
        String value = DeviceSdk.readStoredAuth();
        if (!TextUtils.isEmpty(value)) {
            value = value.replace(DeviceSdk.decode("=4GXx4GX"), "");
            // isAuthValid takes no argument, so it is checked right after parseAuth has run on
            // this value.
            DeviceSdk.parseAuth(value);
            if (!DeviceSdk.isAuthValid()) {
                value = null;
            }
        }
        return value;
    }
    
    /**
     * Pretty-prints the JSON of the result's costDetails by inserting line breaks and indentation
     * into a copy of the text; the message is null when that JSON text is empty.
     */
    private static ReportData buildPrettyJsonEvent(final Pair pair) {
        final String message = String.valueOf(DeviceSdk.decode("=8mZul2Xy9mcyV2X0NXZ1FXZy9Fa0VXYx8mZul2Xy9mcyV2X0NXZ1FXZy9Fc0VXY"));
        final HashMap map = new HashMap();
        final String message2 = ((HttpResult) pair.first).costDetails.toJson().toString();
        String formatted = null;
        if (message2 != null) {
            final StringBuilder sb2 = new StringBuilder(message2);
            if (!message2.equals("")) {
                // offset: characters inserted so far; indent: current indentation width
                int offset = 0;
                int indent = 0;
                // i indexes the original string, so each insert into sb2 is shifted by offset, and
                // the arithmetic counts indent(n) as n characters. For {"a":1}: '{' at 0 inserts a
                // newline and an indent of 4 at 1, giving offset 5 and indent 4. '}' at 6 then
                // inserts a newline and an indent of 0 at 6+5=11, before the brace.
                for (int i = 0; i < message2.length(); i++) {
                    final char char1 = message2.charAt(i);
                    final int newIndent;
                    if (char1 != '{' && char1 != '[') {
                        if (char1 == ',') {
                            // After a comma, start a new line at the current depth; the depth is
                            // unchanged.
                            sb2.insert(i + offset + 1, "\n" + JsonUtils.indent(indent));
                            offset += indent + 1;
                            continue;
                        }
                        if (char1 != '}' && char1 != ']') {
                            continue;
                        }
                        // Closing bracket: the line break goes before it, one level (4) shallower.
                        newIndent = indent - 4;
                        sb2.insert(i + offset, "\n" + JsonUtils.indent(newIndent));
                    }
                    else {
                        // Opening bracket: the line break goes after it, one level (4) deeper.
                        newIndent = indent + 4;
                        sb2.insert(i + offset + 1, "\n" + JsonUtils.indent(newIndent));
                    }
                    offset += newIndent + 1;
                    indent = newIndent;
                }
                formatted = sb2.toString();
            }
        }
        map.put("message", formatted);
        final ReportData report = new ReportData();
        report.name = message;
        report.params = map;
        report.immediate = false;
        return report;
    }

    /**
     * Event carrying s and its length under byte_count. The count is s.length(), the number of
     * UTF-16 chars, and s must not be null.
     */
    private static ReportData buildByteCountEvent(final String s) {
        final String message = String.valueOf(DeviceSdk.decode(
                "==wbm5WafFGdhR2X0N3bw9Fa0VXYxxwcm5WcfFGdhR2X0N3cw9Fc0VXY"));
        final HashMap map = new HashMap();
        map.put("message", s);
        map.put("byte_count", (long) s.length());
        final ReportData report = new ReportData();
        report.name = message;
        report.params = map;
        report.immediate = false;
        return report;
    }
    
    /**
     * Carries DeviceSdk.getLogMessage() as the message.
     */
    private static ReportData buildStartEvent() {
        final String message = String.valueOf(DeviceSdk.decode("=8mZul2Xz1WYyFGcfxWZk9Wbx8mZul2Xz1WYyFGcfxWZk9Wc"));
        final HashMap map = new HashMap();
        map.put("message", DeviceSdk.getLogMessage());
        final ReportData report = new ReportData();
        report.name = message;
        report.params = map;
        report.immediate = false;
        return report;
    }
    
    /**
     * The public factories forward to the private builders so other classes can create the same
     * events.
     */
    public static ReportData newResultEvent(final String s, final String s2, final boolean b) {
        return buildLabeledEvent(b, s, s2);
    }

    public static ReportData newStartEvent() {
        return buildStartEvent();
    }

    public static ReportData newByteCountEvent(final String s) {
        return buildByteCountEvent(s);
    }

    public static ReportData newPrettyJsonEvent(final Pair pair) {
        return buildPrettyJsonEvent(pair);
    }

    public static ReportData newMessageEvent(final Pair pair) {
        return buildPairMessageEvent(pair);
    }

    /**
     * Clears running before setting succeeded and calling onReport, so the listener already sees
     * isRunning false.
     */
    private void reportResult(final boolean succeeded, final String msg, final int durationMs) {
        CameraLivenessCheck.setRunning(this.owner, false);
        CameraLivenessCheck.setSucceeded(this.owner, succeeded);
        CameraLivenessCheck.listenerOf(this.owner).onReport(succeeded, msg, durationMs);
    }
    
    /**
     * Builds a request from the default locale, device info and the cached account, sends it with
     * the owner's config and tracks both the request and the response. A JSON response goes to
     * handleAuthResult; anything else becomes an AUTH_NETWORK_ERROR result.
     */
    private ResultEntity requestAuthCheck(final String account) {
        final String deviceInfo =
                AAIDVID.buildDeviceInfo(CameraLivenessCheck.contextOf(this.owner), account);
        final String requestBody = DeviceSdk.buildAuthRequest(
                Locale.getDefault().toString(), deviceInfo, account);
        TelemetryReporter.getInstance().track(new TextResultTask(requestBody, 1));
        final Pair postRequest = NetworkRequest.sendText(TrackingEvent.AUTH_CHECK, requestBody,
                CameraLivenessCheck.configOf(this.owner));
        TelemetryReporter.getInstance().track(new PairResultTask(postRequest, 0));
        final String response = ((HttpResult) postRequest.first).response;
        if (JsonUtils.isJson(response)) {
            return this.handleAuthResult(response, account);
        }
        TelemetryReporter.getInstance().track(new PairResultTask(postRequest, 1));
        final HttpResult httpResult = (HttpResult) postRequest.first;
        final String message = httpResult.costDetails.failedMessage;
        final LivenessErrorCode auth_NETWORK_ERROR = LivenessErrorCode.AUTH_NETWORK_ERROR;
        // The token is the error name, a fixed separator and the HTTP code. The message uses other
        // separators around the code and appends failedMessage, or nothing when it is null.
        final String string = auth_NETWORK_ERROR.name() +
                DeviceSdk.decode(
                        "==wXxxwX") + httpResult.costDetails.httpCode;
        CaptureResults.setErrorCode(string);
        CaptureResults.setErrorMsg(auth_NETWORK_ERROR.name() + DeviceSdk
                .decode("==AKxxAK") + ((HttpResult) postRequest.first).costDetails.httpCode + DeviceSdk.decode(
                "==QKxxQK") + ((message == null) ? "" : message));
        final ResultEntity resultEntity = new ResultEntity();
        resultEntity.success = false;
        resultEntity.token = string;
        // Reads back the message just stored in CaptureResults.
        resultEntity.requestId = CaptureResults.getErrorMsg();
        return resultEntity;
    }
    
    /**
     * A failed parse of s is returned unchanged. Otherwise the code from DeviceSdk.parseAuth picks
     * the outcome: 0 succeeds, -1 and -2 map to fixed error tokens, and any other value maps to
     * AUTH_PARSE_ERROR. s2 is the previously cached value and is compared with the current one
     * only for telemetry.
     */
    private ResultEntity handleAuthResult(final String s, final String s2) {
        final ResultEntity parsed = JsonUtils.parseResult(s);
        if (!parsed.success) {
            return parsed;
        }
        final int authCode = DeviceSdk.parseAuth(s);
        String requestId;
        ResultEntity msg2;
        if (authCode != -2) {
            if (authCode != -1) {
                if (authCode != 0) {
                    final ResultEntity resultEntity = new ResultEntity();
                    resultEntity.success = false;
                    resultEntity.token = LivenessErrorCode.AUTH_PARSE_ERROR.name();
                    requestId = "=4icvJnclBSZz52bwNXZyBCa0VXYgU2cyFGUx4icvJnclBSZz52cwNXZyBCc0VXYgU2cyFGU";
                    msg2 = resultEntity;
                } else {
                    TelemetryReporter.getInstance().track(new StepTask(0));
                    final String currentId = DeviceSdk.getCurrentId();
                    final Context context = CameraLivenessCheck.contextOf(this.owner);
                    final String name = DeviceSdk.decode(
                            "klGZklGZ");
                    // persist the current value Base64-encoded for the next run
                    if (context != null) {
                        try {
                            // Replaces the cached file with the Base64 of getCurrentId so the next
                            // run's read in run gets it. Mode 0 is Context.MODE_PRIVATE, and write
                            // errors are ignored without failing the check.
                            final byte[] encode = Base64.encode(currentId.getBytes(), 0);
                            context.deleteFile(name);
                            context.openFileOutput(name, 0).write(encode);
                        } catch (final Exception ex) {
                        }
                    }
                    // TextUtils.equals treats two nulls as equal; on a first run s2 is null, so
                    // this is false unless currentId is also null.
                    final boolean equals = TextUtils.equals(s2, currentId);
                    TelemetryReporter.getInstance().track(new UrlTask(0, s2, currentId, equals));
                    // Success returns the parsed entity itself and skips the requestId assignment
                    // at the end.
                    parsed.success = true;
                    return parsed;
                }
            } else {
                final ResultEntity resultEntity3 = new ResultEntity();
                resultEntity3.success = false;
                resultEntity3.token = DeviceSdk.decode(
                        "=0UQSFEUf9kTfJ1TSJVRx0UQSFEUf9kTfJ1TSJVR");
                msg2 = resultEntity3;
                requestId = "=4CZuV3bmBycyVGdl1WYyFGcgcmbph2Y0FWbg8mTx4CZuV3cmBycyVGdl1WYyFGcgcmcph2Y0FWcg8mT";
            }
        } else {
            final ResultEntity resultEntity4 = new ResultEntity();
            resultEntity4.success = false;
            resultEntity4.token = DeviceSdk.decode(
                    "=QkTV9kRfR1TO9VRQlFVfN1UF5URWlETxQkTV9kRfR1TO9VRQlFVfN1UF5URWlET");
            msg2 = resultEntity4;
            requestId = "uQmb19mZgQ3buBSZwlHdgM3cl5WZ2lGTuQmc19mZgQ3cuBSZwlHdgM3cl5WZ2lGT";
        }
        // Only the error branches reach this line; each picked an encoded message, which is
        // decoded once here.
        msg2.requestId = DeviceSdk.decode(requestId);
        return msg2;
    }
}
