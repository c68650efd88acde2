/*
 * Exposes a React Native module whose one bridge method asks Google Play services SafetyNet to
 * attest the device for a caller-supplied nonce. The method first checks the API key from
 * BuildConfig, then needs a current activity to build the SafetyNet client, and hands the result
 * back asynchronously. On each path the JavaScript promise is settled by a single resolve or
 * reject: the JWS result on success, otherwise an error code and message.
 */
package com.miravex.cumo.reactnativesecurity

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class SecurityModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private companion object {
        /**
         * Name under which JavaScript looks up this module, also reused as the log tag.
         */
        const val REACT_MODULE_NAME = "Security"
    }

    override fun getName(): String {
        return REACT_MODULE_NAME
    }

    @ReactMethod
    fun sendSafetyNetRequest(nonce: String, promise: Promise) {
        Log.d(REACT_MODULE_NAME, "Sending SafetyNet API request.")
        val apiKey = BuildConfig.safetynet_api_key

        // An empty or whitespace-only key is rejected here, before any Play services call is made.
        if (apiKey.isBlank()) {
            Log.e(
                REACT_MODULE_NAME, "Please provide the SafetyNet API_KEY in " +
                        "BuildConfig under safetynet_api_key"
            )

            promise.reject(
                "API_KEY_NOT_FOUND",
                "Please provide the SafetyNet API_KEY in " +
                        "BuildConfig under safetynet_api_key"
            )

            // Without this return the attest request would still run, and the promise would be
            // settled a second time.
            return
        }

        // When no activity is attached, the elvis branch below rejects with a fixed message
        // instead.
        currentActivity?.let { activity ->

            val client = SafetyNet.getClient(activity)
            // The nonce string is turned into bytes with Kotlin's default UTF-8 charset.
            val task: Task<SafetyNetApi.AttestationResponse> =
                client.attest(nonce.toByteArray(), apiKey)

            // The listeners are not bound to the activity, so the promise is settled even if it
            // stops first.
            task.addOnSuccessListener(
                OnSuccessListener { attestationResponse ->
                    Log.d(REACT_MODULE_NAME, "Success! SafetyNet result")
                    // The signed attestation is passed to JavaScript as a compact JWS string,
                    // unchanged.
                    promise.resolve(attestationResponse.jwsResult)
                }).addOnFailureListener(OnFailureListener { e ->
                if (e is ApiException) {
                    // An ApiException carries a Play services status code, which is logged in
                    // readable form together with the message.
                    Log.e(
                        REACT_MODULE_NAME,
                        "${CommonStatusCodes.getStatusCodeString(e.statusCode)}: ${e.message}"
                    )
                } else {
                    Log.e(REACT_MODULE_NAME, e.message ?: "Generic Exception Occurred!!")
                }

                // Both kinds of failure reject with the same code, and the exception supplies the
                // details.
                promise.reject("Attestation Request ERROR",e)
            })
        } ?: promise.reject("Attestation Request ERROR", "No current activity")
    }
}
