/*
 * Callback through which a leaderboard view starts loading its entries.
 */
package com.rensario.wordhero.Leaderboards;

public interface LeaderboardFetchListener<T> {
    void Fetch();
}
