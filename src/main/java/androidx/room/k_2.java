/*
 * Bundles unrelated helpers whose untyped fields change meaning with the constructor used. A
 * BitGrid instance reads a QR symbol's format and version bits and can undo its data mask. A count
 * instance reports which indexes turned active or inactive. A FirebaseMessaging instance resolves
 * the messaging auto-init flag. Methods cast the fields to what their own constructor stored, so
 * calling one on an instance built for another mode can throw ClassCastException. In grid mode e()
 * caches format info in d and f() caches version info in c.
 */
package androidx.room;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import callbacks.DispatchCallback;
import com.google.firebase.messaging.FirebaseMessaging;
import components.EventBus;
import core.AppHandle;
import errors.FormatError;
import events.Subscriber;
import matrix.BitGrid;
import qrcode.FormatInfo;
import qrcode.MaskPattern;
import qrcode.VersionInfo;
import settings.CollectionDefaults;

import java.util.ArrayList;

public final class k_2 {
    public Object c;
    public final Object b;
    public Object d;
    public boolean a;

    public k_2() {
        this.b = new Object();
        this.c = new ArrayList<>();
        this.d = new ArrayList<>();
        this.a = true;
    }

    /**
     * Accepts only sizes of at least 21 that are one more than a multiple of 4: 21 and 25 pass, 23
     * throws FormatError; field a stays false, so a() reads untransposed.
     */
    public k_2(BitGrid grid) {
        if (grid.size < 21 || (grid.size & 3) != 1) {
            throw rethrow(FormatError.getInstance());
        }
        this.b = grid;
    }

    // Shifts the module at (i, j) into bits; field a selects the transposed position.
    public final int a(int i, int j, int bits) {
        boolean set = this.a ? ((BitGrid) this.b).get(j, i) : ((BitGrid) this.b).get(i, j);
        // Appends the module as the new lowest bit: bits 0b101 become 0b1011 when the module is
        // set and 0b1010 when it is clear.
        int shifted = bits << 1;
        return set ? shifted | 1 : shifted;
    }

    // Per index: 1 newly active, 2 newly inactive, 0 unchanged; null when nothing is pending.
    public final synchronized int[] b() {
        if (!this.a) {
            return null;
        }
        int index = 0;
        for (long count : (long[]) this.b) {
            int next = index + 1;
            boolean active = count > 0;
            // Compares with the flags saved by the previous call in c, so counts {2, 0} after
            // flags {false, false} give {1, 0}.
            if (active != ((boolean[]) this.c)[index]) {
                ((int[]) this.d)[index] = active ? 1 : 2;
            } else {
                ((int[]) this.d)[index] = 0;
            }
            ((boolean[]) this.c)[index] = active;
            index = next;
        }
        // Clearing a makes later calls return null until a is set true again, and callers receive
        // a copy rather than d itself.
        this.a = false;
        return (int[]) ((int[]) this.d).clone();
    }

    public final synchronized boolean c() {
        Boolean enabled;
        // The stored flag is looked up once per instance; when none is stored, a DispatchCallback
        // is subscribed and this and later calls fall back to the CollectionDefaults value.
        if (!this.a) {
            this.c = d();
            if (this.c == null) {
                DispatchCallback callback = new DispatchCallback(11);
                ((EventBus) ((Subscriber) this.b)).subscribe(callback);
            }
            this.a = true;
        }
        if (this.c != null) {
            return ((Boolean) this.c).booleanValue();
        }
        AppHandle app = ((FirebaseMessaging) this.d).a;
        app.ensureActive();
        CollectionDefaults defaults = (CollectionDefaults) app.defaultsProvider.get();
        synchronized (defaults) {
            enabled = Boolean.valueOf(defaults.enabled);
        }
        return enabled.booleanValue();
    }

