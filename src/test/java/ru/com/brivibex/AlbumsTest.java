/*
 * Robolectric tests that drive the album screens end to end: each test writes a one-person family
 * through AppRun, starts the main screen, then follows each started intent into the album, file
 * browser, camera, recorder, viewer or edit dialog and hands results back with receiveResult, as
 * the host would. Outcomes are checked on disk (copied files and the index files familytree.fts,
 * familytree.vid and familytree.fls, one "name:note" line per item) and in grid cells built by the
 * album's adapter. The field last links the helpers: start stores the intent it followed, and
 * tests reuse it as the request when delivering a result. Camera and metadata shadows are static,
 * so tearDown clears them after each test.
 */
package ru.com.brivibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The albums of photos, videos and files, reached from the main screen (the family's albums) and
 * from the person editor (one person's albums), with the file browser, the camera, the recorder,
 * the viewers and the edit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * Semicolon-separated record for a single person; its name field becomes the folder name of
     * that person's albums, as the person tests' folder paths show.
     */
    private static final String IVAN = "01.02.1950;;Ivan Petrov;;;Male;;;;;;;;;;;;;;;";

    /** A file name longer than the file system allows, so a rename to it fails. */
    private static final String LONG_NAME = new String(new char[300]).replace('\0', 'x') + ".txt";

    /** The intent that started the activity last followed. */
    private Intent last;

    /**
     * ShadowCamera infos and ShadowMediaMetadataRetriever entries are static; without clearing
     * them, a camera added in one test would still exist in the next, and the "without a camera"
     * step would find one.
     */
    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        ShadowMediaMetadataRetriever.reset();
    }

    @Test
    public void photoFromFileIsCopiedIntoTheFamilyAlbum() throws Exception {
        FamilyTreeActivityCom main = startMain();
        // A real 64x48 JPEG, so the length comparison after the copy checks actual bytes and the
        // grid can decode a thumbnail.
        File src = jpeg(new File(Environment.getExternalStorageDirectory(), "a.jpg"));

        main.findViewById(R.id.button_foto).performClick();
        PersonFotoActivity album = follow(main, PersonFotoActivity.class);
        // From the main screen the album is the family folder itself, not a per-person subfolder.
        assertEquals(GeneralValues.fotosPath, last.getStringExtra("path"));
        // Menu id 101 starts the file browser; pick asserts that the started activity is
        // FileBrowser.
        album.onOptionsItemSelected(new RoboMenuItem(101));
        pick(album, "a.jpg");

        final File copy = new File(GeneralValues.fotosPath, "a.jpg");
        final String done = album.getString(R.string.task_completed, "true");
        // The copy runs asynchronously; the completion toast is the only sign it ended, so the
        // length check must wait for it.
        AppRun.waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(src.length(), copy.length());
        // An added item gets an empty note, so its index line ends with the colon.
        assertEquals(Collections.singletonList("a.jpg:"), index(GeneralValues.fotosPath + "familytree.fts"));
        View cell = cell(album, 0);
        assertEquals("a.jpg", text(cell, R.id.textView1));
        // The album grids show names in the main font and style (Monospace, Bold by default).
        assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD),
                ((TextView) cell.findViewById(R.id.textView1)).getTypeface());
        // A decoded thumbnail was set, not just left blank.
        assertNotNull(((ImageView) cell.findViewById(R.id.imageView1)).getDrawable());

        // The same name again is refused and the album stays as it was.
        album.onOptionsItemSelected(new RoboMenuItem(101));
        pick(album, "a.jpg");
        // The refusal is reported in an alert dialog whose message begins with the duplicate text.
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith(album.getString(R.string.msg_file_already_list)));
        // Still one cell: the duplicate was neither copied nor indexed.
        assertEquals(1, grid(album).getAdapter().getCount());
    }

    @Test
    public void cameraPhotoGoesIntoThePersonsAlbum() throws Exception {
        PersonEditActivity editor = startEditor(startMain());
        editor.findViewById(R.id.button_foto).performClick();
        PersonFotoActivity album = follow(editor, PersonFotoActivity.class);
        // Person albums live in a subfolder named after the person, with a trailing separator so
        // file names can be appended.
        String folder = GeneralValues.fotosPath + "Ivan Petrov" + File.separator;
        assertEquals(folder, last.getStringExtra("path"));

        // Without a camera the screen says so and closes; nothing is added.
        album.onOptionsItemSelected(new RoboMenuItem(116));
        // Menu id 116 opens the camera screen; with no camera info registered, it finishes at
        // once.
        CameraActivity none = follow(album, CameraActivity.class);
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        // The closed screen's result is still delivered. The index file must exist for
        // readAllLines, and it has no lines.
        shadowOf(album).receiveResult(last, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
        assertEquals(Collections.emptyList(), index(folder + "familytree.fts"));

        // Registers camera id 0 facing back, so the second try finds a camera.
        addBackCamera();
        album.onOptionsItemSelected(new RoboMenuItem(116));
        // start instead of follow keeps the controller for the pause and resume below.
        ActivityController<CameraActivity> screen = start(album, CameraActivity.class);
        CameraActivity camera = screen.get();
        // Kept as the request for the later receiveResult.
        Intent request = last;
        // The camera screen gets the target folder in the extra "foto".
        assertEquals(folder, request.getStringExtra("foto"));
        Camera device = showPreview(camera);
        assertTrue(shadowOf(device).isPreviewing());
        // Paused and resumed with the surface kept, the reopened camera shows its preview on it.
        screen.pause().resume();
        // Resume opens a new Camera, so the field is read again rather than reusing the old
        // object.
        device = ReflectionHelpers.getField(camera, "camera");
        assertTrue(shadowOf(device).isPreviewing());
        camera.findViewById(R.id.button_photo).performClick();

        assertTrue(camera.isFinishing());
        Intent answer = shadowOf(camera).getResultIntent();
        String name = answer.getStringExtra("file");
        // The shot is named with digits only plus ".jpg", for example "1700.jpg".
        assertTrue(name, name.matches("\\d+\\.jpg"));
        assertTrue(new File(folder, name).exists());
        // The album takes the name from the result's "file" extra and appends "name:" to the
        // index.
        shadowOf(album).receiveResult(request, Activity.RESULT_OK, answer);
        assertEquals(Collections.singletonList(name + ":"), index(folder + "familytree.fts"));
        assertEquals(name, text(cell(album, 0), R.id.textView1));
    }

    @Test
    public void photoIsViewedEditedAndDeleted() throws Exception {
        AppRun.writeFamily(IVAN);
        File fotos = new File(AppRun.dataDir(), "fotos");
        fotos.mkdirs();
        jpeg(new File(fotos, "a.jpg"));
        // Seeds the index with a note, "old", to check it reaches the cell's second text view.
        write(new File(fotos, "familytree.fts"), "a.jpg:old\n");
        FamilyTreeActivityCom main = AppRun.startMain(1);
        main.findViewById(R.id.button_foto).performClick();
        // The controller is kept so the album can be recreated before the viewer's answer arrives.
        ActivityController<PersonFotoActivity> screen = start(main, PersonFotoActivity.class);
        PersonFotoActivity album = screen.get();
        assertEquals("old", text(cell(album, 0), R.id.textView2));

        // Open: the viewer shows the photo; one finger drags it, two fingers zoom it.
        grid(album).performItemClick(null, 0, 0);
        ViewFotoActivity viewer = follow(album, ViewFotoActivity.class);
        // Saved because the follow into the dialog overwrites last.
        Intent open = last;
        assertEquals(new File(fotos, "a.jpg").getPath(), open.getStringExtra("foto"));
        ImageView image = (ImageView) viewer.findViewById(R.id.imageView1);
        assertNotNull(image.getDrawable());
        // Drag from (10,10) to (40,50): the translation should move by 30 in x and 40 in y.
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 40, 50);
        touch(image, MotionEvent.ACTION_UP, 40, 50);
        assertEquals(30f, matrix(image)[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, matrix(image)[Matrix.MTRANS_Y], 0.01f);
        // First finger at (0,0); the second goes down at (100,0), a spacing of 100.
        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        // POINTER_DOWN with pointer index 1 packed into the action's index bits.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0);
        touch(image, MotionEvent.ACTION_MOVE, 0, 0, 200, 0);
        // Moving the second finger to (200,0) doubles the spacing from 100 to 200, so scale
        // becomes 2.
        assertEquals(2f, matrix(image)[Matrix.MSCALE_X], 0.01f);

        // Edit: the viewer hands the dialog's name and note back; the file is renamed.
        viewer.onOptionsItemSelected(new RoboMenuItem(103));
        InfoFotoDialog dialog = follow(viewer, InfoFotoDialog.class);
        Intent edit = last;
        ((EditText) dialog.findViewById(R.id.edit_foto)).setText("b.jpg");
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("new");
        dialog.findViewById(R.id.button_save).performClick();
        // The dialog's answer reaches the viewer, which finishes and passes name and note on in
        // its own result.
        shadowOf(viewer).receiveResult(edit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(viewer.isFinishing());
        // The album is recreated (the device turned) before the answer reaches it.
        album = screen.recreate().get();
        // The rename and index rewrite happen only when the album handles the viewer's result.
        shadowOf(album).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertFalse(new File(fotos, "a.jpg").exists());
        assertTrue(new File(fotos, "b.jpg").exists());
        // Both file name and note were replaced in the single index line.
        assertEquals(Collections.singletonList("b.jpg:new"), index(fotos + "/familytree.fts"));

        // Delete, confirmed in the viewer, is done by the album.
        grid(album).performItemClick(null, 0, 0);
        viewer = follow(album, ViewFotoActivity.class);
        open = last;
        // Menu id 105 asks for delete confirmation; yes presses the positive button.
        viewer.onOptionsItemSelected(new RoboMenuItem(105));
        yes();
        // The viewer only reports the delete; the file and index line are removed when the album
        // gets the result.
        shadowOf(album).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertFalse(new File(fotos, "b.jpg").exists());
        assertEquals(Collections.emptyList(), index(fotos + "/familytree.fts"));
        assertEquals(0, grid(album).getAdapter().getCount());
    }

    @Test
    public void photoIsSentByMailAndSharedToInstagramAndTwitter() throws Exception {
        AppRun.writeFamily(IVAN);
        File fotos = new File(AppRun.dataDir(), "fotos");
        fotos.mkdirs();
        File a = jpeg(new File(fotos, "a.jpg"));
        write(new File(fotos, "familytree.fts"), "a.jpg:\n");
        FamilyTreeActivityCom main = AppRun.startMain(1);
        main.findViewById(R.id.button_foto).performClick();
        PersonFotoActivity album = follow(main, PersonFotoActivity.class);
        grid(album).performItemClick(null, 0, 0);
        ViewFotoActivity viewer = follow(album, ViewFotoActivity.class);

        // Menu id 114 sends by mail; the started intent is a chooser wrapping the send intent in
        // EXTRA_INTENT.
        viewer.onOptionsItemSelected(new RoboMenuItem(114));
        Intent mail = AppRun.next(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Photos are sent with the type "application/image".
        assertEquals("application/image", mail.getType());
        assertEquals(Uri.parse("file://" + a.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Instagram is not installed: its store page opens.
        viewer.onOptionsItemSelected(new RoboMenuItem(119));
        // Menu id 119 is Instagram; with no such package resolvable, a market link opens its store
        // page.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), AppRun.next(viewer).getData());

        // Twitter is installed: the photo goes to its send screen.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        pm.addActivityIfNotPresent(twitter);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(twitter, launch);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        pm.addIntentFilterForActivity(twitter, send);
        // Menu id 112 is Twitter.
        viewer.onOptionsItemSelected(new RoboMenuItem(112));
        Intent tweet = AppRun.next(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        // The send is aimed at the Twitter package, wrapped in a chooser like the mail intent.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("image/*", tweet.getType());
        assertEquals(Uri.fromFile(a), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videoFromFileAndRecorderGoIntoThePersonsAlbum() throws Exception {
        PersonEditActivity editor = startEditor(startMain());
        File src = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // A four-byte text file named .mp4: it copies like a clip but yields no video frame.
        write(src, "clip");
        editor.findViewById(R.id.button_kino).performClick();
        PersonKinoActivity album = follow(editor, PersonKinoActivity.class);
        String folder = GeneralValues.videoPath + "Ivan Petrov" + File.separator;
        assertEquals(folder, last.getStringExtra("path"));

        album.onOptionsItemSelected(new RoboMenuItem(101));
        // peekNextStartedActivity reads the browser intent without consuming it, so pick can still
        // follow it; only 3gp and mp4 files are offered.
        assertEquals(Arrays.asList("3gp", "mp4"), Arrays.asList(((Intent) shadowOf(album).peekNextStartedActivity()).getStringArrayExtra("mask")));
        pick(album, "clip.mp4");
        final String done = album.getString(R.string.task_completed, "true");
        AppRun.waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("clip", new String(Files.readAllBytes(new File(folder, "clip.mp4").toPath())));
        // No frame could be taken from this clip: the cell shows the empty drawable.
        ImageView thumb = (ImageView) cell(album, 0).findViewById(R.id.imageView1);
        // getCreatedFromResId proves the cell bitmap was decoded from R.drawable.empty, the
        // adapter's fallback for a null thumbnail.
        assertEquals(R.drawable.empty, shadowOf(((BitmapDrawable) thumb.getDrawable()).getBitmap()).getCreatedFromResId());

        // Record: the first press starts the recorder on the unlocked camera, the second stops it.
        addBackCamera();
        // Menu id 116 opens the video recorder screen.
        album.onOptionsItemSelected(new RoboMenuItem(116));
        VideoActivity video = follow(album, VideoActivity.class);
        Intent request = last;
        showPreview(video);
        video.findViewById(R.id.button_photo).performClick();
        // Reaches through VideoActivity's recorder field, a VideoRecorder, to the MediaRecorder it
        // wraps.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(video, "recorder"), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 640x480 at 15 fps, 1.5 Mbit/s video and 8000 Hz audio are the settings handed to
        // setRecorderParams.
        assertEquals(640, recorder.getVideoWidth());
        assertEquals(480, recorder.getVideoHeight());
        assertEquals(15, recorder.getVideoFrameRate());
        assertEquals(1500000, recorder.getVideoEncodingBitRate());
        assertEquals(8000, recorder.getAudioSamplingRate());
        // Read while recording, to compare with the name the screen returns after the second
        // press.
        String path = recorder.getOutputPath();
        video.findViewById(R.id.button_photo).performClick();
        Intent answer = shadowOf(video).getResultIntent();
        String name = answer.getStringExtra("file");
        // The clip was written straight into the person's folder under the returned name.
        assertEquals(folder + name, path);

        // The recorded clip's frame is taken from its file in the folder.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(path, 500000, frame);
        shadowOf(album).receiveResult(request, Activity.RESULT_OK, answer);
        assertEquals(Arrays.asList("clip.mp4:", name + ":"), index(folder + "familytree.vid"));
        // listFoto is static on PersonKinoActivity; index 1 is the recorded clip, after clip.mp4.
        assertNotNull(PersonKinoActivity.listFoto.get(1));
        assertEquals(name, text(cell(album, 1), R.id.textView1));

        // A picked clip's frame is taken from the picked file, as its copy may not be done yet.
        final File film = new File(Environment.getExternalStorageDirectory(), "film.mp4");
        write(film, "film");
        // The same metadata is registered on the source path, not on the copy in the folder.
        ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(film.getPath(), 500000, frame);
        album.onOptionsItemSelected(new RoboMenuItem(101));
        pick(album, "film.mp4");
        // The thumbnail is already present when pick returns, before the copy has finished.
        assertNotNull(PersonKinoActivity.listFoto.get(2));
        final File copy = new File(folder, "film.mp4");
        // Waiting for the copy keeps the background write from outliving the test.
        AppRun.waitFor(() -> copy.length() == film.length());
    }

    @Test
    public void videoRecorderSwitchesToTheOtherFacingAndShowsThePreviewAgainAfterAPause() throws Exception {
        PersonEditActivity editor = startEditor(startMain());
        editor.findViewById(R.id.button_kino).performClick();
        PersonKinoActivity album = follow(editor, PersonKinoActivity.class);
        // The front camera has id 0 and the back one id 1.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Ids are registered out of the usual order to check that the screen searches by facing
        // rather than picking id 0.
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);

        album.onOptionsItemSelected(new RoboMenuItem(116));
        ActivityController<VideoActivity> screen = start(album, VideoActivity.class);
        VideoActivity video = screen.get();
        // The recorder opens the back-facing camera first, here id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        showPreview(video);

        // The switch opens the front camera and turns its preview upright like the first one's.
        video.findViewById(R.id.button_change).performClick();
        Camera device = ReflectionHelpers.getField(video, "camera");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(device).isPreviewing());
        // The switched camera gets the same 90-degree display orientation.
        assertEquals(90, shadowOf(device).getDisplayOrientation());

        // Paused and resumed with the surface kept, the reopened camera shows its preview on it.
        screen.pause().resume();
        device = ReflectionHelpers.getField(video, "camera");
        // After resume the front camera, id 0, is reopened, not the first one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(device).isPreviewing());
    }

    @Test
    public void videoIsPlayedEditedSentAndDeleted() throws Exception {
        AppRun.writeFamily(IVAN);
        File dir = new File(AppRun.dataDir(), "video");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        write(clip, "clip");
        // Seeded note "old" for the clip.
        write(new File(dir, "familytree.vid"), "clip.mp4:old\n");
        FamilyTreeActivityCom main = AppRun.startMain(1);
        main.findViewById(R.id.button_kino).performClick();
        ActivityController<PersonKinoActivity> screen = start(main, PersonKinoActivity.class);
        PersonKinoActivity album = screen.get();

        grid(album).performItemClick(null, 0, 0);
        ViewKinoActivity player = follow(album, ViewKinoActivity.class);
        Intent open = last;
        // The player loads the clip's path into its VideoView.
        assertEquals(clip.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView1)).getVideoPath());

        player.onOptionsItemSelected(new RoboMenuItem(114));
        Intent mail = AppRun.next(player).getParcelableExtra(Intent.EXTRA_INTENT);
        // Videos are sent with the type "application/video", inside a chooser.
        assertEquals("application/video", mail.getType());
        assertEquals(Uri.parse("file://" + clip.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Menu id 103 opens the same InfoFotoDialog used for photos.
        player.onOptionsItemSelected(new RoboMenuItem(103));
        InfoFotoDialog dialog = follow(player, InfoFotoDialog.class);
        Intent edit = last;
        // A name the folder cannot take keeps the clip's name; the note is stored.
        ((EditText) dialog.findViewById(R.id.edit_foto)).setText(LONG_NAME);
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("new");
        dialog.findViewById(R.id.button_save).performClick();
        // The dialog answers the player, and the player's result then goes to the album, which
        // applies name and note.
        shadowOf(player).receiveResult(edit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(album).receiveResult(open, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // The rename failed, so the line keeps clip.mp4 but carries the new note.
        assertEquals(Collections.singletonList("clip.mp4:new"), index(dir + "/familytree.vid"));

        grid(album).performItemClick(null, 0, 0);
        player = follow(album, ViewKinoActivity.class);
        open = last;
        // Menu id 105 asks for delete confirmation in the player.
        player.onOptionsItemSelected(new RoboMenuItem(105));
        yes();
        // The album is recreated (the device turned) before the answer reaches it.
        album = screen.recreate().get();
        // The delete arrives at the recreated album, which still removes file and index line.
        shadowOf(album).receiveResult(open, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertFalse(clip.exists());
        assertEquals(Collections.emptyList(), index(dir + "/familytree.vid"));
    }

    @Test
    public void fileIsAddedOpenedRenamedAndDeleted() throws Exception {
        FamilyTreeActivityCom main = startMain();
        // A text file at storage root for the browser to list.
        write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), "text");
        main.findViewById(R.id.button_file).performClick();
        ActivityController<PersonFileActivity> screen = start(main, PersonFileActivity.class);
        PersonFileActivity album = screen.get();
        String folder = GeneralValues.filesPath;

        // Menu id 101 starts the file browser for this album too.
        album.onOptionsItemSelected(new RoboMenuItem(101));
        pick(album, "notes.txt");
        final String done = album.getString(R.string.task_completed, "true");
        AppRun.waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(Collections.singletonList("notes.txt:"), index(folder + "familytree.fls"));
        View cell = cell(album, 0);
        assertEquals("notes.txt", text(cell, R.id.textView1));
        assertEquals(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD),
                ((TextView) cell.findViewById(R.id.textView1)).getTypeface());
        // The icon comes from GridFileAdapter.getIcon: ".txt" maps to text/plain, which maps to
        // the txt drawable.
        assertEquals(R.drawable.file_extension_txt,
                shadowOf(((ImageView) cell.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        // Open hands the file to an outside viewer by its type.
        grid(album).performItemClick(null, 0, 0);
        // Not an activity of the app, so the intent is read but not built.
        Intent view = AppRun.next(album);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(folder, "notes.txt")), view.getData());
        // The type matches the MIME found for the name, so an outside app can choose by it.
        assertEquals("text/plain", view.getType());

        // A name the folder cannot take keeps the file's name; the note is stored.
        album.onContextItemSelected(contextItem(103));
        InfoFotoDialog dialog = follow(album, InfoFotoDialog.class);
        ((EditText) dialog.findViewById(R.id.edit_foto)).setText(LONG_NAME);
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("m");
        dialog.findViewById(R.id.button_save).performClick();
        // No activity was followed since the dialog, so last is still its request.
        shadowOf(album).receiveResult(last, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The rename to LONG_NAME failed, so the file keeps its name.
        assertTrue(new File(folder, "notes.txt").exists());
        assertEquals(Collections.singletonList("notes.txt:m"), index(folder + "familytree.fls"));

        album.onContextItemSelected(contextItem(103));
        dialog = follow(album, InfoFotoDialog.class);
        // Kept because the recreate below replaces the album instance.
        Intent edit = last;
        ((EditText) dialog.findViewById(R.id.edit_foto)).setText("memo.txt");
        ((EditText) dialog.findViewById(R.id.edit_note)).setText("n");
        dialog.findViewById(R.id.button_save).performClick();
        // The album is recreated (the device turned) before the answer reaches it.
        album = screen.recreate().get();
        shadowOf(album).receiveResult(edit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(new File(folder, "memo.txt").exists());
        assertEquals(Collections.singletonList("memo.txt:n"), index(folder + "familytree.fls"));

        // Delete from the context menu is confirmed in the album's own dialog, with no result
        // round trip.
        album.onContextItemSelected(contextItem(105));
        yes();
        assertFalse(new File(folder, "memo.txt").exists());
        assertEquals(Collections.emptyList(), index(folder + "familytree.fls"));
        assertEquals(0, grid(album).getAdapter().getCount());
    }

    /**
     * Writes the one-person family and opens the main screen for it.
     */
    private FamilyTreeActivityCom startMain() throws Exception {
        AppRun.writeFamily(IVAN);
        return AppRun.startMain(1);
    }

    /** Taps the main screen's only row and follows it into the editor. */
    private PersonEditActivity startEditor(FamilyTreeActivityCom main) {
        ((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        return follow(main, PersonEditActivity.class);
    }

    /** Builds the activity the given one started last, which must be of the given class. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(from, cls).get();
    }

    /** As follow, but hands back the controller, to pause, resume or recreate the activity. */
    private <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        // Takes the next started intent from the activity and fails unless it targets the expected
        // class.
        last = AppRun.next(from);
        assertEquals(cls.getName(), last.getComponent().getClassName());
        // setup drives the new activity through create, start and resume with that intent.
        return Robolectric.buildActivity(cls, last).setup();
    }

    /** Taps the named entry in the file browser the caller started and hands its answer back. */
    private void pick(Activity caller, String name) {
        FileBrowser browser = follow(caller, FileBrowser.class);
        Intent request = last;
        ListView list = (ListView) browser.findViewById(R.id.list_dir);
        FileBrowser.myAdapter adapter = (FileBrowser.myAdapter) list.getAdapter();
        // Clicks every entry whose label equals the name; if none matches, the browser does not
        // finish and the assertion below fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getString(i).equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(browser.isFinishing());
        // Delivers the browser's result code and intent to the caller under the original request.
        shadowOf(caller).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    /** Gives the host one back camera. */
    private static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 facing back, the single camera the recorder and camera screens look for.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Tells the screen its preview surface is there, as the host does, and returns its camera. */
    private static Camera showPreview(Activity screen) {
        SurfaceView view = (SurfaceView) screen.findViewById(R.id.SurfaceView01);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) view.getHolder();
        // The fake holder never calls its callbacks by itself, so each registered one gets
        // surfaceCreated here, which starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The screen's current camera, read by reflection for preview checks.
        return ReflectionHelpers.getField(screen, "camera");
    }

    private static MenuItemWithInfo contextItem(int id) {
        return new MenuItemWithInfo(id);
    }

    /** A context menu item long-pressed on the grid's first cell. */
    private static class MenuItemWithInfo extends RoboMenuItem {
        MenuItemWithInfo(int id) {
            super(id);
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            // Position 0 and id 0, the first grid cell.
            return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
        }
    }

    /** Answers yes in the latest dialog. */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper, so the delete is finished on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GridView grid(Activity album) {
        return (GridView) album.findViewById(R.id.gridfoto);
    }

    private static View cell(Activity album, int position) {
        GridView grid = grid(album);
        // A null convertView makes the adapter inflate a fresh cell, so each call reflects the
        // current lists.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static List<String> index(String path) throws IOException {
        // readAllLines throws if the file is missing, so an empty list means the index exists with
        // no lines.
        return Files.readAllLines(new File(path).toPath());
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    private static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64x48 bitmap written as JPEG at quality 90.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer; pointer ids run 0, 1 in order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // One event with all pointers at times 0, unit precision and no flags, dispatched straight
        // to the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static float[] matrix(ImageView image) {
        float[] values = new float[9];
        // The nine matrix values, read with Matrix.MTRANS_X and related index constants.
        image.getImageMatrix().getValues(values);
        return values;
    }
}
