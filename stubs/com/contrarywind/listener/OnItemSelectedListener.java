/*
 * Stand-in for the contrarywind wheel picker's selection listener (not served by any registry
 * here): told the index the wheel came to rest on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
