/*
 * Shows and manages the files attached to one person, kept in the folder `sPath` and listed in the
 * text file `sPath + GeneralValues.fileFiles`, one `name:note` line per file. `onCreate` makes
 * sure the folder and list file exist, then loads the list into the static parallel lists
 * `listMans` and `listNote`, which `GridFileAdapter` shows. Adding a file goes through
 * `FileBrowser` (request 102) and a `Task` run by `AsyncTaskManager`. Editing goes through
 * `InfoFotoDialog` (request `IDM_EDIT`), and deleting removes both the file and its entry. After every
 * change the list file is rewritten and the adapter rebuilt, and `selectView` holds the position
 * that the result handlers act on.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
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

public class PersonFileActivity extends Activity implements OnTaskCompleteListener {
	/**
	 * File names shown in the grid; entry i here and entry i in `listNote` describe the same file,
	 * so both lists must always be changed at the same index.
	 */
	public static ArrayList<String> listMans;
	public static ArrayList<String> listNote;
	private static GridFileAdapter mAdapter;
	/**
	 * Full path of the list file; both `SaveStringGrid` and `LoadStringGrid` use it.
	 */
	private static String filePath;
	private static String sMans;
	private static String sPath;
	private static GridView gridView;
   /**
    * Position of the grid item most recently opened, edited or deleted; -1 means none.
    */
   public static Integer selectView;
   private AsyncTaskManager mAsyncTaskManager;	
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
		 setContentView(R.layout.person_file);
		 // Reset so the title built in `onStart` shows position 0 until an item is picked; a
		 // recreated screen takes back the position a pending dialog result refers to.
		 selectView = savedInstanceState != null ? savedInstanceState.getInt("selectView", -1) : -1;
		 
       listMans = new ArrayList<String>();
       listNote = new ArrayList<String>();
       
       // "mans" is used only as the title, and "path" is the folder; file names are appended to it
       // directly, so it must end with a separator.
       Bundle extras = getIntent().getExtras();
			 sMans = extras.getString("mans");
			 sPath = extras.getString("path");
			 filePath = sPath+GeneralValues.fileFiles;
		
		// `mkdir` creates only the last folder level, so the parent folders must already exist.
		File dir=new File(sPath);
		if(!dir.exists()){
			dir.mkdir();
		}       
		 
		 setTitle(sMans);
		 // Creating an empty list file first means a first visit loads an empty grid instead of
		 // toasting a not-found error.
		 CreateStringGrid(filePath,"");
		 LoadStringGrid(filePath);       
		
		mAdapter = new GridFileAdapter(this, listMans, listNote);
		gridView = (GridView) findViewById(R.id.gridfoto);
		gridView.setAdapter(mAdapter);
		// Gives the grid the long-press menu built in `onCreateContextMenu`.
		registerForContextMenu(gridView);		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	@Override
																	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
																		selectView = position;
																		ItemOpen(position);
																		}
																});
		
		mAsyncTaskManager = new AsyncTaskManager(this, this);
		// Reconnects a task that `onRetainNonConfigurationInstance` handed over across a
		// configuration change.
		mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());

    }
	@Override
	public void onStart() {
	  		super.onStart();
	  		// Title format is [count:position] name; with 5 files and `selectView` -1 it reads
	  		// "[5:0] name", and with `selectView` 2 it reads "[5:3] name".
	  		setTitle("["+Integer.toString(listMans.size())+":"+Integer.toString(selectView+1)+"] "+sMans);
	  	    gridView.setBackgroundColor(GeneralValues.bgcolormain);

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selectView", selectView);
	}
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	try{
    	// The lists are static, so they are emptied here and the next `onCreate` starts from fresh
    	// ones.
    	listMans.clear();listNote.clear();
    	}catch(Exception e){} 
    }
    private void updateList(){
    	 // A new adapter is built over the current lists instead of notifying the old one, so the
    	 // grid shows any add, rename or removal.
    	 mAdapter = new GridFileAdapter(this, listMans, listNote);
    	 gridView = (GridView) findViewById(R.id.gridfoto);
    	 gridView.setAdapter(mAdapter);
    }
    public String get_mime_by_filename(String fname) {
        int pos = fname.lastIndexOf(".");
        // Requiring pos > 0 sends names with no dot, or only a leading dot, to the generic type;
        // "photo.jpg" looks up "jpg", while "README" gives "application/octet-stream".
        if (pos > 0) {
            String e = fname.substring(pos + 1);
            String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
            if (result != null) {
                return result;
            }
        }
        return "application/octet-stream";
    }    
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			    String fname="";
			  // Any result other than OK ends here, and RESULT_FIRST_USER is taken as a request to
			  // delete the entry at `selectView`.
			  if (resultCode != RESULT_OK){
				  if(resultCode==RESULT_FIRST_USER){
					  ItemDelete(selectView);
				  }
			    	return;
			    }
			    else {
				    	Bundle extras = data.getExtras(); 
				    	switch (requestCode){
				    	// A file was chosen; it goes into the person's folder under its short
				    	// name, so "/x/y/a.jpg" becomes `sPath + "a.jpg"`.
				    	case 102:
				    			fname = extras.getString("file");
				    			File srcFile=new File(fname);
				    			String shortName = srcFile.getName();
				      			String destPath = sPath+shortName;
				    			if(srcFile.exists()){
				    				// A name already in the folder only shows a message; nothing
				    				// is added to the list.
				    				if(new File(destPath).exists()){
				    	      		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    	      		builder.setMessage(getResources().getString(R.string.msg_file_already_list)+shortName);
				    	      		builder.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
				    					public void onClick(DialogInterface dialog, int id) {
				    						dialog.cancel();	}});
				    	      		builder.setCancelable(false); builder.show();
				    	      		}
				    				else{
				    						GeneralValues.nameFileSrc=fname;
				    						GeneralValues.nameFileDst=destPath;
											// The source and destination paths are handed to a
											// `Task`, and the entry below is added and saved at
											// once; `onTaskComplete` takes it out if the copy fails.
											mAsyncTaskManager.setupTask(new Task(getResources(),fname, destPath)); 

					    					listMans.add(shortName);
					    					listNote.add("");
					    					SaveStringGrid(filePath);
					    					updateList();						    					
				    					}
				    			}
				    	    	break;
				    	case GeneralConst.IDM_EDIT:
										// The edited entry is found through `selectView`, which
										// `ItemEdit` set before starting the dialog.
										int selected = selectView;
						    			String oldMans = listMans.get(selected);
						    			String newMans = extras.getString("mans");
						    			
										// Renaming happens only when the name changed, the old
										// file exists and the new name is free; otherwise, or when
										// the rename fails, the list keeps the old name.
										if(!oldMans.equals(newMans)){
								    		File oldFile=new File(sPath+oldMans);
							    			if(oldFile.exists()){
							    				File newFile=new File(sPath+extras.getString("mans"));
							    				if(!newFile.exists() && oldFile.renameTo(newFile)){
									    			listMans.set(selected, extras.getString("mans"));}
							    			}
										}
						    			
							    		// The note is stored whether or not the rename happened.
							    		listNote.set(selected, extras.getString("note"));
									    SaveStringGrid(filePath);
									    updateList();	
						    			break;
				    	    }
							    }
		  }
	private void copyFiles(String src, String dst) {
	    try {
	    	toast(getResources().getString(R.string.msg_copy_file));
	        File fileSrc=new File(src);
	        File fileDst=new File(dst);
	        
	        InputStream is = new FileInputStream(fileSrc);
	        OutputStream os = new FileOutputStream(fileDst);
	        byte[] buff = new byte[1024];
	        int len;
	        fileSrc.length();
	        while ((len = is.read(buff)) > 0) {os.write(buff, 0, len);}
	        is.close();
	        os.close();
	        toast(getResources().getString(R.string.msg_copyed_file));
	    } catch (IOException e) {
	    	toast(e.getMessage().toString());
	    }
	}	  
	/**
	 * Creates an empty file at `path` only when none exists, and always returns an empty string.
	 */
	private String CreateStringGrid(String path,String content){
		File file=new File(path);
		if(file.exists()){
		return "";	
		}
		try{
		FileWriter out = new FileWriter(new File(path));
		out.flush();
		out.close();
		}catch(Exception e){
			toast(
					getResources().getString(R.string.msg_unable_save_file)+path);
		}		
		return "";
	}	  
	/**
	 * Appends to the lists without clearing them, so callers must start from empty lists, as
	 * `onCreate` does.
	 */
	public void LoadStringGrid(String path) {
		String readLine;
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);

			while ((readLine = br.readLine()) != null) {
					 
					// "a.jpg:grandpa" gives name "a.jpg" and note "grandpa", and "a.jpg" alone
					// gives an empty note. A note holding a colon keeps only the text up to the
					// next colon, so "a:b:c" gives note "b".
					String[] fields = readLine.split("\\:");

					int fieldCount=fields.length;
	        		    listMans.add(fields[0]);

					if(fieldCount>1){
							listNote.add(fields[1]);
						}
					else{
							listNote.add("");
						}
			}
		} catch (FileNotFoundException e) {
        toast(getResources().getString(R.string.msg_file_not_found)+e.getMessage());
		} catch (IOException e) {
        toast(getResources().getString(R.string.msg_error_loading_file)+e.getMessage());
		}
		return;
	}	
	  /**
	   * Rewrites the whole list file from the two lists in the `name:note` line format that
	   * `LoadStringGrid` reads, and always returns an empty string.
	   */
	  public String SaveStringGrid(String path){
			try{		
			FileWriter out;
			File f = new File(path);
			if(f.exists()){
				f.delete();
			}
			 f = new File(path);
			 out = new FileWriter(f);
				for(int i=0; i<listMans.size(); i++){
			        out.append(listMans.get(i)+":"+listNote.get(i)+"\n");
				}
				
			out.flush();
			out.close();
			
			}catch(Exception e){
				toast(getResources().getString(R.string.msg_unable_save_file)+path);
			}
	    	return "";
	}   	
	  
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
    // Item ids match the context menu ids, so IDM_NEW, IDM_ABOU and IDM_EXIT do the same thing
    // from either menu.
    menu.add(0, GeneralConst.IDM_NEW, 0, getResources().getString(R.string.menu_new)).setIcon(R.drawable.ic_menu_add);
    menu.add(0, GeneralConst.IDM_ABOU, 0, getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
    menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
	return super.onCreateOptionsMenu(menu);}
	@Override public boolean onOptionsItemSelected(final MenuItem item){
	      switch (item.getItemId()){
	      case GeneralConst.IDM_NEW: ItemDialog();break;
	      case GeneralConst.IDM_SORT:
	      case GeneralConst.IDM_FIND:
	      case GeneralConst.IDM_TUNE:break;
	      case GeneralConst.IDM_ABOU: About();break;
	      case GeneralConst.IDM_EXIT: finish();break;
	      default: return super.onOptionsItemSelected(item);
	      }
	      return true;
	}

	  @Override public void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo menuInfo){
	    super.onCreateContextMenu(m, v, menuInfo);
	    m.add(0, GeneralConst.IDM_NEW, 0, getResources().getString(R.string.menu_new)).setIcon(R.drawable.ic_menu_add);
	    m.add(0, GeneralConst.IDM_OPEN, 0, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_upload);
	    m.add(0, GeneralConst.IDM_EDIT, 0, getResources().getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit);
	    m.add(0, GeneralConst.IDM_DELE, 0, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
	    m.add(0, GeneralConst.IDM_ABOU, 0, getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
	    m.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
	    }

	  @Override
	  public boolean onContextItemSelected(MenuItem item){
		    // The position comes from the long-pressed grid cell, since the menu is registered on
		    // `gridView`.
		    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		    int position = info.position;
		    
		    switch (item.getItemId()){
		      case GeneralConst.IDM_NEW: ItemDialog();break;
		      case GeneralConst.IDM_OPEN: ItemOpen(position);break; 
		      case GeneralConst.IDM_EDIT: ItemEdit(position);break;
		      case GeneralConst.IDM_DELE: DeleDialog(position);break;
		      case GeneralConst.IDM_SORT:
		      case GeneralConst.IDM_FIND:
		      case GeneralConst.IDM_TUNE:break;
		      case GeneralConst.IDM_ABOU: About();break;
		      case GeneralConst.IDM_EXIT: finish();break;
		      default: return super.onContextItemSelected(item);
		    }
		    return true;
	  }
	  
	public void About(){
			Intent i=new Intent();
			i.setClass(this,InfoDialog.class); 
			this.startActivity(i);
	}  	  
	
	  public void ItemDialog(){
			// `FileBrowser` receives type 1, a mask holding one empty string and a start folder
			// from `GeneralValues.dlgPath`, and its choice returns as request 102.
			String[] mask={""};
			Intent i=new Intent();
			i.putExtra("type", 1);
			i.putExtra("mask", mask);
			i.putExtra("path", GeneralValues.dlgPath);
			i.putExtra("temp", "");
			i.setClass(this,FileBrowser.class); 
	        startActivityForResult(i,102); 	  
	  }
	  public void DeleDialog(int viewIndex){
		  // The position is kept in `selectView` because the Yes listener deletes whatever
		  // `selectView` holds when it runs.
		  selectView = viewIndex;
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setMessage(getResources().getString(R.string.msg_del_file)+listMans.get(viewIndex));
  		builder.setPositiveButton(getResources().getString(R.string.menu_yes),new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog, int id){
			    		ItemDelete(selectView);
  					}});
  			builder.setNegativeButton(getResources().getString(R.string.menu_no),new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog,int id) {dialog.cancel(); }});
  			builder.setCancelable(false); builder.show();  		
	  }
	  public void ItemOpen(int viewIndex){
		  selectView = viewIndex;
		  // A negative index, such as the initial -1, does nothing.
		  if(viewIndex>=0){
			  String fileName = listMans.get(viewIndex);

			  String fileFull = sPath+fileName;
			  String mimeType = get_mime_by_filename(fileFull); 
				  
				  Intent i = new Intent();
				  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				  i.setAction(android.content.Intent.ACTION_VIEW);
				  // The viewer gets a file Uri and a MIME type guessed from the extension; if no
				  // app can handle it, a toast is shown instead.
				  i.setDataAndType(Uri.fromFile(new File(fileFull)), mimeType);

				 try { // check to see if anyone on the device can handle the intent
				     startActivity(i);
				     } 
				  catch (ActivityNotFoundException e) {
				   Toast.makeText(this.getApplicationContext(), 
						   getResources().getString(R.string.msg_unknown_file_type), Toast.LENGTH_SHORT).show();
				  }
			  
		  	}
	  }
	  public void ItemEdit(int viewIndex){
		  selectView = viewIndex;
		  // Name and note go to `InfoFotoDialog`; its answer comes back as request `IDM_EDIT`, or as
		  // RESULT_FIRST_USER for a delete.
		  if(viewIndex >= 0){
			  	Intent i = new Intent();
		     	i.putExtra("mans", listMans.get(viewIndex));
		     	i.putExtra("note", listNote.get(viewIndex));
		     	i.setClass(this,InfoFotoDialog.class); 
		        startActivityForResult(i,GeneralConst.IDM_EDIT); 
		     }		  
	  }
	  public void ItemDelete(int viewIndex){
		  selectView = viewIndex;
        toast(getResources().getString(R.string.msg_deld_file)+listMans.get(viewIndex));
			String fileFull = sPath+listMans.get(viewIndex);
			File f = new File(fileFull);
			if(f.exists()){
				f.delete();
			}     
		// `remove(int)` removes by index, and both lists lose the same index so they stay parallel
		// before the file is saved.
		listMans.remove(viewIndex);
		listNote.remove(viewIndex);
		SaveStringGrid(filePath);
		updateList();	  
	  }    
	
	

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keeps the running task alive across a configuration change, to be picked up again by
		// `handleRetainedTask`.
		return mAsyncTaskManager.retainTask();
	}

	@Override
	public void onTaskComplete(Task task) {
		if (task.isCancelled()) {
			Toast.makeText(this, R.string.task_cancelled,Toast.LENGTH_LONG).show();
		
		}
		else{
			// If `task.get()` throws, `result` stays null and the toast shows "null".
			Boolean result = null;
			try {
				result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed copy leaves no file, so the entry added for it is taken out again.
			if (!Boolean.TRUE.equals(result)) {
				ItemDelete(listMans.lastIndexOf(new File(GeneralValues.nameFileDst).getName()));
			}
			Toast.makeText(this, getString(R.string.task_completed, result != null ? result.toString() : "null"), Toast.LENGTH_LONG).show();
		}

	}

	    public void toast(String text) {
	        // The application context is used, so the toast does not depend on this activity.
	        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
	        toast.show();
	    }
}
