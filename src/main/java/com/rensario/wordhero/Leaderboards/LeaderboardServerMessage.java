/*
 * Callback that passes a server's text message to a leaderboard view.
 */
package com.rensario.wordhero.Leaderboards;

public interface LeaderboardServerMessage {
    void MessageFromServer(String message);
}
