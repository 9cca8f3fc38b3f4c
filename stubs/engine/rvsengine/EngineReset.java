// Part of the native engine stand-in: Robolectric calls reset after each test, so every test
// starts with the cameras of the settings file alone (the shadows themselves come from
// robolectric.properties).
package rvsengine;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class EngineReset implements ShadowProvider {
    @Override
    public void reset(ClassTracker classTracker) {
        ShadowNativeChannel.reset();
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
