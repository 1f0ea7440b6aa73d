/*
 * Binds a list of ProShopItem to rows and turns plus and minus taps into changes to this device's
 * cart rows stored through DBAccess. Each stored row is keyed by the Firebase instance ID token,
 * the school id saved in PrefManager and the item id, and holds one student name. After every add
 * or remove the item's quantity is recounted from those rows, then updateQty on the activity
 * passes the change to the registered listener. Adding goes through a dialog that refuses a blank
 * student name.
 */
package com.alderen.proshop;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.alderen.AppController;
import com.alderen.R;
import com.alderen.db.DBAccess;
import com.alderen.helper.PrefManager;

import java.util.List;

/**
 * The school's shop items with image, title, description, price and the quantity in the cart.
 * Adding asks for the student the item is for; removing takes the last one added back.
 */
public class ProShopItemAdapter extends RecyclerView.Adapter<ProShopItemAdapter.ViewHolder> {

    private ProShopActivity activity;
    /**
     * Held by reference, so quantity changes made to items here are visible to whoever owns the
     * list.
     */
    private List<ProShopItem> list;

    public ProShopItemAdapter(ProShopActivity activity, List<ProShopItem> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proshop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // final so the click listeners below capture this row's item. Listeners are set again on
        // every bind because a holder can be reused for another position.
        final ProShopItem item = list.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDescription.setText(item.getDescription());
        // Double.valueOf("12.5") becomes "$12.50". String.format uses the device's default locale
        // for the decimal separator.
        holder.tvPrice.setText("$" + String.format("%.2f", Double.valueOf(item.getPrice())));
        holder.tvQuantity.setText(item.getQuantity());

        // A null or empty URL shows the bundled icon with no network load. Otherwise Picasso shows
        // that icon as a placeholder until the image arrives.
        if (TextUtils.isEmpty(item.getImageUrl())) {
            holder.ivImage.setImageResource(R.drawable.ic_proshop_item);
        } else {
            Picasso.with(activity).load(item.getImageUrl()).placeholder(R.drawable.ic_proshop_item).into(holder.ivImage);
        }

        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStudentDialog(item);
            }
        });
        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes one stored row for this item, then recounts the rows instead of
                // subtracting, so the shown number matches storage. For example, 2 rows become 1
                // and the label shows "1". The listener is notified even when no row existed.
                DBAccess db = AppController.getInstance().getDbAccess();
                db.deleteProShopItemWithStudent(getToken(), item.getItem_id(), getSchoolId());
                item.setQuantity(String.valueOf(db.getProShopItemWithStudents(getToken(), item.getItem_id(), getSchoolId()).size()));
                activity.updateQty(item, false);
            }
        });
    }

    private void showStudentDialog(final ProShopItem item) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_proshop_student);
        final EditText etStudent = dialog.findViewById(R.id.et_student_name);

        dialog.findViewById(R.id.btn_student_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns " Sam " into "Sam" and makes an all-space entry empty. An empty
                // entry sets an error on the field and keeps the dialog open.
                String student = etStudent.getText().toString().trim();
                if (TextUtils.isEmpty(student)) {
                    etStudent.setError(activity.getString(R.string.proshop_student_required));
                    etStudent.requestFocus();
                    return;
                }
                DBAccess db = AppController.getInstance().getDbAccess();
                // Each confirmed press stores exactly one row with the parsed price and the typed
                // student. Two presses for two students make the quantity "2".
                db.addProShopItemWithStudent(getToken(), getSchoolId(), item.getItem_id(), item.getTitle(),
                        Double.valueOf(item.getPrice()), student);
                item.setQuantity(String.valueOf(db.getProShopItemWithStudents(getToken(), item.getItem_id(), getSchoolId()).size()));
                // The dialog closes only after the row is stored and the quantity recounted, so
                // the listener receives the new count.
                dialog.dismiss();
                activity.updateQty(item, true);
            }
        });
        dialog.findViewById(R.id.btn_student_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Read on every call. Firebase's getToken can return null while no token has been generated
     * yet.
     */
    private String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Read from PrefManager on every tap, so a school change applies to the next add or remove.
     */
    private String getSchoolId() {
        return PrefManager.getInstance(activity).getString(PrefManager.KEY_SCHOOL);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's view lookups, done once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage, ivAdd, ivRemove;
        TextView tvTitle, tvDescription, tvPrice, tvQuantity;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_proshop_item_image);
            tvTitle = itemView.findViewById(R.id.tv_proshop_item_title);
            tvDescription = itemView.findViewById(R.id.tv_proshop_item_description);
            tvPrice = itemView.findViewById(R.id.tv_proshop_item_price);
            tvQuantity = itemView.findViewById(R.id.tv_proshop_item_quantity);
            ivAdd = itemView.findViewById(R.id.iv_proshop_item_add);
            ivRemove = itemView.findViewById(R.id.iv_proshop_item_remove);
        }
    }
}
