/*
 * Lists the stored compression results. On creation it reads every database row and the output
 * folder path, then a RecyclerView adapter binds each row to a card. A row's file is the output
 * path joined with its stored name. Binding reads that file's duration and a frame, and wires a
 * tap to play the video, a long press to a toast with its resolution and saving, and the share
 * image to a send chooser. Back and Up both start the home screen.
 */
package com.teltatro.videocompression.presentation.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltatro.videocompression.MainActivity;
import com.teltatro.videocompression.R;
import com.teltatro.videocompression.model.data.DatabaseHandler;
import com.teltatro.videocompression.model.interfaces.OnItemClickListener;
import com.teltatro.videocompression.model.objects.DatabaseAttributes;
import com.teltatro.videocompression.presentation.ViewHolders.CompressedVideo_holder;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Lists the stored compression results as cards: a tap plays the video, a long press shows its
 * resolution and saving, the share image shares it.
 */
public class Compressed_VideoList extends AppCompatActivity implements OnItemClickListener {
	/**
	 * This list is loaded once in onCreate, so rows stored after the screen opens appear only when
	 * it is created again.
	 */
	List<DatabaseAttributes> videolist;
	/**
	 * The stored path ends with a separator, so plain concatenation in videoFile gives a valid
	 * path.
	 */
	String outputfolderpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.compressed_videolist);
		outputfolderpath = MainActivity.readStringFromSharedPreferences(getApplicationContext(), "outputpath");
		videolist = new DatabaseHandler(getApplicationContext()).getAllCompressedVideos();
		RecyclerView recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new RecyclerView.Adapter<CompressedVideo_holder>() {
			@Override
			public CompressedVideo_holder onCreateViewHolder(ViewGroup parent, int viewType) {
				return new CompressedVideo_holder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.compressedvideo_row, parent, false));
			}

			@Override
			public void onBindViewHolder(final CompressedVideo_holder holder, int position) {
				final File file = videoFile(position);
				holder.title.setText(file.getName());
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(file.getPath());
					// The duration comes back in milliseconds. For example, 3000 gives 0 minutes
					// and 3 % 60 = 3 seconds, shown as 00:03. If the key is missing, parseLong
					// throws and the catch branch clears the row.
					long duration = Long.parseLong(
							retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
					holder.videoduration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
							TimeUnit.MILLISECONDS.toSeconds(duration) % 60));
					holder.imageView.setImageBitmap(retriever.getFrameAtTime());
					retriever.release();
				} catch (Exception e) {
					// A removed file shows no duration and thumbnail, also in a reused row.
					holder.videoduration.setText(null);
					holder.imageView.setImageBitmap(null);
				}
				holder.cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time rather than captured at bind, so the
						// click maps to the row's current adapter position.
						onItemClick(v, holder.getAdapterPosition());
					}
				});
				holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onLongItemClick(v, holder.getAdapterPosition());
						// Returning true consumes the long press, so no click follows it.
						return true;
					}
				});
				holder.share_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/*");
						// The file comes from this bind. A reused holder gets a new listener on
						// its next bind, which replaces this one.
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(Intent.createChooser(share, "Share Video"));
					}
				});
			}

			@Override
			public int getItemCount() {
				return videolist.size();
			}
		});
	}

	File videoFile(int position) {
		// No separator is added here: ".../VideoCompression/" plus "clip.mp4" gives
		// ".../VideoCompression/clip.mp4".
		return new File(outputfolderpath + videolist.get(position).getName());
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(videoFile(position)), "video/*");
		startActivity(intent);
	}

	@Override
	public void onLongItemClick(View view, int position) {
		DatabaseAttributes video = videolist.get(position);
		Toast.makeText(getApplicationContext(), "Resolution : " + video.getVideoquality() + "\nSaving : "
				+ video.getPercentage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		// Neither super nor finish is called, so back starts home without closing this activity.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
