/*
 * Pairs Wi-Fi values and status with the views that show them. Callers set the plain fields and
 * assign every view, then call updateViews to copy ssid, bssid, status text and button state onto
 * the screen.
 */
package com.dalleren.zhihuichao.esp;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * View model bind to views
 */
class EspTouchViewModel
{
    String ssid;
    byte[] ssidBytes;
    String bssid;
    CharSequence statusText;
    boolean buttonEnabled;

    RadioGroup typeGroup;
    TextView statusView;
    Button confirmButton;

    TextView ssidView;
    EditText passwordEdit;
    TextView bssidView;
    EditText secondEdit;
    void updateViews()
    {
        ssidView.setText(ssid);
        bssidView.setText(bssid);
        statusView.setText(statusText);
        confirmButton.setEnabled(buttonEnabled);
    }

    @Override
    public String toString()
    {
        // Only ssid and bssid appear in the text, while password and views are left out.
        return "EspTouchViewModel{" + "ssid='" + ssid + '\''
                + ", bssid='" + bssid + '\'' + '}';
    }
}
