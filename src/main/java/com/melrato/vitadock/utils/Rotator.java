package com.melrato.vitadock.utils;

/**
 * Content rotator of FluidBubble and RotatableLinearLayout. Those classes only declare fields of
 * this type and never create or call one, so it has no members.
 */
public class Rotator {
}
