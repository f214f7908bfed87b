/*
 * Provides one composable lambda that shows a short warning that clearing cannot be undone.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal val clearConversationWarningLambda = composableLambdaInstance(1126534499, false) @Composable {
    Text(
        text = "This can't be undone.",
    )
}
