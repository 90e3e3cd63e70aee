/*
 * Dialog fragment that shows a title and a single-choice list and reports the chosen position to
 * the listener set with setDoneClickListener. newInstance stores the title, starting position and
 * items in the arguments bundle, and initViews reads them back under the same keys to build an
 * ItemsSelectAdapter. The listener always receives a View whose tag holds the chosen position, and
 * then the dialog dismisses itself.
 */
package com.obralix.videodownloader.ui.settings.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.videodownloader.pro.R;
import com.obralix.videodownloader.ui.base.BaseDialogFragment;
import com.obralix.videodownloader.util.RecyclerViewUtils;

import java.util.ArrayList;

public class CustomSlecteDialog extends BaseDialogFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_items)
    RecyclerView rlItems;
    private String title;
    private ItemsSelectAdapter adapter;
    private View.OnClickListener doneListener;

    public static CustomSlecteDialog newInstance(String title, ArrayList<String> arrTitle, int position) {
        Bundle args = new Bundle();
        CustomSlecteDialog fragment = new CustomSlecteDialog();
        args.putString("EXTRA_TITLE", title);
        args.putInt("position", position);
        args.putStringArrayList("EXTRA_ARRAY_TITLE", arrTitle);
        fragment.setArguments(args);
        return fragment;
    }

    private ArrayList<String> items;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_custom_select;
    }

    @Override
    protected int getWidthPercent() {
        return 9;
    }

    @Override
    protected void initViews(View view) {
        // Without arguments the views stay empty and adapter stays null, so the OK button then
        // does nothing.
        if (getArguments() == null) {
            return;
        }
        title = getArguments().getString("EXTRA_TITLE");
        items = getArguments().getStringArrayList("EXTRA_ARRAY_TITLE");
        int pos = getArguments().getInt("position");
        tvTitle.setText(title);
        adapter = new ItemsSelectAdapter(items, pos);
        RecyclerViewUtils.setupRecyclerView(rlItems, new LinearLayoutManager(getActivity()));
        rlItems.setAdapter(adapter);

        // The adapter calls this only for position 0, which closes the dialog at once and passes
        // the tapped checkbox, tagged 0; other items wait for OK.
        adapter.setItemClickListener(v -> notifyDone(v));
    }

    private void notifyDone(View v) {
        if (doneListener != null) {
            doneListener.onClick(v);
        }
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onClickDone(View view) {
        if (adapter != null) {
            // The chosen position travels as the button's tag, e.g. Integer 2 after the third row
            // was checked.
            view.setTag(adapter.getSelectedPosition());
            if (doneListener != null) {
                doneListener.onClick(view);
            }
            dismiss();
        }
    }

    public void setDoneClickListener(View.OnClickListener doneClickListener) {
        this.doneListener = doneClickListener;
    }
}
