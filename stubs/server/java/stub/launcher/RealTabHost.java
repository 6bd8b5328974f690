package stub.launcher;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's set-up (not the app's code): a pass-through shadow that lets Android's real TabHost
 * run under Robolectric, whose own TabHost shadow adds no tab views. Registered for every run in
 * src/test/resources/robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
