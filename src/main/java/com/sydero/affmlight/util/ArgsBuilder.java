/*
 * Wraps a Bundle in chained put calls, each returning the same Builder. build hands back that very
 * Bundle, not a copy, so further puts on the builder still change it.
 */
package com.sydero.affmlight.util;

import android.os.Bundle;

/**
 * Fluent builder for argument {@link Bundle}s.
 */
public class ArgsBuilder {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        Bundle bundle = new Bundle();

        private Builder() {
        }

        public Bundle build() {
            return this.bundle;
        }

        public Builder putLong(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder putLongArray(String key, long[] value) {
            bundle.putLongArray(key, value);
            return this;
        }

    }
}
