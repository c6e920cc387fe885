package app.calmetec.dailylogic.design

import androidx.compose.ui.graphics.Color

// CSS-angle gradient: 0° = bottom→top, 90° = left→right.
fun dlGradient(angle: Double, colors: List<Color>): DLAngularGradient =
    DLAngularGradient(angle, colors)

// Two-colour gradient at 150°, running roughly top→bottom.
fun gameGradient(topHex: Long, bottomHex: Long): DLAngularGradient =
    dlGradient(150.0, listOf(dlColor(topHex), dlColor(bottomHex)))
