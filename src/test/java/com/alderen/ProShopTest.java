/*
 * Robolectric tests drive ProShopActivity, reached from MainActivity's handbook screen, over a
 * shop tree of items, fee settings and invoices written through AppController's database
 * reference, together with the local DBAccess store of cart entries and invoice numbers. setUp
 * seeds the tree, saves school s1, clears any saved customer id and keeps the ActivityController
 * so a test can recreate the shop. The tests cover adding items per student with the cart's fee
 * and total, checkout's email checks and the dialogs shown when payment setup fails, and the
 * invoice history with its receipt view.
 */
package com.alderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alderen.db.DBAccess;
import com.alderen.helper.Commons;
import com.alderen.helper.PrefManager;
import com.alderen.proshop.ProShopActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProShopTest {
    private static final String ORG = "-L2w4g_pdRQMxO90ihTV";

    /**
     * JUnit builds a new instance per test, so this map starts empty each time; setUp fills it and
     * writes it as the whole tree.
     */
    private Map<String, Object> db = new HashMap<>();
    private DBAccess dbAccess;
    private ActivityController<ProShopActivity> shopScreen;
    private ProShopActivity shop;

    private static Map<String, Object> node(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Before
    public void setUp() throws Exception {
        Field instance = PrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Commons.features.clear();
        dbAccess = AppController.getInstance().getDbAccess();
        // Only i1 and i2 are expected on screen: i3 carries deleted_at and i4 is of school s2.
        // i2's price and invoice 1001's fee are Strings while 1002's fee is a Long, so both forms
        // must be read.
        db.put("shop", node(
                "items", node(
                        "i1", node("school_id", "s1", "title", "Gi", "description", "White gi", "price", 50L),
                        "i2", node("school_id", "s1", "title", "Belt", "price", "10"),
                        "i3", node("school_id", "s1", "title", "Old", "price", 5L, "deleted_at", "2018-01-01"),
                        "i4", node("school_id", "s2", "title", "Other", "price", 7L)),
                "settings", node(ORG, node("setting_dollar_amount", 2L, "setting_percentage", 10L,
                        "stripe_dollar_amount", 0.3, "stripe_percentage", 2.9)),
                "invoices", node("g1", node(
                        "1001", node("convenienceFee", "1.5", "date", "2018-03-05 14:07:09",
                                "items", node("i1", node("orders", node("a", "Ann", "b", "Ben")))),
                        "1002", node("convenienceFee", 2L, "date", "2018-04-01 09:00:00",
                                "items", node("i2", node("orders", node("a", "Ann"))))))));
        AppController.getFBDatabaseReference().setValue(db);
        idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrefManager.getInstance(main).save("com.alderen.ktma.SAVED_SCHOOL", "s1");
        // With no customer id saved, checkout is expected to start by preparing an account.
        PrefManager.getInstance(main).remove("com.alderen.ktma.SAVED_CUSTOMER_ID");
        // The pro shop button is tapped after the handbook screen is open, and the started Intent
        // must name ProShopActivity.
        main.findViewById(R.id.view_handbook_btn).performClick();
        idle();
        main.findViewById(R.id.view_proshop_btn).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProShopActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so a test can recreate the activity.
        shopScreen = Robolectric.buildActivity(ProShopActivity.class, intent).setup();
        shop = shopScreen.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the list out at 1080x2000 so its rows exist as children, then returns the child at this
     * position.
     */
    private View row(int rvId, int position) {
        RecyclerView rv = (RecyclerView) shop.findViewById(rvId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.getChildAt(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        shop.findViewById(id).performClick();
        idle();
    }

    // Lets the background HTTP calls to the unreachable backend fail and post their answers
    private static Dialog awaitDialog(String message) throws InterruptedException {
        // Polls up to 300 times 50 ms, about 15 seconds, returning the latest dialog once it is
        // showing and its text contains the message; timing out fails the test.
        for (int i = 0; i < 300; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && shownText(d).contains(message)) return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog: " + message);
    }

    private static String shownText(Dialog d) {
        TextView tv = (TextView) d.findViewById(R.id.tv_message);
        // Custom dialogs carry tv_message and standard ones android.R.id.message; with neither,
        // the empty text matches only an empty message.
        if (tv == null) tv = (TextView) d.findViewById(android.R.id.message);
        return tv == null ? "" : tv.getText().toString();
    }

    @Test
    public void addingForAStudentFillsTheCartWithFeeAndTotal() {
        // A shop the system recreates lists its items again
        shop = shopScreen.recreate().get();
        idle();
        RecyclerView items = (RecyclerView) shop.findViewById(R.id.rv_proshop_items);
        assertEquals(2, items.getAdapter().getItemCount());
        // The test does not fix the item order, so Gi's position is taken from the first row's
        // title.
        int p = text(row(R.id.rv_proshop_items, 0), R.id.tv_proshop_item_title).equals("Gi") ? 0 : 1;
        View gi = row(R.id.rv_proshop_items, p);

        gi.findViewById(R.id.iv_proshop_item_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name sets the error and keeps the dialog open.
        dialog.findViewById(R.id.btn_student_add).performClick();
        assertEquals("Student name is required.", ((EditText) dialog.findViewById(R.id.et_student_name)).getError().toString());
        assertTrue(dialog.isShowing());
        for (String student : new String[]{"Ann", "Ben"}) {
            gi.findViewById(R.id.iv_proshop_item_add).performClick();
            dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_student_name)).setText(student);
            dialog.findViewById(R.id.btn_student_add).performClick();
            assertTrue(!dialog.isShowing());
        }
        gi = row(R.id.rv_proshop_items, p);
        assertEquals("2", text(gi, R.id.tv_proshop_item_quantity));
        // Removing drops the last student added, so the cart keeps Ann.
        gi.findViewById(R.id.iv_proshop_item_remove).performClick();
        gi = row(R.id.rv_proshop_items, p);
        assertEquals("1", text(gi, R.id.tv_proshop_item_quantity));

        // A dollar fee wins over a percentage; the total covers Stripe's fees
        tap(R.id.iv_proshop_cart);
        assertEquals("Ann", text(row(R.id.rv_item_list, 0), R.id.tv_cart_student));
        // For one $50 gi the fee is $3.80, more than the $2 setting alone, and the total is $50
        // plus $3.80.
        assertEquals("$3.80", text(shop.getWindow().getDecorView(), R.id.tv_con_fee));
        assertEquals("$53.80", text(shop.getWindow().getDecorView(), R.id.tv_total));
    }

    @Test
    public void checkoutChecksTheEmailAndAnswersUnpaid() throws InterruptedException {
        // Adds whichever item is listed first, for Ann.
        row(R.id.rv_proshop_items, 0).findViewById(R.id.iv_proshop_item_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_student_name)).setText("Ann");
        dialog.findViewById(R.id.btn_student_add).performClick();
        tap(R.id.iv_proshop_cart);
        tap(R.id.rl_proceed_checkout);

        // With no customer id saved, proceeding to checkout is expected to end in this error
        // dialog.
        awaitDialog("Something went wrong preparing your account.").findViewById(R.id.btn_ok).performClick();
        tap(R.id.ll_credit_card);

        EditText email = (EditText) shop.findViewById(R.id.et_email);
        tap(R.id.tv_proshop_submit);
        assertEquals("Email is required.", email.getError().toString());
        email.setText("ann@example");
        tap(R.id.tv_proshop_submit);
        assertEquals("Invalid email.", email.getError().toString());
        email.setText("ann@example.com");
        tap(R.id.tv_proshop_submit);
        awaitDialog("Select payment method");

        // With a known customer the payment session starts, but no ephemeral key can be had
        PrefManager.getInstance(shop).save("com.alderen.ktma.SAVED_CUSTOMER_ID", "cus_1");
        tap(R.id.tv_proshop_back);
        tap(R.id.rl_proceed_checkout);
        awaitDialog("Failed to verify payment info.");
        tap(R.id.tv_proshop_back);

        // Nothing was paid, so no invoice number is stored and the one cart entry for this
        // device's token and school s1 remains.
        assertEquals(0, dbAccess.getInvoiceNumber().size());
        assertEquals(1, dbAccess.getAllProShopItemWithStudents(FirebaseInstanceId.getInstance().getToken(), "s1").size());
    }

    @Test
    public void historyListsStoredInvoicesNewestFirstAndShowsAReceipt() {
        // Invoice numbers are stored as group/number paths into the invoices node.
        dbAccess.storeInvoiceNumber("g1/1001");
        dbAccess.storeInvoiceNumber("g1/1002");
        RecyclerView items = (RecyclerView) shop.findViewById(R.id.rv_proshop_items);
        RecyclerView.Adapter<?> shown = items.getAdapter();
        tap(R.id.iv_proshop_history);
        // idleFor runs main-looper work posted with delays up to a second, so the history screen
        // has appeared and loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the items screen left no longer follows the database
        AppController.getFBDatabaseReference().child("shop").child("items").child("i2").child("price").setValue(12L);
        idle();
        assertSame(shown, items.getAdapter());

        // Newest first by date: 1002 of April above 1001 of March; its item line gives the title
        // Belt and its Long fee 2 shows as $2.00.
        View newest = row(R.id.rv_receipt_list, 0);
        assertEquals("INVOICE NO. 1002", text(newest, R.id.tv_history_invoice));
        assertEquals("Apr 01, 2018 AT 09:00:00 AM", text(newest, R.id.tv_history_date));
        assertEquals("Belt", text(newest, R.id.tv_history_items));
        assertEquals("$2.00", text(newest, R.id.tv_history_fee));

        // 1001 has two orders of i1, giving x2 and a total of 2 × $50 + $1.50 = $101.50, the fee
        // parsed from the String "1.5".
        row(R.id.rv_receipt_list, 1).performClick();
        idle();
        View receipt = shop.getWindow().getDecorView();
        assertEquals("INVOICE NO. 1001", text(receipt, R.id.tv_invoice_no));
        assertEquals("x2", text(row(R.id.rv_receipt_details, 0), R.id.tv_receipt_item_quantity));
        assertEquals("$1.50", text(receipt, R.id.tv_convenience_fee));
        assertEquals("$101.50", text(receipt, R.id.tv_total));

        // Done returns to the history list, which still holds both invoices.
        tap(R.id.tv_done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((RecyclerView) shop.findViewById(R.id.rv_receipt_list)).getAdapter().getItemCount());
    }
}
