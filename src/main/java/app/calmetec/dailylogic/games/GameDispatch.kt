/*
 * Turns a game identifier into an engine, then picks the board and input composables that draw and
 * drive that engine. Control runs one way: makeEngine builds an engine from an identifier,
 * difficulty and seed, and the screen hands that same object to GameBoard and GameControls. Both
 * composables choose a branch by the engine's runtime class, and their two lists pair each engine
 * class with its board and its controls in the same order. Adding a game therefore takes a
 * matching branch in all three functions.
 */
package app.calmetec.dailylogic.games

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.calmetec.dailylogic.gameui.BinairoBoard
import app.calmetec.dailylogic.gameui.BinairoControls
import app.calmetec.dailylogic.gameui.CodeBoard
import app.calmetec.dailylogic.gameui.CodeControls
import app.calmetec.dailylogic.gameui.CountBoard
import app.calmetec.dailylogic.gameui.CountControls
import app.calmetec.dailylogic.gameui.EquationBoard
import app.calmetec.dailylogic.gameui.EquationControls
import app.calmetec.dailylogic.gameui.FutoshikiBoard
import app.calmetec.dailylogic.gameui.FutoshikiControls
import app.calmetec.dailylogic.gameui.HanoiBoard
import app.calmetec.dailylogic.gameui.HanoiControls
import app.calmetec.dailylogic.gameui.HitoriBoard
import app.calmetec.dailylogic.gameui.HitoriControls
import app.calmetec.dailylogic.gameui.LightsOutBoard
import app.calmetec.dailylogic.gameui.LightsOutControls
import app.calmetec.dailylogic.gameui.MathBoard
import app.calmetec.dailylogic.gameui.MathControls
import app.calmetec.dailylogic.gameui.MinesBoard
import app.calmetec.dailylogic.gameui.MinesControls
import app.calmetec.dailylogic.gameui.NonogramBoard
import app.calmetec.dailylogic.gameui.NonogramControls
import app.calmetec.dailylogic.gameui.NumberlinkBoard
import app.calmetec.dailylogic.gameui.NumberlinkControls
import app.calmetec.dailylogic.gameui.QueensBoard
import app.calmetec.dailylogic.gameui.QueensControls
import app.calmetec.dailylogic.gameui.RecallBoard
import app.calmetec.dailylogic.gameui.RecallControls
import app.calmetec.dailylogic.gameui.SchulteBoard
import app.calmetec.dailylogic.gameui.SchulteControls
import app.calmetec.dailylogic.gameui.SequenceBoard
import app.calmetec.dailylogic.gameui.SequenceControls
import app.calmetec.dailylogic.gameui.SkyscrapersBoard
import app.calmetec.dailylogic.gameui.SkyscrapersControls
import app.calmetec.dailylogic.gameui.SlideBoard
import app.calmetec.dailylogic.gameui.SlideControls
import app.calmetec.dailylogic.gameui.StroopBoard
import app.calmetec.dailylogic.gameui.StroopControls
import app.calmetec.dailylogic.gameui.SudokuBoard
import app.calmetec.dailylogic.gameui.SudokuControls
import app.calmetec.dailylogic.gameui.WordleBoard
import app.calmetec.dailylogic.gameui.WordleControls
import app.calmetec.dailylogic.model.Difficulty
import app.calmetec.dailylogic.model.GameId

