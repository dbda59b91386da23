package account.ui.helper2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.pexui.editinfo.EditInfoView;

/**
 * The nickname field of the profile pages and popups: while the user types, the count of the
 * name's length (a wide character counts 2, out of 32), the delete button shown only over a
 * non-empty name, the "already used" tip hidden again, and the page told of the new text. The
 * page sets the views, then calls initViews(); it marks the name saved once the server took it.
 */
public class NameInputHelper {
    public static final int MAX_LENGTH = 32;

    private final EditInfoView view;
    private boolean saved;

    public EditText editText;
    public TextView countView;
    public ImageView deleteButton;
    public TextView alreadyUsedView;
    /** A further watcher of the field, or null. */
    public TextWatcher textWatcher;

    public NameInputHelper(Context context, EditInfoView view) {
        this.view = view;
    }

    public void initViews() {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showInput(s);
                if (alreadyUsedView != null) {
                    alreadyUsedView.setVisibility(View.GONE);
                }
                if (view != null) {
                    view.onInputChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
        showInput(editText.getText());
    }

    private void showInput(CharSequence text) {
        if (countView != null) {
            countView.setText(NetworkUtils.getTextLength(text) + "/" + MAX_LENGTH);
        }
        if (deleteButton != null) {
            deleteButton.setVisibility(text == null || text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isSaved() {
        return saved;
    }
}
