/*
 * Lets the user pick a video, previews it, offers target resolutions below the source height and
 * compresses the video with an FFmpeg command. onCreate opens the picker at once, and
 * onActivityResult fills the shared fields (path, name, size in KB, output folder, resolution
 * list) that the spinner and executeBinary read later. The compress button's own text doubles as
 * state: a fixed success or failure text sends the next press elsewhere, and any other text starts
 * a run. The first run loads the FFmpeg binary and chains into executeBinary, while later runs
 * skip loading because of a SharedPreferences flag. A finished successful run records the size
 * reduction in the database, and every finished run then requests an interstitial ad.
 */
package com.teltatro.videocompression.presentation.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltatro.videocompression.MainActivity;
import com.teltatro.videocompression.R;
import com.teltatro.videocompression.model.data.DatabaseHandler;
import com.teltatro.videocompression.model.objects.DatabaseAttributes;
import com.teltatro.videocompression.model.utils.PathUtil;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectVideo extends AppCompatActivity implements BetterVideoCallback {

	final String TAG = "SelectVideo";
	final int REQUEST_TAKE_GALLERY_VIDEO = 101;
	/**
	 * Absolute file path of the picked video, or null until onActivityResult resolves one; every
	 * FFmpeg and File call below reads it.
	 */
	String selectedVideoPath = null;
	int videowidth = 0;
	int videoheight = 0;
	/**
	 * Holds the literal string "null", not a null reference, until a spinner choice maps it to a
	 * WxH size; the button handler checks this text and refuses to compress while it is unchanged.
	 */
	String outputresolution = "null";
	String selectedVideoName = null;
	/**
	 * Input size in KB by integer division, e.g. 5,000,000 bytes gives 4882; onFinish compares the
	 * output size against it.
	 */
	int selectedVideoSize = 0;
	/**
	 * Captures the clock after "time=" in FFmpeg log lines; \w excludes '.', so "time=00:01:05.40"
	 * yields "00:01:05".
	 */
	Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");
	/**
	 * Each spinner branch overwrites this together with outputresolution, and a command is only
	 * built once outputresolution has left "null", so this initial value never reaches FFmpeg.
	 */
	String outputVideoBitrate = "250";
	MaterialSpinner qualityspinner;
	ArrayList<String> resolutionlist;
	ProgressDialog dialog;
	RelativeLayout rl_layout;
	/** The player. */
	private BetterVideoPlayer player;
	AnimatedCircleLoadingView progresscircle;
	AlertDialog stopDialog = null;
	/**
	 * Stays null until executeBinary runs; the back and up handlers treat null as meaning no
	 * compression has been started.
	 */
	FFmpeg ffmpeg = null;
	Button compressVideoButton;
	String[] cmd;

	/**
	 * Folder string read from MainActivity's preferences; output files are this string
	 * concatenated directly with the input name, with no separator added.
	 */
	private String outputfolderpath = null;

	private AdView mAdView;
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.compressvideo);
		progresscircle = findViewById(R.id.circle_loading_view);
		progresscircle.setVisibility(View.INVISIBLE);
		player = findViewById(R.id.player);
		compressVideoButton = findViewById(R.id.compressvideo);
		// The picker result arrives in onActivityResult only after onCreate returns, so the button
		// and spinner wired below are ready by then.
		openGallery();

		compressVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a run the text holds one of two fixed strings that redirect the press; any
				// other text means the press should start compression.
				if (compressVideoButton.getText().toString()
						.equalsIgnoreCase("Compressed Successfully See Compressed Video")) {
					startActivity(new Intent(getApplicationContext(), Compressed_VideoList.class));
					slideInTransition();
				} else if (compressVideoButton.getText().toString()
						.equalsIgnoreCase("Video Compression Fail Select Another Video")) {
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					slideOutTransition();
				} else {
					if (outputresolution.equals("null")) {
						Toast.makeText(getApplicationContext(), "Please Select Video Resolution", Toast.LENGTH_SHORT)
								.show();
					} else {
						// A stored flag means the binary was loaded on an earlier press. The flag
						// is written before loadBinary starts and cleared on its failure paths,
						// and loadBinary's onSuccess calls executeBinary itself.
						String binaryloaded = readStringFromSharedPreferences(getApplicationContext(), "binaryloaded");
						if (binaryloaded != null) {
							executeBinary();
						} else if (binaryloaded == null) {
							saveStringToSharedPreferences(getApplicationContext(), "binaryloaded", "loaded");
							loadBinary();
						}
					}

				}
			}
		});

		qualityspinner = findViewById(R.id.quality_spinner);
		qualityspinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
			@Override
			public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
				Log.v(TAG, "position : " + position);
				// Position 0 is the prompt entry, which matches no branch below, so choosing it
				// leaves the previous resolution and bitrate in place.
				String selectedresolution = resolutionlist.get(position);
				if (selectedresolution != null) {
					// Each label maps to a frame size and a bitrate, e.g. "480p" gives -s 854x480
					// with -b 650k in the FFmpeg command.
					if (selectedresolution.equals("720p")) {
						outputresolution = "1280x720";
						outputVideoBitrate = "800k";
					} else if (selectedresolution.equals("480p")) {
						outputresolution = "854x480";
						outputVideoBitrate = "650k";
					} else if (selectedresolution.equals("360p")) {
						outputresolution = "640x360";
						outputVideoBitrate = "600k";
					} else if (selectedresolution.equals("240p")) {
						outputresolution = "426x240";
						outputVideoBitrate = "260k";
					}
				}
			}
		});
		rl_layout = findViewById(R.id.adslayout);
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
		mAdView.loadAd(adRequest);

		// The banner container is made visible only once an ad actually loads; the other callbacks
		// just log.
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				rl_layout.setVisibility(View.VISIBLE);
				Log.i("Ads", "onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("Ads", "onAdFailedToLoad");
			}

			@Override
			public void onAdOpened() {
				Log.i("Ads", "onAdOpened");
			}

			@Override
			public void onAdLeftApplication() {
				Log.i("Ads", "onAdLeftApplication");
			}

			@Override
			public void onAdClosed() {
				Log.i("Ads", "onAdClosed");
			}
		});
	}

	/**
	 * Launches a chooser for any video type; if the user cancels, onActivityResult sends them back
	 * to MainActivity.
	 */
	public void openGallery() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
		slideInTransition();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
				Uri selectedVideoUri = data.getData();
				// PathUtil turns the content Uri into a file path; a null path leaves every field
				// untouched and shows no preview.
				selectedVideoPath = PathUtil.getPath(getApplicationContext(), selectedVideoUri);
				if (selectedVideoPath != null) {
					Log.v(TAG, selectedVideoPath);
					loadVideoPlayer(selectedVideoPath);
					try {
						MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
						metaRetriever.setDataSource(selectedVideoPath);
						videoheight = Integer.parseInt(metaRetriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
						videowidth = Integer.parseInt(metaRetriever
								.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(), "Sorry Unsupported Format", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getApplicationContext(), MainActivity.class));
						slideOutTransition();
					}
					// Only resolutions below the source height are offered, e.g. a 1080-high video
					// gets 240p to 720p and a 600-high one gets 240p to 480p. At 240 or less the
					// single entry matches no spinner branch, so outputresolution stays "null" and
					// the button keeps refusing.
					if (videoheight > 720) {
						resolutionlist = new ArrayList<String>();
						resolutionlist.add("Select Video Resolution");
						resolutionlist.add("240p");
						resolutionlist.add("360p");
						resolutionlist.add("480p");
						resolutionlist.add("720p");
						qualityspinner.setItems(resolutionlist);
					} else if (videoheight <= 720 && videoheight > 480) {
						resolutionlist = new ArrayList<String>();
						resolutionlist.add("Select Video Resolution");
						resolutionlist.add("240p");
						resolutionlist.add("360p");
						resolutionlist.add("480p");
						qualityspinner.setItems(resolutionlist);
					} else if (videoheight <= 480 && videoheight > 360) {
						resolutionlist = new ArrayList<String>();
						resolutionlist.add("Select Video Resolution");
						resolutionlist.add("240p");
						resolutionlist.add("360p");
						qualityspinner.setItems(resolutionlist);
					} else if (videoheight <= 360 && videoheight > 240) {
						resolutionlist = new ArrayList<String>();
						resolutionlist.add("Select Video Resolution");
						resolutionlist.add("240p");
						qualityspinner.setItems(resolutionlist);
					} else if (videoheight <= 240) {
						resolutionlist = new ArrayList<String>();
						resolutionlist.add("Video is Already Compressed");
						qualityspinner.setItems(resolutionlist);
					}
					outputfolderpath = MainActivity.readStringFromSharedPreferences(getApplicationContext(),
							"outputpath");
					// The output reuses the input file name, so the result lands in
					// outputfolderpath under the same name.
					selectedVideoName = selectedVideoPath.substring(selectedVideoPath.lastIndexOf("/") + 1);
					selectedVideoSize = (int) (new File(selectedVideoPath).length() / 1024);
					Log.v(TAG, "Selected Video Name : " + selectedVideoName);
					Log.v(TAG, "Selected Video Size : " + selectedVideoSize);
					Log.v(TAG, "OutPut Video Path : " + outputfolderpath);
				}
			}

		} else if (resultCode == RESULT_CANCELED) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			slideOutTransition();
		}
	}

	/**
	 * Finds the player view again, registers this activity as its callback and plays the local
	 * file automatically with controls shown.
	 */
	public void loadVideoPlayer(String selectedVideoPath) {
		player = findViewById(R.id.player);
		player.setCallback(this);
		player.setSource(Uri.fromFile(new File(selectedVideoPath)));
		player.setAutoPlay(true);
		player.setBottomProgressBarVisibility(true);
		player.enableSwipeGestures();
		player.toggleControls();
		player.showControls();
	}

	/**
	 * Uses a local FFmpeg reference, so the field stays null during loading and back navigation
	 * still leaves directly. onFailure and the unsupported-device catch both drop the flag, so the
	 * next press tries loading again.
	 */
	public void loadBinary() {
		FFmpeg ffmpeg = FFmpeg.getInstance(getApplicationContext());
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onStart() {
					Log.v(TAG, "Start Load Binary : ");
				}

				@Override
				public void onFailure() {
					removeFromSharedPreferences(getApplicationContext(), "binaryloaded");
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					slideOutTransition();
					Toast.makeText(SelectVideo.this, "Fast Video Compressor is not compatible with the mobile",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess() {
					Log.v(TAG, "Success Load Binary : ");
					// A successful load is what chains the first press to the compression run.
					executeBinary();
				}

				@Override
				public void onFinish() {
					Log.v(TAG, "Finish Load Binary : ");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			// FFmpeg is not supported by this device
			removeFromSharedPreferences(getApplicationContext(), "binaryloaded");
		}
	}

	/**
	 * Whole seconds of the input, set in onStart and used as the divisor for progress percentages.
	 */
	long videoLengthInSec;

	public void executeBinary() {
		ffmpeg = FFmpeg.getInstance(getApplicationContext());
		try {
			// -y overwrites any existing output; video is re-encoded with x264 at the chosen size
			// and bitrate, audio is set to 96k, and the display aspect is forced to 16:9.
			cmd = new String[] { "-y", "-i", selectedVideoPath, "-c:v", "libx264", "-preset",
					"ultrafast", "-strict", "-2", "-b:a", "96k", "-s", outputresolution, "-b",
					outputVideoBitrate, "-aspect", "16:9", outputfolderpath + selectedVideoName };
			ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

				@Override
				public void onStart() {
					Log.d("command to run ", "" + outputfolderpath);
					player.stop();
					player.setVisibility(View.GONE);
					progresscircle.resetLoading();
					progresscircle.setVisibility(View.VISIBLE);
					progresscircle.startDeterminate();
					progresscircle.setPercent(0);
					progresscircle.setClickable(true);
					MediaPlayer mp = MediaPlayer.create(SelectVideo.this, Uri.parse(selectedVideoPath));
					// Duration is measured here, before any progress line arrives, because
					// onProgress divides by it.
					videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(mp.getDuration());
					mp.release();

					// Disabling the button and spinner keeps the resolution and command fixed
					// while the job runs.
					compressVideoButton.setText("Video is Compressing ... ");
					compressVideoButton.setClickable(false);
					qualityspinner.setClickable(false);
				}

				@Override
				public void onProgress(String message) {
					// Only status lines containing "speed" carry a time= field to parse.
					if (message.contains("speed")) {
						Matcher matcher = pattern.matcher(message);
						matcher.find();

						String tempTime = matcher.group(1);
						Log.d(TAG, "getProgress: tempTime " + tempTime);
						// E.g. "00:01:05" splits into 0 h, 1 min and 5 s, giving 65 s; with a 130
						// s input, 65*100/130 gives 50 percent. Math.max keeps the divisor at
						// least 1 for clips under a second.
						String[] arrayTime = tempTime.split(":");
						long currentTime =
								TimeUnit.HOURS.toSeconds(Long.parseLong(arrayTime[0])) +
										TimeUnit.MINUTES.toSeconds(Long.parseLong(arrayTime[1])) +
										Long.parseLong(arrayTime[2]);
						long percent = (currentTime * 100) / Math.max(1, videoLengthInSec);

						Log.d(TAG, "currentTime -> " + currentTime + "s % -> " + (int) percent);
						progresscircle.setPercent((int) percent);
					}
				}

				@Override
				public void onFailure(String message) {
					Log.v(TAG, "On Failure : " + message);
					progresscircle.stopFailure();
					// This fixed text makes the next press return to MainActivity.
					compressVideoButton.setText("Video Compression Fail Select Another Video");
					compressVideoButton.setClickable(true);
				}

				@Override
				public void onSuccess(String message) {
					Log.v(TAG, "On Seccess : " + message);
					Log.v(TAG, "video : " + outputfolderpath + "/" + selectedVideoName);
					progresscircle.setPercent(0);
					progresscircle.stopOk();
					// onFinish checks for exactly this text to decide whether to store a record,
					// and the click handler uses it to open the compressed list.
					compressVideoButton.setText("Compressed Successfully See Compressed Video");
					compressVideoButton.setClickable(true);

				}

				@Override
				public void onFinish() {
					Log.v(TAG, "On finish : ");
					File file = new File(outputfolderpath + selectedVideoName);
					// Reduction as a percent of the input size in KB, e.g. 10000 KB in and 2500 KB
					// out gives 100 - 25 = 75. An output as large as the input or larger gives 0
					// or below and is stored as "Already Compressed Video".
					double fileSize = file.length() / 1024.0;
					long percentage = (long) (100.0 - fileSize / selectedVideoSize * 100.0);
					DatabaseHandler db = new DatabaseHandler(getApplicationContext());
					// Only a successful run is stored.
					if (compressVideoButton.getText().toString()
							.equals("Compressed Successfully See Compressed Video")) {
						if (percentage > 0)
							db.addpercentage(new DatabaseAttributes(file.getName(), outputresolution, ""
									+ percentage));
						else
							db.addpercentage(new DatabaseAttributes(file.getName(), outputresolution,
									"Already Compressed Video"));
					}

					// An interstitial is requested after every finished run, success or failure,
					// and shown as soon as it loads.
					mInterstitialAd = new InterstitialAd(SelectVideo.this);
					mInterstitialAd.setAdUnitId(getString(R.string.Interstitial_adds));
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
					mInterstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							showInterstitial();
						}
					});

				}

				private void showInterstitial() {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				}

			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			// FFmpeg is already running a command
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the preview whenever the activity leaves the foreground.
		player.pause();
	}

	/**
	 * These callbacks are required by BetterVideoCallback, but none of them changes this screen.
	 */
	@Override
	public void onStarted(BetterVideoPlayer player) {
	}

	@Override
	public void onPaused(BetterVideoPlayer player) {
	}

	@Override
	public void onPreparing(BetterVideoPlayer player) {
	}

	@Override
	public void onPrepared(BetterVideoPlayer player) {
	}

	@Override
	public void onBuffering(int percent) {
	}

	@Override
	public void onError(BetterVideoPlayer player, Exception e) {
	}

	@Override
	public void onCompletion(BetterVideoPlayer player) {
	}

	@Override
	public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
	}

	/**
	 * All three helpers share the "compressorSharedPrefference" file. commit writes synchronously,
	 * so the flag is already stored when loadBinary starts.
	 */
	public static void saveStringToSharedPreferences(Context mContext, String key, String value) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences("compressorSharedPrefference",
					Context.MODE_PRIVATE);
			if (mSharedPreferences != null) {
				mSharedPreferences.edit().putString(key, value).commit();
			}
		}
	}

	/**
	 * Returns null for a missing key or a null context; the click handler treats null as the
	 * binary not being loaded yet.
	 */
	public static String readStringFromSharedPreferences(Context mContext, String key) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences("compressorSharedPrefference",
					Context.MODE_PRIVATE);
			if (mSharedPreferences != null) {
				return mSharedPreferences.getString(key, null);
			}
		}
		return null;
	}

	public static void removeFromSharedPreferences(Context mContext, String key) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences("compressorSharedPrefference",
					Context.MODE_PRIVATE);
			if (mSharedPreferences != null) {
				mSharedPreferences.edit().remove(key).commit();
			}
		}
	}

	protected void slideInTransition() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
	}

	protected void slideOutTransition() {
		overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// A null ffmpeg means no run was started, so the user leaves at once; while a run is
		// active, a confirmation dialog appears. Once a run has ended, neither branch applies and
		// the press stays on this screen.
		if (ffmpeg == null) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			slideOutTransition();
		} else if (ffmpeg.isFFmpegCommandRunning()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			builder.setTitle("Fast Video Compressor");
			builder.setMessage("Do you want to stop video compression");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Kills the FFmpeg process; unlike the up button, this path leaves the partial
					// output file in place.
					ffmpeg.killRunningProcesses();
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					slideOutTransition();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// stopDialog is assigned by builder.show() before any button can be tapped.
					stopDialog.dismiss();
				}
			});
			stopDialog = builder.show();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		if (ffmpeg == null) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			slideOutTransition();
		} else if (ffmpeg.isFFmpegCommandRunning()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
			builder.setTitle("Fast Video Compressor");
			builder.setMessage("Do you want to stop video compression");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ffmpeg.killRunningProcesses();
					// The half-written output is removed because the run was cut short.
					new File(outputfolderpath + selectedVideoName).delete();
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					slideOutTransition();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopDialog.dismiss();
				}
			});
			stopDialog = builder.show();
		}
		// Always reports the up navigation as handled, even when no branch acted.
		return true;
	}

}
