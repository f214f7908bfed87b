/*
 * Abstract JsonDecoder base whose subclasses all share one static SharedPool, built with 4.
 */
package androidx.room;

import codec.JsonDecoder;
import pools.SharedPool;

public abstract class a0_2 implements JsonDecoder {
    public static final SharedPool d = new SharedPool(4);
}
