/*
 * Checks through Robolectric how MainActivity handles ad consent, ad requests and the remove-ads
 * purchase. The helpers open the upgrade dialog from the menu, read its message, and pull a
 * banner's AdRequest out by reflection. Tests replace activity.billingClient with a BillingClient
 * subclass whose callbacks answer at once, so each billing path runs synchronously. The
 * replacement must happen before the lifecycle step that queries billing, which is why one test
 * creates the activity and only later starts and resumes it.
 */
package com.garnovel.whatsappstatussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garnovel.whatsappstatussaver.configuration.AppConfig;
import com.garnovel.whatsappstatussaver.utils.PurchasePref;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Consent and ads, and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {
    /**
     * Taps the upgrade menu item and runs pending main-thread work, so the dialog it opens is the
     * latest one.
     */
    static Dialog upgrade(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_upgrade);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        // Reads the message as the first child of the container holding the Okay button, so this
        // depends on that layout order.
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.okay_button).getParent()).getChildAt(0)).getText().toString();
    }

    static AdRequest bannerRequest(MainActivity activity, int index) {
        // Reads the private "request" field of the banner at the given index in the ad container,
        // so renaming that field breaks these tests.
        return ReflectionHelpers.getField(((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(index), "request");
    }

    @Test
    public void upgradeDialogAndAnUnpaidBuyLeaveTheAppFree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = upgrade(activity);
        // Expects the price text to read US$0.99 with the default billing setup.
        assertEquals("US$0.99", ((TextView) dialog.findViewById(R.id.price_text)).getText().toString());
        dialog.findViewById(R.id.buy_now_button).performClick();
        // Tapping Buy without a completed purchase must neither set the premium flag nor close the
        // activity.
        assertFalse(new PurchasePref(activity).isPremium() || activity.isFinishing());
        // Clears earlier starts, so the next check sees only the intent that restore starts.
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.restore_purchase_button).performClick();
        // Restore starts a send-to intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        // From here Robolectric fails any start that no app can handle, and the second tap must
        // cope with that without throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.restore_purchase_button).performClick();
    }

    @Test
    public void noInternetAndWrongProductDialogs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the upgrade dialog's message must start with "No internet".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(message(upgrade(activity)).startsWith("No internet"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A product whose id differs from AppConfig.removeAdsProductId, so the lookup succeeds but
        // returns nothing usable.
        SkuDetails other = new SkuDetails("{\"productId\":\"other_product\",\"price\":\"US$5\"}");
        activity.billingClient = new BillingClient(null) {
            @Override
            public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
                // Answers synchronously with OK and that one product only.
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), List.of(other));
            }
        };
        assertTrue(message(upgrade(activity)).contains("could not be found"));
    }

    @Test
    public void unacknowledgedPurchaseIsConsumedAndMakesTheAppPremium() throws Exception {
        // With consent already stored, no consent form interrupts this start.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Only create runs now, so the fake client is in place before start and resume query
        // purchases.
        var controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();
        // An unacknowledged purchase of the remove-ads product with the token token-1.
        Purchase purchase = new Purchase("{\"productId\":\"" + AppConfig.removeAdsProductId
                + "\",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "signature");
        List<String> consumed = new ArrayList<>();
        activity.billingClient = new BillingClient(null) {
            @Override
            public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), List.of(purchase));
            }

            @Override
            public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
                // Records each consumed token, so the test can check that exactly one consume ran,
                // for token-1.
                consumed.add(params.getPurchaseToken());
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
            }
        };
        controller.start().resume();
        assertEquals(List.of("token-1"), consumed);
        // Consuming the purchase sets the flag and finishes the activity, and MainActivity is
        // started again as the next activity.
        assertTrue(new PurchasePref(activity).isPremium() && activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A fresh start with the flag set: Settings stays in the menu, Upgrade is gone, and no
        // banner, interstitial or native ad is loaded.
        MainActivity premium = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((Toolbar) premium.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_settings) != null && menu.findItem(R.id.action_upgrade) == null);
        assertEquals(0, ((ViewGroup) premium.findViewById(R.id.adView)).getChildCount());
        assertFalse(((InterstitialAd) ReflectionHelpers.getField(premium, "interstitialAd")).isLoaded());
        assertNull(premium.nativeAd);
    }

    @Test
    public void consentChoiceIsStoredAndPicksTheAds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first start with no stored consent the consent form shows; its negative button
        // picks non-personalized ads.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        // The non-personalized choice appears as an npa extra of "1" in the banner's AdMob
        // request.
        assertEquals("1", bannerRequest(activity, 0).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second start shows no new form, because the stored choice is reused.
        assertEquals(form, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1", bannerRequest(next, 0).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        InterstitialAd interstitial = ReflectionHelpers.getField(next, "interstitialAd");
        // After being shown, the interstitial is loaded again, and that reload carries the same
        // npa extra.
        interstitial.show();
        assertTrue(interstitial.isLoaded());
        AdRequest reload = ReflectionHelpers.getField(interstitial, "request");
        assertEquals("1", reload.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // The consent menu item reopens the form, and its positive button switches to personalized
        // ads.
        shadowOf(next).clickMenuItem(R.id.action_consent);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(activity).getConsentStatus());
        // The banner is replaced rather than added, so one child remains, and its request carries
        // no AdMob extras at all.
        assertEquals(1, ((ViewGroup) next.findViewById(R.id.adView)).getChildCount());
        assertNull(bannerRequest(next, 0).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
