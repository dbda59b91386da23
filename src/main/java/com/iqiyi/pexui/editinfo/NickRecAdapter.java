/*
 * RecyclerView adapter that shows one nickname per row from a list of NickBean values. Each bound
 * row's text view forwards a click, with its bean, to the listener set through
 * setItemClickListener. Clicks are ignored while no listener is set.
 */
package com.iqiyi.pexui.editinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.NickBean;
import com.iqiyi.psdk.exui.R;

import java.util.List;

public class NickRecAdapter extends RecyclerView.Adapter<NickRecAdapter.NickViewHolder> {
    private Context context;
    private List<NickBean> nicknames;
    private OnNickClickListener itemClickListener;

    interface OnNickClickListener {
        void onItemClick(NickBean item);
    }

    /**
     * The list is kept by reference and must not be null, since getItemCount reads its size.
     */
    NickRecAdapter(List<NickBean> nicknames, Context context) {
        this.nicknames = nicknames;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return nicknames.size();
    }

    @Override
    public void onBindViewHolder(NickViewHolder holder, final int position) {
        NickBean nickBean = nicknames.get(position);
        holder.nicknameText.setText(nickBean.nickname);

        // The position captured at bind time is used to read the bean when the row is clicked;
        // each bind sets a new listener.
        holder.nicknameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(nicknames.get(position));
                }
            }
        });
    }

    @Override
    public NickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, because RecyclerView attaches the row
        // itself.
        View nickItem = LayoutInflater.from(context)
                .inflate(R.layout.psdk_nick_rec_item, parent, false);
        return new NickViewHolder(nickItem);
    }

    static class NickViewHolder extends RecyclerView.ViewHolder {
        private TextView nicknameText;

        NickViewHolder(View itemView) {
            super(itemView);
            nicknameText = itemView.findViewById(R.id.tv_nickname);
        }
    }

    void setItemClickListener(OnNickClickListener listener) {
        itemClickListener = listener;
    }
}
