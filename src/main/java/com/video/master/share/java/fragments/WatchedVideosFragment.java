/*
 * Lists the videos found under a fixed folder path in a three-column grid, using the same
 * one-level scan as the download fragment. init looks up the views, scans through initData, then
 * attaches the adapter. The adapter is not flagged as downloaded, so the player keeps its save
 * action, which copies a video into the download folder. notifyDataHasChanged rescans and
 * refreshes the grid.
 */
package com.video.master.share.java.fragments;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.master.share.R;
import com.video.master.share.java.adapters.VideoListAdapter;
import com.video.master.share.java.managers.GridSpacingItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WatchedVideosFragment extends BaseFragment {
    private View mView;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ArrayList<File> mVideoFiles;
    private VideoListAdapter mAdapter;
    /**
     * Given as a literal absolute path on primary external storage rather than built from
     * Environment; the trailing slash plays no part in listing it.
     */
    private static final String PATH = "/storage/emulated/0/android/data/com.yy.biu/files/yy_video/";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_watched_videos, container, false);
        init();
        return mView;
    }

    private void init(){
        mRecyclerView = mView.findViewById(R.id.recycler_video_list);
        mEmptyView = mView.findViewById(R.id.watched_videos_empty);
        initData();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity,3);
        // No setFromWhereOpened call, so the flag stays false and opened videos can be saved.
        mAdapter = new VideoListAdapter(mVideoFiles,mActivity);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
        mRecyclerView.setAdapter(mAdapter);
    }

    public void initData(){
        mVideoFiles = getListFiles(new File(PATH),mActivity);
        if (mVideoFiles == null)mVideoFiles = new ArrayList<>();
        // Only the empty text is toggled; the RecyclerView stays visible, with no items, when
        // nothing is found.
        if(mVideoFiles.size() == 0){
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Scans the folder and its direct subfolders, keeping entries whose metadata reports a video
     * track. A name without a dot gets ".mp4" appended; for example, clip01 becomes clip01.mp4 if
     * the rename succeeds. If the rename fails, the old name is kept in the list.
     */
    public static ArrayList<File> getListFiles(File parentDir, Context context) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {
                // A null listFiles result means the entry is a file or an unreadable folder, and
                // it is probed directly in the else branch.
                File[] innerfiles = file.listFiles();
                if (innerfiles != null) {
                    for (File inner : innerfiles) {
                        // A fresh retriever for each file, released in finally, keeps one failing
                        // file from affecting the next.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, Uri.fromFile(inner));
                            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                            boolean isVideo = "yes".equals(hasVideo);
                            if (isVideo) {
                                // Videos without an extension get ".mp4" appended
                                if (!inner.getName().contains(".")){
                                    File renamedFile = new File(inner.getAbsolutePath()+".mp4");
                                    if (inner.renameTo(renamedFile)) inner = renamedFile;
                                }
                                inFiles.add(inner);
                            }
                        }catch (RuntimeException r){
                            r.printStackTrace();
                        } finally {
                            try {
                                retriever.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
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

    /**
     * Must be called only after onCreateView, since it uses the list and adapter that init
     * creates.
     */
    public void notifyDataHasChanged() {
        mVideoFiles.clear();
        initData();
        // setVideoFiles must come before notifyDataSetChanged, so the adapter counts and binds the
        // new list.
        mAdapter.setVideoFiles(mVideoFiles);
        mAdapter.notifyDataSetChanged();
    }
}
