/*
 * RecyclerView adapter that binds each Contact to an item_contact row. onBindViewHolder fills the
 * text views, hides an empty second address line and builds the city line through getCityLine. It
 * also attaches fresh click listeners to the address, phone and email rows, which pass the bound
 * contact to the ContactListener. The adapter reads the caller's list directly, so the caller must
 * notify it after changing that list.
 */
package com.alderen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.R;
import com.alderen.model.Contact;

import java.util.List;

/**
 * Shows contacts with location name, address lines, phone and email. Taps on the address, the
 * phone and the email rows are reported to the ContactListener.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Contact> contactList;
    /**
     * Called on every tap without a null check, so it must be set.
     */
    private ContactListener listener;

    public interface ContactListener {
        void onAddressClick(Contact contact);

        void onContactNumberClick(Contact contact);

        void onEmailClick(Contact contact);
    }

    public ContactAdapter(Context context, List<Contact> contactList, ContactListener listener) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.contactList = contactList;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder makes only ContactViewHolder instances.
        final ContactViewHolder contactHolder = (ContactViewHolder) holder;
        final Contact contact = contactList.get(position);
        contactHolder.tvLocation.setText(contact.getLocation());
        contactHolder.tvAddress.setText(contact.getAddress());
        // The second address line is hidden when empty, so a recycled row shows no stale line.
        contactHolder.tvAddressSecond.setText(contact.getAddress_second());
        contactHolder.tvAddressSecond.setVisibility(TextUtils.isEmpty(contact.getAddress_second()) ? View.GONE : View.VISIBLE);
        contactHolder.tvCity.setText(getCityLine(contact));
        contactHolder.tvPhone.setText(contact.getPhone());
        contactHolder.tvEmail.setText(contact.getEmail());

        // Listeners are set again on every bind, so a recycled row reports its current contact,
        // not the one it showed before.
        contactHolder.llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddressClick(contact);
            }
        });
        contactHolder.llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContactNumberClick(contact);
            }
        });
        contactHolder.llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEmailClick(contact);
            }
        });
    }

    // "City, ST 12345", leaving out the parts that are missing.
    private String getCityLine(Contact contact) {
        // For example, city "Springfield" with an empty state and zip "12345" gives "Springfield
        // 12345". A state of "ST" and zip "12345" alone give "ST 12345", and no parts at all give
        // "".
        StringBuilder line = new StringBuilder();
        if (!TextUtils.isEmpty(contact.getCity()))
            line.append(contact.getCity());
        // A comma goes before the state only when a city came first.
        if (!TextUtils.isEmpty(contact.getState()))
            line.append(line.length() > 0 ? ", " : "").append(contact.getState());
        // The zip is set off by a space from whatever comes before it, city or state.
        if (!TextUtils.isEmpty(contact.getZip()))
            line.append(line.length() > 0 ? " " : "").append(contact.getZip());
        return line.toString();
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter. The views are looked up once for each
     * inflated row.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llAddress, llPhone, llEmail;
        private TextView tvLocation, tvAddress, tvAddressSecond, tvCity, tvPhone, tvEmail;

        public ContactViewHolder(View itemView) {
            super(itemView);

            llAddress = itemView.findViewById(R.id.ll_contact_address);
            llPhone = itemView.findViewById(R.id.ll_contact_phone);
            llEmail = itemView.findViewById(R.id.ll_contact_email);
            tvLocation = itemView.findViewById(R.id.tv_contact_location);
            tvAddress = itemView.findViewById(R.id.tv_contact_address);
            tvAddressSecond = itemView.findViewById(R.id.tv_contact_address_second);
            tvCity = itemView.findViewById(R.id.tv_contact_city);
            tvPhone = itemView.findViewById(R.id.tv_contact_phone);
            tvEmail = itemView.findViewById(R.id.tv_contact_email);
        }
    }
}
