/*
 * Once created, the dialog starts a LoadTask that builds Rows, with their icons, from the
 * factory's entries on a background thread and hands them to the EntryAdapter on the main thread,
 * hiding the loading view. Row state, the check marks included, lives in the adapter's rows, and
 * both the OK button and row taps read it from there. The theme and selection mode should be set
 * before the dialog is shown, since onCreateDialog reads them to build the dialog and its buttons.
 */
package com.privenex.batmax.ui.listDialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.batmax.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists the entries of an EntryFactory under their section headers. In single mode
 * a tap hands one entry to the listeners and closes; in multiple mode the entries are checked and
 * OK hands the checked ones over.
 */
public class DefaultListDialog extends DialogFragment {

    /**
     * Any value other than SELECTION_MODE_MULTIPLE behaves as single mode, since the code only
     * tests for multiple.
     */
    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_MULTIPLE = 1;

    public interface EntryFactory {
        /**
         * Called off the main thread.
         */
        List buildEntries();

        /**
         * Called only for item entries, never for headers, and also off the main thread.
         */
        Drawable buildIcon(Entry entry);

        Drawable buildEndIcon(Entry entry);
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);

        void onItemsSelected(List entries);
    }

    private final String mTitle;
    private final EntryFactory mFactory;
    /**
     * Called in the order they were added.
     */
    private final List<ItemSelectionListener> mListeners = new ArrayList<>();
    /**
     * Zero by default, which AlertDialog.Builder takes as the context's default alert dialog
     * theme.
     */
    private int mTheme;
    private int mSelectionMode = SELECTION_MODE_SINGLE;
    private EntryAdapter mAdapter;
    private View mLoading;

    public DefaultListDialog(String title, EntryFactory factory) {
        mTitle = title;
        mFactory = factory;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    /**
     * A listener that is added again is kept once.
     */
    public void addItemSelectionListener(ItemSelectionListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public boolean isShowing() {
        // False before the dialog is created and after it is gone.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme).setTitle(mTitle);
        // Inflated with the builder's themed context so that the rows take the dialog's theme.
        View view = LayoutInflater.from(builder.getContext()).inflate(R.layout.list_dialog, null);
        mLoading = view.findViewById(R.id.loading);
        mAdapter = new EntryAdapter(builder.getContext());
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onRowClicked(mAdapter.getItem(position));
            }
        });
        builder.setView(view);
        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            // Only multiple mode gets OK and Cancel; in single mode a row tap is the only way to
            // pick.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Collected in list order; OK with nothing checked still calls each listener,
                    // with an empty list.
                    List<Entry> checked = new ArrayList<>();
                    for (Row row : mAdapter.mRows) {
                        if (row.mChecked) {
                            checked.add(row.mEntry);
                        }
                    }
                    for (ItemSelectionListener listener : mListeners) {
                        listener.onItemsSelected(checked);
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        // Started on each dialog creation, so the entries are built again whenever the dialog is
        // recreated.
        new LoadTask().execute();
        return builder.create();
    }

    private void onRowClicked(Row row) {
        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            // The check is kept on the Row, not on the view, so it survives view reuse while
            // scrolling.
            row.mChecked = !row.mChecked;
            mAdapter.notifyDataSetChanged();
        } else {
            for (ItemSelectionListener listener : mListeners) {
                listener.onItemSelected(row.mEntry);
            }
            // The listeners run before dismiss, while the dialog is still attached.
            dismiss();
        }
    }

    static class Row {
        final Entry mEntry;
        Drawable mIcon;
        Drawable mEndIcon;
        boolean mChecked;

        Row(Entry entry) {
            mEntry = entry;
        }

        boolean isHeader() {
            // An entry with a null id is a header: new Entry("Apps") gives a header row, new
            // Entry(pkg, "Mail") an item row.
            return mEntry.getId() == null;
        }
    }

    /**
     * Builds the entries and their icons off the main thread.
     */
    class LoadTask extends AsyncTask<Void, Void, List<Row>> {
        @Override
        protected List<Row> doInBackground(Void... params) {
            List<Row> rows = new ArrayList<>();
            // A null list from the factory leaves the dialog empty; each element must be an Entry
            // or the cast fails.
            List entries = mFactory.buildEntries();
            if (entries != null) {
                for (Object entry : entries) {
                    Row row = new Row((Entry) entry);
                    if (!row.isHeader()) {
                        row.mIcon = mFactory.buildIcon(row.mEntry);
                        row.mEndIcon = mFactory.buildEndIcon(row.mEntry);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<Row> rows) {
            // Runs on the main thread, so the views and the adapter's rows are only touched there.
            mLoading.setVisibility(View.GONE);
            mAdapter.mRows = rows;
            mAdapter.notifyDataSetChanged();
        }
    }

    class EntryAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        List<Row> mRows = new ArrayList<>();

        EntryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Row getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, header and item, so a recycled view passed to getView always has the
            // row's own layout; that is what lets getView inflate only when no view is passed.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHeader() ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Headers take no taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return !getItem(position).isHeader();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Row row = getItem(position);
            if (view == null) {
                view = mInflater.inflate(row.isHeader() ? R.layout.list_dialog_header
                        : R.layout.list_dialog_item, parent, false);
            }
            ((TextView) view.findViewById(R.id.title)).setText(row.mEntry.getTitle());
            // Header views have no icon or check views to fill.
            if (!row.isHeader()) {
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(row.mIcon);
                ((ImageView) view.findViewById(R.id.end_icon)).setImageDrawable(row.mEndIcon);
                CheckBox check = view.findViewById(R.id.check);
                check.setVisibility(mSelectionMode == SELECTION_MODE_MULTIPLE ? View.VISIBLE : View.GONE);
                check.setChecked(row.mChecked);
            }
            return view;
        }
    }
}
