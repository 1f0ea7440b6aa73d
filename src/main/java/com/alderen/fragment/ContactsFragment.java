/*
 * Builds a contact-us screen from the Firebase database: it shows a merged list of contact records
 * and a row of social-link icons. When the view is created, one listener loads the contact stored
 * under the current school's key. Each time that listener fires, it re-attaches a second listener
 * that appends organization contacts, skipping ids already present, and then hands the list to an
 * animated RecyclerView adapter. A third listener fills the shared Commons.socialUrl map and
 * reveals an icon for each non-empty link. Taps on a row start a call, directions or an email;
 * when a runtime permission is missing, the request is replayed from values kept in fields.
 */
package com.alderen.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.adapter.ContactAdapter;
import com.alderen.helper.BasicUtils;
import com.alderen.helper.Commons;
import com.alderen.helper.MapNavigationHelper;
import com.alderen.helper.PrefManager;
import com.alderen.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class ContactsFragment extends Fragment implements View.OnClickListener, ContactAdapter.ContactListener {
    /**
     * Fixed tag string. It holds the fully qualified class name and identifies this fragment.
     */
    public static final String FRAG_TAG = "com.alderen.fragment.ContactsFragment";


    /**
     * Request code that onRequestPermissionsResult uses to tell a CALL_PHONE result apart from a
     * location result. It must differ from REQUEST_LOCATION.
     */
    protected final int REQUEST_PERMISSION_CALL = 100;
    /**
     * Request code for the ACCESS_FINE_LOCATION request made by directionIntent.
     */
    private static final int REQUEST_LOCATION = 200;

    private TextView tvBuildVersion;

    private TextView tvToolbarTitle;

    TextView tvBack;

    ImageView ivBack;

    //social media
    private ImageView ivWebsite, ivFacebook, ivGoogle, ivInstagram, ivSnapchat, ivTwitter;

    //rv_contact_list
    private RecyclerView rv_contact_list;
    /**
     * Rebuilt on every contacts snapshot that yields rows. The RecyclerView never holds it
     * directly: it is wrapped in two animation adapters first.
     */
    private ContactAdapter contactAdapter;
    /**
     * Displayed rows in order. The school contact comes first and organization contacts are
     * appended after it. Both listener callbacks write to this field.
     */
    private List<Contact> contactList;
    /**
     * Contact id to record, used to skip organization rows whose id was already added by the
     * school query. It is replaced together with contactList on each school snapshot.
     */
    private HashMap<String, Contact> hashContact;

    /**
     * school_id is read from preferences in onCreateView and drives both the contacts and socials
     * queries. contactNumber keeps the last tapped phone number so a granted CALL_PHONE request
     * can place the call afterwards.
     */
    private String school_id, contactNumber;

    /**
     * Coordinates of the last tapped address. They are kept in fields because the location
     * permission result arrives in a separate callback that has no access to the tapped contact.
     */
    private String latitudeHolder = "";
    private String longitudeHolder = "";

    /**
     * Kept in a field so the dialog's own button listener can reach and dismiss it. Each
     * showInfoMessage call overwrites it.
     */
    Dialog genericDialog;

    /**
     * Queries and listeners are stored in pairs so onDestroyView can detach each listener from the
     * query it was added to.
     */
    private Query contactsQuery, organizationQuery, socialQuery;
    private ValueEventListener contactsListener, organizationListener, socialListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container; the fragment manager
        // attaches it later.
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.contact_us));

        // Resets the stored contact-us counter to zero each time this screen's view is created.
        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_CONTACT_US_COUNTER, 0);
        // Must be read before initView, because initContacts and getSocialMediabySchool both build
        // their queries from this value.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);
        System.out.println("SCHOOL_ID: " + school_id);
        initView(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Value listeners stay attached until they are removed. Without these calls, callbacks
        // would keep arriving and touching views from a destroyed layout.
        super.onDestroyView();
        // contactsQuery and socialQuery are always assigned by initView during onCreateView, so
        // they are not null-checked here.
        contactsQuery.removeEventListener(contactsListener);
        // The organization listener exists only after the first contacts snapshot has arrived. If
        // the view is destroyed before that, the field is still null.
        if (organizationListener != null)
            organizationQuery.removeEventListener(organizationListener);
        socialQuery.removeEventListener(socialListener);
    }

    private void initView(View view) {
        // Both the back text and the back arrow share this fragment's onClick. There they fall
        // into the same case.
        tvBack = view.findViewById(R.id.tv_back);
        ivBack = view.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);


        ivWebsite = view.findViewById(R.id.iv_website);
        ivFacebook = view.findViewById(R.id.iv_facebook);
        ivGoogle = view.findViewById(R.id.iv_google);
        ivInstagram = view.findViewById(R.id.iv_instagram);
        ivSnapchat = view.findViewById(R.id.iv_snapchat);
        ivTwitter = view.findViewById(R.id.iv_twitter);

        // Every icon routes to onClick. A tap does nothing unless the matching key has already
        // been put into Commons.socialUrl.
        ivWebsite.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivInstagram.setOnClickListener(this);
        ivSnapchat.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);

        // A vertical LinearLayoutManager must be set before an adapter is attached, or the
        // RecyclerView will not lay out its rows.
        rv_contact_list = view.findViewById(R.id.rv_contact_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_contact_list.setLayoutManager(mLayoutManager);
        // Started empty so the organization pass has a map to check even before the first school
        // snapshot replaces it.
        hashContact = new HashMap<>();
        // Both loads start here and run independently of each other. Their results arrive
        // asynchronously through Firebase callbacks.
        initContacts();
        getSocialMediabySchool();

    }




    private void initContacts() {
        System.out.println("CONTACT ORG ID: " + BuildConfig.ORGANIZATION_ID);
        // Ordering by key and filtering with equalTo on the school id matches only the child whose
        // key is that id. The snapshot therefore has zero or one child.
        contactsQuery = AppController.getFBDatabaseReference().child("contacts")
                .orderByKey()
                .equalTo(school_id);
        // addValueEventListener returns the listener it was given. Storing it lets onDestroyView
        // remove exactly this instance.
        contactsListener = contactsQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String contactId, address, address_second, city, created_at, email, location,
                                organization_id, phone, state, updated_at, zip, latitude, longitude, school_id;
                        // A fresh list and map on each firing, so repeated callbacks do not pile up
                        // duplicate school rows nor skip the organization rows.
                        contactList = new ArrayList<>();
                        hashContact = new HashMap<>();

                        // Each child is copied field by field into a Contact. Latitude, longitude
                        // and school_id default to an empty string when absent, while the other
                        // fields come out null when missing.
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            contactId = postSnapShot.getKey();
                            System.out.println("S-CONTACT ID: " + contactId);
                            address = (String) postSnapShot.child("address").getValue();
                            address_second = (String) postSnapShot.child("address_second").getValue();
                            city = (String) postSnapShot.child("city").getValue();
                            created_at = postSnapShot.child("created_at").getValue(String.class);
                            email = postSnapShot.child("email").getValue(String.class);
                            latitude = "";
                            longitude = "";
                            school_id = "";
                            if (postSnapShot.hasChild("latitude"))
                                latitude = postSnapShot.child("latitude").getValue(String.class);
                            if (postSnapShot.hasChild("longitude"))
                                longitude = postSnapShot.child("longitude").getValue(String.class);
                            if (postSnapShot.hasChild("school_id"))
                                school_id = postSnapShot.child("school_id").getValue(String.class);
                            location = postSnapShot.child("location").getValue(String.class);
                            organization_id = postSnapShot.child("organization_id").getValue(String.class);
                            phone = postSnapShot.child("phone").getValue(String.class);
                            state = postSnapShot.child("state").getValue(String.class);
                            updated_at = postSnapShot.child("updated_at").getValue(String.class);
                            zip = postSnapShot.child("zip").getValue(String.class);

                            Contact contact = new Contact(contactId, address, address_second, city,
                                    created_at, email, latitude, longitude, location, organization_id,
                                    phone, state, updated_at, zip, school_id);
                            // The key is recorded so the organization pass can recognise this same
                            // record and skip it.
                            hashContact.put(contactId, contact);
                            contactList.add(contact);

                        }

                        // The organization pass is started from inside this callback, so it always
                        // runs after the school rows are in place and appends its rows behind
                        // them.
                        contactList = (contactList == null) ? new ArrayList<Contact>() : contactList;
                        //organization contact
                        initContactsOrganization(contactList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }
                });
    }

    /**
     * Attaches a listener for every contact whose organization_id equals the build's
     * ORGANIZATION_ID and merges those rows into contactList. It is re-run on each school
     * snapshot.
     */
    private void initContactsOrganization(final List<Contact> contacts) {
        // The listener of the previous school snapshot is replaced, not added to.
        if (organizationListener != null)
            organizationQuery.removeEventListener(organizationListener);
        // This query selects by a child value rather than by key, so it can match many records,
        // possibly including the school record itself.
        organizationQuery = AppController.getFBDatabaseReference().child("contacts")
                .orderByChild("organization_id")
                .equalTo(BuildConfig.ORGANIZATION_ID);
        organizationListener = organizationQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String contactId, address, address_second, city, created_at, email, location,
                                organization_id, phone, state, updated_at, zip, latitude, longitude, school_id;

                        // Rows are appended to the contactList field, so they land after whatever
                        // the school pass produced.
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            contactId = postSnapShot.getKey();
                            System.out.println("O-CONTACT ID: " + contactId);
                            address = (String) postSnapShot.child("address").getValue();
                            address_second = (String) postSnapShot.child("address_second").getValue();
                            city = (String) postSnapShot.child("city").getValue();
                            created_at = postSnapShot.child("created_at").getValue(String.class);
                            email = postSnapShot.child("email").getValue(String.class);
                            latitude = "";
                            longitude = "";
                            school_id = "";
                            if (postSnapShot.hasChild("latitude"))
                                latitude= postSnapShot.child("latitude").getValue(String.class) ;
                            if (postSnapShot.hasChild("longitude"))
                                longitude = postSnapShot.child("longitude").getValue(String.class);
                            if (postSnapShot.hasChild("school_id"))
                                school_id =  postSnapShot.child("school_id").getValue(String.class);
                            location = postSnapShot.child("location").getValue(String.class);
                            organization_id = postSnapShot.child("organization_id").getValue(String.class);
                            phone = postSnapShot.child("phone").getValue(String.class);
                            state = postSnapShot.child("state").getValue(String.class);
                            updated_at = postSnapShot.child("updated_at").getValue(String.class);
                            zip = postSnapShot.child("zip").getValue(String.class);

                            Contact contact = new Contact(contactId, address, address_second, city,
                                    created_at, email, latitude, longitude, location, organization_id,
                                    phone, state, updated_at, zip, school_id);

                            // Deduplicates by id. Example: the school pass adds S1, and this
                            // snapshot holds S1 and O2. S1 is skipped and O2 is appended, giving
                            // [S1, O2]. If this listener fires again later, only ids not yet in
                            // the map are appended.
                            if (hashContact.containsKey(contactId)){
                                System.out.println("Existing");
                            }else{
                                hashContact.put(contactId, contact);
                                contactList.add(contact);
                            }




                        }
                        // When the merged list is empty, no adapter is set and whatever the
                        // RecyclerView showed before stays in place.
                        if (contactList.size() > 0) {
                            // The adapter gets this fragment as its ContactListener, so row taps
                            // come back to onAddressClick, onContactNumberClick and onEmailClick.
                            contactAdapter = new ContactAdapter(getActivity(),contactList , ContactsFragment.this);
                            // The wrapping order is contact adapter inside an alpha animation,
                            // inside a scale animation. Only the outermost wrapper is attached to
                            // the RecyclerView.
                            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(contactAdapter);
                            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                            rv_contact_list.setAdapter(scaleAdapter);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }

                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Going back does not pop a back stack. It asks the activity's fragment manager to
                // switch to the main menu screen.
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null, 0, 0);
                break;
            case R.id.iv_facebook:
                // Each key matches one written by the socials listener. The containsKey check
                // keeps a tap on an icon without a stored link from doing anything.
                if (Commons.socialUrl.containsKey("facebook"))
                    initSocial(Commons.socialUrl.get("facebook"));
                break;
            case R.id.iv_google:
                if (Commons.socialUrl.containsKey("google"))
                    initSocial(Commons.socialUrl.get("google"));
                break;
            case R.id.iv_instagram:
                if (Commons.socialUrl.containsKey("instagram"))
                    initSocial(Commons.socialUrl.get("instagram"));
                break;
            case R.id.iv_snapchat:
                if (Commons.socialUrl.containsKey("snapchat"))
                    initSocial(Commons.socialUrl.get("snapchat"));
                break;
            case R.id.iv_twitter:
                if (Commons.socialUrl.containsKey("twitter"))
                    initSocial(Commons.socialUrl.get("twitter"));
                break;
            case R.id.iv_website:
                if (Commons.socialUrl.containsKey("homepage"))
                    initSocial(Commons.socialUrl.get("homepage"));
                break;
        }
    }

    /**
     * Opens the link with an ACTION_VIEW intent, leaving it to the system to choose a handler,
     * such as a browser.
     */
    private void initSocial(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }


    private void getSocialMediabySchool() {
        // Commons.socialUrl is a shared static map, created on first use. In this callback its
        // entries are only added or overwritten, never removed.
        if (Commons.socialUrl == null)
            Commons.socialUrl = new HashMap<>();
        // Selects every socials record whose school_id child equals this screen's school id.
        socialQuery = AppController.getFBDatabaseReference().child("socials")
                .orderByChild("school_id")
                .equalTo(school_id);
        socialListener = socialQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Every matching record is applied in turn. When several records carry the
                        // same key, the last one in snapshot order wins.
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            String homepage = "", facebook = "", instagram = "",
                                    twitter = "", snapchat = "", google = "";

                            if (postSnapShot.hasChild("homepage")) {
                                homepage = (String) postSnapShot.child("homepage").getValue();
                                // Links that are absent or empty leave both the map entry and the
                                // icon's visibility unchanged. The icon is only ever set to
                                // VISIBLE here, never hidden.
                                if (!TextUtils.isEmpty(homepage)) {
                                    Commons.socialUrl.put("homepage", homepage);
                                    ivWebsite.setVisibility(View.VISIBLE);
                                }
                            }

                            if (postSnapShot.hasChild("facebook")) {
                                facebook = (String) postSnapShot.child("facebook").getValue();
                                if (!TextUtils.isEmpty(facebook)) {
                                    Commons.socialUrl.put("facebook", facebook);
                                    ivFacebook.setVisibility(View.VISIBLE);
                                }
                            }

                            if (postSnapShot.hasChild("instagram")) {
                                instagram = (String) postSnapShot.child("instagram").getValue();
                                if (!TextUtils.isEmpty(instagram)) {
                                    Commons.socialUrl.put("instagram", instagram);
                                    ivInstagram.setVisibility(View.VISIBLE);
                                }
                            }

                            if (postSnapShot.hasChild("twitter")) {
                                twitter = (String) postSnapShot.child("twitter").getValue();
                                if (!TextUtils.isEmpty(twitter)) {
                                    Commons.socialUrl.put("twitter", twitter);
                                    ivTwitter.setVisibility(View.VISIBLE);
                                }
                            }

                            if (postSnapShot.hasChild("snapchat")) {
                                snapchat = (String) postSnapShot.child("snapchat").getValue();
                                if (!TextUtils.isEmpty(snapchat)) {
                                    Commons.socialUrl.put("snapchat", snapchat);
                                    ivSnapchat.setVisibility(View.VISIBLE);
                                }
                            }

                            if (postSnapShot.hasChild("google")) {
                                google = (String) postSnapShot.child("google").getValue();
                                if (!TextUtils.isEmpty(google)) {
                                    Commons.socialUrl.put("google", google);
                                    ivGoogle.setVisibility(View.VISIBLE);
                                }
                            }
                            System.out.println("SOCIAL BY SCHOOL: " + facebook + " ~ " + homepage + " ~ "
                                    + instagram + " ~ " + twitter + " ~ " + google + " ~ " + snapchat);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }

                });
    }
    private void getSocialMediabyOrganization() {
        if (Commons.socialUrl == null)
            Commons.socialUrl = new HashMap<>();
        AppController.getFBDatabaseReference().child("socials")
                .orderByChild("organization_id")
                .equalTo(BuildConfig.ORGANIZATION_ID)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {
                            String homepage = "", facebook = "", instagram = "",
                                    twitter = "", snapchat = "", google = "";

                            if (postSnapShot.hasChild("homepage")) {
                                homepage = (String) postSnapShot.child("homepage").getValue();
                                Commons.socialUrl.put("homepage", homepage);
                                ivWebsite.setVisibility(View.VISIBLE);
                            }

                            if (postSnapShot.hasChild("facebook")) {
                                facebook = (String) postSnapShot.child("facebook").getValue();
                                Commons.socialUrl.put("facebook", facebook);
                                ivFacebook.setVisibility(View.VISIBLE);
                            }

                            if (postSnapShot.hasChild("instagram")) {
                                instagram = (String) postSnapShot.child("instagram").getValue();
                                Commons.socialUrl.put("instagram", instagram);
                                ivInstagram.setVisibility(View.VISIBLE);
                            }

                            if (postSnapShot.hasChild("twitter")) {
                                twitter = (String) postSnapShot.child("twitter").getValue();
                                Commons.socialUrl.put("twitter", twitter);
                                ivTwitter.setVisibility(View.VISIBLE);
                            }

                            if (postSnapShot.hasChild("snapchat")) {
                                snapchat = (String) postSnapShot.child("snapchat").getValue();
                                Commons.socialUrl.put("snapchat", snapchat);
                                ivSnapchat.setVisibility(View.VISIBLE);
                            }

                            if (postSnapShot.hasChild("google")) {
                                google = (String) postSnapShot.child("google").getValue();
                                Commons.socialUrl.put("google", google);
                                ivGoogle.setVisibility(View.VISIBLE);
                            }
                            System.out.println("SOCIAL BY SCHOOL: " + facebook + " ~ " + homepage + " ~ "
                                    + instagram + " ~ " + twitter + " ~ " + google + " ~ " + snapchat);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("Failed to read contacts. " + databaseError.getMessage());
                    }

                });
    }

    /**
     * Before Android 6.0 (Marshmallow), CALL_PHONE is granted at install time, so the call is
     * placed straight away. From 6.0 on it is checked at run time first.
     */
    protected void call(String phoneNumber) {
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing, nothing is dialled now. onRequestPermissionsResult
                // places the call later using the contactNumber field, so that field must already
                // hold the number.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PERMISSION_CALL);
                return;
            }
            BasicUtils.callPhoneIntent(MainActivity.getInstance(), phoneNumber);
            return;
        }
        BasicUtils.callPhoneIntent(MainActivity.getInstance(), phoneNumber);
    }

    private void onNavigate(String latitude, String longitude) {
        // Only null is rejected here. onAddressClick has already turned away empty strings before
        // calling this.
        if (latitude != null && longitude != null) {
            directionIntent(latitude, longitude);
        } else
            showInfoMessage(MainActivity.getInstance(), "No Location Available");
    }

    /**
     * Launches directions from the device's current location to the given coordinates. Both
     * strings are parsed with Double.parseDouble, which throws NumberFormatException on text that
     * is not numeric.
     */
    private void directionIntent(String latitude, String longitude) {
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // The coordinates are not passed along with the request. The permission callback
                // reuses latitudeHolder and longitudeHolder, which onAddressClick set before
                // calling this.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                return;
            }


            MapNavigationHelper.getDirectionIntent(MainActivity.getInstance(),
                    MapNavigationHelper.getCurrLocation(MainActivity.getInstance()),
                    new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        } else {

            MapNavigationHelper.getDirectionIntent(MainActivity.getInstance(),
                    MapNavigationHelper.getCurrLocation(MainActivity.getInstance()),
                    new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case acts only on a grant. grantResults can be empty when the request is
        // interrupted, so the length is checked before reading index 0.
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BasicUtils.callPhoneIntent(MainActivity.getInstance(), contactNumber);
                }
                break;
            case REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Replays the navigation with the coordinates saved when the address was
                    // tapped.
                    directionIntent(latitudeHolder, longitudeHolder);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onAddressClick(Contact contact) {
        // Stores the IS_APP_OPEN flag as true before handling the tap. The phone and email
        // handlers do the same.
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        // The coordinates are saved before validation so a later location-permission grant can
        // reuse them.
        latitudeHolder =  contact.getLatitude();
        longitudeHolder = contact.getLongitude();
        // Both coordinates must be non-empty. Contacts without latitude or longitude children hold
        // an empty string, so they stop here with a message.
        if (TextUtils.isEmpty(latitudeHolder)){
            showInfoMessage(MainActivity.getInstance(), "Unable to get map location.");
            return;
        }
        if (TextUtils.isEmpty(longitudeHolder)){
            showInfoMessage(MainActivity.getInstance(), "Unable to get map location.");
            return;
        }
        onNavigate(latitudeHolder, longitudeHolder);

    }

    @Override
    public void onContactNumberClick(Contact contact) {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);
        // Saved in a field first, because call may need to request permission and finish the call
        // later.
        contactNumber = contact.getPhone();
        call(contactNumber);
    }

    @Override
    public void onEmailClick(Contact contact) {
        PrefManager.getInstance(MainActivity.getInstance()).save("IS_APP_OPEN", true);

        // TextUtils.isEmpty treats both null and an empty string as missing, so a contact without
        // an email child gets a message instead of an intent.
        if (TextUtils.isEmpty(contact.getEmail())){
            showInfoMessage(MainActivity.getInstance(), "Email not available");
            return;
        }

        // The address is passed together with the fixed text "Contact Us" to the shared email
        // helper.
        BasicUtils.emailIntent(MainActivity.getInstance(),
                contact.getEmail(),
                "Contact Us");
    }

    //generic dialog
    private void showInfoMessage(Context mContext, String message) {
        // Builds a one-button message dialog. The button listener dismisses whatever dialog the
        // genericDialog field refers to at the moment of the click.
        genericDialog = Commons.getMessageDialog(mContext, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                genericDialog.dismiss();
            }
        });
        genericDialog.show();
    }
}
