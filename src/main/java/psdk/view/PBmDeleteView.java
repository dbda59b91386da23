package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import org.velreren.android.video.ui.account.R;

/**
 * The bottom bar of a list in delete mode: select all (or unselect all once everything is
 * selected), delete the selected entries (with their count), and delete all but the current one.
 */
@Keep
public class PBmDeleteView extends LinearLayout {

    /**
     * What a tap on the bar asks for.
     */
    public interface OnDelClickListener {
        void onSelectAll();

        void onUnselectAll();

        void onDeleteSelected();

        void onDeleteOthers();
    }

    private final TextView selectAllView;
    private final TextView deleteSelectedView;
    private final TextView deleteOthersView;
    private OnDelClickListener listener;
    private boolean allSelected;

    public PBmDeleteView(Context context) {
        this(context, null);
    }

    public PBmDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        selectAllView = addButton(context);
        deleteSelectedView = addButton(context);
        deleteOthersView = addButton(context);
        deleteOthersView.setText(R.string.psdk_bottom_delete);
        selectAllView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (allSelected) {
                listener.onUnselectAll();
            } else {
                listener.onSelectAll();
            }
        });
        deleteSelectedView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteSelected();
            }
        });
        deleteOthersView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDeleteOthers();
            }
        });
        updateCount(0, 0, true);
    }

    private TextView addButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        this.listener = listener;
    }

    /**
     * selected of total entries are selected; all of them (and at least one) turns "select all"
     * into "unselect all". Deleting the selection needs one selected; showOthers shows the
     * delete-others button.
     */
    public void updateCount(int selected, int total, boolean showOthers) {
        allSelected = total > 0 && selected >= total;
        selectAllView.setText(allSelected ? R.string.psdk_bottom_unselect_all_text : R.string.psdk_bottom_select_all_text);
        deleteSelectedView.setText(getContext().getString(R.string.psdk_bottom_delete_text_with_num, selected));
        deleteSelectedView.setEnabled(selected > 0);
        deleteOthersView.setVisibility(showOthers ? View.VISIBLE : View.GONE);
    }
}
