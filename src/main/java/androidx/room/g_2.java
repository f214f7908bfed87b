package androidx.room;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy of IMultiInstanceInvalidationCallback: the nested Stub.Proxy class of the
 * AIDL-generated code, kept here as a top-level class.
 */
public final class g_2 implements IMultiInstanceInvalidationCallback {

    /**
     * Binder that calls are sent to; asBinder returns it as is.
     */
    public IBinder c;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.c;
    }

    @Override // androidx.room.IMultiInstanceInvalidationCallback
    public final void onInvalidation(String[] array) throws RemoteException {
        // The parcel is always recycled, even when transact throws.
        Parcel parcel = Parcel.obtain();
        try {
            // The token must match the descriptor the receiving side checks.
            parcel.writeInterfaceToken(IMultiInstanceInvalidationCallback.DESCRIPTOR);
            parcel.writeStringArray(array);
            // Transaction 1, sent one-way.
            this.c.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
