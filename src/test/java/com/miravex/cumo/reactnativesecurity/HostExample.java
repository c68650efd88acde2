/*
 * Registers SecurityPackage against a resumed Robolectric activity and prints what both modules
 * answer. The package signatures and the debuggable flag are set before check runs, so it sees
 * them. Each nonce is then sent with a printing Promise, and the main looper is idled after it.
 */
package com.miravex.cumo.reactnativesecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.miravex.cumo.mts.integritycheck.IntegrityCheckModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Does the host's part of a React Native app under Robolectric: registers SecurityPackage and calls
 * both modules as JavaScript would. Run it with mvn -q -Dtest=HostExample -Dnonces=first,second test
 * (and -Dsafetynet_api_key=KEY, -Dcertificate=TEXT, -Ddebuggable=true).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeReactContext context = new BridgeReactContext(activity.getApplication());
        // Gives the context a current activity before the modules are made.
        context.onHostResume(activity);
        // The casts below rely on this order: index 0 is Security and index 1 is IntegrityCheck.
        List<NativeModule> modules = new SecurityPackage().createNativeModules(context);
        for (NativeModule module : modules) {
            System.out.println("Registered module: " + module.getName());
        }

        String certificate = System.getProperty("certificate", "example certificate");
        // The UTF-8 bytes of the certificate text become the package's only signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(certificate.getBytes(StandardCharsets.UTF_8))};
        if (Boolean.getBoolean("debuggable")) {
            context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }
        ((IntegrityCheckModule) modules.get(1)).check(
                args -> System.out.println("IntegrityCheck.check called back " + Arrays.toString(args)));

        // Every Promise method is void, so returning null is enough.
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[]{Promise.class}, (proxy, method, args) -> {
                    System.out.println("  " + method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        // With -Dnonces=first,,second an empty nonce is sent in the middle, while trailing commas
        // add nothing because split drops trailing empty strings.
        for (String nonce : System.getProperty("nonces", "example-nonce").split(",")) {
            System.out.println("Security.sendSafetyNetRequest(\"" + nonce + "\")");
            ((SecurityModule) modules.get(0)).sendSafetyNetRequest(nonce, promise);
            // Runs what was posted to the main looper, so an answer delivered there prints before
            // the next nonce goes out.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
