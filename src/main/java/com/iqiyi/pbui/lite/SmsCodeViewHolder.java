/*
 * Runs a six-box SMS code entry in which each EditText holds one digit and currentIndex marks the
 * box that takes the next one, with a matching line view per box. Key presses, pastes and fillCode
 * write into a box, and that box's watcher then moves currentIndex, toggles the line and moves
 * focus. Digits queued in pendingCode are written one per watcher pass, so a whole code cascades
 * across the boxes, and the sixth digit calls onRetry.
 */
package com.iqiyi.pbui.lite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class SmsCodeViewHolder {
    private VerifyActionListener listener;

    public TextView verifyCodeText;
    public TextView smsPhoneText;
    /**
     * Index i here matches index i in cooldownLines.
     */
    public ArrayList<EditText> codeBlocks;
    public ArrayList<View> cooldownLines;
    /**
     * Runs from 0 to 5 while filling, and is 6 once the sixth digit is in.
     */
    public int currentIndex;
    /**
     * Digits still to write. Each watcher pass takes the first one, and this is set to null after
     * the last.
     */
    public String pendingCode;

    /**
     * While true, delete resets the lines instead of clearing a digit. Only the reset handler
     * clears it here.
     */
    public boolean inCooldown = false;

    /**
     * Last five digits of a six-character paste, held until the watcher moves them into
     * pendingCode.
     */
    private String pastedCode = "";

    public Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            resetHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Message 0 re-enables and deselects every line and ends the cooldown. It also drops queued
     * runs of resetTask, so the reset is not repeated.
     */
    public Handler resetHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                removeCallbacks(resetTask);
                for (View view : cooldownLines) {
                    view.setEnabled(true);
                    view.setSelected(false);
                }
                inCooldown = false;
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * body must contain all the box and line ids, because every box then gets the same listeners.
     */
    public SmsCodeViewHolder(View body, VerifyActionListener listener) {
        this.listener = listener;
        this.codeBlocks = new ArrayList<>();
        this.cooldownLines = new ArrayList<>();
        this.currentIndex = 0;
        this.codeBlocks.add((EditText) body.findViewById(R.id.enter_pwd_block1));
        this.codeBlocks.add((EditText) body.findViewById(R.id.enter_pwd_block2));
        this.codeBlocks.add((EditText) body.findViewById(R.id.enter_pwd_block3));
        this.codeBlocks.add((EditText) body.findViewById(R.id.enter_pwd_block4));
        this.codeBlocks.add((EditText) body.findViewById(R.id.enter_pwd_block5));
        this.codeBlocks.add((EditText) body.findViewById(R.id.enter_pwd_block6));

        this.cooldownLines.add(body.findViewById(R.id.vcode_line1));
        this.cooldownLines.add(body.findViewById(R.id.vcode_line2));
        this.cooldownLines.add(body.findViewById(R.id.vcode_line3));
        this.cooldownLines.add(body.findViewById(R.id.vcode_line4));
        this.cooldownLines.add(body.findViewById(R.id.vcode_line5));
        this.cooldownLines.add(body.findViewById(R.id.vcode_line6));

        for (EditText codeBlock : this.codeBlocks) {
            // There is one watcher per box, so the lengths saved in beforeTextChanged belong to
            // that box.
            codeBlock.addTextChangedListener(new SmsCodeTextWatcher());
            codeBlock.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Reports the box at currentIndex, which need not be the one that gained
                    // focus.
                    if (b) {
                        listener.onViewClick(getCurrentBlock());
                    }
                }
            });
            codeBlock.setKeyListener(new KeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                public boolean onKeyDown(View view, Editable editable, int i, KeyEvent keyEvent) {
                    return false;
                }

                @Override
                public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
                    // Delete never edits this box. In cooldown it sends the reset message;
                    // otherwise it clears the box before currentIndex, and that box's watcher
                    // steps back. After six digits currentIndex is 6, so delete clears box 5 and
                    // the index returns to 5.
                    if(keyCode == KeyEvent.KEYCODE_DEL) {
                        if (inCooldown) {
                            resetHandler.sendEmptyMessage(0);
                        } else {
                            if (!(currentIndex == 0)) {
                                codeBlocks.get(currentIndex - 1).setText(null);
                            }
                        }
                        return true;
                    } else if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        // KEYCODE_7 minus KEYCODE_0 gives 7, which is appended as "7" to the
                        // current box.
                        getCurrentBlock().getText().append(keyCode - KeyEvent.KEYCODE_0 + "");
                        return false;
                    }
                    return false;
                }

                @Override
                public boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
                    return false;
                }

                @Override
                public void clearMetaKeyState(View view, Editable editable, int i) {

                }
            });
            // This filter runs before the one-character length filter, so it sees the whole pasted
            // text, and one non-digit rejects all of it.
            codeBlock.setFilters(new InputFilter[] {new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    for (int j = start; j < end; j++) {
                        if (!Character.isDigit(source.charAt(j))) {
                            return "";
                        }
                    }
                    // Pasting 123456 saves 23456 here, while the box keeps only 1 after the length
                    // filter.
                    if (end == 6) {
                        pastedCode = String.valueOf(source.subSequence(1, end));
                    }
                    return null;
                }
            }, new InputFilter.LengthFilter(1)});
        }

        // Tapping the box row reports the current box, as focus does, and records the click for
        // analytics.
        View editcase = body.findViewById(R.id.enter_pwd_edits);
        editcase.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                listener.onViewClick(getCurrentBlock());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        smsPhoneText = (TextView) body.findViewById(R.id.tv_sms_phone);
        verifyCodeText = (TextView) body.findViewById(R.id.tv_verify_code);
        verifyCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                listener.onConfirm();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    /**
     * One character added moves forward and one removed moves back. Any other change leaves
     * currentIndex alone.
     */
    private class SmsCodeTextWatcher implements TextWatcher{
        int oldLength;
        int newLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            newLength = after;
            oldLength = count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change, in either direction, calls onBack while EditTextStyler is enabled.
            if (EditTextStyler.isEnabled()) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (newLength == oldLength + 1) { // 增加
                cooldownLines.get(currentIndex).setEnabled(false);
                if (currentIndex == 5) {
                    listener.onRetry();
                    // moves past the last block; getCurrentBlock() then keeps returning the last one
                    currentIndex++;
                } else {
                    currentIndex+=1;
                    getCurrentBlock().requestFocus();
                    // A saved paste is used only on the step from box 0 to box 1, and only when no
                    // fillCode digits are queued.
                    if (pendingCode == null && !StringUtils.isEmpty(pastedCode) && currentIndex == 1 && pastedCode.length() == 5) {
                        pendingCode = pastedCode;
                        pastedCode = "";
                    }
                    // Writing the next box re-enters that box's watcher, which advances and takes
                    // the following digit. With 23456 queued, boxes 1 to 5 fill and the chain ends
                    // at index 6 with onRetry.
                    if (pendingCode != null && pendingCode.length() > 0) {
                        char next = pendingCode.charAt(0);
                        if (pendingCode.length() > 1) {
                            pendingCode = pendingCode.substring(1);
                        } else {
                            pendingCode = null;
                        }
                        getCurrentBlock().setText(String.valueOf(next));
                    }
                }
            } else if (newLength == oldLength - 1) { // 减少
                // At box 0 the index stays 0, so the first line is re-enabled and the first box
                // keeps focus.
                if (!(currentIndex == 0)) {
                    currentIndex-=1;
                }
                cooldownLines.get(currentIndex).setEnabled(true);
                getCurrentBlock().requestFocus();
            }
        }
    }

    /**
     * Maps index 6 back to the last box.
     */
    public EditText getCurrentBlock() {
        if (currentIndex > 5) {
            return codeBlocks.get(currentIndex - 1);
        }
        return codeBlocks.get(currentIndex);
    }

    /**
     * code must be non-empty. The first digit goes in now and the rest are queued for the watcher,
     * so 482913 writes 4 and queues 82913. A one-digit code leaves pendingCode unchanged.
     */
    public void fillCode(String code) {
        LogUtils2.logFormatted("SmsCodeViewHolder--> ", "the parse date is : ", code);
        char tempCode = code.charAt(0);
        if (code.length() > 1) {
            this.pendingCode = code.substring(1);
        }
        EditText block = getCurrentBlock();
        block.setText(String.valueOf(tempCode));
        block.setSelection(block.getText().length());
    }

}
