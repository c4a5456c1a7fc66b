/*
 * Shows a list of promoted apps taken from a JSON object. The constructor turns each entry of the
 * "apps" array into a holder once. Each bind then sets the row's name, starts a background
 * download of its icon and makes a tap open the app's link. getItemCount reports how many entries
 * were parsed.
 */
package ringtone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Filled only by the constructor. A missing "apps" array leaves it empty. If an entry lacks a
     * field, the loop stops there: with three entries where the second has no "iconURL", only the
     * first is kept.
     */
    private List<AdJsonGetterSetter> apps = new ArrayList<AdJsonGetterSetter>();
    private Context context;

    public AdAdapter(JSONObject jsonObj, Context context) {
        this.context = context;
        try {
            JSONArray array = jsonObj.getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                AdJsonGetterSetter item = new AdJsonGetterSetter();
                item.setApp(app.getString("appName"), app.getString("iconURL"), app.getString("appURL"));
                apps.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract. The row's
        // views are looked up by id on each bind, not cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AdJsonGetterSetter app = apps.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txtAppName)).setText(app.getAppName());
        final ImageView imgIcon = (ImageView) holder.itemView.findViewById(R.id.imgIcon);
        // A new download starts on every bind, including when a recycled row is bound again. The
        // bitmap goes into the ImageView captured for this bind.
        new AsyncTask<String, Void, Bitmap>() {
            protected Bitmap doInBackground(String... urls) {
                // try-with-resources closes the connection stream on success and on failure.
                // decodeStream gives null for data it cannot decode, and setImageBitmap(null)
                // leaves the icon empty.
                try (InputStream in = new URL(urls[0]).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onPostExecute(Bitmap bitmap) {
                imgIcon.setImageBitmap(bitmap);
            }
        }.execute(app.getIconURL());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAppURL()));
                // Android requires this flag when startActivity is called from a Context that is
                // not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
