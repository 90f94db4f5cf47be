package bravevex.singdownloader.forsmule.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravevex.singdownloader.forsmule.model.Song;

/**
 * The folders songs live in. Downloads go to the app's own folder (getDirPath); the old version of
 * the app kept its songs in a SingDownloader folder on the shared storage, which is only read.
 */
public class FileManager {
    private static final String FOLDER_NAME = "SingDownloader";
    private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("mp4", "m4a", "mp3", "ts");

    public static String getDirPath(Context context) {
        File dir = new File(context.getExternalFilesDir(null), FOLDER_NAME);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static File getOldDir() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
    }

    public static boolean isHaveFileInOldVersion(Context context) {
        return !getSongInFolder().isEmpty();
    }

    /**
     * The media files of the old version's folder sorted by name, so every call gives the same
     * order, each with its position as singId.
     */
    public static List<Song> getSongInFolder() {
        List<Song> songs = new ArrayList<>();
        File[] files = getOldDir().listFiles();
        if (files == null) {
            return songs;
        }
        Arrays.sort(files);
        for (File file : files) {
            String extension = getExtension(file.getName());
            if (file.isFile() && MEDIA_EXTENSIONS.contains(extension)) {
                String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
                Song song = new Song(title, "", null, file.getAbsolutePath(), "", extension.equals("mp4"));
                song.setSingId(songs.size());
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * A file name made of the title's letters and digits, kept unique with the time, and the
     * media's extension: the source's own, or mp4 for video (fileType 0) and m4a for audio (1).
     */
    public static String getName(String srcUrl, String title, int fileType) {
        String extension = getExtension(Uri.parse(srcUrl).getPath());
        if (!MEDIA_EXTENSIONS.contains(extension)) {
            extension = fileType == 0 ? "mp4" : "m4a";
        }
        String name = title == null ? "" : title.replaceAll("[^\\p{L}\\p{N}]+", "_");
        return name + "_" + System.currentTimeMillis() + "." + extension;
    }

    /**
     * Links taken from a page may lack the scheme ("//host/...") or hold spaces.
     */
    public static String checkedNameURL(String url) {
        String checked = url.trim().replace(" ", "%20");
        return checked.startsWith("//") ? "https:" + checked : checked;
    }

    public static String getType(File file) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
    }

    /**
     * Copies the song into the shared Movies (video) or Music (audio) folder and lets the media
     * scanner list it in the gallery.
     */
    public static void copyToGallery(Context context, Song song) {
        String folder = song.isVideo() ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC;
        File source = new File(song.getSongPath());
        File target = new File(new File(Environment.getExternalStoragePublicDirectory(folder), FOLDER_NAME), source.getName());
        if (copyFile(source, target)) {
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        }
    }

    /**
     * Copies the song into the shared Downloads folder, named after the given title.
     */
    public static void copyToDownload(Context context, String title, Song song) {
        File source = new File(song.getSongPath());
        String name = title.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + getExtension(source.getName());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        Toast.makeText(context, copyFile(source, target) ? "Copied to Downloads" : "Error", Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the song into getDirPath under its own file name.
     */
    public static void copyToSingDownloaderGallery(Context context, Song song) {
        File source = new File(song.getSongPath());
        copyFile(source, new File(getDirPath(context), source.getName()));
    }

    /**
     * Keeps the list of songs, as JSON, in getDirPath.
     */
    public static void copyDataTo(Context context, String json) {
        try (OutputStream out = new FileOutputStream(new File(getDirPath(context), "data.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies into getDirPath every song file that is not there yet.
     */
    public static void loadCopySong(Context context, List<Song> songs) {
        for (Song song : songs) {
            File source = new File(song.getSongPath());
            if (source.exists() && !new File(getDirPath(context), source.getName()).exists()) {
                copyToSingDownloaderGallery(context, song);
            }
        }
    }

    private static boolean copyFile(File source, File target) {
        if (!source.exists() || source.equals(target)) {
            return source.exists();
        }
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
