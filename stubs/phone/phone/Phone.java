package phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone under Robolectric, used by the start and the tests: this machine's CPU
 * ABI, the gallery's answer, and the media framework's facts about real files, read with ffprobe.
 */
public class Phone {

	/**
	 * A new app process on this machine's CPU ABI (for armeabi-v7a FFmpegAndroid loads JNI): no
	 * FFmpeg instance of an earlier test, and an ApplicationInfo apart from the package manager's,
	 * as on a phone, since FFmpegAndroid's debug check masks its flags.
	 */
	public static void setUp() {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI",
				System.getProperty("os.arch").equals("aarch64") ? "arm64-v8a" : "x86_64");
		ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setField(ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"),
				"mApplicationInfo", new ApplicationInfo(app.getApplicationInfo()));
	}

	/** The gallery answers the activity's open request with a file Uri of the video. */
	public static void pick(Activity activity, File video) throws Exception {
		know(video);
		ShadowActivity shadow = shadowOf(activity);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(video)));
	}

	/** Registers the width, height, duration and a frame of a video that ffprobe can read. */
	public static void know(File video) throws Exception {
		String path = video.getPath();
		String[] facts = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "csv=p=0", path).trim().split("[,\\s]+");
		if (facts.length < 3) {
			return;
		}
		int duration = (int) (Double.parseDouble(facts[2]) * 1000);
		DataSource source = DataSource.toDataSource(path);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts[0]);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts[1]);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(duration, 0));
		File frame = File.createTempFile("frame", ".png");
		run("ffmpeg", "-v", "error", "-y", "-i", path, "-frames:v", "1", frame.getPath());
		// Robolectric's getFrameAtTime() asks for the frame at time 1.
		ShadowMediaMetadataRetriever.addFrame(source, 1, BitmapFactory.decodeFile(frame.getPath()));
	}

	public static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).start();
		String out = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return out;
	}
}
