/*
 * Stand-in for the contrarywind wheel picker's number adapter (not served by any registry here):
 * the whole numbers from min to max, both included.
 */
package com.contrarywind.adapter;

/**
 * Implements no WheelAdapter interface, unlike the library's class.
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public Object getItem(int index) {
        return index >= 0 && index < getItemsCount() ? minValue + index : 0;
    }
}