/** Create a fresh engine instance for the given game. */
fun makeEngine(id: GameId, difficulty: Difficulty, seed: ULong): DailyGameEngine = when (id) {
    // Each engine constructor takes the seed first and the difficulty second, which is the reverse
    // of this function's parameter order, so the arguments are swapped here. The when has no else
    // branch and is used as the return value, so the compiler demands a branch for every GameId. A
    // new identifier will not build until it is mapped here.
    GameId.SUDOKU -> SudokuEngine(seed, difficulty)
    GameId.BINAIRO -> BinairoEngine(seed, difficulty)
    GameId.NONOGRAM -> NonogramEngine(seed, difficulty)
    GameId.QUEENS -> QueensEngine(seed, difficulty)
    GameId.SEQUENCE -> SequenceEngine(seed, difficulty)
    GameId.MINES -> MinesEngine(seed, difficulty)
    GameId.HANOI -> HanoiEngine(seed, difficulty)
    GameId.LIGHTSOUT -> LightsOutEngine(seed, difficulty)
    GameId.SLIDE -> SlideEngine(seed, difficulty)
    GameId.CODE -> CodeEngine(seed, difficulty)
    GameId.FUTOSHIKI -> FutoshikiEngine(seed, difficulty)
    GameId.SKYSCRAPERS -> SkyscrapersEngine(seed, difficulty)
    GameId.MATH -> MathEngine(seed, difficulty)
    GameId.EQUATION -> EquationEngine(seed, difficulty)
    GameId.SCHULTE -> SchulteEngine(seed, difficulty)
    GameId.STROOP -> StroopEngine(seed, difficulty)
    GameId.RECALL -> RecallEngine(seed, difficulty)
    GameId.COUNT -> CountEngine(seed, difficulty)
    GameId.WORDLE -> WordleEngine(seed, difficulty)
    GameId.HITORI -> HitoriEngine(seed, difficulty)
    // Each branch constructs a new object, so two calls with the same arguments give two distinct
    // engines. A caller that wants to keep a game's progress must hold on to the returned instance
    // rather than call this again.
    GameId.NUMBERLINK -> NumberlinkEngine(seed, difficulty)
}

/** The playable board for the given engine. */
@Composable
fun GameBoard(engine: DailyGameEngine, size: Dp) {
    // Matching with `is` smart-casts engine to the concrete class, so each board gets its own
    // engine type and can use that type's members. The same size is passed to every board. There
    // is no else branch, so an engine whose class is not listed matches nothing and no board is
    // drawn. Branches are tried top to bottom, and if one engine class ever extends another, the
    // first matching branch wins.
    when (engine) {
        is SudokuEngine -> SudokuBoard(engine, size)
        is BinairoEngine -> BinairoBoard(engine, size)
        is NonogramEngine -> NonogramBoard(engine, size)
        is QueensEngine -> QueensBoard(engine, size)
        is SequenceEngine -> SequenceBoard(engine, size)
        is MinesEngine -> MinesBoard(engine, size)
        is HanoiEngine -> HanoiBoard(engine, size)
        is LightsOutEngine -> LightsOutBoard(engine, size)
        is SlideEngine -> SlideBoard(engine, size)
        is CodeEngine -> CodeBoard(engine, size)
        is FutoshikiEngine -> FutoshikiBoard(engine, size)
        is SkyscrapersEngine -> SkyscrapersBoard(engine, size)
        is MathEngine -> MathBoard(engine, size)
        is EquationEngine -> EquationBoard(engine, size)
        is SchulteEngine -> SchulteBoard(engine, size)
        is StroopEngine -> StroopBoard(engine, size)
        is RecallEngine -> RecallBoard(engine, size)
        is CountEngine -> CountBoard(engine, size)
        is WordleEngine -> WordleBoard(engine, size)
        is HitoriEngine -> HitoriBoard(engine, size)
        is NumberlinkEngine -> NumberlinkBoard(engine, size)
    }
}

/** The on-screen input controls for the given engine. */
@Composable
fun GameControls(engine: DailyGameEngine) {
    // Uses the same classes in the same order as GameBoard, so an engine always gets the controls
    // of the game whose board it shows. Unlike the board, controls get no size argument. An engine
    // class that is not listed falls through every branch, and no controls appear.
    when (engine) {
        is SudokuEngine -> SudokuControls(engine)
        is BinairoEngine -> BinairoControls(engine)
        is NonogramEngine -> NonogramControls(engine)
        is QueensEngine -> QueensControls(engine)
        is SequenceEngine -> SequenceControls(engine)
        is MinesEngine -> MinesControls(engine)
        is HanoiEngine -> HanoiControls(engine)
        is LightsOutEngine -> LightsOutControls(engine)
        is SlideEngine -> SlideControls(engine)
        is CodeEngine -> CodeControls(engine)
        is FutoshikiEngine -> FutoshikiControls(engine)
        is SkyscrapersEngine -> SkyscrapersControls(engine)
        is MathEngine -> MathControls(engine)
        is EquationEngine -> EquationControls(engine)
        is SchulteEngine -> SchulteControls(engine)
        is StroopEngine -> StroopControls(engine)
        is RecallEngine -> RecallControls(engine)
        is CountEngine -> CountControls(engine)
        is WordleEngine -> WordleControls(engine)
        is HitoriEngine -> HitoriControls(engine)
        is NumberlinkEngine -> NumberlinkControls(engine)
    }
}
