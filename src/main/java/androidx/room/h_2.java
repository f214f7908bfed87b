package androidx.room;

import android.os.IInterface;
import android.os.RemoteException;

public interface h_2 extends IInterface {
    /**
     * Descriptor built at class load by turning each '$' into '.'.
     */
    public static final String a = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void b(String[] array) throws RemoteException;
}
