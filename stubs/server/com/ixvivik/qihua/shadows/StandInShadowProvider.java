/*
 * Part of the stand-in for the native library: makes Robolectric run the stand-in's @Resetter after every
 * test. Robolectric resets only the shadows of registered ShadowProviders (its own are generated); the
 * shadows named in robolectric.properties are not reset. This provider, registered in
 * src/test/resources/META-INF/services/org.robolectric.internal.ShadowProvider, provides no shadows of its
 * own and only resets the stand-in, so each test starts with a new process-like state of the library and
 * the server (accounts from accounts.json, no session, no database).
 */
package com.ixvivik.qihua.shadows;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class StandInShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        if (classTracker.isClassLoaded("com.ixvivik.qihua.shadows.ShadowQihuaJni")) {
            ShadowQihuaJni.reset();
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
