/*
 * Provides one composable lambda that draws the filled delete icon, labelled for accessibility as
 * clearing all message history.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Built once as a top-level value, so callers reuse one instance.
 */
internal val clearAllHistoryIconLambda = composableLambdaInstance(837040047, false) @Composable {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = "Clear all message history",
    )
}
