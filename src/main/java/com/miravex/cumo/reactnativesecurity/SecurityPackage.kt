/*
 * Bundles native modules for React Native registration: for each ReactApplicationContext it
 * creates a new SecurityModule and a new IntegrityCheckModule, and it supplies no view managers.
 */
package com.miravex.cumo.reactnativesecurity

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.miravex.cumo.mts.integritycheck.IntegrityCheckModule

@Suppress("unused")
class SecurityPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(SecurityModule(reactContext), IntegrityCheckModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
