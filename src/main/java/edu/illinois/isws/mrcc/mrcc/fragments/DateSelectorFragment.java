/*
 * Implemented by fragments that receive the date picked in a date dialog.
 */
package edu.illinois.isws.mrcc.mrcc.fragments;

public interface DateSelectorFragment {
    public void setDate(int year, int month, int day);
}
