/*
 * Carries no state or arguments: each call only signals that its event happened.
 */
package com.pribetor.mastermind.util;

/**
 * Game events the board receives from GuessRowAdapter.
 */
public interface GameCallback {
    void onWin();

    void onLose();

    void revealCode();
}
