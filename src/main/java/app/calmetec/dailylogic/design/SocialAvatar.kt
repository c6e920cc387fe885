package app.calmetec.dailylogic.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Avatar palette; [index] picks a stable colour from it. */
private val SOCIAL_AVATAR_PALETTE: List<Color> = listOf(
    Color(0xFF5A57E6),
    Color(0xFF1FC94C),
    Color(0xFFF4603E),
    Color(0xFFF2A60C),
    Color(0xFF14B8A6),
    Color(0xFFEC4899),
    Color(0xFF8B5CF6),
    Color(0xFF3B82F6),
)

/** Avatar colour at position [index], wrapping modulo the palette's length. */
fun socialAvatarColor(index: Int): Color {
    val n = SOCIAL_AVATAR_PALETTE.size
    // Kotlin's % keeps the sign of the dividend, so adding n makes negative indices wrap too:
    // index -1 gives (-1 + 8) % 8 = 7, the last color.
    return SOCIAL_AVATAR_PALETTE[((index % n) + n) % n]
}

/** First letter or digit of the name as the avatar's initial; "?" if there is none. */
private fun initialOf(name: String): String =
    name.trim().firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"

/** Round avatar with the name's initial, filled with the palette colour at the same index. */
@Composable
fun SocialAvatar(index: Int, name: String, size: Dp = 44.dp) {
    // The clip must come before the background, or the fill would paint the full square instead of
    // the circle.
    Box(
        Modifier
            .size(size)
            .clip(CircleShape)
            .background(socialAvatarColor(index)),
        contentAlignment = Alignment.Center,
    ) {
        // The initial scales with the avatar diameter: 44 × 0.42 = 18.48.
        Text(
            initialOf(name),
            color = Color.White,
            style = dl(size.value * 0.42, DLWeight.heavy),
        )
    }
}
