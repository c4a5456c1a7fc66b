/*
 * Lists tones, each with a play/pause button and a "set as" button. Playback uses the MediaPlayer
 * held by MainActivity. The static playingFile decides which row shows the pause icon, and every
 * play tap rebinds the whole list so the icons follow it. The set button opens a dialog whose
 * choice is stored in Const. MainActivity then either asks for permissions or goes on to the
 * write-settings step.
 */
package ringtone;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it outlives this adapter. An empty string means nothing is playing. Rows are
     * matched by file path, so items sharing a file would all show pause.
     */
    public static String playingFile = "";
    /**
     * Indexed by the clicked position in R.array.set_as_list, so that array must list ringtone,
     * notification, alarm, contact and share in this order and have at most five entries.
     */
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
            RingtoneManager.TYPE_ALARM, Const.TYPE_CONTACT, Const.TYPE_SHARE};

    private MainActivity activity;
    private List<Item> items;

    public RecyclerAdapter(MainActivity activity, List<Item> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = items.get(position);
        ImageView imgPlay = (ImageView) holder.itemView.findViewById(R.id.imgPlay);
        ((TextView) holder.itemView.findViewById(R.id.txtTone)).setText(item.name);
        imgPlay.setImageResource(item.file.equals(playingFile) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        imgPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                play(item);
            }
        });
        holder.itemView.findViewById(R.id.btnSet).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseAction(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void play(Item item) {
        // Called first on every tap, pauses included.
        MainActivity.showAdIfLoaded();
        MediaPlayer mediaPlayer = MainActivity.mediaPlayer;
        // A tap on the playing row pauses it. Clearing playingFile makes every row show the play
        // icon.
        if (item.file.equals(playingFile)) {
            mediaPlayer.pause();
            playingFile = "";
        } else {
            try {
                // openFd only works for assets stored uncompressed; any other asset throws an
                // IOException, which ends up in the snackbar.
                AssetFileDescriptor afd = activity.getAssets().openFd(item.file);
                // The shared player may be playing or paused. It must be reset to the idle state
                // before setDataSource is allowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The caller owns the descriptor, and MediaPlayer allows closing it as soon as
                // setDataSource returns.
                afd.close();
                // Prepares synchronously on the UI thread.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Set only once start has returned. On an IOException playingFile keeps its
                // earlier value.
                playingFile = item.file;
            } catch (IOException e) {
                activity.showSnackbar(e.getMessage());
            }
        }
        // Rebinds every row, so both the previously playing row and the newly playing one refresh
        // their icons.
        notifyDataSetChanged();
    }

    void chooseAction(final Item item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(item.name);
        builder.setItems(R.array.set_as_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Stored in static Const fields so the choice is still there after the permission
                // and settings steps return to MainActivity.
                Const.selFile = item.file;
                Const.selTone = item.name;
                Const.selType = TYPES[which];
                // Stops at the first permission that is not granted and asks for them all. Only
                // when every one is granted does it go on to the write-settings step.
                for (String permission : MainActivity.PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        MainActivity.GrantAllPermissions();
                        return;
                    }
                }
                MainActivity.askManageWriteSettings();
            }
        });
        builder.create().show();
    }
}
