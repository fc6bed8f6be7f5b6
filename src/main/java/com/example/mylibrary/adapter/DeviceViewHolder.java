/*
 * Caches the name and MAC TextViews of one device row.
 */
package com.example.mylibrary.adapter;

import android.widget.TextView;

final class DeviceViewHolder {
    TextView nameText;
    TextView macText;
}
