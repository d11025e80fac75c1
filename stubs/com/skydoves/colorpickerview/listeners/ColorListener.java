/*
 * Stand-in for the colour picker library's ColorListener (com.skydoves.colorpickerview): what
 * ColorPickerView.setColorListener takes.
 */
package com.skydoves.colorpickerview.listeners;

public interface ColorListener {
}
