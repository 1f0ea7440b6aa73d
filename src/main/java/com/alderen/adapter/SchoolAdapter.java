/*
 * Shows schools as rows, each with a name and a radio button whose state is copied from
 * School.isChecked on every bind. The adapter never changes that flag. A tap only reports the
 * position and the School to the listener, which must update the flags and refresh the list for
 * the check to move. Clicks are wired once per holder, and the position is resolved at tap time.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.School;

import java.util.List;

/**
 * Single-choice list of schools: each row shows the name and is checked when its School is; the
 * caller sets the check and is told of each tap.
 */
public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.ViewHolder> {

    private Context context;
    private List<School> schoolList;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position, School selectedSchool);
    }

    public SchoolAdapter(Context context, List<School> schoolList) {
        this.context = context;
        this.schoolList = schoolList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_school, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        School school = schoolList.get(position);
        holder.tvSchoolName.setText(school.getName());
        // Set on every bind, to true or to false, so a recycled row does not keep the check of the
        // school it showed before.
        holder.rbSchool.setChecked(school.isChecked());
    }

    @Override
    public int getItemCount() {
        return schoolList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSchoolName;
        public RadioButton rbSchool;

        public ViewHolder(View itemView) {
            super(itemView);
            tvSchoolName = itemView.findViewById(R.id.tv_school_name);
            rbSchool = itemView.findViewById(R.id.rb_school);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing listener, or NO_POSITION for a row being removed, makes the tap do
                    // nothing.
                    int position = getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(v, position, schoolList.get(position));
                    }
                }
            });
        }
    }

    /**
     * Until this is called, taps are ignored.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }
}
