/*
 * Binder callback interface whose onInvalidation takes a string array; DESCRIPTOR turns each '$'
 * into '.'.
 */
package androidx.room;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {
    public static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void onInvalidation(String[] array) throws RemoteException;
}
