package androidx.room;

import android.os.IInterface;

/**
 * Declares no calls of its own and carries only its descriptor.
 */
public interface IMultiInstanceInvalidationService extends IInterface {
    /**
     * Descriptor built by turning each '$' into '.', as in IMultiInstanceInvalidationCallback.
     */
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
