/*
 * Merges two LiveData sources into one with a MediatorLiveData. Each time either source emits, the
 * combine function runs on that value and the other source's latest value. Nothing is emitted
 * until the other source has a non-null value.
 */
package com.sydero.affmlight.util.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

public class LiveDataCombiner {

    public interface CombineFunction<X, Y, Z> {
        Z apply(X x, Y y);
    }

    public static <X, Y, Z> LiveData<Z> combine(LiveData<X> left, LiveData<Y> right, CombineFunction<X, Y, Z> function) {
        MediatorLiveData<Z> liveData = new MediatorLiveData<>();

        liveData.addSource(left, leftValue -> {
            // Only the other side is checked for null; a null emitted by this source is still
            // passed to the function.
            Y rightValue = right.getValue();
            if (rightValue == null) {
                return;
            }
            // setValue means the combined value is set on the main thread, where MediatorLiveData
            // delivers source changes.
            liveData.setValue(function.apply(leftValue, rightValue));
        });

        liveData.addSource(right, rightValue -> {
            X leftValue = left.getValue();
            if (leftValue == null) {
                return;
            }
            liveData.setValue(function.apply(leftValue, rightValue));
        });

        return liveData;
    }
}
