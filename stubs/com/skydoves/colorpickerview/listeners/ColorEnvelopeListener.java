/*
 * Stand-in for the colour picker library's ColorEnvelopeListener (com.skydoves.colorpickerview):
 * told each colour the picker selects.
 */
package com.skydoves.colorpickerview.listeners;

import com.skydoves.colorpickerview.ColorEnvelope;

public interface ColorEnvelopeListener extends ColorListener {
    void onColorSelected(ColorEnvelope envelope, boolean fromUser);
}
