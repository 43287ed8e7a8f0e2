/*
 * Checks, under Robolectric, that the purchase screen shows the billing backend's prices and that
 * its buy buttons leave nothing bought, and that the consolidate button sends the user to that
 * screen until a purchase passes signature verification. The open, text and cart helpers start
 * PurchaseActivity and read its views back. The tests share static state, namely CommonUtility's
 * price strings and purchase flags and the public key in Security, so tearDown resets the key and
 * the prices after each test.
 */
package com.obtazo.consolidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obtazo.consolidator.billing.InAppBillingStateManager;
import com.obtazo.consolidator.billing.Security;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DeviceType;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject.DiskType;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.utility.CommonUtility;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The purchase screen on the unpaid store stand-in, and the consolidate button's purchase check. */
public class PurchaseActivityTest extends AppTestSupport {
    @After
    public void tearDown() {
        // Undoes the reflective key change made in the purchase test, so a later test does not
        // verify signatures against a key left behind.
        ReflectionHelpers.setStaticField(Security.class, "BASE_64_ENCODED_PUBLIC_KEY", "");
        // The price strings are static and the separator test sets them, so they are nulled here
        // to keep them out of the next test.
        CommonUtility.consolidate_pc_price = CommonUtility.consolidate_mac_price = CommonUtility.consolidate_all_price = null;
    }

