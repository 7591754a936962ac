/*
 * Runs the home screen, where the user collects prize bond numbers (single numbers or ranges) and
 * then checks them. Entries come back from the scan and manual-entry screens through
 * onActivityResult and are stored as comma strings in singleBondsList or rangeBondsList. The
 * selected tab decides which list the adapter shows and which list new results go into. The check
 * buttons fold both lists into an eight-slot array keyed by denomination, then clear the lists.
 * onResume also runs a billing setup and purchase query, which sets IS_PBS_PURCHASED_PREF once a
 * matching purchase is found or acknowledged.
 */
package landatia.velnera_tracker_scanner.activities;

import app.util.NetworkUtils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.bonds.data.BondDbHelper;
import app.bonds.data.UpdateBondsTask;
import app.ui.adapters.BondListAdapter;

import b.a.a.a.c_2;
import b.a.a.a.d_2;
import b.a.a.a.g;
import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;
import b.a.a.a.k;
import b.a.a.a.l;
import b.a.a.a.n;
import b.a.a.a.o;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import landatia.velnera.velnera_tracker_scanner.R;

public class HomeActivity extends AppCompatActivity {
    public ListView listview;
    public BondListAdapter homeListAdapter;
    /**
     * Each entry in the single and range lists has the form "start,end,denomination,status"; a
     * single bond repeats its number as both start and end. actualBondsList is only created and
     * handed to the adapter here; nothing else in this class reads or writes it.
     */
    public List<String> singleBondsList, rangeBondsList, actualBondsList;
    public TabLayout tabLayout;
    /**
     * The index of each title matches currentSelectedTab. The tab listener adds a bullet to the
     * other tab's title while that tab's list holds entries, and the check buttons reset both
     * titles from this array.
     */
    public String[] tabsText={"Single", "Range"};

    /**
     * Reset to "750" each time the denomination dialog opens, then overwritten with the spinner's
     * choice. Every entry built from a scan result copies this value as its denomination.
     */
    public String scanSelectedDenom;

    /** 0 --> single tab is selected and 1 --> range tab is selected */
    public static int currentSelectedTab;
    /**
     * Set by the first back press and cleared by a delayed runnable three seconds later. A second
     * press inside that window finishes the activity.
     */
    public boolean exit=false;
    /**
     * Set to 3 on create and after every scan result. A manual-entry result overwrites it with its
     * SERVER_ID extra, which also defaults to 3. The value is passed to UpdateBondsTask and to
     * ResultActivity.
     */
    public int SERVER_ID_USED;

    public DrawerLayout drawerLayout;

    /**
     * Stays null until onResume calls initBillingClient. The code below always casts it to i
     * before use.
     */
    public d_2 billingClient;

    /**
     * Compared with the productId field of a purchase's JSON. Only purchases with this id ever set
     * the purchased preference.
     */
    public final String managedProductId = "pbs_purchase_product_id";


