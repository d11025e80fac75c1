/*
 * Callback that Monitor invokes when a touch ends as a tap, with one or two fingers.
 */
package com.tutk.IOTC;

public abstract interface MonitorClickListener {
   public abstract void OnClick();
}
