/*
 * Shows a bottom sheet grid of the activities that accept an ACTION_SEND intent for image/png, and
 * passes the one tapped to the caller's ItemListener. showBottomSheetDialog builds the sheet with
 * an adapter over the current, initially empty, list. After 500 ms it starts an AsyncTask that
 * queries PackageManager off the main thread and gives the result to the adapter through
 * updateList. The listApp field is written by the task and read by the adapter, and a tap
 * dismisses the sheet before forwarding the item.
 */
package com.ta.animal.messenger.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.animal.messenger.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialogUtil {
    /**
     * Starts empty so the adapter can be built and show zero rows before the query finishes.
     */
    private List<ResolveInfo> listApp = new ArrayList<>();
    /**
     * Non-null only while the sheet is open; the dismiss listener clears it, so a later item click
     * skips dismiss().
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Assigned in showBottomSheetDialog, which must run before LoadAppsToShare touches it.
     */
    private ProgressBar progressBar;
    private ShareAdapter adapter;
    private LayoutInflater layoutInflater;
    private Context context;
    private ItemListener itemListener;

    public BottomSheetDialogUtil(Context context, ItemListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
        layoutInflater = LayoutInflater.from(context);
    }

    public void showBottomSheetDialog() {
        mBottomSheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View view = layoutInflater.inflate(R.layout.bottom_sheet, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView.setHasFixedSize(true);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // This wrapper dismisses the sheet first and then forwards the item to the caller's
        // listener.
        adapter = new ShareAdapter(context, listApp, new ItemListener() {
            @Override
            public void onItemClick(ResolveInfo item) {
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
                itemListener.onItemClick(item);
            }
        });
        recyclerView.setAdapter(adapter);

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread with one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadAppsToShare(context).execute();
            }
        }, 500);  // Delay Bottom Dialog
    }

    private class LoadAppsToShare extends AsyncTask<Void, Void, Void> {
        private Context context;

        public LoadAppsToShare(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread; the bar stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and replaces the shared field; onPostExecute reads it on
            // the main thread after this returns.
            listApp = queryShareApps(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            // A non-null result becomes the adapter's list and every row is redrawn.
            if (listApp != null)
                adapter.updateList(listApp);
            else
                Toast.makeText(context, "No App Found", Toast.LENGTH_LONG).show();
        }
    }

    private List<ResolveInfo> queryShareApps(Context context) {
        // Matches any activity that can receive a sent PNG image; flags 0 applies no extra
        // filtering.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(share, 0);
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareHolder> {
        private Context context;
        private List<ResolveInfo> listApp;
        private PackageManager pm;
        private ItemListener itemListener;


        /**
         * Keeps a reference to the given list rather than a copy.
         */
        public ShareAdapter(Context context, final List<ResolveInfo> listApp, ItemListener itemListener) {
            this.context = context;
            this.listApp = listApp;
            this.itemListener = itemListener;
            pm = context.getPackageManager();
        }

        private void updateList(List<ResolveInfo> listApp) {
            this.listApp = listApp;
            notifyDataSetChanged();
        }

        @Override
        public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bottom_sheet, parent, false);
            return new ShareHolder(view);
        }

        @Override
        public void onBindViewHolder(ShareHolder holder, int position) {
            // Icon and label are loaded through PackageManager on the main thread during each
            // bind.
            final ResolveInfo appInfo = listApp.get(position);
            holder.ivLogo.setImageDrawable(appInfo.loadIcon(pm));
            holder.tvAppName.setText(appInfo.loadLabel(pm));
            // Each listener captures this row's ResolveInfo, so a rebound holder reports its new
            // item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(appInfo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listApp.size();
        }

        public class ShareHolder extends RecyclerView.ViewHolder {
            ImageView ivLogo;
            TextView tvAppName;

            public ShareHolder(View itemView) {
                super(itemView);
                ivLogo = itemView.findViewById(R.id.ivLogo);
                tvAppName = itemView.findViewById(R.id.tvAppName);
            }
        }
    }

    /**
     * Receives the ResolveInfo of the tapped activity.
     */
    public interface ItemListener {
        void onItemClick(ResolveInfo item);
    }
}