    /**
     * Reads the purchase's JSON and acts only when the state is not 4 and the productId matches
     * managedProductId. If the purchase is already acknowledged, it stores the preference and
     * returns true. Otherwise it builds an acknowledge request and returns false. In that case the
     * preference is set later, only if the listener sees result code 0.
     */
    private boolean handlePurchase(n purchase) {
        boolean isValidPurchase = false;
        // Map the data with purchase
        JSONObject object = purchase.c;
        // When a field is missing, the defaults apply: state 1, which counts as valid, and
        // acknowledged true. So a purchase JSON with only a matching productId goes straight to
        // the already-acknowledged branch.
        int purchaseState = object.optInt("purchaseState", 1);
        boolean acknowledged = object.optBoolean("acknowledged", true); // default to acknowledged
        boolean validState = purchaseState == 4 ? false
                : true; // 4 marks a pending purchase
        String pd = object.optString("productId");
        if (validState && managedProductId.equals(pd)) {
            if (!acknowledged) {
                Toast.makeText(this, "Please wait we are trying to verify your payment request", Toast.LENGTH_LONG).show();
                // Uses the "token" key when present and falls back to "purchaseToken". If neither
                // key exists, the empty result leads to the invalid-token branch below.
                String token = object.optString("token", object.optString("purchaseToken"));
                b.a.a.a.a_2 aPurchase = new b.a.a.a.a_2(null);
                aPurchase.a = null;
                aPurchase.b = token;
                b.a.a.a.b_2 acknowledgeListener = new b.a.a.a.b_2() {
                            @Override
                            public void a(l billingResult) {

                                // The listener can be called in two ways: directly at the end of
                                // this method, or later through the future submitted below. Only
                                // result code 0 stores the preference. Any other code shows the
                                // failure toast.
                                if (billingResult.a == 0) {
                                    // store the purchase information in sharedPreference
                                    NetworkUtils.setPreference(HomeActivity.this,"IS_PBS_PURCHASED_PREF",true, true);
                                    Toast.makeText(HomeActivity.this, "Successfully acknowledged your purchase!\nEnjoy your Ads free version", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(HomeActivity.this, "Problem in acknowledging your purchase\nIf problem persists then kindly email at support@mail.example", Toast.LENGTH_LONG).show();
                                }
                            }
                        };

                // acknowledge the purchase through the billing client
                i client = (i) billingClient;
                l acknowledgeResult;
                // Every branch of this chain sets acknowledgeResult, which is handed to the
                // listener synchronously, except the branch that gets a non-null future back.
                if (!client.a()) {
                    acknowledgeResult = b.a.a.a.m.i;
                } else if (TextUtils.isEmpty(aPurchase.b)) {
                    b.a.a.b.a_2.b("BillingClient", "Please provide a valid purchase token.");
                    acknowledgeResult = b.a.a.a.m.f;
                } else if (!client.l_2) {
                    acknowledgeResult = b.a.a.a.m.b_4;
                } else {
                    // Submits g with 30000 ms and h as the second callback. A non-null future
                    // means the listener will be reached through those objects, so the method
                    // returns false now without setting the preference.
                    Future future = client.a(new g(client, aPurchase, acknowledgeListener), 30000L, new h(acknowledgeListener));
                    if (future != null) {
                        return isValidPurchase;
                    }
                    int clientState = client.a;
                    // A null future gives m.g unless client.a is 0 or 3, in which case it gives
                    // m.i.
                    acknowledgeResult = clientState != 0 && clientState != 3 ? b.a.a.a.m.g : b.a.a.a.m.i;
                }
                acknowledgeListener.a(acknowledgeResult);
            } else {
                // Only this branch returns true. The preference write and toast repeat on every
                // call for the same already-acknowledged purchase.
                isValidPurchase = true;
                NetworkUtils.setPreference(HomeActivity.this,"IS_PBS_PURCHASED_PREF",true, true);
                Toast.makeText(this, "App purchase was acknowledged already", Toast.LENGTH_SHORT).show();
            }
        }  else if (!validState) {
            // A pending purchase (state 4) only gets this log line, even when its productId
            // matches.
            Log.i("PRO", "Pending Purchase");
        }

        return isValidPurchase;
    }


    /**
     * Creates the client with a PurchaseListener, so later purchase updates flow into
     * handlePurchase. onResume calls this only while the field is still null, so one instance is
     * reused across resumes.
     */
    private void initBillingClient() {
        // PurchaseListener is invoked by the billing client
        // when the purchases get updated
        final PurchaseListener mPurchaseListener = new PurchaseListener();
        billingClient = new i(this, 0, 0, true, mPurchaseListener);
    }


    /** Keeps the activity and the line under the list that BondListAdapter writes the total to. */
    public abstract static class BondTotalsListener implements BondListAdapter.TotalsListener {
        public final HomeActivity activity;
        public final TextView totalView;

        public BondTotalsListener(HomeActivity activity, TextView totalView) {
            this.activity = activity;
            this.totalView = totalView;
        }
    }

    /**
     * Passes every purchase to handlePurchase when the result code is 0 and the list is non-null.
     * It does not filter pending purchases first; handlePurchase logs those and ignores them.
     */
    public class PurchaseListener implements o {

        @Override
        public void a(l billingResult,
                                          List<n> purchases) {
            if (billingResult.a == 0 && purchases!= null) {
                for (n purchase : purchases)
                    handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // initial setup of google mobile ads
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // The field is static, so a value left by an earlier instance would survive. Resetting it
        // here keeps it in step with the first tab, which is selected when tabs are built.
        currentSelectedTab = 0;
        SERVER_ID_USED= 3;

        // The tabs get their listener only after all tabs are added, so building them fires no
        // selection callback. That matters because the callback reads homeListAdapter and the
        // lists, which are created only below.
        initDrawerLayout();
        initToolbar();

        initTablayout();

        // initialize the lists
        actualBondsList = new ArrayList<>();
        singleBondsList = new ArrayList<>();
        rangeBondsList = new ArrayList<>();

        // get reference to the BondListAdapter and pass it to the listview
        homeListAdapter = new BondListAdapter(this, R.layout.home_listview_item, actualBondsList, singleBondsList, rangeBondsList);
        listview = this.findViewById(R.id.listView);
        listview.setAdapter(homeListAdapter);

        final TextView homeListSizeTv=this.findViewById(R.id.home_list_size_textview);
        // update the textview according to listview size
        homeListAdapter.listener = new BondTotalsListener(this, homeListSizeTv) {
            @Override
            public void totalBondsInList(final int total, final int currentSelectedTab) {
                String listSizeText;

                if (currentSelectedTab==0) {
                    listSizeText = "Please Enter those Prize Bond Numbers whose status you want to check";
                } else {
                    listSizeText = "Please Enter those Prize Bond series whose status you want to check";
                }
                homeListSizeTv.setText(listSizeText);
            }
        };


        Button scan=this.findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //getting Preferences of scan and checking if already created once
                SharedPreferences prefs = getSharedPreferences("MY_SCAN_PREF", Context.MODE_PRIVATE);
                // The flag is false until the dialog's CONTINUE button is pressed. Closing the
                // dialog any other way leaves it false, so the instructions show again on the next
                // tap.
                boolean scan_info = prefs.getBoolean("SCAN_INFO", false);

                //by default the scan info is false, so the scan instructions are shown only once to the user
                if (!scan_info) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Scanning Info!");
                    builder.setMessage("Please while scanning:\n" +
                                    "1- Don't shake your mobile phone.\n" +
                                    "2- If camera isn't clear then please tap on the screen to get clear camera focus.\n"+
                                    "But still even if your camera doesn't have AUTO focus or somehow this feature doesn't get worked then please 'Enter' bonds manually in this app. Thanks!");
                    builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    //Create a SharedPrefernce and Save that file into that private variable
                                    SharedPreferences prefs = getSharedPreferences("MY_SCAN_PREF", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The flag is saved before the scan starts, so the
                                    // instructions appear only once after the user accepts them.
                                    editor.putBoolean("SCAN_INFO", true);
                                    editor.apply();

                                    startScanActivity();

                                    return;
                                }
                            });
                    builder.show();
                }
                else{
                    startScanActivity();
                }
            }
        });


        final Button manual=this.findViewById(R.id.manual);
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //first check if internet is working
                boolean isInternetAvailable=NetworkUtils.isInternetAvailable(HomeActivity.this);

                if(isInternetAvailable){
                    // Request code 124 routes the result to the manual branch of onActivityResult.
                    // The current tab tells the manual screen which kind of entry to return.
                    Intent manualIntent=new Intent(HomeActivity.this,ManualActivity.class);
                    manualIntent.putExtra("CurrentTab",currentSelectedTab);
                    startActivityForResult(manualIntent, 124);
                }
                else{
                    Toast.makeText(HomeActivity.this, "Error, No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button checkBonds=this.findViewById(R.id.check_and_saveBonds);
        checkBonds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //first check if internet is working
                boolean isInternetAvailable=NetworkUtils.isInternetAvailable(HomeActivity.this);

                if(isInternetAvailable){
                    // One slot per denomination. Slot i collects the bonds whose denomination
                    // equals the i-th value of R.array.denominations, so that array is indexed
                    // into these eight slots.
                    String[] wholeBondsArr={"","","","","","","",""};

                    //now lets check if we have any entries present in our singleBondsList or rangeBondsList then only perform any operation else no need
                    final int sizeSingleBonds=singleBondsList.size();
                    final int sizeRangeBonds=rangeBondsList.size();
                    // Runs only when at least one list has entries. With both lists empty, the
                    // toast below is shown and nothing is sent.
                    if (!(sizeSingleBonds == 0 && sizeRangeBonds == 0)) {

                        // Single entries are appended first and range entries after them, into the
                        // same per-denomination slots.
                        if(sizeSingleBonds!=0)
                            updateBondsString(wholeBondsArr, singleBondsList);

                        if(sizeRangeBonds!=0)
                            updateBondsString(wholeBondsArr, rangeBondsList);

                        // we will now check the status of the bond numbers provided
                        new UpdateBondsTask(HomeActivity.this, wholeBondsArr, 0, SERVER_ID_USED).execute();

                        // clear the singlebondslist and rangeBondsList
                        singleBondsList.clear();
                        // After the check the lists are emptied, so bonds that were checked will
                        // not be sent again.
                        rangeBondsList.clear();

                        // Restores the plain titles, removing any bullet the tab listener added.
                        if(tabLayout!=null&&tabLayout.getTabAt(0)!=null&&tabLayout.getTabAt(1)!=null) {
                            tabLayout.getTabAt(0).setText(tabsText[0]);
                            tabLayout.getTabAt(1).setText(tabsText[1]);
                        }

                        // Both lists are empty at this point, so the adapter shows an empty list
                        // whichever call comes last. notifyDataSetInvalidated then refreshes the
                        // list view.
                        homeListAdapter.replaceItems(singleBondsList);
                        homeListAdapter.replaceItems(rangeBondsList);
                        homeListAdapter.notifyDataSetInvalidated();
                    } // ending of if where we are checking if there is any data is present in our singleBondsList or rangeBondsList or not
                    else{
                        Toast.makeText(HomeActivity.this, "Please Scan OR Enter some bonds first", Toast.LENGTH_LONG).show();
                    }

                }  //ending of if is internet working or not
                else{
                    Toast.makeText(HomeActivity.this, "Error, No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }//ending of onClick of check bonds button
        });

//after here onwards is the on click of only check bonds button
        Button checkOnlyButton=this.findViewById(R.id.checkOnlyBonds);
        checkOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //first check if internet is working
                boolean isInternetAvailable=NetworkUtils.isInternetAvailable(HomeActivity.this);

                if(isInternetAvailable){
                    // Same preparation as the check-and-save button, except that no
                    // UpdateBondsTask runs. The built array goes to ResultActivity instead.
                    String[] wholeBondsArr={"","","","","","","",""};

                    //now lets check if we have any entries present in our singleBondsList or rangeBondsList then only perform any operation else no need
                    final int sizeSingleBonds=singleBondsList.size();
                    final int sizeRangeBonds=rangeBondsList.size();
                    if (!(sizeSingleBonds == 0 && sizeRangeBonds == 0)) {

                        if(sizeSingleBonds!=0)
                            updateBondsString(wholeBondsArr, singleBondsList);

                        if(sizeRangeBonds!=0)
                            updateBondsString(wholeBondsArr, rangeBondsList);


                        // clear the singlebondslist and rangeBondsList
                        singleBondsList.clear();
                        rangeBondsList.clear();

                        if(tabLayout!=null&&tabLayout.getTabAt(0)!=null&&tabLayout.getTabAt(1)!=null) {
                            tabLayout.getTabAt(0).setText(tabsText[0]);
                            tabLayout.getTabAt(1).setText(tabsText[1]);
                        }

                        homeListAdapter.replaceItems(singleBondsList);
                        homeListAdapter.replaceItems(rangeBondsList);
                        homeListAdapter.notifyDataSetInvalidated();

                        Intent myIntent   =new Intent(HomeActivity.this, ResultActivity.class);
                        Bundle myBundle =new Bundle();

                        // startedBy 1 and isCheckOnly true are the extras that mark this launch as
                        // check-only. The server id and the built array travel in the same bundle.
                        int startedBy= 1;

                        myBundle.putInt("startedBy", startedBy);
                        myBundle.putBoolean("isCheckOnly", true);
                        myBundle.putInt("SERVER_ID", SERVER_ID_USED);
                        myBundle.putStringArray("wholeBondsArr", wholeBondsArr);

                        myIntent.putExtras(myBundle);
                        startActivity(myIntent);
                    } // ending of if where we are checking if there is any data is present in our singleBondsList or rangeBondsList or not
                    else{
                        Toast.makeText(HomeActivity.this, "Please Scan OR Enter some bonds first", Toast.LENGTH_LONG).show();
                    }

                }  //ending of if is internet working or not
                else{
                    Toast.makeText(HomeActivity.this, "Error, No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }//ending of onClick of Only Check bonds button
        });

    } //ending of onCreate method here of our Home Activity

    @Override
    public void onResume() {
        super.onResume();

        // getPreference returns an Object, so the value is cast and checked for null before it is
        // unboxed in the condition below.
        final Boolean isPBSPurchased = (Boolean) NetworkUtils.getPreference(HomeActivity.this, "IS_PBS_PURCHASED_PREF", false);
        // The billing setup and purchase query run only while the app is not yet marked as
        // purchased and a network connection is available.
        if(isPBSPurchased !=null&&!isPBSPurchased && NetworkUtils.isInternetAvailable(this)) {

            // if app has not been purchased query the purchase
            // and ensure it is initialized
            if(billingClient==null) {
                initBillingClient();
            }
            // Receives the setup result at the end of this method, and the onResume flow relies on
            // it. When the result code is 0, it queries "inapp" purchases and passes each
            // non-pending purchase to handlePurchase.
            k purchasesResponseListener = new k() {
                @Override
                public void a(l billingResult) {
                    if(billingResult.a == 0) {
                        // query the in-app purchases already made
                        i client = (i) billingClient;
                        n.a_2 newPurchases;
                        // If client.a() is false, the query is skipped and the result is m.i with
                        // no purchases. The empty-string check on the constant "inapp" never
                        // matches, so it always reaches the else branch.
                        if (!client.a()) {
                            newPurchases = new n.a_2(b.a.a.a.m.i, null);
                        } else if (TextUtils.isEmpty("inapp")) {
                            b.a.a.b.a_2.b("BillingClient", "Please provide a valid SKU type.");
                            newPurchases = new n.a_2(b.a.a.a.m.e, null);
                        } else {
                            // Submits j for "inapp" and then blocks for up to 5000 milliseconds on
                            // future.get for the result.
                            Future future = client.a(new j(client, "inapp"), 5000L, null);
                            try {
                                newPurchases = (n.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                            } catch (TimeoutException | CancellationException e) {
                                // A timeout or cancellation becomes m.j with a null purchase list.
                                // Any other exception becomes m.g. Either way the list check below
                                // skips the loop.
                                newPurchases = new n.a_2(b.a.a.a.m.j, null);
                            } catch (Exception e) {
                                newPurchases = new n.a_2(b.a.a.a.m.g, null);
                            }
                        }
                        List<n> purchases=newPurchases.a;
                        if(purchases!=null && purchases.size()!=0){
                            for ( n purchase : purchases){

                                // Map the data with purchase
                                //handle purchase here
                                JSONObject object = purchase.c;
                                int purchaseState = object.optInt("purchaseState", 1);
                                // Pending purchases (state 4) are filtered out here, before
                                // handlePurchase checks the state again.
                                boolean validState = purchaseState == 4 ? false
                                        : true; // 4 marks a pending purchase
                                if (validState) {
                                    handlePurchase(purchase);
                                }

                            } //ending of for loop here
                        }// end of if boolean here
                    }  //ending of if which is checking for billing response OK or not here
                }

                // The listener's no-argument callback has an empty body.
                @Override
                public void a() {

                }
            };

            //connect to the billing service, the listener then queries the purchases if any has been made
            i client = (i) billingClient;
            l setupResult;
            // When client.a() is already true, no new connection is made, and m.h goes straight to
            // the listener at the end of this method.
            if (client.a()) {
                b.a.a.b.a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
                setupResult = b.a.a.a.m.h;
            } else {
                int clientState = client.a;
                // State 1 gives m.d and state 3 gives m.i. Neither case tries a new connection.
                if (clientState == 1) {
                    b.a.a.b.a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                    setupResult = b.a.a.a.m.d;
                } else if (clientState == 3) {
                    b.a.a.b.a_2.b("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    setupResult = b.a.a.a.m.i;
                } else {
                    // Sets the state to 1 before binding. A second onResume during that time then
                    // takes the state-1 branch above, and a failed bind resets the state to 0
                    // further down.
                    client.a = 1;
                    c_2 broadcastManager = client.d;
                    c_2.b_2 receiver = broadcastManager.b_4;
                    Context context = broadcastManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // The receiver's own flag prevents registering it twice on the same context.
                    if (!receiver.b_4) {
                        context.registerReceiver(broadcastManager.b_4, filter);
                        receiver.b_4 = true;
                    }
                    b.a.a.b.a_2.a("BillingClient", "Starting in-app billing setup.");
                    // The new client.g wraps the listener and is the connection object passed to
                    // bindService. When the bind succeeds, the listener is not called from this
                    // method.
                    client.g = client.new c_2(purchasesResponseListener, null);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    // Looks up services for the bind action, limited by setPackage to the vending
                    // package. Only the first match is used.
                    List<ResolveInfo> list = client.e.getPackageManager().queryIntentServices(intent, 0);
                    if (list != null && !list.isEmpty()) {
                        ResolveInfo info = list.get(0);
                        ServiceInfo serviceInfo = info.serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String name = info.serviceInfo.name;
                            String message;
                            // Binds only when the matched service comes from the vending package
                            // and has a class name. Otherwise the message records why it was
                            // skipped.
                            if ("com.android.vending".equals(packageName) && name != null) {
                                ComponentName component = new ComponentName(packageName, name);
                                Intent serviceIntent = new Intent(intent);
                                serviceIntent.setComponent(component);
                                // The client's b_4 value travels with the bind intent under the
                                // playBillingLibraryVersion key.
                                serviceIntent.putExtra("playBillingLibraryVersion", client.b_4);
                                if (client.e.bindService(serviceIntent, client.g, 1)) {
                                    b.a.a.b.a_2.a("BillingClient", "Service was bonded successfully.");
                                    // After a successful bind the method returns here, so the
                                    // listener call at the end is skipped.
                                    return;
                                }
                                message = "Connection to Billing service is blocked.";
                            } else {
                                message = "The device doesn't have valid Play Store.";
                            }
                            b.a.a.b.a_2.b("BillingClient", message);
                        }
                    }
                    // Reached only when no service matched or binding failed. The state goes back
                    // to 0 so a later onResume can try again, and the listener gets m.c.
                    client.a = 0;
                    b.a.a.b.a_2.a("BillingClient", "Billing service unavailable on device.");
                    setupResult = b.a.a.a.m.c;
                }
            }
            // Every path that does not return early hands its result to the listener
            // synchronously. The listener runs the purchase query only when the result code is 0.
            purchasesResponseListener.a(setupResult);
        }
    }


    /**
     * Connects the drawer header's back arrow and every menu item. Each item closes the drawer
     * first and then opens its screen. Items that need the network check the connection and show a
     * toast when offline.
     */
    private void initDrawerLayout(){
        drawerLayout=  this.findViewById(R.id.drawer_layout);
        NavigationView navigationView =  this.findViewById(R.id.navigation_view);

        ImageView backButton=  (ImageView) navigationView.getHeaderView(0).findViewById(R.id.drawer_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        drawerLayout.closeDrawers();

                        switch (menuItem.getItemId()){
                            // Both menu items open the same saved bonds screen.
                            case R.id.navigation_item_0:
                            case R.id.navigation_item_6:
                                Intent savedBondsIntent=   new Intent(HomeActivity.this, SavedBondsActivity.class);
                                startActivity(savedBondsIntent);
                                return true;
                            case R.id.navigation_item_1:
                                // The toast is shown unless CheckAllActivity is started. Its text
                                // says there are no saved bonds, or that there is no connection
                                // when offline.
                                boolean showToastMessage=true;
                                String toastText="Sorry, No Saved Bonds yet";
                                //first check if internet is working
                                if(NetworkUtils.isInternetAvailable(HomeActivity.this)) {
                                    BondDbHelper myDbHelper=new BondDbHelper(HomeActivity.this);
                                    SQLiteDatabase db = myDbHelper.getReadableDatabase();

                                    String[] columns={"numbers"};
                                    Cursor cursor = db.query("saved_bonds_table", columns, null, null, null, null, null);
                                    // Eight slots, one filled per row read from the "numbers"
                                    // column in cursor order. The row counter i indexes this array
                                    // directly.
                                    String [] columnString=new String[8];
                                    if (cursor != null) {
                                        int bondIndex = cursor.getColumnIndex("numbers");
                                        int i = 0;
                                        while (cursor.moveToNext()) {
                                            columnString[i]=cursor.getString(bondIndex);
                                            i++;
                                        }
                                        cursor.close();
                                    }
                                    myDbHelper.close();

                                    //now checking if database was empty or not.
                                    int counter=0;
                                    for(int i=0;i<columnString.length;i++){
                                        if(columnString[i].equals(""))
                                            counter++;
                                        else
                                            break;
                                    }
                                    if(counter!=columnString.length){
                                        showToastMessage=false;

                                        Intent myIntent     =   new Intent(HomeActivity.this, CheckAllActivity.class);
                                        Bundle myBundle     =   new Bundle();
                                        // The array is passed under the same wholeBondsArr key the
                                        // check buttons use.
                                        myBundle.putStringArray("wholeBondsArr", columnString);
                                        myIntent.putExtras(myBundle);
                                        startActivity(myIntent);
                                    }
                                }
                                else
                                    toastText="Error, No Internet Connection";
                                //SHOW an error that u currently have no bonds saved or no internet
                                if(showToastMessage)
                                    Toast.makeText(HomeActivity.this, toastText, Toast.LENGTH_LONG).show();

                                return true;
                            case R.id.navigation_item_2:
                                if(NetworkUtils.isInternetAvailable(HomeActivity.this)) {
                                    final Intent drawSeriesIntent=   new Intent(HomeActivity.this, AllDrawsActivity.class);
                                    startActivity(drawSeriesIntent);
                                }
                                else
                                    Toast.makeText(HomeActivity.this, "Error, No Internet Connection", Toast.LENGTH_LONG).show();

                                return true;
                            case R.id.navigation_item_3:
                                final Intent schedulesIntent=   new Intent(HomeActivity.this, DrawScheduleActivity.class);
                                startActivity(schedulesIntent);
                                return true;

                            case R.id.navigation_item_4:
                                Intent prizesIntent=   new Intent(HomeActivity.this, PrizesDetailsActivity.class);
                                startActivity(prizesIntent);
                                return true;

                            case R.id.navigation_item_8:

                                HomeActivity.this.launchMarketForRating();
                                return true;
                            case R.id.navigation_item_9:
                                Intent aboutIntent=   new Intent(HomeActivity.this, AboutActivity.class);
                                startActivity(aboutIntent);
                                return true;
                            default:
                                // Returning false tells the NavigationView that items this switch
                                // does not list were not handled.
                                return false;
                        }
                    }
                });
    }

    /**
     * Adds one tab per title, in tabsText order, before attaching the selection listener.
     */
    private void initTablayout(){
        tabLayout=this.findViewById(R.id.tabLayout);
        if(tabLayout!=null) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setSelectedTabIndicatorHeight(7);

            // The first color is for unselected tab text and the second for the selected tab.
            tabLayout.setTabTextColors(Color.parseColor("#85FFFFFF"), Color.parseColor("#ffffff"));
            for (int i = 0; i < tabsText.length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tabsText[i]);
                tabLayout.addTab(tab);
            }

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    int pos = tab.getPosition();
                    // Restores the selected tab's plain title, which drops any bullet it carried
                    // while it was the other tab.
                    tab.setText(tabsText[pos]);

                    switch (pos) {
                        case 0:
                            // The adapter shows the single list. If the range list holds entries,
                            // the range tab gets a bullet so they stay visible from here.
                            homeListAdapter.replaceItems(singleBondsList);
                            currentSelectedTab = 0;
                            if (rangeBondsList.size() != 0) {
                                final TabLayout.Tab tab1 = tabLayout.getTabAt(1);
                                tab1.setText(tabsText[1] + " \u2022");
                            }
                            break;
                        case 1:
                            // Mirror of case 0: the adapter shows the range list, and the single
                            // tab gets a bullet when its list holds entries.
                            homeListAdapter.replaceItems(rangeBondsList);
                            currentSelectedTab = 1;
                            if (singleBondsList.size() != 0) {
                                final TabLayout.Tab tab0 = tabLayout.getTabAt(0);
                                tab0.setText(tabsText[0] + " \u2022");
                            }
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * Sets the menu drawable as the home-up icon. onOptionsItemSelected opens the drawer when that
     * icon is tapped.
     */
    private void initToolbar(){
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar=getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void launchMarketForRating(){
        // Builds a market details URI for this app's own package. If no activity handles it, a
        // toast is shown instead of crashing.
        final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            startActivity(marketIntent);
        } catch (final ActivityNotFoundException ignore) {
            Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**This is the method which will perform starting up of Scan Activity*/
    private void startScanActivity(){
        //this dialog will ask the user to select the denomination for scanning--> it basically acts as a filter system
        //next we will start the scanActivity
        final Dialog dialog = new Dialog(HomeActivity.this, R.style.ResultsActivityDialog);//style id
        // The dialog holds only the denomination spinner. Choosing a real entry closes it and
        // starts the scan.
        dialog.setContentView(R.layout.dialog_scan_bond_type);
        dialog.setTitle("Select Bond Type");
        dialog.show();

        scanSelectedDenom="750";

        //as we are working inside dialog --> so we have to use dialog.findViewById
        final Spinner scan_spinner_denom=dialog.findViewById(R.id.scan_spinner_denom);
        // Position 0 is ignored, so the dialog stays open until a later entry is picked.
        scan_spinner_denom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position!=0) {
                    Intent intent = new Intent(HomeActivity.this, ScanActivity.class);
                    intent.putExtra("CurrentTab", currentSelectedTab);

                    // Position p maps to denominations[p-1]. For example, picking position 1
                    // stores the first array value as a string, which is then sent with the intent
                    // and used for entries built from the result.
                    scanSelectedDenom= HomeActivity.this.getResources().getIntArray(R.array.denominations)[position-1] +"";
                    intent.putExtra("selectedDenomStr", scanSelectedDenom);

                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // Request code 123 routes the result to the scan branch of onActivityResult.
                    startActivityForResult(intent, 123);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** it is a factored out method which basically update comas and | according to the algo formed */
    private void updateBondsString(String [] wholeBondsArr, final List<String> typeBondsList ){
        // Splits each entry into start, end, denomination and status. It then appends
        // "start,end,status|" to the slot whose index matches the denomination's index in the
        // resource array. A pair whose "start,end" text is already in that slot is skipped.
        final int[] allDenominations=this.getResources().getIntArray(R.array.denominations);
        for(int l = 0; l< typeBondsList.size(); l++){
            String[] bondWithStatus=typeBondsList.get(l).split(",");
            // Field 2 must be an integer. parseInt throws on anything else, so every list entry
            // needs all four comma fields.
            int bondDenom=Integer.parseInt(bondWithStatus[2]);

            for (int i=0;i<allDenominations.length;i++) {
                if(bondDenom==allDenominations[i]){
                    if(!wholeBondsArr[i].contains(bondWithStatus[0]+","+bondWithStatus[1])){
                        // If 750 sat at index 2 of the denominations array, the entry
                        // "123456,123456,750,all" would append "123456,123456,all|" to
                        // wholeBondsArr[2].
                        wholeBondsArr[i]+=bondWithStatus[0]+","+bondWithStatus[1]+","+ bondWithStatus[3]+"|";
                    }
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 123 is a scan result and code 124 is a manual-entry result. Whether the data goes
        // into the single or the range list depends on the tab selected now, when the result
        // arrives.
        if(requestCode == 123) {
            if (data!=null) {
                List<String> listOfScanBonds=null;

                // Scan results always use server id 3.
                SERVER_ID_USED=3;
                if (currentSelectedTab == 0) {
                    listOfScanBonds = data.getStringArrayListExtra("scanSingleBondList");
                    // A missing list ends handling early, so the adapter and the scroll position
                    // stay unchanged.
                    if(listOfScanBonds==null)
                        return;
                    for (final String bond : listOfScanBonds) {
                        // Each scanned number becomes "n,n,denomination,all". For example, 123456
                        // scanned with 750 selected gives "123456,123456,750,all".
                        String bondEntry = bond + "," + bond + "," + scanSelectedDenom + "," + "all";
                        // An exact duplicate entry is skipped. The same number scanned under
                        // another denomination counts as a different entry.
                        if (!singleBondsList.contains(bondEntry)) {
                            singleBondsList.add(bondEntry);
                        }
                    }

                    //now replace the listview with new data
                    homeListAdapter.replaceItems(singleBondsList);
                    // Scrolls to the last row so the newest entries are visible.
                    listview.setSelection(listview.getAdapter().getCount() - 1);

                } else if (currentSelectedTab == 1) {

                    String scanRangeBond=data.getStringExtra("scanRangeBondDetail");
                    if(scanRangeBond==null||scanRangeBond.isEmpty()){
                        // An empty or missing range result shows a toast and returns before any
                        // entry is built.
                        Toast.makeText(HomeActivity.this, "Bonds in range couldn't get scanned properly", Toast.LENGTH_LONG).show();
                        return;
                    }

                    //scanRangeBond holds the starting and ending bond separated by ,
                    String[] rangeScan=scanRangeBond.split(",");
                    // The extra holds "start,end". Both numbers pass through formatBondNumber
                    // before being joined with the scan denomination and status all.
                    String startingRange=NetworkUtils.formatBondNumber(rangeScan[0]);
                    String endingRange=NetworkUtils.formatBondNumber(rangeScan[1]);

                    String bondEntry = startingRange + "," + endingRange + "," + scanSelectedDenom + "," + "all";


                    //before adding check first for duplicity
                    if(rangeBondsList.contains(bondEntry))
                        Toast.makeText(HomeActivity.this, "Your entry is already added", Toast.LENGTH_LONG).show();
                    else {
                        // An exact duplicate range only shows a toast, and the list and scroll
                        // position stay unchanged.
                        rangeBondsList.add(bondEntry);


                        //now replace the listview with new data
                        homeListAdapter.replaceItems(rangeBondsList);
                        listview.setSelection(listview.getAdapter().getCount() - 1);
                    }

                }
            }//ending of data!=null if condition
        }else if(requestCode == 124){
            if (data!=null) {
                List<String> pass=data.getStringArrayListExtra("manualBond");
                // The server id comes from the result and defaults to 3 when the extra is absent.
                SERVER_ID_USED=data.getIntExtra("SERVER_ID",3);

                if(currentSelectedTab==0){
                    String denom,status;
                    // The last element is the denomination, the one before it the status, and the
                    // rest are bond numbers. For example, ["111","222","all","750"] gives
                    // "111,111,750,all" and "222,222,750,all".
                    denom=pass.get(pass.size()-1);
                    status=pass.get(pass.size()-2);
                    for(int i=0;i<pass.size()-2;i++){
                        String bondEntry=pass.get(i)+","+pass.get(i)+","+ denom +","+ status;
                        if(!singleBondsList.contains(bondEntry)){
                            singleBondsList.add(bondEntry);
                        }
                    }


                    //now replace the listview with new data
                    homeListAdapter.replaceItems(singleBondsList);
                }else {
                    // On the range tab the first element is added as a complete entry string, and
                    // only when it is not already in the list.
                    if(!rangeBondsList.contains(pass.get(0))) {
                        rangeBondsList.add(pass.get(0));


                        //now replace the listview with new data
                        homeListAdapter.replaceItems(rangeBondsList);
                    }else {
                        Toast.makeText(HomeActivity.this, "Your entry is already added", Toast.LENGTH_LONG).show();
                        // The duplicate case returns here, so the scroll below runs only when an
                        // entry was added.
                        return;
                    }
                }

                listview.setSelection(listview.getAdapter().getCount()-1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(exit){
            finish();
        }
        else{
            Toast.makeText(this,"Press Back again to Exit", Toast.LENGTH_SHORT).show();
            exit=true;
            // Clears the flag after 3000 ms, so only a second press within three seconds exits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit=false;
                }
            },3*1000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home icon opens the drawer from the start edge and consumes the event. Every other
        // item goes to the superclass.
        if (id == android.R.id.home) {
            if(drawerLayout != null)
                drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
