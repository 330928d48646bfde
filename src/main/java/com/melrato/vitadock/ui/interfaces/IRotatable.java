/*
 * Lets a component switch rotation on or off and report it.
 */
package com.melrato.vitadock.ui.interfaces;

/**
 * Defines something rotatable
 */
public interface IRotatable {

    void setRotateEnabled(boolean enabled);
    boolean isRotateEnabled();

}
