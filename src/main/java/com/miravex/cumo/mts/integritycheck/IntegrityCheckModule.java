/*
 * Exposes the checks to React Native JavaScript under the name IntegrityCheck. check runs the
 * debug test, then the signature test, then the root probe, and stops at the first one that
 * decides. It reports through the callback as a flag and a message, where true marks a failed
 * check.
 */
package com.miravex.cumo.mts.integritycheck;

import android.content.pm.ApplicationInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class IntegrityCheckModule extends ReactContextBaseJavaModule {

    public IntegrityCheckModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "IntegrityCheck";
    }

    @ReactMethod
    public void check(Callback errCb) {
        IntegrityCheck ic = new IntegrityCheck(this.getReactApplicationContext());
        // Debuggable builds skip both checks and report false, so development builds never fail on
        // signing.
        boolean isDebug = (0 != (getReactApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (isDebug)
            errCb.invoke(false,"In Debug mode");
        else if (ic.isManipulated())
            errCb.invoke(true,"This app has been manipulated and should not be used!");
        else {
            // Reached only when the signature check passed.
            int rootCheckResult = ic.rootCheck();
            // Positive codes are shown as four hex digits, so 42 becomes " Check result=0x002a"; a
            // result of 0 or below passes.
            if (rootCheckResult > 0)
                errCb.invoke(true,"Your device might be rooted." +
                        String.format(" Check result=0x%04x", rootCheckResult));
            else
                errCb.invoke(false,"Check passed");
        }
    }
}
