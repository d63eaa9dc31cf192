/*
 * Creates a fragment of a chosen class together with an argument Bundle. builder() returns a fresh
 * Builder, the with… calls add typed entries, and fragmentClass picks the class, in any order
 * before build; a key set twice keeps its last value.
 */
package com.sydero.affmlight.view.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentFactory {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        Class<? extends Fragment> fragmentClass;
        Bundle arguments = new Bundle();

        private Builder() {
            //prevent instantiation
        }

        public Builder withDouble(String key, double value) {
            arguments.putDouble(key, value);
            return this;
        }

        public Builder withLong(String key, long value) {
            arguments.putLong(key, value);
            return this;
        }

        /**
         * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
         */
        public Builder withBoolean(String key, Boolean value) {
            arguments.putBoolean(key, value);
            return this;
        }

        public Builder withString(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        /**
         * fragmentClass must be set first. The class needs an accessible no-argument constructor,
         * and a reflection failure is replaced by a RuntimeException with no message or cause.
         */
        public Fragment build() {
            try {
                Fragment fragment = fragmentClass.newInstance();
                fragment.setArguments(arguments);
                return fragment;
            } catch (IllegalAccessException | InstantiationException e) {
                throw new RuntimeException();
            }
        }

        public Builder fragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }
    }
}
