/*
 * Shows a three-column grid of ads loaded from a remote JSON service, with buttons to open
 * MainActivity and to share the app. onCreate chooses between a fresh fetch and the cached copy:
 * it fetches only when online and the stored next-call date has passed, otherwise it rebuilds the
 * grid from the JSON string saved by the last successful fetch. GetDataViaAsyncTask posts to the
 * service off the main thread and saves a successful reply, a cache value and a date five days
 * ahead in Preference. Its onPostExecute then builds the AdAdapter on the main thread, with the
 * jsonObj field carrying the parsed reply between those two steps.
 */
package ringtone;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAd extends AppCompatActivity {


    Preference mPreference;
    ImageView imgShare;
    /**
     * Sent as the accountId form field on every fetch.
     */
    String accountID = "6";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Written by the background task and read in onPostExecute and onCreate; AsyncTask runs
     * onPostExecute after doInBackground, so it sees the value set there.
     */
    JSONObject jsonObj;
    TextView tv;







    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        RelativeLayout goMain = (RelativeLayout) findViewById(R.id.goMain);
        goMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), MainActivity.class));
            }
        });

        TextView textName = (TextView) findViewById(R.id.textName);
        textName.setTextColor(ContextCompat.getColor(getApplication(), R.color.colorPrimary));





        mPreference = new Preference(getApplicationContext());

        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Share();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);





        // Three columns; this count must match the spanCount given to GridSpacingItemDecoration
        // below or the offsets will not line up.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);





        // Converts 3 dp to pixels, for example 6 px on a density-2.0 screen, and uses it as the
        // gap between cells.
        int spacingInPixels = dpToPx(3);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mPreference = new Preference(getApplicationContext());


        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        boolean isInternetPresent = cd.isConnectingToInternet();
        // getDate returns the current time when the key is absent, so on first launch the check
        // below passes and a fetch runs.
        Date nxtCallDt = mPreference.getDate("nxtCallDt");

        // Fetches when online and the five-day wait has passed; otherwise it falls back to the
        // cached reply, and if none was ever stored the grid stays empty.
        if (isInternetPresent && new Date().compareTo(nxtCallDt) >= 0) {
            new GetDataViaAsyncTask().execute();
        } else if (mPreference.getString("response") != null) {
            try {
                jsonObj = new JSONObject(mPreference.getString("response"));
                if (jsonObj != null && jsonObj.length() != 0) {
                    mAdapter = new AdAdapter(jsonObj, getApplicationContext());
                    recyclerView.setAdapter(mAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the
     * RecyclerView is touched only in onPostExecute.
     */
    class GetDataViaAsyncTask extends AsyncTask<Void, Void, Void> {

        String response;
        List<AdJsonGetterSetter> listAdJson;

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpServiceHandler sh = new HttpServiceHandler();
            // The ad.service.url system property overrides the service address; without it the
            // built-in default is used.
            String url = System.getProperty("ad.service.url", "http://203.0.113.10/mobile_application/adService/ad/v1.0/script/get.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // getInteger returns 0 when no cache value has been stored yet, so the first request
            // sends cache=0.
            Integer cacheValue = mPreference.getInteger("cache");
            nameValuePairs.add(new BasicNameValuePair("password", "YOUR_AD_SERVICE_PASSWORD"));
            nameValuePairs.add(new BasicNameValuePair("cache", cacheValue.toString()));
            nameValuePairs.add(new BasicNameValuePair("accountId", accountID));
            // makeServiceCall gives null on a network error, which skips parsing and leaves the
            // stored reply and next-call date untouched.
            response = sh.makeServiceCall(url, HttpServiceHandler.POST, nameValuePairs);

            // A JSONException is ignored, leaving jsonObj as it was last assigned before the
            // failing step.
            try {
                if (response != null) {
                    jsonObj = new JSONObject(response);
                    // Only a reply whose success is 1 is persisted; it also pushes the next fetch
                    // five days out and sets the data flag.
                    if (jsonObj.getInt("success") == 1) {
                        mPreference.setString("response", jsonObj.toString());
                        // If a successful reply lacks cache, getInt throws after the reply string
                        // is already saved but before the date is, so the next launch fetches
                        // again.
                        mPreference.setInteger("cache", jsonObj.getInt("cache"));
                        mPreference.putDate("nxtCallDt", Const.addDays(new Date(), 5).getTime());
                        mPreference.setBoolean(Const.data, true);
                    } else if (mPreference.getString("response") != null) {
                        jsonObj = new JSONObject(mPreference.getString("response"));
                    }
                }
            } catch (JSONException e) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // response is checked too, so a failed network call shows nothing even if jsonObj
            // holds an object.
            if (jsonObj != null && response != null && jsonObj.length() != 0) {
                mAdapter = new AdAdapter(jsonObj, getApplicationContext());
                recyclerView.setAdapter(mAdapter);
            }
        }

    }


    /**
     * Gives grid cells equal gaps between them; with includeEdge the outer edges get a full gap as
     * well.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division spreads the gap over the columns: with 3 columns and 6 px,
                // column 0 gets left 6 right 2, column 1 left 4 right 4, and column 2 left 2 right
                // 6, so each gap between cells sums to 6.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; later rows are spaced by the bottom gap of
                // the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0: for 6 px over 3 columns, column 0 gets left
                // 0 right 4, column 1 left 2 right 2, and column 2 left 4 right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /	 spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * applyDimension scales by the screen density, and Math.round gives the nearest whole pixel.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Builds the share text from two string resources and a store link ending in this app's
     * package name, then hands it to an app that accepts ACTION_SEND plain text.
     */
    public void Share() {
        String shareBodyText = getResources().getString(R.string.share_text) + " " + getResources().getString(R.string.app_name) + "\n\nhttps://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(intent);
    }


}
