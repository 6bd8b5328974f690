package stub.launcher;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * The host's set-up (not the app's code): a pass-through shadow that lets Android's real
 * TabHost.TabSpec run under Robolectric, beside RealTabHost. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
