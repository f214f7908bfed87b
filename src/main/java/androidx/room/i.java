package androidx.room;

import android.os.IInterface;

public interface i extends IInterface {
    /**
     * Descriptor built by turning each '$' into '.', as in h_2.
     */
    public static final String b = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
