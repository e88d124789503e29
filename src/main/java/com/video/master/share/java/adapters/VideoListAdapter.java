/*
 * Binds a list of files to a thumbnail grid. Each cell loads its thumbnail with Glide from the
 * file's absolute path. A tap starts ViewVideoActivity with the file's absolute path, path and
 * name as extras. setFromWhereOpened should be called before cells are tapped, and setVideoFiles
 * only swaps the list reference, so callers follow it with notifyDataSetChanged.
 */
package com.video.master.share.java.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.master.share.R;
import com.video.master.share.java.activities.BaseActivity;
import com.video.master.share.java.activities.HomeActivity;
import com.video.master.share.java.activities.ViewVideoActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of video thumbnails. Tapping one opens ViewVideoActivity for a result with request code
 * HomeActivity.REQUEST_SHOW_VIDEOS, and the result goes to mActivity.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private ArrayList<File> mFiles;
    private BaseActivity mActivity;
    /**
     * When true, each launched intent carries TAG_FROM_WHERE_OPENED, which makes the player hide
     * its save action.
     */
    private boolean fromDownloaded = false;

    public VideoListAdapter(ArrayList<File> files, BaseActivity activity) {
        mFiles = files;
        mActivity = activity;
    }

    public void setFromWhereOpened(boolean isDownloaded){
        fromDownloaded = isDownloaded;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_video, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // dontTransform stops Glide from applying its default transformation, so the ImageView's
        // own scale type decides the fit.
        Glide.with(mActivity).load(mFiles.get(position).getAbsolutePath()).dontTransform().into(holder.thumbnail);

        // The listener captures the bound position; a full rebind after notifyDataSetChanged
        // captures fresh positions for the new list.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ViewVideoActivity.class);
                intent.putExtra(ViewVideoActivity.TAG_FILE_ABSOLUTE_PATH, mFiles.get(position).getAbsolutePath());
                intent.putExtra(ViewVideoActivity.TAG_FILE_PATH, mFiles.get(position).getPath());
                intent.putExtra(ViewVideoActivity.TAG_FILE_NAME, mFiles.get(position).getName());
                // The extra's value is not read by the player; adding the key is enough.
                if (fromDownloaded) intent.putExtra(ViewVideoActivity.TAG_FROM_WHERE_OPENED,true);
                mActivity.startActivityForResult(intent, HomeActivity.REQUEST_SHOW_VIDEOS);
            }
        });
    }

    /**
     * Replaces only the reference; no change notification is sent here.
     */
    public void setVideoFiles(ArrayList<File> files){
        mFiles = files;
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private View item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_item_video_thumbnail);
            item = itemView;
        }
    }
}
