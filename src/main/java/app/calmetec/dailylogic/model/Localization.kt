package app.calmetec.dailylogic.model

/** Translates an English string literal through [DLLoc]. */
fun L(en: String): String = DLLoc.t(en)

/** The displayed name of a [Difficulty]. */
val Difficulty.localizedName: String get() = L(raw)
