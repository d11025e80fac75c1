/*
 * Stand-in for the colour picker library's ColorEnvelope (com.skydoves.colorpickerview): a picked
 * colour, as an int and as its hex code.
 */
package com.skydoves.colorpickerview;

public class ColorEnvelope {

    private final int color;

    public ColorEnvelope(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** AARRGGBB, upper case. */
    public String getHexCode() {
        return String.format("%08X", color);
    }
}
