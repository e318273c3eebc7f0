// Stand-in for react-native-navigation's NavigationActivity (its Android library is not served here).
// Called members only: onCreate turns edge-to-edge on and adds the splash layout, both of which the app
// overrides. Its callers need a FragmentActivity.
package com.reactnativenavigation;

import android.os.Bundle;
import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class NavigationActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEdgeToEdge();
        addDefaultSplashLayout();
    }

    protected void enableEdgeToEdge() {
    }

    protected void activateEdgeToEdge() {
        EdgeToEdge.enable(this);
    }

    public void addDefaultSplashLayout() {
    }
}
