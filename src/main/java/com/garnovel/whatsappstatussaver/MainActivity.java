/*
 * Runs the main screen: a two-tab pager of status media and saved downloads, banner, interstitial
 * and native ads, an in-app purchase that removes ads, and the storage access the tabs need.
 * onCreate starts three chains. The consent check picks personalized or non-personalized ad
 * loading. The storage permission request leads, under scoped storage, to a folder picker whose
 * tree URI is saved in preferences with a persisted grant. The billing client is built last. The
 * upgrade menu item drives the purchase chain (connect, query the product, show the upgrade
 * dialog, launch the flow, consume, then mark premium through PurchasePref and restart), and every
 * ad load, ad show and menu inflation rereads that premium flag.
 */
package com.garnovel.whatsappstatussaver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.garnovel.whatsappstatussaver.adapter.PagerAdapter;
import com.garnovel.whatsappstatussaver.configuration.AppConfig;
import com.garnovel.whatsappstatussaver.fragment.DownloadFragment;
import com.garnovel.whatsappstatussaver.fragment.MyStatusFragment;
import com.garnovel.whatsappstatussaver.utils.ExitDialog;
import com.garnovel.whatsappstatussaver.utils.MyUtils;
import com.garnovel.whatsappstatussaver.utils.PurchasePref;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.tabs.TabLayout;
import com.kishan.askpermission.AskPermission;
import com.kishan.askpermission.ErrorCallback;
import com.kishan.askpermission.PermissionCallback;
import com.kishan.askpermission.PermissionInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own AskPermission callback and error callback, so the grant, deny, rationale
 * and settings outcomes of requestStoragePermissions all arrive in methods of this class.
 */
public class MainActivity extends AppCompatActivity implements PermissionCallback, ErrorCallback {

    /**
     * Request code passed with the folder picker in openDocumentTree; onActivityResult stores a
     * tree URI only for results carrying this code.
     */
    int treeRequestCode = 6969;
    /**
     * Tree URI chosen in the folder picker; reloaded from the main_uri preference in onCreate and
     * in isStorageAccessGranted, and replaced in onActivityResult.
     */
    Uri mainUri;
    /**
     * Percent-decoded text of mainUri, kept in the main_uri_string preference beside the encoded
     * form.
     */
    String mainUriString;
    /**
     * Folder path from the mPath preference, with a default under external storage; onCreate and
     * onPermissionsGranted both create it when absent.
     */
    String statusFolderPath;
    SharedPreferences prefs;
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    /**
     * Last native ad delivered by the loader in onCreate; handed to ExitDialog on back press, and
     * still null if no ad has loaded or the user is premium.
     */
    UnifiedNativeAd nativeAd;
    /**
     * Current banner; each ad loader call replaces it, and the lifecycle methods pause, resume and
     * destroy whichever one is current.
     */
    private AdView adView;
    /**
     * Recreated by each ad loader call and null until the consent callback has loaded ads, which
     * is why every show site checks for null and isLoaded first.
     */
    private InterstitialAd interstitialAd;
    public ConsentForm consentForm;
    /**
     * Built in onCreate before any use; shared by the purchase chain and by the purchase query in
     * onResume.
     */
    BillingClient billingClient;

