package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stands in for Fabric (crash reporting is not rebuilt): it is built and started as the app asks,
 * and no kit reports anything.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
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
