/*
 * Process-wide singleton holding one selected row index; it starts at -1, and GameBoard resets it
 * to -1 at each new game.
 */
package com.pribetor.mastermind;

public class SelectedRow {
    private static SelectedRow instance = new SelectedRow();

    int selection = -1;

    private SelectedRow() {
    }

    public static SelectedRow getInstance() {
        return instance;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int row) {
        selection = row;
    }
}