    /**
     * Asks the consent SDK for the user's status under AppConfig.publisherId and routes it to an
     * ad loader. Ads are loaded only from this callback or the consent form, so nothing appears
     * until one of them answers; a failed update reaches the empty handler below and loads
     * nothing.
     */
    private void checkConsentStatus() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {AppConfig.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {

                    case PERSONALIZED:
                        Log.d("MainActivity", "Showing Personalized ads");
                        loadPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        Log.d("MainActivity", "Showing Non-Personalized ads");
                        loadNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        Log.d("MainActivity", "Requesting Consent");

                        // UNKNOWN status: users whose location is in the EEA or unknown get the
                        // consent form, all others get personalized ads directly.
                        if (ConsentInformation.getInstance(getBaseContext())
                                .isRequestLocationInEeaOrUnknown()) {
                            loadConsentForm();
                        } else {
                            loadPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }
        });
    }

    /**
     * Called from onConsentFormLoaded, after loadConsentForm has assigned consentForm, so the null
     * branch only logs.
     */
    private void showConsentForm() {
        if (consentForm == null) {
            Log.d("MainActivity", "Consent form is null");
        }
        if (consentForm != null) {
            Log.d("MainActivity", "Showing consent form");
            consentForm.show();
        } else {
            Log.d("MainActivity", "Not Showing consent form");
        }
    }


    /**
     * Shown by the upgrade menu item when isInternetConnected returns false; cancelable, and also
     * closed by its okay card.
     */
    private void showNoInternetDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        CardView okayButton = dialog.findViewById(R.id.okay_button);

        okayButton.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Loader for non-personalized consent and for an UNKNOWN status after the form. Both the
     * banner and the interstitial requests carry the extras from buildAdRequestExtras.
     */
    @SuppressLint("MissingPermission")
    private void loadNonPersonalizedAds() {
        LinearLayout linearLayout = findViewById(R.id.adView);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Removing and destroying the earlier banner keeps repeated consent results, such as
        // reopening the form from the menu, from stacking banners in the container.
        if (adView != null) { linearLayout.removeView(adView); adView.destroy(); }
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConfig.bannerAdUnitId);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, buildAdRequestExtras());
        AdRequest adRequest = builder.build();
        // Premium users get no banner request and no view in the layout; the AdView is still
        // created and kept in adView.
        if (!new PurchasePref(getApplicationContext()).isPremium()) {
            adView.loadAd(adRequest);
            linearLayout.addView(adView);
        }

        // A new interstitial replaces any previous one on every call, so the tabs and menu always
        // show the latest instance.
        interstitialAd = new InterstitialAd(getBaseContext());
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        final AdRequest.Builder builder_interstitial = new AdRequest.Builder();
        builder_interstitial.addNetworkExtrasBundle(AdMobAdapter.class, buildAdRequestExtras());
        if (!new PurchasePref(getApplicationContext()).isPremium()) {
            interstitialAd.loadAd(builder_interstitial.build());
            // The close listener preloads the next interstitial so the next tab switch or menu tap
            // has one ready. The isLoading and isLoaded checks stop a second request while one is
            // pending or unused.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Reuses builder_interstitial, so the reloaded ad keeps the same extras as the
                    // first request.
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) { interstitialAd.loadAd(builder_interstitial.build()); }
                }
            });
        }
    }

    /**
     * Same steps as loadNonPersonalizedAds, but neither request carries the extras bundle from
     * buildAdRequestExtras.
     */
    @SuppressLint("MissingPermission")
    private void loadPersonalizedAds() {
        LinearLayout linearLayout = findViewById(R.id.adView);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (adView != null) { linearLayout.removeView(adView); adView.destroy(); }
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConfig.bannerAdUnitId);
        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest adRequest = builder.build();
        if (!new PurchasePref(getApplicationContext()).isPremium()) {
            adView.loadAd(adRequest);
            linearLayout.addView(adView);
        }

        interstitialAd = new InterstitialAd(getBaseContext());
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        final AdRequest.Builder builder_interstitial = new AdRequest.Builder();
        if (!new PurchasePref(getApplicationContext()).isPremium()) {
            interstitialAd.loadAd(builder_interstitial.build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (!interstitialAd.isLoading()) {
                        // The reload builds a plain request, consistent with this path's first
                        // interstitial request.
                        if (!interstitialAd.isLoaded()) { interstitialAd.loadAd(new AdRequest.Builder().build()); }
                    }
                }
            });
        }
    }

    /**
     * Shown instead of the billing flow when PurchasePref already reports premium.
     */
    private void showPremiumDoneDialog() {
        final Dialog premiumDialog = new Dialog(MainActivity.this);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premiumDialog.setContentView(R.layout.premium_done);
        premiumDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        premiumDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        premiumDialog.setCancelable(true);
        CardView okayButton = premiumDialog.findViewById(R.id.okay_button);

        okayButton.setOnClickListener(view -> {
            premiumDialog.dismiss();
        });

        premiumDialog.show();
    }

    /**
     * Built on the UI thread from onSkuDetailsResponse. The price row becomes visible only when
     * skuDetails is non-null, and buy now passes that same skuDetails on to launchBillingFlow.
     */
    private void showPremiumUpgradeDialog(SkuDetails skuDetails) {
        Log.e("MainActivity", "showPremiumUpgradeDialog: called");
        final Dialog premiumDialog = new Dialog(MainActivity.this);
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        premiumDialog.setContentView(R.layout.premium_layout);
        premiumDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        premiumDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        premiumDialog.setCancelable(true);
        ImageView closeButton = premiumDialog.findViewById(R.id.close_button);
        CardView buyNowButton = premiumDialog.findViewById(R.id.buy_now_button);
        TextView restorePurchaseButton = premiumDialog.findViewById(R.id.restore_purchase_button);

        LinearLayout layout = premiumDialog.findViewById(R.id.price_layout);
        TextView itemPrice = premiumDialog.findViewById(R.id.price_text);
        if (skuDetails != null) {
            layout.setVisibility(View.VISIBLE);
            itemPrice.setText(skuDetails.getPrice());
        }

        // Close only dismisses; no billing state changes unless buy now is tapped.
        closeButton.setOnClickListener(view -> {
            premiumDialog.dismiss();
        });

        buyNowButton.setOnClickListener(view -> {
            onBuyNowClicked(skuDetails, view);
        });

        restorePurchaseButton.setOnClickListener(view -> {
            sendRestorePurchaseEmail(view);
        });

        premiumDialog.show();


    }

    /**
     * Not cancelable, so the only way out is okay, which opens the folder picker. Shown from
     * onPermissionsGranted under scoped storage when no persisted grant matches the saved URI.
     */
    private void showStorageAccessDialog() {

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.saf_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        CardView okayButton = dialog.findViewById(R.id.okayButton);

        okayButton.setOnClickListener(view -> {
            onStorageDialogOkayClicked(dialog, view);

        });

        dialog.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception becomes false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reached from the upgrade menu item after the connectivity check; premium users get the done
     * dialog and no billing connection is opened.
     */
    private void startPurchaseFlow() {
        if (new PurchasePref(getApplicationContext()).isPremium()) {
            Log.e("MainActivity", " Already Premium");
            showPremiumDoneDialog();
        } else {
            connectGooglePlayBilling();
            Log.e("MainActivity", "Not Premium, Connecting to Google Play Billing ");
        }
    }

    /**
     * Each call starts a connection. Only an OK setup result moves on to querySkuDetails; other
     * codes end the chain with just the log. On disconnect it calls itself, and a later OK setup
     * runs querySkuDetails again, which reopens the upgrade dialog.
     */
    private void connectGooglePlayBilling() {
        Log.e("MainActivity", " connectGooglePlayBilling() called");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e("MainActivity", "onBillingSetupFinished: called");
                int response = billingResult.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    Log.e("MainActivity", "onBillingSetupFinished response Ok ");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectGooglePlayBilling();
                Log.e("MainActivity", "onBillingServiceDisconnected called ");

            }


        });
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    @SuppressLint("MissingPermission")
    private boolean isInternetConnected() {
        ConnectivityManager ConnectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return ConnectionManager.getActiveNetworkInfo() != null && ConnectionManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Listener registered on the billing client in onCreate, receiving launchBillingFlow results.
     * Only an OK result with a non-null list is processed; each purchased item of the remove-ads
     * product goes to consumePurchase, and pending, cancelled or failed results end here.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        Log.e("MainActivity", " builder called ");

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Object p : purchases) {
                Log.e("TAG", "purchase list: " + purchases);
                // The list arrives as a raw List from the listener signature, so each element is
                // cast back to Purchase.
                Purchase purchase = (Purchase) p;
                if (isPremiumPurchase(purchase)) {
                    consumePurchase(purchase);
                }
            }
        }
    }


    /**
     * Handles the purchase query made in onResume, so a purchase completed while the activity was
     * away still gets processed. Only premium purchases that are not yet acknowledged are
     * consumed, which skips ones already handled.
     */
    private void onExistingPurchasesQueried(BillingResult billingResult, List purchases) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Object p : purchases) {
                Purchase purchase = (Purchase) p;
                if (isPremiumPurchase(purchase)) {
                    if (!purchase.isAcknowledged()) {
                        consumePurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * A purchase counts only when its state is PURCHASED, not PENDING, and its product list
     * includes AppConfig.removeAdsProductId.
     */
    private boolean isPremiumPurchase(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getSkus().contains(AppConfig.removeAdsProductId);
    }

    /**
     * Handler for the buy now card; forwards the skuDetails captured when the upgrade dialog was
     * built.
     */
    private void onBuyNowClicked(SkuDetails skuDetails, View view) {
        launchBillingFlow(skuDetails);
        Log.e("MainActivity", "showPremiumUpgradeDialog: buy now button clicked");
    }

    /**
     * Opens an email composer to AppConfig.supportEmail with a fixed subject and a body template
     * the user fills in.
     */
    private void sendRestorePurchaseEmail(View view) {

        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse(AppConfig.supportEmail));
        // This second setData replaces the first, so the intent carries a bare mailto URI and the
        // address travels only in EXTRA_EMAIL.
        email.setData(new Uri.Builder().scheme("mailto").build());

        email.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.supportEmail});
        email.putExtra(Intent.EXTRA_SUBJECT, "[Status Saver Plus] Restore Purchase");
        email.putExtra(Intent.EXTRA_TEXT, "\n" + "My device info: " +
                "\n" + "\n" + "App version: " + "4.19.310622" + "Your Email: " + "\n" + "\n" + "Issue:" + "\n");
        // Without a mail app there is nothing to open.
        try {
            startActivity(email);
        } catch (ActivityNotFoundException ignored) {
        }

    }

    /**
     * Dismissing first means no dialog is left behind the picker when its result returns.
     */
    private void onStorageDialogOkayClicked(Dialog dialog, View view) {
        dialog.dismiss();
        openDocumentTree();

    }

    /**
     * Completion callback of consumeAsync and the only place premium is granted. On OK it stores
     * the flag and restarts the activity with its own intent, so onCreate and onCreateOptionsMenu
     * rebuild without ads and with the premium menu. Other response codes leave premium unset.
     */
    private void verifyPayment(BillingResult br, String a) {
        if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.e("MainActivity", "verifyPayment: success");
            new PurchasePref(this).setPremium();
            finish();
            startActivity(getIntent());
        }
    }


    /**
     * Asks for external storage read and write with request code 20. AskPermission answers through
     * onPermissionsGranted, onPermissionsDenied, onShowRationalDialog or onShowSettings on this
     * activity.
     */
    private void requestStoragePermissions() {
        AskPermission.Builder builder = new AskPermission.Builder(this);
        builder.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        builder.setCallback(this);
        builder.setErrorCallback(this);
        builder.request(20);
    }

    /**
     * Builds the consent form with the privacy policy URL and both the personalized and
     * non-personalized options, then loads it. Showing happens later in onConsentFormLoaded. A
     * malformed AppConfig.PRIVACY_POLICY_URL only prints the stack trace, and the builder receives
     * null.
     */
    private void loadConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(AppConfig.PRIVACY_POLICY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                Log.d("MainActivity", "Requesting Consent: onConsentFormLoaded");
                showConsentForm();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("MainActivity", "Requesting Consent: onConsentFormClosed");
                // Choosing ad-free only logs; otherwise the status on close picks the loader, and
                // UNKNOWN is treated as non-personalized.
                if (userPrefersAdFree) {
                    Log.d("MainActivity", "Requesting Consent: User prefers AdFree");
                } else {
                    Log.d("MainActivity", "Requesting Consent: Requesting consent again");
                    switch (consentStatus) {
                        case PERSONALIZED:
                            loadPersonalizedAds();
                            break;
                        case NON_PERSONALIZED:
                            loadNonPersonalizedAds();
                            break;
                        case UNKNOWN:
                            loadNonPersonalizedAds();
                            break;
                    }
                }
            }

            @Override
            public void onConsentFormError(String s) {
                Log.d("MainActivity", "Requesting Consent: onConsentFormError. Error - " + s);
            }

            @Override
            public void onConsentFormOpened() {
                Log.d("MainActivity", "Requesting Consent: onConsentFormOpened");
            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // Assigned before load so that showConsentForm finds it when the loaded callback fires.
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * Shown from the product query callback for each returned product whose details text lacks the
     * remove-ads product id.
     */
    void showPurchaseErrorDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.purchase_error_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        CardView okbutton = dialog.findViewById(R.id.okay_button);

        okbutton.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();

    }

    /**
     * Consumes by purchase token. onPurchasesUpdated and onExistingPurchasesQueried both funnel
     * here, and consumeAsync reports to verifyPayment, which grants premium.
     */
    void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder consumeBuilder = ConsumeParams.newBuilder();

        consumeBuilder.setPurchaseToken(purchase.getPurchaseToken());


        ConsumeParams consumeParams =
                consumeBuilder.build();

        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> verifyPayment(billingResult, purchaseToken));
    }

    /**
     * Reloads mainUri from the main_uri preference, then scans the app's persisted URI grants and
     * returns true at the first grant whose string form contains that URI text. The grant taken in
     * onActivityResult for a picked tree is what makes this true on later launches.
     */
    boolean isStorageAccessGranted() {
        mainUri = Uri.parse(prefs.getString("main_uri", ""));
        List<UriPermission> persitentPermissionUris = getContentResolver().getPersistedUriPermissions();
        for (int i = 0; i < persitentPermissionUris.size(); i++) {

            if (persitentPermissionUris.get(i).toString().contains(mainUri.toString())) {
                Log.e("MainActivity", "verifySAF: Granted");
                return true;
            }
        }
        return false;
    }


    /**
     * Denial loops: the non-cancelable dialog's only button requests the permissions again.
     */
    @Override
    public void onPermissionsDenied(int requestCode) {
        new AlertDialog.Builder(this).setMessage("Please allow the permissions").setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestStoragePermissions();
            }
        }).setCancelable(false).show();
    }

    /**
     * The npa value 1 is the Mobile Ads SDK extra that asks for non-personalized ads. A fresh
     * bundle is built for each request.
     */
    public Bundle buildAdRequestExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Queries details for the single in-app product AppConfig.removeAdsProductId. Runs only after
     * an OK billing setup in connectGooglePlayBilling.
     */
    void querySkuDetails() {
        Log.e("MainActivity", "getProducts: called");
        List skuList = new ArrayList<>();
        skuList.add(AppConfig.removeAdsProductId);


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        Log.e("MainActivity", "getProducts: skulist " + skuList);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                int responseCode = billingResult.getResponseCode();
                if ((responseCode == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null)) {
                    Log.e("MainActivity", "onSkuDetailsResponse: " + skuDetailsList);

                    for (SkuDetails skuDetails : skuDetailsList) {
                        // A product matches when its details string contains the product id; a
                        // match opens the upgrade dialog through runOnUiThread, and any other
                        // product shows the purchase error dialog.
                        if (skuDetails.toString().contains(AppConfig.removeAdsProductId)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPremiumUpgradeDialog(skuDetails);
                                }
                            });

                            Log.e("MainActivity", "onSkuDetailsResponse: filtered " + skuDetails);
                        } else {
                            showPurchaseErrorDialog();
                        }
                    }

                }

            }

        });
    }

    /**
     * Rationale dialog requested by AskPermission: OK tells the library to continue through
     * onDialogShown, and cancel finishes the activity.
     */
    @Override
    public void onShowRationalDialog(final PermissionInterface permissionInterface, int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("We need permissions for this app.");
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionInterface.onDialogShown();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Shown when the permission can only be granted from system settings: OK lets the library open
     * settings through onSettingsShown, and cancel finishes the activity.
     */
    @Override
    public void onShowSettings(final PermissionInterface permissionInterface, int requestCode) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage("We need permissions for this app. Open setting screen?");
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionInterface.onSettingsShown();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Recreates the status folder if missing; mkdir makes one level only, so its parent must
     * already exist. Under scoped storage, as judged by MyUtils.isScopedStorage, it also asks for
     * folder access unless a persisted grant already matches the saved URI.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        if (!new File(statusFolderPath).exists()) {
            new File(statusFolderPath).mkdir();
        }

        if (MyUtils.isScopedStorage()) {
            if (!isStorageAccessGranted()) {
                showStorageAccessDialog();
            }
        }

    }

    /**
     * Document id on the primary external volume for the messaging app's hidden statuses folder;
     * combined with the authority below, it gives the picker's starting location.
     */
    String statusesDocumentId = "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    String externalStorageAuthority = "com.android.externalstorage.documents";

    /**
     * Field initializer, so this document URI is built once per activity instance, before onCreate
     * runs.
     */
    Uri initialTreeUri =
            DocumentsContract.buildDocumentUri(externalStorageAuthority, statusesDocumentId);

    /**
     * Opens the system folder picker at initialTreeUri; the chosen tree comes back to
     * onActivityResult under treeRequestCode.
     */
    void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialTreeUri);
        startActivityForResult(intent, treeRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // This check only logs; it gates nothing below.
        if (!(requestCode == 34 && resultCode == 1)) {
            Log.d("MainActivity", "onActivityResult: ");

        }
        // Request code 1000 is the one used below to launch the all-files access settings. On
        // Android R and later, granted access continues to requestStoragePermissions, and refusal
        // shows a non-cancelable dialog that reopens the settings, repeating until access is
        // granted.
        if (requestCode == 1000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // perform action when allow permission success
                    requestStoragePermissions();
                } else {
                    new AlertDialog.Builder(this).setTitle("PERMISSION NEEDED").setMessage("MANAGE ALL FILES Permission is needed, Please Allow.").setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Tries the per-app settings page first; if starting it throws, falls
                            // back to the general all-files access list under the same request
                            // code.
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                                startActivityForResult(intent, 1000);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivityForResult(intent, 1000);
                            }
                        }
                    }).setCancelable(false).show();

                }
            }
        }
        // Only a successful picker result for treeRequestCode is stored; a cancelled picker leaves
        // the old URI, strings and grant untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == treeRequestCode) {
                if (intent != null) {
                    Log.e("MainActivity", "onActivityResult: data " + intent);
                    Uri treeUri = intent.getData();
                    if (treeUri != null) {
                        Log.e("MainActivity", "onActivityResult: treeUri " + treeUri);

                        mainUri = treeUri;
                        prefs.edit().putString("main_uri", mainUri.toString()).apply();
                        // For example, an encoded %3A in the tree path becomes a colon in the
                        // decoded string saved as main_uri_string.
                        mainUriString = Uri.decode(mainUri.toString());
                        Log.e("MainActivity", "onActivityResult: decoded uri String " + mainUriString);
                        prefs.edit().putString("main_uri_string", mainUriString).apply();
                        // Persisting read and write lets the grant survive restarts, and this
                        // grant is what isStorageAccessGranted later finds in
                        // getPersistedUriPermissions.
                        getContentResolver().takePersistableUriPermission(mainUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
            }
        }
    }


    /**
     * Back always opens ExitDialog with the current nativeAd, which may still be null; the window
     * is sized after show.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new ExitDialog(this, nativeAd);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Order matters here. The consent check loads ads asynchronously into the container from
     * setContentView. Preferences must be read before the folder path and saved URI. billingClient
     * must exist before onResume queries purchases.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        checkConsentStatus();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.app_name));

        prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        String statusFolderName = getResources().getString(R.string.foldername);
        // A stored mPath wins; otherwise, with external storage at /storage/emulated/0 and folder
        // name S, the path is /storage/emulated/0/S.
        statusFolderPath = prefs.getString("mPath", Environment.getExternalStorageDirectory() + File.separator + statusFolderName);

        if (!new File(statusFolderPath).exists()) {
            new File(statusFolderPath).mkdir();
        }

        mainUri = Uri.parse(prefs.getString("main_uri", ""));
        mainUriString = prefs.getString("main_uri_string", "");
        Log.e("MainActivity", "onCreate: mainuri " + mainUri);
        Log.e("MainActivity", "onCreate: mainuri String " + mainUriString);
        requestStoragePermissions();

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Purchase results from launchBillingFlow arrive through this listener;
        // enablePendingPurchases must be called before build for this billing library.
        builder.setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases));
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // Add Tab for Status & Download Section
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.tab_home));
        titles.add(getResources().getString(R.string.tab_download));
        // Initialize the Tab ViewPager
        viewPager = findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two tabs, so both fragments stay alive once created, which the
        // tag lookups below depend on.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new PagerAdapter(
                getSupportFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Selecting a tab moves the pager and refreshes that tab's fragment; the downloads tab
        // also shows a ready interstitial to non-premium users.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());

                if (tab.getPosition() == 1) {

                    // Looks up the fragment by the tag android:switcher:<pager id>:<position>;
                    // with pager id 42 and tab 1, that is android:switcher:42:1. The fragment must
                    // already be attached under that tag for the cast and call to work.
                    DownloadFragment fragment = (DownloadFragment) getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + tab.getPosition());
                    fragment.loadDownloads();
                    if (!new PurchasePref(getApplicationContext()).isPremium()) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) { interstitialAd.show(); }
                    }
                } else if (tab.getPosition() == 0) {
                    MyStatusFragment statusFragment = (MyStatusFragment)
                            getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + tab.getPosition());
                    statusFragment.loadMedia();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The pager starts on the statuses tab.
        viewPager.setCurrentItem(0);

        // Rating prompt configured with threshold 5 and session 3 and handed to the library, which
        // decides whether it appears; the form submit handler does nothing.
        RatingDialog.Builder ratingDialog = new RatingDialog.Builder(this);
        ratingDialog.threshold(5f);
        ratingDialog.session(3);
        ratingDialog.title(getString(R.string.rate_dialog_title));
        ratingDialog.positiveButtonText(getString(R.string.positive_button));
        ratingDialog.negativeButtonText(getString(R.string.negative_button));
        ratingDialog.formTitle(getString(R.string.form_title));
        ratingDialog.formHint(getString(R.string.form_hint));
        ratingDialog.formSubmitText(getString(R.string.form_submit));
        ratingDialog.formCancelText(getString(R.string.form_cancel));
        ratingDialog.titleTextColor(R.color.colorGreyDark);
        ratingDialog.positiveButtonTextColor(R.color.colorPositive);
        ratingDialog.negativeButtonTextColor(R.color.colorNegative);
        ratingDialog.ratingBarColor(R.color.colorRatingBar);
        ratingDialog.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String s) {
            }
        });
        ratingDialog.build().show();

        // Loaded only for non-premium users and kept for the exit dialog. Failures are only
        // logged, leaving nativeAd as it was.
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, AppConfig.nativeAdUnitId);
        adLoaderBuilder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("MainActivity", "onAdFailedToLoad: " + loadAdError);
            }
        });

        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;

                Log.e("MainActivity", "onUnifiedNativeAdLoaded: Ad loaded");

            }

        });


        if (!new PurchasePref(getApplicationContext()).isPremium()) {
            adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
        }


    }

    /**
     * Premium users get main_menu2; because verifyPayment restarts the activity, the menu switches
     * right after a purchase.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (new PurchasePref(getApplicationContext()).isPremium()) {
            getMenuInflater().inflate(R.menu.main_menu2, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_menu, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the current banner before the activity goes away.
        if (adView != null) { adView.destroy(); }
        super.onDestroy();
    }

    /**
     * Every branch returns true, including unlisted ids and the upgrade case that falls out of the
     * switch, so no selection reaches super.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                // Settings starts first and a ready interstitial then shows; the guide item does
                // the reverse order.
                if (!new PurchasePref(getApplicationContext()).isPremium()) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) { interstitialAd.show(); }
                }


                return true;
            case R.id.action_guide:
                if (!new PurchasePref(getApplicationContext()).isPremium()) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) { interstitialAd.show(); }
                }

                startActivity(new Intent(this, GuideActivity.class));
                return true;

            case R.id.action_consent:

                // Consent can be revisited only when the location is in the EEA or unknown;
                // elsewhere a toast says it is unavailable.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    loadConsentForm();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.consent_unavailable), Toast.LENGTH_SHORT).show();
                }


                return true;
            case R.id.action_more:
                String pkgName = getPackageName();
                // Opens this app's own store page through the market scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
                return true;

            case R.id.action_whatsapp:
                String packageName = "com.whatsapp";
                // null when WhatsApp is not installed
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // Both the install check and a launch intent are required; if starting still
                // fails, the store page for that package opens instead.
                if (isPackageInstalled(packageName) && launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                    }
                } else {
                    Toast.makeText(this, "Whatsapp not install on your device!", Toast.LENGTH_SHORT).show();
                }

                return true;


            case R.id.action_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text embeds this app's package name, so the link follows whatever
                // package the build has.
                String shareText = "Now You Can Save WhatsApp Status (Pictures and Videos) With https://play.google.com/store/apps/details?id=" + getPackageName();

                intent.putExtra(Intent.EXTRA_SUBJECT, "WhatsApp Status Saver Plus");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Share via"));


                return true;
            case R.id.action_upgrade: {
                // Connectivity is checked first because the billing chain needs the network;
                // offline users get the no-internet dialog and billing is not touched.
                if (isInternetConnected()) {
                    Log.e("MainActivity", " Got Internet ");
                    startPurchaseFlow();

                } else {
                    Log.e("MainActivity", " No Internet ");
                    showNoInternetDialog();
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Pauses the banner with the activity; onResume resumes it.
        if (adView != null) { adView.pause(); }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) { adView.resume(); }

        // Each resume queries owned in-app purchases, so a purchase finished outside this activity
        // is consumed and granted here.
        billingClient.queryPurchasesAsync("inapp", (billingResult, purchases) -> onExistingPurchasesQueried(billingResult, purchases));
    }


    /**
     * Opens the store purchase sheet for the given product; the outcome comes back to
     * onPurchasesUpdated through the listener set in onCreate.
     */
    void launchBillingFlow(SkuDetails iteminfo) {
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(iteminfo);
        billingClient.launchBillingFlow(this, flowParams.build());
    }

}
