/*
 * Checks SecurityPackage the way a host uses it: the setup method gives each test a fresh resumed
 * activity, bridge context and module list, and the test then drives the modules directly.
 * Attestation answers are recorded through a reflective Promise. Integrity-check answers come
 * through the check helper, which first writes the signatures that the shadow package manager will
 * report.
 */
package com.miravex.cumo.reactnativesecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.miravex.cumo.mts.integritycheck.IntegrityCheck;
import com.miravex.cumo.mts.integritycheck.IntegrityCheckModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecurityPackageTest {
    /**
     * Kept so a test can pause and stop the activity itself.
     */
    private ActivityController<Activity> host;
    private BridgeReactContext context;
    private List<NativeModule> modules;
    /**
     * The Promise proxy fills this in pairs, method name then first argument, so indexes 0–1, 2–3
     * and 4–5 belong to the first, second and third request.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void registerAsTheHostDoes() {
        host = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = host.get();
        context = new BridgeReactContext(activity.getApplication());
        context.onHostResume(activity);
        modules = new SecurityPackage().createNativeModules(context);
    }

    @Test
    public void registersBothModulesAndNoViews() {
        assertEquals("Security", modules.get(0).getName());
        assertEquals("IntegrityCheck", modules.get(1).getName());
        assertTrue(new SecurityPackage().createViewManagers(context).isEmpty());
    }

    @Test
    public void attestationSettlesEvenAfterTheActivityStopsAndRejectsWithoutOne() throws Exception {
        SecurityModule security = (SecurityModule) modules.get(0);
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[]{Promise.class}, (proxy, method, args) -> {
                    answers.add(method.getName());
                    answers.add(args[0]);
                    return null;
                });
        security.sendSafetyNetRequest("nonce-1", promise);
        security.sendSafetyNetRequest("", promise);
        // Stopping and then idling shows that answers still arrive after the activity has stopped.
        // The third request is made only after onHostDestroy and must reject with the same
        // message.
        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        context.onHostDestroy();
        security.sendSafetyNetRequest("nonce-2", promise);

        assertEquals("resolve", answers.get(0));
        // The JWS splits on dots into header and payload, and the empty signature after the last
        // dot is dropped. Its nonce field must be the standard Base64 of the UTF-8 bytes of
        // nonce-1.
        String payload = new String(Base64.decode(((String) answers.get(1)).split("\\.")[1], Base64.URL_SAFE),
                StandardCharsets.UTF_8);
        assertEquals(Base64.encodeToString("nonce-1".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                new JSONObject(payload).getString("nonce"));
        assertEquals("reject", answers.get(2));
        assertEquals("Attestation Request ERROR", answers.get(3));
        assertEquals("Attestation Request ERROR", answers.get(5));
    }

    @Test
    public void debuggableAppSkipsTheCheck() {
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Empty signatures count as manipulated, as the next test shows, so this passes only if
        // the debug flag is checked first.
        assertArrayEquals(new Object[]{false, "In Debug mode"}, check(new Signature[]{}));
    }

    @Test
    public void releaseAppWithoutAnAcceptedCertificateIsManipulated() {
        Object[] manipulated = {true, "This app has been manipulated and should not be used!"};
        assertArrayEquals(manipulated, check(new Signature[]{new Signature("0102030405")}));
        assertArrayEquals(manipulated, check(new Signature[]{}));
    }

    @Test
    public void getSHA256IsTheBase64OfTheDigest() throws Exception {
        // The expected value is the padded standard Base64 of the SHA-256 digest of the three
        // bytes of abc.
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=",
                IntegrityCheck.getSHA256("abc".getBytes(StandardCharsets.UTF_8)));
    }

    private Object[] check(Signature[] signatures) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = signatures;
        // A one-element array lets the lambda store the answer; the result stays null unless check
        // calls back before it returns.
        Object[][] answer = new Object[1][];
        ((IntegrityCheckModule) modules.get(1)).check(args -> answer[0] = args);
        return answer[0];
    }
}
