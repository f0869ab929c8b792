/*
 * Shows a generated three-dimensional family tree as HTML in a WebView and lets the user save,
 * print, mail or share it. A retained background task builds the page. When it completes,
 * onTaskComplete reads the temporary file into the static summary string, which every later action
 * reads. Saving writes summary to a file picked in FileBrowser, and the image actions first render
 * the WebView into a JPEG. Printing and mailing rewrite summary into the post file before handing
 * it to another activity. The GeneralValues.runDone flag, cleared in onCreate and set on restore,
 * keeps a restored page from being loaded a second time.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import asynctaskmanager.tree.AsyncTaskTreeAll3DManager;
import asynctaskmanager.tree.OnTaskTreeAll3DCompleteListener;
import asynctaskmanager.tree.TaskTreeAll3D;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the task listener so the manager can call onTaskComplete on this activity; the
 * manager is recreated with each instance, while the task itself survives configuration changes
 * through onRetainNonConfigurationInstance.
 */
public class TreeAll3DActivity extends Activity implements OnTaskTreeAll3DCompleteListener {
    /**
     * Static, so the view created by the latest onCreate is the one every handler loads into or
     * draws from, including createJPEG.
     */
    private static WebView webView;
    /**
     * Full HTML of the tree, reset in onCreate and filled by onTaskComplete or from the saved
     * bundle; it is the source for saving, printing, mailing and image rendering.
     */
    private static String summary = "";
    /**
     * Scratch strings for the print and mail rewriting: html collects the output while remainder
     * holds the part not yet scanned.
     */
    private static String html;
    private static String remainder;
    public static File f;
    /**
     * Positions found in remainder and iconfile during the rewriting loops in
     * onOptionsItemSelected.
     */
    private static int searchIndex;
    private static int separatorIndex;
    private static String iconfile;
    /**
     * Holds each line read from the temporary file and ends as null once reading stops.
     */
    private static String buf = "";
    public static FileWriter writer;
    private static SharedPreferences mSettings;
    /**
     * Single JPEG path under GeneralValues.mainPath shared by the Facebook, Instagram and Twitter
     * actions, so each of them overwrites the previous image.
     */
    private static String fotoPath;
    private AsyncTaskTreeAll3DManager mAsyncTaskTreeAll3DManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        fotoPath = GeneralValues.mainPath + "tree3d.jpg";
        // Cleared so the next completed task loads its output; onRestoreInstanceState runs after
        // onCreate and sets it again when a page was saved.
        GeneralValues.runDone = false;
        // summary is static and would still hold the previous page, and onTaskComplete appends to
        // it rather than replacing it.
        summary = "";
        mSettings = getPreferences(MODE_PRIVATE);
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        mAsyncTaskTreeAll3DManager = new AsyncTaskTreeAll3DManager(this, this);
        // Needs the manager created just above: a task kept across a rotation is reattached here,
        // so onStart sees it as working and does not start another.
        mAsyncTaskTreeAll3DManager.handleRetainedTask(getLastNonConfigurationInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store current state
        outState.putString("HTML", summary);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Get current state
        summary = savedInstanceState.getString("HTML");
        // A non-blank restored page marks the run as done, so onTaskComplete will not append the
        // temporary file to it a second time.
        if (summary.trim().length() > 0) {
            GeneralValues.runDone = true;
        }
        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a new task only when none is running or retained and no page is shown yet (coming
        // back from the menu's screens keeps the page); the task gets the resources and this
        // activity's private preferences.
        if (!mAsyncTaskTreeAll3DManager.isWorking() && summary.length() == 0) {
            mAsyncTaskTreeAll3DManager.setupTask(new TaskTreeAll3D(getResources(), mSettings));
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Handing the task to the next instance keeps it running through a configuration change
        // instead of restarting it.
        return mAsyncTaskTreeAll3DManager.retainTask();
    }

    @Override
    public void onTaskComplete(TaskTreeAll3D task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        } else {
            try {
                // get() only waits for the task; its result is not used, and the page is read from
                // GeneralValues.fileTemp instead.
                Boolean complete = task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skipped when a page was already restored, so the file is loaded at most once per
            // run.
            if (!(GeneralValues.runDone)) {
                try {
                    File sdFile = new File(GeneralValues.fileTemp);
                    if (sdFile.exists()) {
                        FileInputStream fileIS = new FileInputStream(sdFile);
                        BufferedReader buf_reader = new BufferedReader(new InputStreamReader(fileIS));
                        // Lines are joined without line breaks, which HTML markup tolerates; a
                        // missing file leaves the view unchanged and shows no message.
                        while ((buf = buf_reader.readLine()) != null) {
                            summary = summary + buf;
                        }
                        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
                    }
                } catch (FileNotFoundException e) {
                    toast(getResources().getString(R.string.msg_file_not_found) + e.getMessage());
                } catch (IOException e) {
                    toast(getResources().getString(R.string.msg_error_loading_file) + e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        // Item ids double as the switch cases in onOptionsItemSelected; IDM_SAVE and IDM_JPEG are also
        // reused as request codes for FileBrowser.
        _menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        _menu.add(0, GeneralConst.IDM_SAVE, 0, getResources().getString(R.string.menu_save)).setIcon(R.drawable.ic_menu_save);
        _menu.add(0, GeneralConst.IDM_FACE, 0, getResources().getString(R.string.menu_face)).setIcon(R.drawable.ic_menu_facebook);
        _menu.add(0, GeneralConst.IDM_INST, 0, getResources().getString(R.string.menu_inst)).setIcon(R.drawable.ic_menu_instagram);
        _menu.add(0, GeneralConst.IDM_TWIT, 0, getResources().getString(R.string.menu_twit)).setIcon(R.drawable.ic_menu_twitter);
        _menu.add(0, GeneralConst.IDM_JPEG, 0, getResources().getString(R.string.menu_jpeg)).setIcon(R.drawable.ic_menu_gallery);
        _menu.add(0, GeneralConst.IDM_SEND, 0, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        _menu.add(0, GeneralConst.IDM_PRIN, 0, getResources().getString(R.string.menu_prin)).setIcon(R.drawable.ic_menu_print);
        return super.onCreateOptionsMenu(_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every handled id; unknown ids are passed to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case GeneralConst.IDM_EXIT: {
                finish();
            }
            break;
            case GeneralConst.IDM_SAVE: {
                ItemDialog();
            }
            break;
            case GeneralConst.IDM_JPEG: {
                JpegDialog();
            }
            break;
            case GeneralConst.IDM_FACE: {
                // The JPEG is rendered to fotoPath first and its path is passed on; the result of
                // createJPEG is not checked.
                createJPEG(fotoPath);
                createFacebookIntent(fotoPath);
            }
            break;
            case GeneralConst.IDM_TWIT: {
                toast(getResources().getString(R.string.task_runing));
                createJPEG(fotoPath);
                // Twitter is reached through share, which picks its activities by package name or
                // opens the market page.
                share("com.twitter.android", fotoPath);
            }
            break;
            case GeneralConst.IDM_PRIN: {
                toast(getResources().getString(R.string.task_runing));
                html = "";
                remainder=summary;
                // strip <img ...> tags before printing
                searchIndex=remainder.indexOf("<img");
                while (searchIndex >= 0) {
                    html = html + remainder.substring(0, searchIndex);
                    remainder = remainder.substring(searchIndex + 1, remainder.length());
                    searchIndex = remainder.indexOf(">");
                    if (searchIndex > 0) {
                        remainder = remainder.substring(searchIndex + 1, remainder.length());
                    }
                    searchIndex = remainder.indexOf("<img");
                }
                html = html + remainder;
                try {
                    // The stripped page replaces any earlier post file, which PrintDialogActivity
                    // then opens through a file URI with type text/html.
                    f = new File(GeneralValues.filePost);
                    if (f.exists()) {
                        f.delete();
                    }
                    writer = new FileWriter(new File(GeneralValues.filePost));
                    writer.append(html);
                    writer.flush();
                    writer.close();
                } catch (IOException ex) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                Uri path = Uri.parse("file://" + GeneralValues.filePost);
                Intent pIntent = new Intent(this, PrintDialogActivity.class);
                pIntent.setDataAndType(path, "text/html");
                pIntent.putExtra("print", "FamilyTree");
                startActivity(pIntent);
            }
            break;
            case GeneralConst.IDM_INST: {
                createJPEG(fotoPath);
                createInstagramIntent(fotoPath);
            }
            break;
            case GeneralConst.IDM_SEND: {
                toast(getResources().getString(R.string.task_runing));
                html = "";
                remainder=summary;
                ArrayList<Uri> files = new ArrayList<Uri>();
                // attach images and reduce their src to bare file names
                searchIndex=remainder.indexOf("src='");
                while (searchIndex > 0) {
                    // For src='dir/a.png' the loop appends everything up to and including src='
                    // and attaches Uri dir/a.png. It then appends only a.png and leaves the
                    // closing quote at the head of remainder. The attachments keep full paths,
                    // while the mail body names bare files.
                    html = html + remainder.substring(0, searchIndex + 5);
                    remainder = remainder.substring(searchIndex + 5, remainder.length());
                    searchIndex = remainder.indexOf("'");
                    if (searchIndex > 0) {
                        iconfile = remainder.substring(0, searchIndex);
                        files.add(Uri.parse(iconfile));
                        remainder = remainder.substring(searchIndex, remainder.length());
                        // With no separator, or one only at index 0, the whole value is copied
                        // unchanged, so /a.png stays /a.png.
                        separatorIndex = iconfile.lastIndexOf(File.separator);
                        if (separatorIndex > 0) {
                            html = html + iconfile.substring(separatorIndex + 1, iconfile.length());
                        } else {
                            html = html + iconfile;
                        }
                    }
                    searchIndex=remainder.indexOf("src='");
                }
                html = html + remainder;
                try {
                    f = new File(GeneralValues.filePost);
                    if (f.exists()) {
                        f.delete();
                    }
                    writer = new FileWriter(new File(GeneralValues.filePost));
                    writer.append(html);
                    writer.flush();
                    writer.close();
                    // The rewritten page is attached after the images, and only when it was
                    // written without error.
                    files.add(Uri.parse("file://" + GeneralValues.filePost));
                } catch (IOException ex) {
                    toast(getResources().getString(R.string.msg_unable_save_file));
                }
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FamilyTree");
                // Any attachment switches the action to ACTION_SEND_MULTIPLE, because EXTRA_STREAM
                // then carries a list.
                if (files.size() > 0) {
                    emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                }
                // The body is the rewritten HTML turned into styled text by Html.fromHtml.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
                startActivity(Intent.createChooser(emailIntent, "Email:"));
            }
            break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Opens FileBrowser with an htm/html mask and the default name treeall3d.html; the chosen path
     * comes back to onActivityResult under request code IDM_SAVE, where summary is written to it.
     */
    public void ItemDialog() {
        // вызываем встроенный файловый менеджер
        Intent intent = new Intent();
        String[] mask = {GeneralConst.MASKA_HTM, GeneralConst.MASKA_HTML,};
        intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
        intent.putExtra(GeneralConst.EXT_MASK, mask);
        intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
        intent.putExtra(GeneralConst.EXT_TEMP, "treeall3d.html");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, GeneralConst.IDM_SAVE);
    }

    /**
     * Same picker with a jpg mask and the default name treeall3d.jpg; request code IDM_JPEG makes
     * onActivityResult render the page to the chosen path.
     */
    public void JpegDialog() {
        // вызываем встроенный файловый менеджер
        Intent intent = new Intent();
        String[] mask = {GeneralConst.MASKA_JPG};
        intent.putExtra(GeneralConst.EXT_TYPE, FileBrowser.TypeSave);
        intent.putExtra(GeneralConst.EXT_MASK, mask);
        intent.putExtra(GeneralConst.EXT_PATH, GeneralValues.dlgPath);
        intent.putExtra(GeneralConst.EXT_TEMP, "treeall3d.jpg");
        intent.setClass(this, FileBrowser.class);
        startActivityForResult(intent, GeneralConst.IDM_JPEG);
    }

    @Override
    // обработка результатов вызова внешних activity
    protected void onActivityResult(int requestCode, int resultCode, Intent _data) {
        // Cancelled picks are ignored; otherwise the picked path arrives in the file extra.
        if (resultCode == RESULT_OK) {
            // путь к файлу
            Bundle extras = _data.getExtras();
            String cPath = extras.getString(GeneralConst.EXT_FILE);
            switch (requestCode) {
                case GeneralConst.IDM_SAVE: {
                    toast(cPath);
                    File sdFile = new File(cPath);
                    try {
                        if (sdFile.exists()) {
                            sdFile.delete();
                        }
                        // Any existing file is removed first and replaced with the current
                        // summary; write errors end in a toast that names the path.
                        FileWriter writer = new FileWriter(sdFile);
                        writer.append(summary);
                        writer.flush();
                        writer.close();
                    } catch (Exception ex) {
                        toast(getResources().getString(R.string.msg_unable_save_file) + cPath);
                    }
                }
                break;
                case GeneralConst.IDM_JPEG: {
                    // Renders the current page straight to the chosen path, with no separate save
                    // of the HTML.
                    createJPEG(cPath);
                }
            }
        }
    }

    // returns false when the image was written
    public boolean createJPEG(String path) {
        toast(path);
        boolean result = true;
        // Starts at the size held in GeneralValues; for 1000 by 800, each OutOfMemoryError retries
        // at 900 by 700, then 800 by 600, and so on.
        int maxX = GeneralValues.maxX;
        int maxY = GeneralValues.maxY;
        Bitmap bitmap = null;
        boolean out_off_memory = true;
        // shrink the bitmap until it fits in memory
        while (out_off_memory) {
            try {
                bitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_8888);
                out_off_memory = false;
            } catch (OutOfMemoryError e) {
                maxX = maxX - 100;
                maxY = maxY - 100;
                // Once either side goes negative the loop stops with bitmap still null, so
                // no file is written and true is returned.
                if (maxX < 0 || maxY < 0) {
                    out_off_memory = false;
                }
            }
        }
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Draws the WebView's current content onto the bitmap; any area beyond the view's size
            // stays unpainted before JPEG encoding.
            webView.draw(canvas);
            try {
                File sdJPEG = new File(path);
                if (sdJPEG.exists()) {
                    sdJPEG.delete();
                }
                OutputStream sOut = new FileOutputStream(sdJPEG);
                // Compresses at quality 90 on a scale of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, sOut);
                sOut.flush();
                sOut.close();
                // Reached only after the stream is closed; any earlier exception leaves the result
                // true.
                result = false;
            } catch (Exception ex) {
                result = true;
            }
            // Recycled after both success and failure, which frees the large pixel buffer at once.
            bitmap.recycle();
        }
        return (result);
    }

    /**
     * Passes the image path to MyFacebook in the foto extra with an empty video extra; all further
     * handling happens in that activity.
     */
    public void createFacebookIntent(String OpenFilePath) {
        toast(getResources().getString(R.string.task_runing));
        Intent intent = new Intent();
        intent.putExtra(GeneralConst.EXT_FOTO, OpenFilePath);
        intent.putExtra(GeneralConst.EXT_VIDEO, "");
        intent.setClass(this, MyFacebook.class);
        startActivity(intent);
    }

    public void createInstagramIntent(String OpenFilePath) {
        toast(getResources().getString(R.string.task_runing));
        String type = "image/*";
        String mediaPath = OpenFilePath;
        PackageManager pm = getPackageManager();
        String packageName = "com.instagram.android";
        // A null launch intent means the package is not installed, which selects the market branch
        // below.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            try {
                // Copies the image into MediaStore with the app's name and market string and
                // shares the returned content URI. If the file is missing the error is only
                // logged, and the intent is still sent without a stream.
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(
                        MediaStore.Images.Media.insertImage(getContentResolver(), mediaPath, getResources().getString(R.string.app_name), getResources().getString(R.string.app_market))));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            shareIntent.setType(type);
            startActivity(shareIntent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // The new-task flag starts the market page outside this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String markeURI = "market://details?id=" + packageName;
            intent.setData(Uri.parse(markeURI));
            startActivity(intent);
        }
    }

    // shares an image with the app of the given package
    public void share(String packageName, String imageName) {
        toast(getResources().getString(R.string.task_runing));
        try {
            PackageManager pm = getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // filter apps by package name
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Lists every activity that accepts an image send, then keeps those whose package
                // or class name, in lower case, contains packageName.
                List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfos.isEmpty()) {
                    for (ResolveInfo resInfo : resInfos) {
                        Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                        targetedShareIntent.setType("image/*");
                        if (resInfo.activityInfo.packageName.toLowerCase().contains(packageName) ||
                                resInfo.activityInfo.name.toLowerCase().contains(packageName)) {
                            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_market));
                            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageName)));
                            targetedShareIntent.setPackage(resInfo.activityInfo.packageName);
                            targetedShareIntents.add(targetedShareIntent);
                        }
                    }
                    // The first match becomes the chooser's main intent and the rest are offered
                    // as initial intents. With no match, remove(0) throws and the empty catch
                    // below drops the share without any message.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getResources().getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            } else {
                // app not installed: open its market page
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String markeURI = "market://details?id=" + packageName;
                intent.setData(Uri.parse(markeURI));
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the application context and the short duration, so the message does not keep this
     * activity referenced.
     */
    public void toast(String _text) {
        Toast t = Toast.makeText(getApplicationContext(), _text, Toast.LENGTH_SHORT);
        t.show();
    }
}
