/*
 * Reads this device's sign-ups once from event-signups/ORGANIZATION_ID/token and shows them
 * through a private adapter that reads fields directly from each child snapshot. The read starts
 * in onCreateView after the views are found, and its callback switches between the list and the
 * empty view. The data is not watched afterwards, so new sign-ups appear only when the view is
 * created again.
 */
package com.alderen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists this device's event sign-ups from event-signups/ORGANIZATION_ID/token: event, date, student
 * and cost, or the empty view when there are none.
 */
public class EventReceiptsFragment extends Fragment {

    private RecyclerView rvReceipts;
    private LinearLayout llNoReceipts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_receipts, container, false);

        llNoReceipts = v.findViewById(R.id.ll_no_event_receipts);
        rvReceipts = v.findViewById(R.id.rv_event_receipts);
        rvReceipts.setLayoutManager(new LinearLayoutManager(getActivity()));

        getReceipts();
        return v;
    }

    private void getReceipts() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // A single-value listener fires once with the whole node. A node that does not exist
        // arrives as a snapshot with no children, which shows the empty view.
        AppController.getFBDatabaseReference().child("event-signups").child(BuildConfig.ORGANIZATION_ID)
                .child(token).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The children are copied into a list so the adapter can index them by position.
                List<DataSnapshot> signups = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    signups.add(ds);
                }
                llNoReceipts.setVisibility(signups.isEmpty() ? View.VISIBLE : View.GONE);
                rvReceipts.setVisibility(signups.isEmpty() ? View.GONE : View.VISIBLE);
                // An adapter is set even when the list is empty; it then has no rows while the
                // empty view is shown.
                rvReceipts.setAdapter(new ReceiptAdapter(signups));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read only prints a log line, and both views keep the visibility they
                // had in the layout.
                System.out.println("Failed to read value." + databaseError.toException());
            }
        });
    }

    /**
     * One row per sign-up, read straight from its snapshot.
     */
    private static class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptHolder> {
        /**
         * Snapshots are kept as they are; each bind reads title, date, end_date, student_name and
         * sign_up_cost from them.
         */
        private final List<DataSnapshot> signups;

        ReceiptAdapter(List<DataSnapshot> signups) {
            this.signups = signups;
        }

        @Override
        public ReceiptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReceiptHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_receipt, parent, false));
        }

        @Override
        public void onBindViewHolder(ReceiptHolder holder, int position) {
            DataSnapshot ds = signups.get(position);
            String date = (String) ds.child("date").getValue();
            String dateEnd = (String) ds.child("end_date").getValue();
            holder.tvEvent.setText((String) ds.child("title").getValue());
            // A missing or empty end_date shows only the start date; otherwise the row shows the
            // date, a spaced dash, then end_date.
            holder.tvDate.setText(TextUtils.isEmpty(dateEnd) ? date : date + " - " + dateEnd);
            holder.tvStudent.setText((String) ds.child("student_name").getValue());
            // The stored value is appended as it is: a cost written as the whole number 15 shows
            // as $15, and a missing one as $null.
            holder.tvCost.setText("$" + ds.child("sign_up_cost").getValue());
        }

        @Override
        public int getItemCount() {
            return signups.size();
        }

        static class ReceiptHolder extends RecyclerView.ViewHolder {
            private TextView tvEvent, tvDate, tvStudent, tvCost;

            ReceiptHolder(View itemView) {
                super(itemView);
                tvEvent = itemView.findViewById(R.id.tv_receipt_event);
                tvDate = itemView.findViewById(R.id.tv_receipt_event_date);
                tvStudent = itemView.findViewById(R.id.tv_receipt_student);
                tvCost = itemView.findViewById(R.id.tv_receipt_cost);
            }
        }
    }
}
