/*
 * Plays one video file named by intent extras and offers save, share and delete from a floating
 * menu. onCreate reads the path extras and the opened-from flag before init runs, because init
 * derives the source folder from them. Save copies the file into a fixed folder on external
 * storage. Share scans the file into the media store before sending it. Delete removes the file
 * after the user confirms. The caller gets RESULT_OK after a save or delete, or
 * HomeActivity.RESULT_BACK_PRESSED on a back press if no save has succeeded first.
 */
package com.video.master.share.java.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.video.master.share.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewVideoActivity extends BaseActivity {

    /**
     * Key for the path as File.getPath gives it; init drops its last segment to find the folder
     * that save copies from.
     */
    public static final String TAG_FILE_PATH = "tag_file_path";
    public static final String TAG_FILE_NAME = "tag_file_name";
    /**
     * Key for the absolute path that playback, share and delete all act on.
     */
    public static final String TAG_FILE_ABSOLUTE_PATH = "tag_file_path_absalute";
    /**
     * Only the presence of this key counts, not its value: with any value the save button is
     * hidden.
     */
    public static final String TAG_FROM_WHERE_OPENED = "tag_from_where_opened";

    private VideoView mVideoView;
    private FloatingActionButton mSave;
    private FloatingActionButton mShare;
    private FloatingActionButton mRemove;
    private FloatingActionsMenu mMenu;

    private String mFileAbsolutePath = "";
    private String mFilePath = "";
    private String mFileName = "";
    private boolean openedFromDownloaded = false;
    private boolean setResultOnBackPress = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewvideo);
        mFileAbsolutePath = getIntent().getStringExtra(TAG_FILE_ABSOLUTE_PATH);
        mFilePath = getIntent().getStringExtra(TAG_FILE_PATH);
        mFileName = getIntent().getStringExtra(TAG_FILE_NAME);
        // Callers must pass extras, since getExtras returns null for an intent with none and this
        // line would then throw.
        if (getIntent().getExtras().containsKey(TAG_FROM_WHERE_OPENED)){
            openedFromDownloaded = true;
        }
        init();

        // Counts every opening in the preferences; initNative runs when the new count is a
        // multiple of three (3, 6, 9, ...).
        mPreferencesManager.setVideoViewCount(mPreferencesManager.getVideoViewCount()+1);

        if (mPreferencesManager.getVideoViewCount() % 3 == 0)
            initNative();

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_BACK_PRESSED on back. A successful save turns this off so its RESULT_OK is
        // not replaced.
        if (setResultOnBackPress){
            setResult(HomeActivity.RESULT_BACK_PRESSED,getIntent());
        }
        finish();
    }

    private void init() {
        mVideoView = findViewById(R.id.videoview_activity_viewvideo);
        mSave = findViewById(R.id.action_save);
        mShare = findViewById(R.id.action_share);
        mRemove = findViewById(R.id.action_Remove);
        mMenu = findViewById(R.id.action_menu);
        if (openedFromDownloaded)mSave.setVisibility(View.GONE);
        // Uri.parse of a plain path gives a URI with no scheme, and playback reads it as a local
        // file path.
        mVideoView.setVideoURI(Uri.parse(mFileAbsolutePath));
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mediaController);
        mVideoView.start();

        // Rebuilds the parent folder with a trailing slash by joining every segment but the last:
        // "a/b/v.mp4" splits into [a, b, v.mp4] and gives "a/b/". A leading slash yields an empty
        // first segment, so "/x/v.mp4" gives "/x/". A path with no slash gives "".
        final String[] mFilePathSplitted = mFilePath.split("/");
        String tmpPath = "";
        for (int i = 0; i < mFilePathSplitted.length - 1; i++) {
            tmpPath += mFilePathSplitted[i] + "/";
        }

        // Copied into a final local so the anonymous listener can capture it.
        final String parentDir = tmpPath;

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenu.collapse();
                // Copies the same file the player shows into the download folder; the folder
                // string ends with a slash, as copyFile requires.
                copyFile(parentDir, mFileName, Environment.getExternalStorageDirectory().getAbsolutePath() + "/BiugoVideoDownloader/");
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenu.collapse();
                share();
            }
        });

        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMenu.collapse();
                delete();
            }
        });
    }


    /**
     * Copies parent+filename into saveDir under the same name, in 1 KB chunks. saveDir must end
     * with a slash because the target is saveDir + filename. An existing file with that name is
     * overwritten. Any exception shows "Not saved" and leaves the result and the back-press
     * behaviour unchanged. Both streams are closed either way.
     */
    private void copyFile(String parent, String filename, String saveDir) {
        try {
            File saveDirPath = new File(saveDir);
            // The mkdirs result is not checked; if the folder can't be made, opening the output
            // stream throws and the catch shows "Not saved".
            if (!saveDirPath.exists()) saveDirPath.mkdirs();
            String filePath = parent + filename;
            try (InputStream savedFile = new FileInputStream(filePath);
                 FileOutputStream output = new FileOutputStream(saveDir + filename)) {
                byte[] buffer = new byte[1024];
                int size;
                // read returns -1 at end of stream; each pass writes only the bytes read, so a
                // last chunk of 300 bytes writes 300, not 1024.
                while ((size = savedFile.read(buffer)) != -1) {
                    output.write(buffer, 0, size);
                }
                output.flush();
            }
            Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
            // Marks the save as done so the next back press finishes without setting
            // RESULT_BACK_PRESSED.
            setResult(RESULT_OK, getIntent());
            setResultOnBackPress = false;
        } catch (Exception e) {
            Toast.makeText(this, "Not saved", Toast.LENGTH_SHORT).show();
        }
    }

    private void share() {
        // The share intent is built only inside onScanCompleted, and the URI the scan hands back
        // is the one sent as EXTRA_STREAM.
        MediaScannerConnection.scanFile(this,
                new String[]{mFileAbsolutePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        intentShareFile.setType("video/*");
                        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "");
                        intentShareFile.putExtra(Intent.EXTRA_TITLE, "");
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);


                        intentShareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        // Wraps the send intent in a chooser with an empty title, so the user
                        // picks the target app each time.
                        startActivity(Intent.createChooser(intentShareFile, ""));
                    }
                });
    }

    private void delete() {
        // "No" only dismisses the dialog; "Yes" deletes the file, returns RESULT_OK and closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage("Are you sure you want to delete this file?")
                .setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(mFileAbsolutePath);
                try {
                    // getCanonicalFile resolves ".." segments and symbolic links before deleting;
                    // if it throws IOException, the activity stays open and no result is set.
                    file.getCanonicalFile().delete();
                    Intent intent = getIntent();
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        final AlertDialog alert = builder.create();
        alert.setCancelable(true);
        alert.show();
        // getButton returns the buttons only once the dialog has been shown, so this colouring
        // must come after alert.show().
        Button noBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button yesBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        noBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        yesBtn.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void initNative() {
    }
}
