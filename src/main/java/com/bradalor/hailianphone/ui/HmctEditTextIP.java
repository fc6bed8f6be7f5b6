/*
 * Lets the user enter a server address in one of two forms, chosen from the stored use-HTTPS
 * setting: a single free-text field, or four separate fields for the dotted parts of an IPv4
 * address. In the four-field form, a text watcher on each field keeps a trimmed, dot-free copy of
 * its text in text1 to text4, checks three-digit values against 255, and moves focus forward. Key
 * listeners move focus back when Delete is pressed in an empty field. getText joins the four
 * copies with dots, and setIpText splits an address back into the fields, which runs the same
 * watchers; each field change is also passed to the optional onIpChangedListener.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.HelpUtils;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPSettingUtils;

public class HmctEditTextIP extends LinearLayout {
    private final String TAG = "HmctEditTextIP";
    private EditText Edit1;
    private EditText Edit2;
    private EditText Edit3;
    private EditText Edit4;
    /**
     * Cached text of each field, trimmed and with dots removed; each stays null until its field
     * first changes, and getText reads these instead of the fields themselves.
     */
    private String text1;
    private String text2;
    private String text3;
    private String text4;
    /**
     * Scratch result of getText, rebuilt on every call.
     */
    private String text;
    private Context context;
    /**
     * Optional; while null, edits are not reported to anyone.
     */
    private onIpChangedListener mIpChangedListener = null;

    private LinearLayout httpLinear;
    private LinearLayout httpsLinear;
    private EditText httpsEt;

    public HmctEditTextIP(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.edit_text_ip, this);
        this.context = context;
        Edit1 = (EditText) findViewById(R.id.edit1);
        Edit2 = (EditText) findViewById(R.id.edit2);
        Edit3 = (EditText) findViewById(R.id.edit3);
        Edit4 = (EditText) findViewById(R.id.edit4);

        // Puts each cursor after any text the layout already holds, so typing appends.
        Edit1.setSelection(Edit1.getText().length());
        Edit2.setSelection(Edit2.getText().length());
        Edit3.setSelection(Edit3.getText().length());
        Edit4.setSelection(Edit4.getText().length());

        httpLinear = (LinearLayout) findViewById(R.id.http_li);
        httpsLinear = (LinearLayout) findViewById(R.id.https_li);
        httpsEt = (EditText) findViewById(R.id.https_et);

        // The setting is read once here to pick the visible row and to decide whether init runs;
        // getText and setIpText read it again on each call, so they follow its current value.
        if (SPSettingUtils.getUseHttps(context)) {
            httpsLinear.setVisibility(VISIBLE);
            httpLinear.setVisibility(GONE);
        } else {
            httpsLinear.setVisibility(GONE);
            httpLinear.setVisibility(VISIBLE);
            init(context);
        }
    }

    /**
     * Should run at most once, since each call adds another set of text watchers; the constructor
     * calls it only in the four-field form.
     */
    private void init(final Context context) {
        Edit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // A typed dot ends the part: the cached value drops the dot, so "19." caches "19".
                if (s.toString().lastIndexOf(".") != -1) {
                    text1 = Edit1.getText().toString().replace(".", "").trim();
                } else {
                    text1 = s.toString().trim();
                }
                if (s.toString().lastIndexOf(".") != -1) {
                    // Writing the dot-free text back re-enters this watcher with "19", which has
                    // no dot and only two characters, so that nested pass just caches it and
                    // notifies the listener before focus moves on to the second field.
                    Edit1.setText(Edit1.getText().toString().replace(".", ""));
                    if (HelpUtils.isWriteCard()) {
                        Edit2.setFocusable(true);
                        Edit2.requestFocus();
                    } else {
                        Edit2.setFocusable(true);
                        Edit2.requestFocus();
                    }

                } else if (s.length() > 2) {
                    if (Integer.parseInt(text1) > 255) {
                        Toast.makeText(context, "请输入合法的ip地址", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (HelpUtils.isWriteCard()) {
                            Edit2.setFocusable(true);
                            Edit2.requestFocus();
                        } else {
                            Edit2.setFocusable(true);
                            Edit2.requestFocus();
                        }

                    }

                }

                // Called on every edit with this field's own text, not the joined address; callers
                // wanting the whole address use getText.
                if (mIpChangedListener != null) {
                    mIpChangedListener.onIpChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rules as the first field, caching into text2 and moving focus to the third field.
        Edit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().lastIndexOf(".") != -1) {
                    text2 = Edit2.getText().toString().replace(".", "").trim();
                } else {
                    text2 = s.toString().trim();
                }
                if (s.toString().lastIndexOf(".") != -1) {
                    Edit2.setText(Edit2.getText().toString().replace(".", ""));
                    if (HelpUtils.isWriteCard()) {
                        Edit3.setFocusable(true);
                        Edit3.requestFocus();
                    } else {
                        Edit3.setFocusable(true);
                        Edit3.requestFocus();
                    }
                } else if (s.length() > 2) {
                    if (Integer.parseInt(text2) > 255) {
                        Toast.makeText(context, "请输入合法的ip地址", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (HelpUtils.isWriteCard()) {
                            Edit3.setFocusable(true);
                            Edit3.requestFocus();
                        } else {
                            Edit3.setFocusable(true);
                            Edit3.requestFocus();
                        }

                    }

                }

                if (mIpChangedListener != null) {
                    mIpChangedListener.onIpChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rules again, caching into text3 and moving focus to the fourth field.
        Edit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s.toString().lastIndexOf(".") != -1) {
                    text3 = Edit3.getText().toString().replace(".", "").trim();
                } else {
                    text3 = s.toString().trim();
                }
                if (s.toString().lastIndexOf(".") != -1) {
                    Edit3.setText(Edit3.getText().toString().replace(".", ""));
                    if (HelpUtils.isWriteCard()) {
                        Edit4.setFocusable(true);
                        Edit4.requestFocus();
                    } else {
                        Edit4.setFocusable(true);
                        Edit4.requestFocus();
                    }

                } else if (s.length() > 2) {
                    if (Integer.parseInt(text3) > 255) {
                        Toast.makeText(context, "请输入合法的ip地址", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (HelpUtils.isWriteCard()) {
                            Edit4.setFocusable(true);
                            Edit4.requestFocus();
                        } else {
                            Edit4.setFocusable(true);
                            Edit4.requestFocus();
                        }

                    }

                }

                if (mIpChangedListener != null) {
                    mIpChangedListener.onIpChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The last field has no next field, so it only caches its text and warns when a
        // three-character value without a dot is above 255.
        Edit4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                text4 = s.toString().trim();
                if (s.length() > 2 && text4.indexOf('.') == -1) {
                    if (Integer.parseInt(text4) > 255) {
                        Toast.makeText(context, "请输入合法的ip地址", Toast.LENGTH_LONG)
                                .show();
                    }

                }

                if (mIpChangedListener != null) {
                    mIpChangedListener.onIpChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Delete in an empty second field jumps back to the end of the first field, so further
        // deletes erase there; emptiness comes from the cached text2, which is null until the
        // field is first edited.
        Edit2.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((text2 == null || text2.isEmpty()) && keyCode == KeyEvent.KEYCODE_DEL) {
                    if (HelpUtils.isWriteCard()) {
                        Edit1.setFocusable(true);
                        Edit1.requestFocus();
                        Edit1.setSelection(Edit1.getText().length());
                    } else {
                        Edit1.setFocusable(true);
                        Edit1.requestFocus();
                        Edit1.setSelection(Edit1.getText().length());
                    }

                }
                // Returning false leaves the key to the field's normal handling, so the delete
                // itself still happens.
                return false;
            }
        });
        // Same backward step, from the third field to the second.
        Edit3.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((text3 == null || text3.isEmpty()) && keyCode == KeyEvent.KEYCODE_DEL) {
                    if (HelpUtils.isWriteCard()) {
                        Edit2.setFocusable(true);
                        Edit2.requestFocus();
                        Edit2.setSelection(Edit2.getText().length());
                    } else {
                        Edit2.setFocusable(true);
                        Edit2.requestFocus();
                        Edit2.setSelection(Edit2.getText().length());
                    }

                }
                return false;
            }
        });
        // Same backward step, from the fourth field to the third.
        Edit4.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((text4==null || text4.isEmpty()) && keyCode == KeyEvent.KEYCODE_DEL) {
                    if (HelpUtils.isWriteCard()) {
                        Edit3.setFocusable(true);
                        Edit3.requestFocus();
                        Edit3.setSelection(Edit3.getText().length());
                    } else {
                        Edit3.setFocusable(true);
                        Edit3.requestFocus();
                        Edit3.setSelection(Edit3.getText().length());
                    }

                }
                return false;
            }
        });

    }

    public String getText() {
        if (SPSettingUtils.getUseHttps(context)) {
            return httpsEt.getText().toString();
        } else {
            if (!TextUtils.isEmpty(text1) && !TextUtils.isEmpty(text2)
                    && !TextUtils.isEmpty(text3) && !TextUtils.isEmpty(text4)) {
                text = text1 + "." + text2 + "." + text3 + "." + text4;
            } else {
                text = "";
            }

            return text;
        }

    }

    /**
     * Null or empty input does nothing; in the four-field form the address must split into exactly
     * four parts, otherwise it is only logged and the fields keep their old text.
     */
    public void setIpText(String ip) {
        Logger.d(TAG, "[HmctEditTextIP] ip : " + ip);
        if (SPSettingUtils.getUseHttps(context)) {
            httpsEt.setText(ip);
        } else {
            if (!TextUtils.isEmpty(ip)) {
                final String[] arrayIpField = ip.split("\\.");
                if (4 == arrayIpField.length) {
                    // Each setText fires that field's watcher, which refreshes the cached part,
                    // may move focus and notifies the listener, so getText reflects the new
                    // address afterwards.
                    Edit1.setText(arrayIpField[0]);
                    Edit2.setText(arrayIpField[1]);
                    Edit3.setText(arrayIpField[2]);
                    Edit4.setText(arrayIpField[3]);
                    // Focus ends on the last field whatever the watchers did along the way.
                    Edit4.setFocusable(true);
                    Edit4.requestFocus();
                } else {
                    Logger.d(TAG, "[HmctEditTextIP] ip invalid: " + ip);
                }
            }
        }

    }

    /**
     * Receives the text of whichever single field just changed.
     */
    public interface onIpChangedListener {
        public void onIpChanged(CharSequence s);
    }

    public void setOnIpChangedListener(onIpChangedListener ipChangedListener) {
        mIpChangedListener = ipChangedListener;
    }
}
