package app.calmetec.dailylogic.games
