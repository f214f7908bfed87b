/*
 * Another empty abstract OpenHelperProvider base, declaring nothing beyond the interface.
 */
package androidx.room;

import sqlite.OpenHelperProvider;

public abstract class y_2 implements OpenHelperProvider {
}
