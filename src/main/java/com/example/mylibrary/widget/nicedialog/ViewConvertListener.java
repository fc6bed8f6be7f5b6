package com.example.mylibrary.widget.nicedialog;

/**
 * Binds a NiceDialog's views each time its layout is inflated.
 */
public abstract class ViewConvertListener {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
