/*
 * Shared fixed dimensions: a corner radius and a maximum content width.
 */
package app.calmetec.dailylogic.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object DL {
    val radius: Dp = 28.dp
    val contentMaxWidth: Dp = 460.dp
}
