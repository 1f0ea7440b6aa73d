/*
 * Shows one list of news and events for the school id stored in preferences, kept live from the
 * Firebase Realtime Database. onCreateView reads that id and resets the events counter, then
 * initView shows a progress dialog and starts the reads. News comes from a query on school_id;
 * events come from the whole events node and are filtered in code by end date and by school. Each
 * value listener rebuilds its own list and calls the shared merge callback, which joins news then
 * events and rebuilds the adapter. Two child listeners only refresh the badges, and onDestroyView
 * detaches all four listeners.
 */
package com.alderen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.alderen.AppController;
import com.alderen.BuildConfig;
import com.alderen.EventDetailsActivity;
import com.alderen.EventReceiptActivity;
import com.alderen.MainActivity;
import com.alderen.R;
import com.alderen.adapter.EventNewsAdapter;
import com.alderen.helper.BasicUtils;
import com.alderen.helper.PrefManager;
import com.alderen.model.ItemNewsEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

/**
 * Events & News Fragment
 */

public class EventNewsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Tag built from the fully qualified class name.
     */
    public static final String FRAG_TAG = EventNewsFragment.class.getName();

    RecyclerView rvNewsEvents;
    LinearLayout llEvents;
    EventNewsAdapter eventNewsAdapter;

    ImageView ivBack;
    TextView tvBack;
    private ImageView ivHome;
    private TextView tvToolbarEventReceipts;
    private TextView tvToolbarTitle;
    /**
     * Merged rows, rebuilt from scratch on every merge; it is null until the first merge.
     */
    private List<ItemNewsEvent> itemNewsEventList;
    /**
     * Replaced as a whole by each news value event; it stays null until that listener first fires,
     * which the merge allows for.
     */
    private List<ItemNewsEvent> itemNewsList;
    /**
     * Replaced as a whole by each events value event; it stays null until that listener first
     * fires.
     */
    private List<ItemNewsEvent> itemEventList;
    /**
     * Read in onCreateView before initView, because both queries and the event filter compare
     * against it.
     */
    String school_id;

    /**
     * Created in showProgressDialog; dismissed by each merge and by either failed value read.
     */
    ProgressDialog pd;
    private OnRequestingNewsEvent requestingCallback;
    /**
     * Kept so onDestroyView can detach from the same objects the listeners were added to.
     */
    private Query newsQuery, eventsQuery;
    /**
     * Unfiltered events node; it carries the value listener, while the filtered eventsQuery
     * carries the child listener.
     */
    private DatabaseReference eventsReference;
    private ValueEventListener newsListener, eventsListener;
    private ChildEventListener newsChildListener, eventsChildListener;

    /**
     * End date of the child of "events" being read; empty when that child has none.
     */
    private String endDate="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_news_event, container, false);

        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        tvToolbarEventReceipts = v.findViewById(R.id.tv_event_receipts);
        tvToolbarTitle.setText(getResources().getString(R.string.events));

        // Must run before initView, since getNews and getEvents build their queries from
        // school_id.
        school_id = PrefManager.getInstance(MainActivity.getInstance()).getString(PrefManager.KEY_SCHOOL);

        // Reset on every opening. The listeners then add one for each news item and each listed
        // event, on every data change they handle.
        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_EVENTS_COUNTER,0);

        initView(v);
        return v;

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Each listener is removed from the object it was added to. The events value listener sits
        // on eventsReference, not on eventsQuery.
        newsQuery.removeEventListener(newsListener);
        newsQuery.removeEventListener(newsChildListener);
        eventsReference.removeEventListener(eventsListener);
        eventsQuery.removeEventListener(eventsChildListener);
    }

    private void initView(View v)
    {
        tvBack = v.findViewById(R.id.tv_back);
        ivBack = v.findViewById(R.id.iv_back);

        tvBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        v.findViewById(R.id.tv_event_receipts).setOnClickListener(this);

        llEvents = v.findViewById(R.id.ll_no_events);
        rvNewsEvents = v.findViewById(R.id.rv_news_events);

        LinearLayoutManager llManager = new LinearLayoutManager(MainActivity.getInstance());
        rvNewsEvents.setLayoutManager(llManager);

        // The dialog cannot be cancelled and is dismissed from the merge callback or a failed read,
        // so it stays up until the first news or events result arrives.
        showProgressDialog();

        // Both reads start before the merge callback is assigned at the end of initView, and both
        // listeners call that callback, so it must be in place by the time results arrive.
        getNews();

        getEvents();

        requestingCallback = new OnRequestingNewsEvent()
        {
            @Override
            public void onRequestNewsAndEvents()
            {
                // News rows come first, then event rows, and each list begins with its header. For
                // example, a header with 2 news items plus a header with 1 event gives 5 rows.
                itemNewsEventList = new ArrayList<>();

                if (itemNewsList != null)
                {
                    for (ItemNewsEvent item : itemNewsList)
                        itemNewsEventList.add(item);
                }

                if (itemEventList != null)
                {
                    for (ItemNewsEvent item : itemEventList)
                        itemNewsEventList.add(item);
                }
                // The empty view is the default, and it is swapped for the recycler only when the
                // merged list has rows.
                llEvents.setVisibility(View.VISIBLE);
                rvNewsEvents.setVisibility(View.GONE);

                if (itemNewsEventList.size() > 0)
                {
                    llEvents.setVisibility(View.GONE);
                    rvNewsEvents.setVisibility(View.VISIBLE);

                    eventNewsAdapter = new EventNewsAdapter(itemNewsEventList);

                    eventNewsAdapter.SetOnItemClickListener(new EventNewsAdapter.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(View view, int position, ItemNewsEvent item) {
                            // Records in preferences that a sub-screen is being opened, before the
                            // details activity starts.
                            PrefManager.getInstance(MainActivity.getInstance()).save("IS_ON_APP_SUB_SCREEN",true);
                            System.out.println("EVENT DATE: "+item.getSchedule());
                            Intent i = new Intent(MainActivity.getInstance(), EventDetailsActivity.class);
                            // The schedule is sent twice: once reformatted by
                            // BasicUtils.changeDateFormat, and once raw as EVENT_REAL_DATE.
                            i.putExtra("EVENT_DATE", BasicUtils.changeDateFormat(item.getSchedule()));
                            i.putExtra("EVENT_DATE_END", BasicUtils.changeDateFormat(item.getEnd_date()));
                            i.putExtra("EVENT_TITLE", item.getTitle());
                            i.putExtra("EVENT_DETAILS", item.getDescription());
                            i.putExtra("EVENT_REAL_DATE", item.getSchedule());
                            // Numeric fields are sent as strings, so the details screen receives
                            // text.
                            i.putExtra("EVENT_RSVP", String.valueOf(item.getRsvp()));
                            i.putExtra("EVENT_ID", String.valueOf(item.getRsvpId()));
                            i.putExtra("EVENT_SIGNUP_COST", String.valueOf(item.getSignUpCost()));
                            MainActivity.getInstance().startActivity(i);
                        }
                    });

                    // This adapter is replaced two lines later by the animation wrappers. The
                    // recycler ends up holding scale wrapping alpha wrapping eventNewsAdapter.
                    rvNewsEvents.setAdapter(eventNewsAdapter);

                    AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(eventNewsAdapter);
                    ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                    rvNewsEvents.setAdapter(scaleAdapter);

                    // Notifies the inner adapter, which the wrappers are built around.
                    eventNewsAdapter.notifyDataSetChanged();
                }

                // Runs on every merge. The first news or events result hides the dialog, and later
                // calls dismiss an already hidden dialog.
                pd.dismiss();
            }
        };
    }

    /**
     * Scratch copy of the stored events counter, shared by both value listeners. Each increment
     * reads preferences, adds one and saves the result.
     */
    private int cntr = 0;

    private void getNews()
    {

        // Only news children whose school_id equals the stored id are returned.
        newsQuery = AppController.getFBDatabaseReference().child("news").orderByChild("school_id").equalTo(school_id);
        newsListener = newsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                itemNewsList = new ArrayList<>();
                // The header row uses type 1 and news items use type 2, so the adapter can tell
                // the kinds apart.
                ItemNewsEvent newsHeader = new ItemNewsEvent(1, "NEWS", "", "", "", "", "", "",0,"",0L,"");
                itemNewsList.add(newsHeader);
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    String created_at = (String) ds.child("created_at").getValue();
                    String description = (String) ds.child("description").getValue();
                    String organization_id = (String) ds.child("organization_id").getValue();
                    String title = (String) ds.child("title").getValue();
                    String updated_at = (String) ds.child("updated_at").getValue();

                    // updated_at is passed twice. The first copy fills the slot that event rows
                    // use for schedule. rsvp, key and cost are left at 0, empty and 0.
                    ItemNewsEvent item = new ItemNewsEvent(2, "ITEM_NEWS", created_at, description, organization_id, updated_at, title, updated_at, 0,"",0L,"");
                    itemNewsList.add(item);

                    // Adds one per news item on every data change. For example, 3 items counted at
                    // opening and a later change still holding 3 items leave the counter at 6.
                    cntr = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_EVENTS_COUNTER);
                    cntr++;
                    PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_EVENTS_COUNTER,cntr);


                }


                // Called only after the whole news list is rebuilt, so the merge never sees a
                // partial list.
                requestingCallback.onRequestNewsAndEvents();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("Failed to read value."+ databaseError.toException());
                // Without this dismissal, the non-cancellable dialog would stay up after a failed
                // read.
                pd.dismiss();
            }
        });
        // Firebase calls onChildAdded for each child already present when the listener attaches,
        // and again for each new child. Each call posts a badge refresh to the UI thread.
        newsChildListener = newsQuery.addChildEventListener(new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        MainActivity.updateBadges();
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    private void getEvents() {


        // The whole node is read because an event's school_id can be one id, a comma-separated
        // list or empty, and a single equalTo query cannot match all three.
        eventsReference = AppController.getFBDatabaseReference().child("events");
        eventsListener = eventsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



                itemEventList = new ArrayList<>();
                ItemNewsEvent eventsHeader = new ItemNewsEvent(3, "EVENTS", "", "", "", "", "", "",0,"",0L,"");
                itemEventList.add(eventsHeader);
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    // Each child starts without a cost, so one lacking it is listed at 0.
                    long sign_up_cost = 0L;
                    String fkey = ds.getKey();
                    String created_at = (String) ds.child("created_at").getValue();
                    String description = (String) ds.child("description").getValue();
                    String organization_id = (String) ds.child("organization_id").getValue();
                    String schedule = (String) ds.child("schedule").getValue();
                    String title = (String) ds.child("title").getValue();
                    String updated_at = (String) ds.child("updated_at").getValue();

                    // The cast accepts only a Long. A whole number such as 12 gives 12, while a
                    // decimal such as 12.5 arrives as a Double, so the cast throws and the cost is
                    // reset to 0.
                    if(ds.hasChild("sign_up_cost"))
                    {
                        try {

                            if (ds.child("sign_up_cost").getValue()!= null)
                            {

                                sign_up_cost = (Long)ds.child("sign_up_cost").getValue();
                                System.out.println("SIGN UP COST:"+sign_up_cost);
                            }

                        }
                        catch (Exception e)
                        {
                            sign_up_cost = 0L;
                        }

                    }

                    // endDate is a field shared across iterations, so it is cleared for each
                    // child. Otherwise a child without end_date would inherit the previous child's
                    // value.
                    endDate = "";
                    if(ds.hasChild("end_date")) {
                        endDate = (String) ds.child("end_date").getValue();

                    }

                    int rsvp = 0;
                    try {
                        // String.valueOf turns both numbers and text into text before parsing. A
                        // stored 5 gives 5, while a missing value becomes "null", makes parseInt
                        // throw and leaves rsvp at 0.
                        rsvp =  ds.child("rsvp") != null ? Integer.parseInt(String.valueOf(ds.child("rsvp").getValue())) : 0;
                    } catch (Exception e) {
                    }




                    // An end date that does not match this pattern leaves isEventOver true,
                    // which hides the event.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    Date date_today = null;
                    Date date_end = null;
                    // Starts as over, so an event without end_date is never listed.
                    boolean isEventOver = true;
                    try {
                        if (!TextUtils.isEmpty(endDate)) {
                            date_end = formatter.parse(endDate);
                            date_today = new Date();

                            // The end date is read in the device's default time zone. Because
                            // after is strict, an event whose end equals the current minute still
                            // counts as running.
                            isEventOver = (date_today.after(date_end));
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }



                    // An event without a school_id child is never listed.
                    if(ds.hasChild("school_id"))
                    {
                        // toString lets a numeric school_id be compared as text, just like a
                        // string one.
                        String school_ids = ds.child("school_id").getValue().toString();

                        if(!school_ids.equals("")) {

                            // Tokens are compared exactly. "7,9" matches school 9, but "7, 9"
                            // gives the token " 9", which does not. A repeated id such as "9,9"
                            // adds the event once per match.
                            if (school_ids.contains(",")) {

                                String tokens[] = null;
                                tokens = school_ids.split(",");

                                for (int i = 0; i < tokens.length; i++) {

                                    if (!isEventOver && tokens[i].equals(school_id)) {
                                        Log.d("abcdef", "FROM MULTIPLE SCHOOL " + title);
                                        ItemNewsEvent item = new ItemNewsEvent(4, "ITEM_EVENTS", created_at, description, organization_id, schedule, title, updated_at, rsvp,fkey,sign_up_cost,endDate);
                                        itemEventList.add(item);
                                        cntr = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_EVENTS_COUNTER);
                                        cntr++;
                                        PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_EVENTS_COUNTER, cntr);
                                    }
                                }
                            }

                            // Exact match for a single id. A value containing commas reaches this
                            // check as well but matches only if it equals the stored id as a
                            // whole.
                            if (!isEventOver && school_ids.equals(school_id)) {
                                Log.d("abcdef", "SPECIFIC SCHOOL ONLY " + title);
                                ItemNewsEvent item = new ItemNewsEvent(4, "ITEM_EVENTS", created_at, description, organization_id, schedule, title, updated_at, rsvp,fkey,sign_up_cost,endDate);
                                itemEventList.add(item);
                                cntr = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_EVENTS_COUNTER);
                                cntr++;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_EVENTS_COUNTER, cntr);
                            }

                        }

                        // An empty school_id means all schools, but only events whose
                        // organization_id is exactly this fixed key are listed.
                        if (school_ids.equals("") && !isEventOver) {

                            if (school_ids.equals("")  && BuildConfig.ORGANIZATION_ID.equals(organization_id)) {
                                Log.d("abcdef", "ALL SCHOOL " + title);
                                ItemNewsEvent item = new ItemNewsEvent(4, "ITEM_EVENTS", created_at, description, organization_id, schedule, title, updated_at, rsvp,fkey,sign_up_cost,endDate);
                                itemEventList.add(item);
                                cntr = PrefManager.getInstance(MainActivity.getInstance()).getInt(PrefManager.KEY_EVENTS_COUNTER);
                                cntr++;
                                PrefManager.getInstance(MainActivity.getInstance()).save(PrefManager.KEY_EVENTS_COUNTER, cntr);
                            }
                        }


                    }

                }
                // Runs after every child has been filtered, so the merge sees the complete events
                // list.
                requestingCallback.onRequestNewsAndEvents();

            }



            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                System.out.println("Failed to read value."+ databaseError.toException());
                pd.dismiss();
            }
        });


        // Separate exact-match query used only for badges. Events that list several schools, or
        // none, never trigger its onChildAdded.
        eventsQuery = AppController.getFBDatabaseReference().child("events").orderByChild("school_id").equalTo(school_id);
        eventsChildListener = eventsQuery.addChildEventListener(new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        MainActivity.updateBadges();
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s)
            {

            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });
    }

    /**
     * Both back controls return to the main menu; the receipts label opens the receipts activity.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null,0,0);
                break;
            case R.id.tv_back:
                MainActivity.getInstance()._fragmentManager.switchTo(MainMenuFragment.class, null,0,0);
                break;
            case R.id.tv_event_receipts:
                Intent i = new Intent(getActivity(), EventReceiptActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the hosting activity as context and cannot be cancelled by the user, so only the
     * listeners close it.
     */
    private void showProgressDialog()
    {
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }


    /**
     * Single merge point that both value listeners call after rebuilding their own list.
     */
    public interface OnRequestingNewsEvent
    {
        public void onRequestNewsAndEvents();
    }
}
