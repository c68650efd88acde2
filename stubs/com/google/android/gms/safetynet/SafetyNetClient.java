/* Stand-in for Play services' SafetyNet attestation, which only Google Play services on a device can do:
 * it answers with an unsigned JWS of the nonce, the package name and the time. */
package com.google.android.gms.safetynet;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SafetyNetClient {
    private final Activity activity;

    SafetyNetClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike Play services, this stub ignores apiKey and returns a task that is already complete,
     * with no check on the device.
     */
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        TaskCompletionSource<SafetyNetApi.AttestationResponse> source = new TaskCompletionSource<>();
        if (nonce.length == 0) {
            source.setException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        } else {
            JSONObject payload = new JSONObject(Map.of(
                    "nonce", Base64.encodeToString(nonce, Base64.NO_WRAP),
                    "apkPackageName", activity.getPackageName(),
                    "timestampMs", System.currentTimeMillis()));
            source.setResult(new SafetyNetApi.AttestationResponse(
                    base64Url("{\"alg\":\"none\"}") + "." + base64Url(payload.toString()) + "."));
        }
        return source.getTask();
    }

    private static String base64Url(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
