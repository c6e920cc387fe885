/*
 * Theme choices stored as raw strings; from turns null or unknown text into SYSTEM.
 */
package app.calmetec.dailylogic.design

enum class DLThemeMode(val raw: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    companion object {
        fun from(raw: String?): DLThemeMode = entries.firstOrNull { it.raw == raw } ?: SYSTEM
    }
}
