/*
 * Gathers one-line static wrappers over framework calls from newer Android APIs: BLE writes that
 * pass the value directly, boring-layout measuring and building, casts of plain Objects to
 * listener and callback types, typed parcel reads of MapLibre LatLng and LatLngBounds, and
 * line-break config builders. Each forwards its arguments, adding only the fixed flags and
 * reordering noted below.
 */
package au.net.solraro.aeryx.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.graphics.text.LineBreakConfig;
import android.os.Parcel;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorBoundsInfo;
import android.window.OnBackInvokedCallback;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

/** Static wrappers around framework methods added in recent Android versions. */
public abstract class FrameworkCompat {

    public static int writeCharacteristic(
            BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic,
            byte[] value) {
        // Returns the framework's status code, always using the default write type, which asks the
        // peripheral for a response.
        return gatt.writeCharacteristic(characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    public static void writeDescriptor(
            BluetoothGatt gatt,
            BluetoothGattDescriptor descriptor,
            byte[] value) {
        // The status code the framework call returns is dropped here.
        gatt.writeDescriptor(descriptor, value);
    }

    public static BoringLayout.Metrics measureBoring(
            CharSequence text,
            TextPaint paint,
            TextDirectionHeuristic textDir) {
        // True requests fallback line spacing and null lets the framework allocate the Metrics;
        // the result is null when the text is not boring.
        return BoringLayout.isBoring(text, paint, textDir, true, null);
    }

    public static BoringLayout createBoringLayout(
            CharSequence text,
            TextPaint paint,
            int width,
            Layout.Alignment align,
            float spacingMult,
            float spacingAdd,
            BoringLayout.Metrics metrics,
            boolean includePad,
            boolean fallbackLineSpacing,
            TextUtils.TruncateAt ellipsize,
            int ellipsizedWidth) {
        // The framework constructor takes fallbackLineSpacing last, after ellipsize and
        // ellipsizedWidth, so the arguments are reordered here.
        return new BoringLayout(
                text,
                paint,
                width,
                align,
                spacingMult,
                spacingAdd,
                metrics,
                includePad,
                ellipsize,
                ellipsizedWidth,
                fallbackLineSpacing);
    }

    public static AccessibilityManager.AccessibilityServicesStateChangeListener asAccessibilityListener(
            Object listener) {
        // Unchecked cast, so an object of another type throws ClassCastException.
        return (AccessibilityManager.AccessibilityServicesStateChangeListener) listener;
    }

    public static EditorBoundsInfo.Builder createEditorBoundsInfoBuilder() {
        return new EditorBoundsInfo.Builder();
    }

    public static OnBackInvokedCallback asBackInvokedCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    public static Object readLatLng(Parcel parcel, ClassLoader loader) {
        // The class argument restricts the read to LatLng while the result is handed back as a
        // plain Object.
        return parcel.readParcelable(loader, LatLng.class);
    }

    public static Object readLatLngBounds(Parcel parcel, ClassLoader loader) {
        return parcel.readParcelable(loader, LatLngBounds.class);
    }

    public static LineBreakConfig.Builder createLineBreakConfigBuilder() {
        return new LineBreakConfig.Builder();
    }

    public static void setLineBreakConfig(StaticLayout.Builder builder, LineBreakConfig config) {
        builder.setLineBreakConfig(config);
    }
}
