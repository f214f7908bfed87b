package au.net.solraro.aeryx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each entry wraps a body in a single shared instance, so the same lambda object is handed to
 * Compose on every recomposition instead of a new one being allocated.
 */
internal object ComposableSingletonsMessagesScreen {
    internal val lambda_1: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-268949595, false, ComposableSingletonsMessagesScreen1)
    /**
     * The three-argument shape takes a LazyItemScope receiver, so this entry fits as the content
     * of a lazy list item. The two-argument entries take no receiver and fit ordinary slots.
     */
    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(-171624988, false, ComposableSingletonsMessagesScreen12)
    internal val lambda_3: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(-1789065438, false, ComposableSingletonsMessagesScreen15)
    internal val lambda_4: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1854343747, false, ComposableSingletonsMessagesScreen16)
    internal val lambda_5: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-515580324, false, ComposableSingletonsMessagesScreen17)
    internal val lambda_6: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(-1927036133, false, ComposableSingletonsMessagesScreen18)
    internal val lambda_7: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(-1509147431, false, ComposableSingletonsMessagesScreen19)
    internal val lambda_8: Function2<Composer, Int, Any?> =
        composableLambdaInstance(182907060, false, ComposableSingletonsMessagesScreen20)
    internal val lambda_9: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1755632237, false, ComposableSingletonsMessagesScreen21)
    internal val lambda_10: Function2<Composer, Int, Any?> =
        composableLambdaInstance(756627797, false, ComposableSingletonsMessagesScreen2)
    internal val lambda_11: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-233036089, false, ComposableSingletonsMessagesScreen3)
    internal val lambda_12: Function2<Composer, Int, Any?> =
        composableLambdaInstance(773001520, false, ComposableSingletonsMessagesScreen4)
    internal val lambda_13: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1047776876, false, ComposableSingletonsMessagesScreen5)
    internal val lambda_14: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-2024609296, false, ComposableSingletonsMessagesScreen6)
    internal val lambda_15: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(479028136, false, ComposableSingletonsMessagesScreen7)
    internal val lambda_16: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(323047594, false, ComposableSingletonsMessagesScreen8)
    internal val lambda_17: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1881944657, false, ComposableSingletonsMessagesScreen9)
    internal val lambda_18: Function2<Composer, Int, Any?> =
        composableLambdaInstance(-1959934928, false, ComposableSingletonsMessagesScreen10)
    internal val lambda_19: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(1988549265, false, ComposableSingletonsMessagesScreen11)
    internal val lambda_20: Function3<LazyItemScope, Composer, Int, Any?> =
        composableLambdaInstance(-1879863533, false, ComposableSingletonsMessagesScreen13)
    internal val lambda_21: Function2<Composer, Int, Any?> =
        composableLambdaInstance(836427480, false, ComposableSingletonsMessagesScreen14)
}
