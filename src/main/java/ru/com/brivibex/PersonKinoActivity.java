/*
 * Shows a grid of video clips kept in the folder passed as the "path" extra, with one thumbnail,
 * file name and note per clip. The clip list lives in an index file inside that folder, one
 * "name:note" line per clip. onCreate reads that file into three parallel static lists that feed
 * GridFotoAdapter. Adding, editing and deleting go through child activities started for a result;
 * onActivityResult changes the lists, rewrites the index file with SaveStringGrid and rebuilds the
 * adapter. Copying a picked file into the folder is handed to an AsyncTaskManager, which survives
 * configuration changes.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import asynctaskmanager.core.AsyncTaskManager;
import asynctaskmanager.core.OnTaskCompleteListener;
import asynctaskmanager.core.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class PersonKinoActivity extends Activity implements OnTaskCompleteListener {
  /**
   * Thumbnails, file names and notes are parallel lists: index i in each describes the same clip,
   * so every add, set and remove must touch all three together.
   */
  public static ArrayList<Bitmap> listFoto;
  public static ArrayList<String> listMans;
  public static ArrayList<String> listNote;
  private static GridFotoAdapter mAdapter;
  private static GridView gridView;
  private static String sPath, sMans, filePath;
  /**
   * Grid position of the clip last clicked or chosen from a menu, or -1 for none; onActivityResult
   * reads it to know which entry a result refers to.
   */
  public static Integer selectView;
  
  private AsyncTaskManager mAsyncTaskManager;  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.person_kino);
    // Starts with no selection, so onStart shows 0 as the selected number until an item is picked;
    // a recreated screen takes back the position a pending result refers to.
    selectView = savedInstanceState != null ? savedInstanceState.getInt("selectView", -1) : -1;
    listFoto = new ArrayList<Bitmap>();
    listMans = new ArrayList<String>();
    listNote = new ArrayList<String>();
    Bundle data = this.getIntent().getExtras();
    sMans = data.getString("mans");
    sPath = data.getString("path");
    // The index file sits inside the clip folder, so clip names stored in it are resolved against
    // sPath.
    filePath = sPath + GeneralValues.fileKinos;
    File f = new File(sPath);
    if(!f.exists()) { f.mkdir(); }
    this.setTitle(sMans);
    // Creating an empty index file first lets LoadStringGrid open it without a
    // FileNotFoundException on the first visit.
    CreateStringGrid(filePath, "");
    LoadStringGrid(filePath);
    mAdapter = new GridFotoAdapter(this, listFoto, listMans, listNote);
    gridView = (GridView) findViewById(R.id.gridfoto);
    gridView.setAdapter(mAdapter);
    registerForContextMenu(gridView);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        selectView = position;
        ItemOpen(position);
      }
    });
    
    // Init AsyncTaskManager and retrieve any previously running task
    mAsyncTaskManager = new AsyncTaskManager(this, this);
    // Picks up a copy task passed back from onRetainNonConfigurationInstance, so a copy started
    // before a rotation still reports to this new instance.
    mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());    
    
  }
  public void onStart() {
    super.onStart();
    // The title reads "[count:selected] name" with a 1-based selection; five clips and nothing
    // selected give "[5:0] ".
    this.setTitle("["+Integer.toString(listFoto.size())+":"+Integer.toString(selectView+1)+"] "+sMans);
    gridView.setBackgroundColor(GeneralValues.bgcolormain);
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("selectView", selectView);
  }
  public void onDestroy() {
    super.onDestroy();
    try {
      // The lists are static and shared with any later instance, so they are emptied here;
      // onCreate also creates new lists, so a fresh screen never shows stale entries.
      listFoto.clear(); listMans.clear(); listNote.clear();
    } catch (Exception e) { };
  }
  /**
   * A new adapter is built and set instead of notifying the old one, so the grid redraws from the
   * current list contents.
   */
  private void updateList() {
    mAdapter = new GridFotoAdapter(this, listFoto, listMans, listNote);
    gridView = (GridView) findViewById(R.id.gridfoto);
    gridView.setAdapter(mAdapter);
  }
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // RESULT_FIRST_USER is treated separately below as a delete request; any other non-OK code, such
    // as a cancel, changes nothing.
    if(resultCode == RESULT_OK) {
      Bundle res = data.getExtras();
        String nfile, dstPath, videoName;
        Bitmap thumb; 
    	switch(requestCode) {
          // Code IDM_CAMR returns from VideoActivity with the recorded file's name in the clip folder,
          // which is stored as the clip name exactly as returned.
          case GeneralConst.IDM_CAMR: videoName = res.getString("file");
                    toast(videoName);
                    thumb = getVideoFrame(sPath + videoName);
          		    listFoto.add(thumb);
          		    listMans.add(videoName);
          		    listNote.add("");
                    SaveStringGrid(filePath); //Save
                    updateList();
                    break;
          // Code 102 returns from the file browser; the chosen file is copied into the clip folder
          // under its own name, e.g. /sdcard/a/clip.mp4 becomes sPath + "clip.mp4".
          case 102: nfile = res.getString("file");
        	        File ft = new File(nfile); String fileName = ft.getName();
                    dstPath = sPath + fileName;
                    File fs = new File(nfile);
                    if(fs.exists()) {
                      File dstFile = new File(dstPath);
                      // A clip already in the folder under the same name is not copied again, and
                      // the lists are left unchanged; only a message is shown.
                      if(dstFile.exists()) {
                    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    	builder.setMessage(  
                    	    getResources().getString(R.string.msg_file_already_list) + fileName)  
                    	  .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {  
                    	    public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }  
                    	  });  
                    	builder.setCancelable(false);  
                    	builder.show();  
                        
                      } else {
                    	GeneralValues.nameFileSrc = nfile;
                    	GeneralValues.nameFileDst = dstPath;
                    	// The copy runs as a Task under mAsyncTaskManager, and onTaskComplete
                    	// reports when it ends and takes the entry out if the copy failed; the grid
                    	// entry is added right away, with the frame taken from the source file,
                    	// since the copy may not have finished yet.
                    	mAsyncTaskManager.setupTask(new Task(getResources(),
                    			nfile, dstPath));
                    	thumb = getVideoFrame(nfile);
  		        	    listFoto.add(thumb);
  		        	    listMans.add(fileName);
  		        	    listNote.add("");
  		        	    SaveStringGrid(filePath); //Save
  		        	    updateList();
                      }
                    }
                    break;
          // Code 103 comes back from ViewKinoActivity or InfoFotoDialog, both started with this
          // code, and carries the possibly edited name and note of the selected clip.
          case 103: int id = selectView;
                    nfile = listMans.get(id);
                    String newName = res.getString("mans");
                    String newNote = res.getString("note");
                    // A rename happens only when the name changed, the old file exists and no file
                    // has the new name; otherwise, or when the rename fails, the old name is kept
                    // and only the note is updated.
                    if(!nfile.equals(newName)) {
                	  File oldFile = new File(sPath+nfile);
                      if(oldFile.exists()) {
                        File newFile = new File(sPath+newName);
                        if(!newFile.exists() && oldFile.renameTo(newFile)) { //New name file
                          listMans.set(id, res.getString("mans")); //переименовываем
                        }
                      }
                    };
                    listNote.set(id, newNote);
                    SaveStringGrid(filePath); //Save
                    updateList();
                    break;
        };
    } else if(resultCode == RESULT_FIRST_USER) { //delete
        ItemDelete(selectView);
    };
  }
  
  /**
   * Copies in 1024-byte blocks until read returns a count of zero or less; an IOException is shown
   * as a toast and the progress dialog is still hidden afterwards.
   */
  private void copyFiles(String srcPath, String dstPath) {
	// prepare the alert box
	final ProgressDialog alert = new ProgressDialog(this);
	alert.setMessage(getResources().getString(R.string.msg_open_file) + srcPath);
	alert.setIndeterminate(false);
	alert.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	alert.setMax(100);
	alert.show();
	try {
	  toast(getResources().getString(R.string.msg_copy_file));
	  File ft = new File(srcPath);
	  File fs = new File(dstPath);
      InputStream in = new FileInputStream(ft);
      OutputStream out = new FileOutputStream(fs);
      // Transfer bytes from in to out
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
      toast(getResources().getString(R.string.msg_copyed_file));
    } catch (IOException e) {
      toast(e.getMessage().toString());
    }
    alert.hide();	
  }
  
  /**
   * Creates an empty file only when none exists, so an index that already has entries is never
   * truncated; the content argument is not written and the return value is always empty.
   */
  private String CreateStringGrid(String nfile, String content) {
    File fs = new File(nfile);
    if(fs.exists()) { return ""; }
    try {
      FileWriter fStream = new FileWriter(new File(nfile));
      fStream.flush();
      fStream.close();
    } catch (Exception e) { 
        toast(getResources().getString(R.string.msg_unable_save_file)+nfile); 
    };
    return "";
  };

  /**
   * Each line is split on colons: the first piece is the clip name and the second is the note, so
   * "clip.mp4:wedding" gives name clip.mp4 and note wedding, while "clip.mp4" gives an empty note.
   * Any text after a second colon is dropped.
   */
  public void LoadStringGrid(String nfile) {
    try {
      File ft = new File(nfile);
      FileInputStream fStream = new FileInputStream(ft);
      InputStreamReader isr   = new InputStreamReader(fStream);
      BufferedReader bfr = new BufferedReader(isr);
      String s = null; 
      while((s = bfr.readLine()) != null) {
        String[] fields = s.split("\\:"); int fieldCount = fields.length;
        Bitmap thumb;
        String clipPath = sPath + fields[0];
        File clipFile = new File(clipPath);
        // A listed clip whose file is missing keeps its place with the drawable empty as its
        // thumbnail, so the three lists stay aligned.
        if(clipFile.exists()) {
          thumb = getVideoFrame(clipPath);
  	       listFoto.add(thumb);
        } else {
          thumb = BitmapFactory.decodeResource(getResources(), R.drawable.empty);
          listFoto.add(thumb);
        };
        listMans.add(fields[0]);
        if(fieldCount > 1)
	      listNote.add(fields[1]);
        else 
    	  listNote.add("");
      };
    } catch (FileNotFoundException e) {
    	toast(getResources().getString(R.string.msg_file_not_found)+e.getMessage());
    } catch (IOException e) {
    	toast(getResources().getString(R.string.msg_error_loading_file)+e.getMessage());
    };
  }
  /**
   * Returns a micro-kind video thumbnail, or null when the platform throws; a null is added to
   * listFoto like any other bitmap.
   */
  private Bitmap getVideoFrame(String path) {
      try {
          return ThumbnailUtils.createVideoThumbnail(
           path,
           MediaStore.Video.Thumbnails.MICRO_KIND);
      } catch (IllegalArgumentException ex) {
    	  ex.printStackTrace();
    	  return null;
      } catch (RuntimeException ex) {
        ex.printStackTrace();
        return null;
      }
  }  
  
  /**
   * Rewrites the whole index from the current lists, one "name:note" line per clip in list order;
   * a failure only shows a toast, and the return value is always empty.
   */
  public String SaveStringGrid(String nfile) {
    try { 
      File fs = new File(nfile); if(fs.exists()) fs.delete();
      FileWriter fStream = new FileWriter(new File(nfile));
      for(int j=0; j < listMans.size(); j++) {
    	fStream.append(listMans.get(j)+":"+listNote.get(j)+"\n");
      }; 
      fStream.flush();
      fStream.close();
    } catch (Exception e) { 
    	toast(getResources().getString(R.string.msg_unable_save_file)+nfile); 
    };
    return "";
  };
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu item IDs double as request codes: IDM_NEW opens the file browser, which answers
    // with code 102, and IDM_CAMR opens VideoActivity, which answers with IDM_CAMR.
    MenuItem add = menu.add(0, GeneralConst.IDM_NEW, 0, getResources().getString(R.string.menu_gall)); { add.setIcon(R.drawable.ic_menu_gallery); }
    MenuItem vid = menu.add(0, GeneralConst.IDM_CAMR, 0, getResources().getString(R.string.menu_camr)); { vid.setIcon(R.drawable.ic_menu_camera); }
    MenuItem abo = menu.add(0, GeneralConst.IDM_ABOU, 0, getResources().getString(R.string.menu_abou)); { abo.setIcon(R.drawable.ic_menu_info_details); }
    MenuItem bac = menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)); { bac.setIcon(R.drawable.ic_menu_revert); }
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case GeneralConst.IDM_NEW: ItemDialog(); break;
      // IDM_SORT, IDM_FIND and IDM_TUNE are caught and do nothing; no menu item in this class uses them.
      case GeneralConst.IDM_SORT: break;
      case GeneralConst.IDM_FIND: break;
      case GeneralConst.IDM_TUNE: break;
      case GeneralConst.IDM_ABOU: About(); break;
      case GeneralConst.IDM_EXIT: finish(); break;
      case GeneralConst.IDM_CAMR: CameraDialog(); break;
      default:
          return super.onOptionsItemSelected(item);
    };
    return true;
  }
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuItem add = menu.add(0, GeneralConst.IDM_NEW, 0, getResources().getString(R.string.menu_gall)); { add.setIcon(R.drawable.ic_menu_gallery); }
    MenuItem vid = menu.add(0, GeneralConst.IDM_CAMR, 0, getResources().getString(R.string.menu_camr)); { vid.setIcon(R.drawable.ic_menu_camera); }
    MenuItem ope = menu.add(0, GeneralConst.IDM_OPEN, 0, getResources().getString(R.string.menu_open)); { ope.setIcon(R.drawable.ic_menu_upload); }
    MenuItem edt = menu.add(0, GeneralConst.IDM_EDIT, 0, getResources().getString(R.string.menu_edit)); { edt.setIcon(R.drawable.ic_menu_edit); }
    MenuItem del = menu.add(0, GeneralConst.IDM_DELE, 0, getResources().getString(R.string.menu_dele)); { del.setIcon(R.drawable.ic_menu_delete); }
    MenuItem abo = menu.add(0, GeneralConst.IDM_ABOU, 0, getResources().getString(R.string.menu_abou)); { abo.setIcon(R.drawable.ic_menu_info_details); }
    MenuItem bac = menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)); { bac.setIcon(R.drawable.ic_menu_revert); }
  }
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // The context menu is registered on the grid, so the menu info is an AdapterContextMenuInfo
    // giving the long-pressed position.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    int position = info.position;
    switch(item.getItemId()) {
      case GeneralConst.IDM_NEW: ItemDialog(); break;
      // Opening and editing both return with request code 103 and are handled by the same branch
      // of onActivityResult.
      case GeneralConst.IDM_OPEN: ItemOpen(position); break;
      case GeneralConst.IDM_EDIT: ItemEdit(position); break;
      case GeneralConst.IDM_DELE: DeleDialog(position); break;
      case GeneralConst.IDM_SORT: break;
      case GeneralConst.IDM_FIND: break;
      case GeneralConst.IDM_TUNE: break;
      case GeneralConst.IDM_ABOU: About(); break;
      case GeneralConst.IDM_EXIT: finish(); break;
      case GeneralConst.IDM_CAMR: CameraDialog(); break;
      default:
          return super.onContextItemSelected(item);
    };
    return true;
  }
  
  public void About() {
	Intent data = new Intent();
	data.setClass(this, InfoDialog.class);
	startActivity(data);
  }  
  
  public void ItemDialog() {
    // Only files with the 3gp or mp4 extensions are offered by the browser.
    String[] mask = { GeneralConst.MASKA_3GP, GeneralConst.MASKA_MP4 };
    Intent data = new Intent();
    data.putExtra("type", 1);
    data.putExtra("mask", mask);
    data.putExtra("path", GeneralValues.dlgPath);
    data.putExtra("temp", "");
    data.setClass(this, FileBrowser.class);
    startActivityForResult(data, 102);
  }  
  /**
   * Saves the position in selectView before asking, and the Yes handler deletes that saved
   * position rather than the parameter.
   */
  public void DeleDialog(int position) {
	selectView = position;  
	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	  builder.setMessage(
	      getResources().getString(R.string.msg_del_kino) + listMans.get(position))
	    .setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int id) {
	    	ItemDelete(selectView);
	      }  
	    })  
	    .setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {  
	      public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }  
	    });  
	  builder.setCancelable(false);  
	  builder.show();
  }
  public void ItemOpen(int position) {
	selectView = position;  
	if(position >= 0) {
	  Intent data = new Intent();
	  data.putExtra("mans", listMans.get(position));
	  data.putExtra("note", listNote.get(position));
	  data.putExtra("foto", sPath+listMans.get(position));
	  data.setClass(this, ViewKinoActivity.class);
	  startActivityForResult(data, 103);
	  // The toast is shown here, before the started viewer screen takes over.
	  toast(listMans.get(position)+"\n"+listNote.get(position));
	}
  }
  public void ItemEdit(int position) {
	selectView = position;  
	if(position >= 0) {
	  Intent data = new Intent();
	  data.putExtra("mans", listMans.get(position));
	  data.putExtra("note", listNote.get(position));
	  data.setClass(this, InfoFotoDialog.class);
	  startActivityForResult(data, 103);
	}
  }
  public void CameraDialog() {
	  Intent data = new Intent();
      data.putExtra("foto", sPath);
      data.setClass(this, VideoActivity.class);
      startActivityForResult(data, GeneralConst.IDM_CAMR);
  }  
  
  /**
   * Removes the clip file from the folder as well as its grid entry, then rewrites the index so a
   * reload does not bring the entry back.
   */
  public void ItemDelete(int position) {
    selectView = position;  
    String ft = sPath+listMans.get(position);
    toast(getResources().getString(R.string.msg_deld_kino)+listMans.get(position));
    File fs = new File(ft); if(fs.exists()) fs.delete();
    listFoto.remove(position);
    listMans.remove(position);
    listNote.remove(position);
    SaveStringGrid(filePath);
    updateList();
  }  
  
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mAsyncTaskManager.retainTask();
    }

	@Override
	public void onTaskComplete(Task task) {
        if (task.isCancelled()) {
            Toast.makeText(this, R.string.task_cancelled, 
                    Toast.LENGTH_LONG).show();
        } else {
            // Stays null when get throws, and the message then shows the text "null" as the
            // result.
            Boolean result = null;
            try {
              result = task.get();
            } catch (Exception e) {
              e.printStackTrace();
            }
            // A failed copy leaves no clip, so the entry added for it is taken out again.
            if (!Boolean.TRUE.equals(result)) {
              ItemDelete(listMans.lastIndexOf(new File(GeneralValues.nameFileDst).getName()));
            }
            Toast.makeText(this,
                    getString(R.string.task_completed, (result != null) ? result
                            .toString() : "null"), Toast.LENGTH_LONG).show();
        } 		
	}

  public void toast(String msg) {
    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }  
  
}
