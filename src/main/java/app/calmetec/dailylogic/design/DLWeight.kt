/*
 * Gives font weights short names for call sites; heavy maps to ExtraBold, while Black stays
 * available as black.
 */
package app.calmetec.dailylogic.design

import androidx.compose.ui.text.font.FontWeight

/** Named font weights for readable call sites. */
object DLWeight {
    val medium: FontWeight = FontWeight.Medium
    val semibold: FontWeight = FontWeight.SemiBold
    val bold: FontWeight = FontWeight.Bold
    val heavy: FontWeight = FontWeight.ExtraBold
    val black: FontWeight = FontWeight.Black
    val regular: FontWeight = FontWeight.Normal
}
