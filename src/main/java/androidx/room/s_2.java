/*
 * Holds one LinkedHashMap whose iteration order the constructor argument picks: 1 puts the most
 * recently used entries last, anything else keeps insertion order.
 */
package androidx.room;

import java.util.LinkedHashMap;

public final class s_2 {
    public final LinkedHashMap a;

    public s_2(int i) {
        switch (i) {
            case 1:
                // Access-ordered map.
                this.a = new LinkedHashMap(0, 0.75f, true);
                break;
            default:
                this.a = new LinkedHashMap();
                break;
        }
    }
}
