/*
 * Binds the exception list into RecyclerView rows: setData swaps the whole list and redraws every
 * row, and each bind looks up the app's icon and label by package name. A remove tap only deletes
 * from the database, so the rows on screen change only when new data is set.
 */
package com.privenex.batmax.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.batmax.R;
import com.privenex.batmax.db.AppEntity;
import com.privenex.batmax.db.ExceptionAppDB;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.Collections;
import java.util.List;

/**
 * The rows of the exception list: the app's icon and label, and a control that removes it.
 */
public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.ViewHolder> {

    private final Activity mActivity;
    /**
     * Starts empty so that getItemCount works before the first setData.
     */
    private List<AppEntity> mData = Collections.emptyList();

    public TargetAppsAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Null shows nothing.
     */
    public void setData(List data) {
        // The list is used as given, not copied, and its elements are taken to be AppEntity
        // objects.
        mData = data != null ? data : Collections.<AppEntity>emptyList();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mActivity.getLayoutInflater().inflate(R.layout.target_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppEntity app = mData.get(position);
        // An empty label falls back to the package name.
        String label = PackageHelper.getAppLabel(mActivity, app.getPackage());
        holder.mIcon.setImageDrawable(PackageHelper.getAppIcon(mActivity, app.getPackage()));
        holder.mLabel.setText(label.isEmpty() ? app.getPackage() : label);
        // Removing posts ExceptionListChangeddEvent, on which MainFragment reloads the list.
        holder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExceptionAppDB.remove(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Finds the three child views once per row view, so that binding does not search for them
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mLabel;
        final View mRemove;

        ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.app_icon);
            mLabel = itemView.findViewById(R.id.app_label);
            mRemove = itemView.findViewById(R.id.remove_btn);
        }
    }
}
