/*
 * Stand-in for Fabric's SDK entry point. Crash reporting is a service that is not rebuilt here:
 * this keeps the app's calls and does nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns its argument and starts nothing, unlike Fabric, which initialises the SDK and its
     * kits here.
     */
    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
