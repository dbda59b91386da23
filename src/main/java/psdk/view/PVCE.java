package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.theme.ThemeManager;

/**
 * The input of an SMS verification code: digits only, at most CODE_LENGTH of them; when the last
 * one is typed the listener gets the whole code.
 */
@Keep
public class PVCE extends EditText {

    public static final int CODE_LENGTH = 6;

    public interface InputFinishListener {
        void onInputFinish(String code);
    }

    private InputFinishListener inputFinishListener;

    public PVCE(Context context) {
        this(context, null);
    }

    public PVCE(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PVCE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setTextColor(Color.parseColor(ThemeManager.getInstance().getTheme().primaryTextColor));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == CODE_LENGTH && inputFinishListener != null) {
                    inputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setInputFinishListener(InputFinishListener listener) {
        this.inputFinishListener = listener;
    }

    /**
     * Empties the input and puts the cursor back in it for a new code.
     */
    public void resetInput() {
        setText("");
        requestFocus();
    }
}
