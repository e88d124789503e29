/*
 * Shows the videos in the download folder as a three-column grid, with an empty-state text when
 * none are found. onCreateView inflates the layout. init then looks up the views, scans the folder
 * through initData and attaches an adapter flagged as downloaded, so the player hides its save
 * action. getListFiles looks one folder level deep and keeps entries whose media metadata reports
 * video, renaming those without an extension to end in .mp4. notifyDataHasChanged rescans and
 * pushes the new list into the adapter.
 */
package com.video.master.share.java.fragments;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.video.master.share.R;
import com.video.master.share.java.adapters.VideoListAdapter;
import com.video.master.share.java.managers.GridSpacingItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadedVideosFragment extends BaseFragment {
    private View mView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ArrayList<File> mVideoFiles;
    private VideoListAdapter mAdapter;
    private UnifiedNativeAd nativeAd;
    /**
     * The same folder ViewVideoActivity saves into, so saved videos appear here after a rescan; it
     * ends with a slash.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BiugoVideoDownloader/";
    private FrameLayout frameLayout;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_downloaded_videos,container, false);
        init();
        return mView;
    }

    private void init(){
        mRecyclerView = mView.findViewById(R.id.recycler_video_list_downloaded);
        mEmptyView = mView.findViewById(R.id.downloaded_videos_empty);
        frameLayout = mView.findViewById(R.id.fl_adplaceholder);

        // initData must run after the view lookups, because it toggles their visibility, and
        // before the adapter is built, because it assigns mVideoFiles.
        initData();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity,3);
        mAdapter = new VideoListAdapter(mVideoFiles,mActivity);
        // Every video opened from this grid is marked as already downloaded.
        mAdapter.setFromWhereOpened(true);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
        mRecyclerView.setAdapter(mAdapter);
    }

    public void initData() {
        mVideoFiles = getListFiles(new File(PATH), mActivity);
        if (mVideoFiles == null)mVideoFiles = new ArrayList<>();
        // Exactly one of the empty text and the list is visible at a time.
        if (mVideoFiles.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans parentDir and each direct subfolder only. A null listFiles result marks an entry as a
     * file to probe; a non-null one, even empty, marks a folder whose children are probed. Each
     * candidate is kept only if the retriever reports HAS_VIDEO as "yes". Example: a/b.mp4 and
     * a/sub/c are both probed, while a folder two levels down is probed as a file, fails and is
     * skipped.
     */
    public static ArrayList<File> getListFiles(File parentDir, Context context) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {
                File[] innerfiles = file.listFiles();
                if (innerfiles != null) {
                    for (File inner : innerfiles) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        // A file the retriever can't open or parse throws a RuntimeException,
                        // which is logged, and the file is left out of the result.
                        try {
                            retriever.setDataSource(context, Uri.fromFile(inner));
                            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                            boolean isVideo = "yes".equals(hasVideo);
                            if (isVideo) {
                                // Videos without an extension get ".mp4" appended
                                if (!inner.getName().contains(".")){
                                    File renamedFile = new File(inner.getAbsolutePath()+".mp4");
                                    // If the rename fails, the file is still listed under its old
                                    // name.
                                    if (inner.renameTo(renamedFile)) inner = renamedFile;
                                }
                                inFiles.add(inner);
                            }
                        }catch (RuntimeException r){
                            r.printStackTrace();
                        } finally {
                            try {
                                // Released in finally, so each retriever is freed whether the
                                // probe succeeded or threw.
                                retriever.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The top-level entry is a file, or a folder listFiles could not read, so it
                    // is probed the same way as the inner entries.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, Uri.fromFile(file));
                        String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                        boolean isVideo = "yes".equals(hasVideo);
                        if (isVideo){
                            if (!file.getName().contains(".")){
                                File renamedFile = new File(file.getAbsolutePath()+".mp4");
                                if (file.renameTo(renamedFile)) file = renamedFile;
                            }
                            inFiles.add(file);
                        }
                    }catch (RuntimeException e){
                        e.printStackTrace();
                    } finally {
                        try {
                            retriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return inFiles;
    }

    public void notifyDataHasChanged() {
        // Does nothing before init has run, while the list and adapter are still null.
        if (mVideoFiles != null && mAdapter != null){
            // Empties the old list the adapter still holds; initData then assigns a new list,
            // which setVideoFiles hands to the adapter.
            mVideoFiles.clear();
            initData();
            mAdapter.setVideoFiles(mVideoFiles);
            mAdapter.notifyDataSetChanged();
        }
    }
}
