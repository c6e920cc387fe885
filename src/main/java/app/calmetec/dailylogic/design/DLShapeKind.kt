/*
 * Four shape kinds as plain enum constants with no attached data.
 */
package app.calmetec.dailylogic.design

enum class DLShapeKind { CIRCLE, TRIANGLE, SQUARE, RING }
