package com.velvolia.core.Utils;

/**
 * Symbols passed between the tasks and their listeners: the REST mode of a request (GET, POST),
 * the return symbol of each server task, and the UI events reported back to the screens.
 */
public enum Symbols {
	// REST mode
	GET,
	POST,

	// Server tasks
	GetServer,
	GetNTPtimestamp,
	GetCheckUser,
	CreateUser,
	GetGame,
	PostNewTagline,
	PostScore,
	GetResults,
	GetLeaderboardNow,
	GetLeaderboardHour,
	GetLeaderboardDay,
	GetLeaderboardWeek,
	GetLeaderboardMonth,
	GetLeaderboardTotal,
	GetWidgetInfo,
	FriendGetList,
	FriendAddByName,
	FriendRemove,
	ReportPlayer,

	// UI events
	LeaderboardLoaded,
	MiniBoardSelectionChanged,
	BoardSolverComplete,
	ResultsListWordSelectedForPathDrawing
}
