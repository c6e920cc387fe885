/*
 * Closed set of screen identifiers, from onboarding through match.
 */
package app.calmetec.dailylogic

enum class Screen { ONBOARDING, HOME, GAME, WIN, PAYWALL, CHALLENGE_RESULT, MATCH }
