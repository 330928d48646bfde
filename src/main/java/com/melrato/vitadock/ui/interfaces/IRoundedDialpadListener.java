package com.melrato.vitadock.ui.interfaces;

/**
 * Listens for value changes of a rounded dial pad
 */
public interface IRoundedDialpadListener {

    /**
     * Receives the dial pad's value after each change, as a double.
     */
    void onValueChanged(double value);

}