    public final Boolean d() {
        AppHandle app = ((FirebaseMessaging) this.d).a;
        app.ensureActive();
        Context context = app.context;
        // A value in preferences wins over manifest meta-data; with neither, or when the package
        // is not found, the result is null.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", 0);
        if (sharedPreferences.contains("auto_init")) {
            return Boolean.valueOf(sharedPreferences.getBoolean("auto_init", false));
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
                if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                    return Boolean.valueOf(applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled"));
                }
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public final FormatInfo e() {
        FormatInfo info;
        FormatInfo cached = (FormatInfo) this.d;
        if (cached != null) {
            return cached;
        }
        // Builds 15 bits from positions passed to a(): column 8 rows 0 to 5, then (7,8), (8,8),
        // (8,7), then row 8 columns 5 down to 0, so the first module read ends as the highest bit.
        int firstCopy = 0;
        for (int i = 0; i < 6; i++) {
            firstCopy = a(i, 8, firstCopy);
        }
        firstCopy = a(8, 7, a(8, 8, a(7, 8, firstCopy)));
        for (int j = 5; j >= 0; j--) {
            firstCopy = a(8, j, firstCopy);
        }
        int size = ((BitGrid) this.b).size;
        // The second copy takes row 8 columns size-1 down to size-7, then column 8 rows size-8 to
        // size-1, 15 bits; size 21 reads columns 20 to 14 and rows 13 to 20.
        int secondCopy = 0;
        int end = size - 7;
        for (int j = size - 1; j >= end; j--) {
            secondCopy = a(8, j, secondCopy);
        }
        for (int i = size - 8; i < size; i++) {
            secondCopy = a(i, 8, secondCopy);
        }
        info = FormatInfo.decode(firstCopy, secondCopy);
        if (info == null) {
            // Retry with the format mask applied.
            info = FormatInfo.decode(firstCopy ^ 21522, secondCopy ^ 21522);
        }
        this.d = info;
        if (info == null) {
            throw rethrow(FormatError.getInstance());
        }
        return info;
    }

    public final VersionInfo f() {
        VersionInfo version;
        VersionInfo cached = (VersionInfo) this.c;
        if (cached != null) {
            return cached;
        }
        int size = ((BitGrid) this.b).size;
        // Size 21 gives version 1 and 45 gives 7; versions up to 6 follow from the size alone and
        // are not cached in c.
        int number = (size - 17) / 4;
        if (number <= 6) {
            return VersionInfo.forNumber(number);
        }
        int end = size - 11;
        int lowerLeftBits = 0;
        int upperRightBits = 0;
        // Reads 18 bits, j from 5 down to 0 and i from size-9 down to size-11, accepted only if
        // the decoded number matches the size; otherwise the transposed block is tried, and a
        // second mismatch throws FormatError.
        for (int j = 5; j >= 0; j--) {
            for (int i = size - 9; i >= end; i--) {
                upperRightBits = a(i, j, upperRightBits);
            }
        }
        VersionInfo upperRight = VersionInfo.decodeBits(upperRightBits);
        if (upperRight != null && upperRight.number * 4 == size - 17) {
            this.c = upperRight;
            return upperRight;
        }
        for (int i = 5; i >= 0; i--) {
            for (int j = size - 9; j >= end; j--) {
                lowerLeftBits = a(i, j, lowerLeftBits);
            }
        }
        version = VersionInfo.decodeBits(lowerLeftBits);
        if (version != null && version.number * 4 == size - 17) {
            this.c = version;
        } else {
            throw rethrow(FormatError.getInstance());
        }
        return version;
    }

    public k_2(FirebaseMessaging firebaseMessaging, Subscriber subscriber) {
        this.d = firebaseMessaging;
        this.b = subscriber;
    }

    public void g() {
        if (((FormatInfo) this.d) == null) {
            return;
        }
        // Does nothing until e() has cached format info; its mask index picks the pattern, and
        // each module that pattern selects is flipped.
        MaskPattern mask = MaskPattern.values()[((FormatInfo) this.d).maskIndex];
        BitGrid grid = (BitGrid) this.b;
        int size = grid.size;
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (mask.isMasked(i, j)) {
                    grid.flip(j, i);
                }
            }
        }
    }

    /**
     * Equal-length arrays hold counts in b, the flags reported last time in c and the result
     * buffer in d; a starts false, so b() returns null until a is set.
     */
    public k_2(int count) {
        this.b = new long[count];
        this.c = new boolean[count];
        this.d = new int[count];
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
