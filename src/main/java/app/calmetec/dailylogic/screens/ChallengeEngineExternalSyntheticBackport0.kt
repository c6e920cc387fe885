/*
 * Declares an empty class with no members or behaviour.
 */
package app.calmetec.dailylogic.screens

class ChallengeEngineExternalSyntheticBackport0
