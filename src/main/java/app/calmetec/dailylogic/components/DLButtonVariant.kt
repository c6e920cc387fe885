/*
 * Four button styles that DLButton maps to colours and border.
 */
package app.calmetec.dailylogic.components

enum class DLButtonVariant { ACCENT, INK, GHOST, SOFT }