    private static PurchaseActivity open(Intent intent) {
        // setup() runs create, start and resume; idle() then runs the work those steps posted
        // before the caller reads any view.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int cart(PurchaseActivity activity, int id) {
        // Gives back the resource id the cart icon was inflated from, which is how a bought button
        // (cart_added) is told from an unbought one (cart).
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static CFileItem pc(DeviceType type, boolean cot) {
        // The cot flag is passed through unchanged; the last test shows that a MAC target with cot
        // set to true no longer asks for billing.
        return CFileItem.createDeviceFileItem("pc-1", "Office PC", "http://127.0.0.1:9", type, "", 1, cot);
    }

    @Test
    public void theScreenShowsTheStorePricesAndABuyStaysUnpaid() {
        PurchaseActivity activity = open(null);
        assertEquals("€4.99", text(activity, R.id.PC_price));
        assertEquals("€4.99", text(activity, R.id.mac_price));
        assertEquals("€7.99", text(activity, R.id.all_price_now));
        TextView before = activity.findViewById(R.id.all_price_before);
        // The struck-through sum is the PC price plus the Mac price, 4.99 + 4.99 = 9.98, shown as
        // the price before the bundle.
        assertEquals("€9.98", before.getText().toString());
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Each buy button is clicked in turn; because nothing is sold, the icon stays cart and the
        // button stays enabled.
        for (int button : new int[] {R.id.pc_purchase_btn, R.id.mac_purchase_btn, R.id.purchase_all_btn}) {
            activity.findViewById(button).performClick();
            idle();
            assertEquals(R.drawable.cart, cart(activity, button));
            assertTrue(activity.findViewById(button).isEnabled());
        }
        assertFalse(CommonUtility.consolidatePCPurchased || CommonUtility.consolidateMACPurchased);
        assertFalse(InAppBillingStateManager.getInstance().getPCAlreadyBought());
    }

    @Test
    public void theStruckSumReadsPricesWithEitherSeparator() {
        PurchaseActivity activity = open(null);
        // The locale changes after the screen is open, so queryFinished(false) has to redraw the
        // prices for it to take effect.
        Locale.setDefault(Locale.GERMANY);
        CommonUtility.consolidate_pc_price = "4,99 €";
        CommonUtility.consolidate_mac_price = "3,99 €";
        activity.queryFinished(false);
        // 4,99 + 3,99 = 8,98: the comma is read as the decimal mark, and the euro sign stays after
        // the number.
        assertEquals("8,98 €", text(activity, R.id.all_price_before));
        assertEquals("3,99 €", text(activity, R.id.mac_price));

        Locale.setDefault(Locale.US);
        // The comma in "$1,234.56" is a thousands separator: 1234.56 + 0.44 = 1235.00, written
        // back without grouping.
        CommonUtility.consolidate_pc_price = "$1,234.56";
        CommonUtility.consolidate_mac_price = "$0.44";
        activity.purchasedFinished();
        assertEquals("$1235.00", text(activity, R.id.all_price_before));
    }

    @Test
    public void consolidatingToAPcNeedsAPurchaseThatVerifies() throws Exception {
        // This phone's storage is the source and a PC disk is the target, so consolidating needs
        // the PC product.
        drives.addSelectedSource(LocalDevice.getLocalDevice().fileItem, CFileItem.createDiskFileItem("Storage", storage.getPath(), DiskType.Internal, 1L << 32, 1L << 31, false), DeviceType.Android);
        drives.setSelectedTarget(pc(DeviceType.PC, false), CFileItem.createDiskFileItem("Disk1", "/Disk1", DiskType.Internal, 1L << 32, 1L << 31, false), DeviceType.PC);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clearNextStartedActivities();

        TextView consolidate = main.findViewById(R.id.tv_consolidate_button_name);
        // The drawable at the end of the button label marks consolidation as locked behind a
        // purchase.
        assertNotNull(consolidate.getCompoundDrawables()[2]);
        main.findViewById(R.id.btn_consolidate).performClick();
        // The intent is kept so that the purchase screen can be reopened with it after the
        // purchase.
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());

        // The store stand-in sells nothing: a purchase is made here, by the test, signed with a key of its own.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The purchase JSON names the PC product and is already acknowledged; it is signed with
        // SHA1withRSA and encoded as NO_WRAP Base64.
        String json = "{\"productId\":\"active_consolidate_pc\",\"purchaseToken\":\"t1\",\"acknowledged\":true}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        main.onPurchasesUpdated(ok, List.of(purchase));
        idle();
        // The test's public key is not installed yet, so verification fails and the purchase is
        // not recorded.
        assertFalse(CommonUtility.consolidatePCPurchased);

        // Installing the public half of the test key lets the same signed purchase verify on the
        // second delivery.
        ReflectionHelpers.setStaticField(Security.class, "BASE_64_ENCODED_PUBLIC_KEY", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        main.onPurchasesUpdated(ok, List.of(purchase));
        idle();
        assertTrue(InAppBillingStateManager.getInstance().getPCAlreadyBought());
        // With the PC product bought, the lock drawable is removed from the label.
        assertNull(consolidate.getCompoundDrawables()[2]);
        PurchaseActivity store = open(buy);
        // The reopened purchase screen shows the PC item as in the cart and disabled, while the
        // Mac item can still be bought.
        assertEquals(R.drawable.cart_added, cart(store, R.id.pc_purchase_btn));
        assertFalse(store.findViewById(R.id.pc_purchase_btn).isEnabled());
        assertEquals(R.drawable.cart, cart(store, R.id.mac_purchase_btn));

        // Now consolidation starts straight away: no screen opens and the label turns to Cancel,
        // and cancelConsolidate then stops the run.
        main.findViewById(R.id.btn_consolidate).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.button_cancel), text(main, R.id.tv_consolidate_button_name));
        tasks.cancelConsolidate();

        // The rule by target type, with only the PC product bought.
        drives.setSelectedTarget(pc(DeviceType.MAC, false), CFileItem.createDiskFileItem("Disk1", "/Disk1", DiskType.Internal, 1, 1, false), DeviceType.MAC);
        // A MAC target with cot false still needs billing because only the PC product was bought;
        // with cot true it does not, and a OneDrive target never does.
        assertTrue(main.shouldHandleBilling(true));
        drives.setSelectedTarget(pc(DeviceType.MAC, true), CFileItem.createDiskFileItem("Disk1", "/Disk1", DiskType.Internal, 1, 1, false), DeviceType.MAC);
        assertFalse(main.shouldHandleBilling(true));
        drives.setSelectedTarget(pc(DeviceType.OneDrive, false), CFileItem.createOneDriveDiskFileItem(1, 1, "token", "refresh", "OneDrive"), DeviceType.OneDrive);
        assertFalse(main.shouldHandleBilling(true));
    }
}
