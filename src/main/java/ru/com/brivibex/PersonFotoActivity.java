/*
 * Shows one person's photos as a grid of thumbnails, backed by an index text file inside the
 * folder passed as the "path" extra. Each index line is "fileName:note". onCreate makes sure the
 * folder and index exist, then loads them into three static lists kept in step by index:
 * thumbnails, file names and notes. The gallery browser (102), the viewer or editor (103) and the
 * camera (IDM_CAMR) are started with request codes that onActivityResult uses to change those lists,
 * rewrite the whole index and rebuild the grid adapter. An AsyncTaskManager runs the Task made for
 * an imported photo and keeps it across configuration changes.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class PersonFotoActivity extends Activity implements OnTaskCompleteListener
{
	/**
	 * sPath is the person's photo folder and also the prefix for every stored file name, so it is
	 * expected to end with a separator; sMans is the title text.
	 */
	private static String sPath,sMans;
	private static String filePath;
	/**
	 * listMans, listNote and listFoto must always have the same size, because position i in each
	 * describes the same photo and the index is written pairwise from the first two.
	 */
	public static ArrayList<String> listMans;
	public static ArrayList<String> listNote;
	public static ArrayList<Bitmap> listFoto;
	/**
	 * Position of the item last opened, edited or marked for deletion, or -1 when none;
	 * onActivityResult relies on it to know which item a 103 result or delete result refers to.
	 */
	public static Integer selectView;
	private static GridView gridView;
	private static GridFotoAdapter mAdapter;
	private AsyncTaskManager mAsyncTaskManager;
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_foto);

        // The static lists are reset here, so they only ever hold this activity's person; a
        // recreated screen takes back the selected position a pending result refers to.
        selectView = savedInstanceState != null ? savedInstanceState.getInt("selectView", -1) : -1;
        listFoto = new ArrayList<Bitmap>();
        listMans = new ArrayList<String>();
        listNote = new ArrayList<String>();
        Bundle extras = getIntent().getExtras();
        sMans = extras.getString("mans");
        sPath = extras.getString("path");
        filePath = sPath + GeneralValues.fileFotos;
    	File dir = new File(sPath);
    	if (!dir.exists()) dir.mkdir();
        setTitle(sMans);
        // The index is created empty first so LoadStringGrid opens an existing file instead of
        // reporting it missing on a person's first visit.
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
        /*-- Initialize manager & Handle Retained --*/
        mAsyncTaskManager = new AsyncTaskManager(this, this);
        // Passes back any task kept by onRetainNonConfigurationInstance, so a task still running
        // before a rotation keeps reporting to the new activity.
        mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Title format is "[count:selected+1] name"; with 5 photos and nothing selected
        // (selectView -1) it reads "[5:0] name".
        setTitle("["+Integer.toString(listFoto.size())+":"+Integer.toString(selectView+1)+"] "+sMans);
        gridView.setBackgroundColor(GeneralValues.bgcolormain);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("selectView", selectView);
    }
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the shared lists so their bitmaps are not kept after the activity is gone; any
        // exception here is ignored.
        try{
            listFoto.clear();
            listMans.clear();
            listNote.clear();
        	}
        	catch(Exception ex){};
    }
    
    /**
     * A new adapter is built over the same lists each time instead of notifying the old one, so
     * the grid always redraws from the current list contents.
     */
    private void updateList()
	{
    	mAdapter = new GridFotoAdapter(this, listFoto, listMans, listNote);
	    gridView = (GridView) findViewById(R.id.gridfoto);
	    gridView.setAdapter(mAdapter);
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
        if(resultCode == RESULT_OK)
        {
    		Bundle extras = data.getExtras(); 
	        // 102 is the result of the file browser started by ItemDialog; the chosen file keeps
	        // its name and goes into the person's folder.
	        if(requestCode == 102)
	        {
	    		String srcPath = extras.getString("file");
	    		File srcFile = new File(srcPath);
	    		String fileName = srcFile.getName();
	    		String dstPath = sPath + fileName;
	    		if (srcFile.exists())
	    		{
	    			File dstFile = new File(dstPath);
		            // A file with the same name already in the folder is refused with a message,
		            // and the lists stay as they are.
		            if (dstFile.exists())
		            {
		    			AlertDialog.Builder ad = new AlertDialog.Builder(this);
		    			ad.setMessage(getResources().getString(R.string.msg_file_already_list)+fileName); 
		    			ad.setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() 
		    			{
		    				public void onClick(DialogInterface dialog, int arg1) 
	    					{
		    					dialog.cancel();
	    					}
	    				});
	    				ad.setCancelable(false);
	    				ad.show();
		            }
		            else
		            {
				        // The source and destination paths go to the Task through GeneralValues as
				        // well as its constructor, and the task runs under the manager, which
				        // reports back through onTaskComplete and takes the entry out if the copy
				        // failed.
				        GeneralValues.nameFileSrc = srcPath;
				        GeneralValues.nameFileDst = dstPath;
				        mAsyncTaskManager.setupTask(new Task(getResources(), srcPath, dstPath));
			           	// The thumbnail is read from the source path, so it does not depend on the
			           	// task having finished with the destination.
			           	Bitmap thumb = GeneralImage.getResizedBitmap(srcPath,
			           			GeneralConst.IconWidth, GeneralConst.IconHeight, GeneralConst.IconToSize);
			            listFoto.add(thumb);
			            listMans.add(fileName);
			            listNote.add("");
			            SaveStringGrid(filePath);
			           	updateList();
		            }
	    		}    			
        	}
            else if(requestCode == 103)
            {
            	Integer idx = selectView;
            	String oldName = listMans.get(idx);
            	// The file is renamed only when the name changed, the old file exists and the new
            	// name is free; otherwise, or when the rename fails, the list keeps the old name,
            	// but the note is still updated.
            	if (!oldName.equals(extras.getString("mans")))
            	{
            		File oldFile = new File(sPath+oldName);
            		if (oldFile.exists()) 
            		{
            			File newFile = new File(sPath+extras.getString("mans"));
            			if (!newFile.exists() && oldFile.renameTo(newFile))
            			{
            				listMans.set(idx, extras.getString("mans"));
            			} 
            		};
            	}
            	listNote.set(idx,extras.getString("note"));
            	SaveStringGrid(filePath);
            	updateList();
            }
            else if(requestCode == GeneralConst.IDM_CAMR)
            {
        		String fileName = extras.getString("file");
        		toast(fileName);
               	Bitmap thumb = GeneralImage.getResizedBitmap(sPath + fileName,
               	        GeneralConst.IconWidth, GeneralConst.IconHeight, GeneralConst.IconToSize);
                listFoto.add(thumb);
                listMans.add(fileName);
                listNote.add("");
                SaveStringGrid(filePath);
               	updateList();
            }
        }
        else if(resultCode == RESULT_FIRST_USER)
        {
        	ItemDelete(selectView);
        }
    }   
    private void copyFiles(String srcPath, String dstPath)
    {
    	try{
    		toast(getResources().getString(R.string.msg_copy_file));
	    	File src = new File(srcPath);
	    	File dest = new File(dstPath);
	    	InputStream in = new FileInputStream(src);
	    	OutputStream out = new FileOutputStream(dest);
	    	byte[] buff = new byte[1024];
	    	int len;
	    	while ((len = in.read(buff)) > 0)
	    	{
	    		out.write(buff, 0, len);
	    	}
	    	in.close();
	    	out.close();
	    	toast(getResources().getString(R.string.msg_copyed_file));
    	}
    	catch(IOException e){
    		toast(e.getMessage().toString());
    	}
    }
    /**
     * Creates fileName as an empty file only when it is missing; the content argument is not used and
     * the return value is always the empty string.
     */
    private String CreateStringGrid(String fileName, String content)
    {
    	File file = new File(fileName);
    	if (!file.exists()) 
    	{
    		try 
    		{
        		FileWriter out = new FileWriter(new File(fileName));
        		out.flush();
        		out.close();
    		} 
    		catch (Exception ex)
    		{
   				toast(getResources().getString(R.string.msg_unable_save_file)+fileName);
    		}
    	}
    	return "";
    }

    public void LoadStringGrid(String fileName)
    {
    	try
    	{
    		File f = new File(fileName);
    		FileInputStream fstream = new FileInputStream(f);
    		InputStreamReader in = new InputStreamReader(fstream);
    		BufferedReader br = new BufferedReader(in);
    		String s;
      		Bitmap thumb;
      		Resources r = getResources();
      		int fieldCount=0;
    		while ((s = br.readLine()) != null) 
    		{
    	        // Only the first two fields of the split are used: "a.jpg:grandma" gives name
    	        // "a.jpg" and note "grandma", while "a.jpg:" splits to one field because trailing
    	        // empty strings are dropped, so the note becomes "".
    	        String[] fields = s.split("\\:");	
    	        fieldCount = fields.length;
    	        String imgName = sPath+fields[0];
    	        File imgFile = new File(imgName);
    	        // A missing image still gets a placeholder thumbnail, so the three lists stay
    	        // aligned with the index lines.
    	        if (imgFile.exists())
    	        {
              	   	thumb = GeneralImage.getResizedBitmap(imgName,
              	   	        GeneralConst.IconWidth, GeneralConst.IconHeight, GeneralConst.IconToSize);
         		}
    	        else
    	        {
              	   	thumb = BitmapFactory.decodeResource(r,R.drawable.empty);
    	        }
        		listFoto.add(thumb);
        		listMans.add(fields[0]);
    	        if (fieldCount > 1)
    	        {
    	        	listNote.add(fields[1]);
    	        }
    	        else
    	        {
    	        	listNote.add("");
    	        }
    		}
    	}
    	catch (FileNotFoundException e) 
    	{
     		toast(getResources().getString(R.string.msg_file_not_found)+e.getMessage());
    	}
    	catch (IOException e) 
    	{
     		toast(getResources().getString(R.string.msg_error_loading_file)+e.getMessage());
    	}
    }
    
    /**
     * Rewrites the whole index from listMans and listNote in list order, one "name:note" line per
     * photo; a note holding a colon is read back only up to that colon.
     */
    public String SaveStringGrid(String fileName)
    {
    	try
    	{
    		File file = new File(fileName);
    		if (file.exists()) file.delete();
    		FileWriter out = new FileWriter(new File(fileName));
    		for (int i=0; i<listMans.size();i++)
    		{
    			out.append(listMans.get(i)+":"+listNote.get(i)+"\n");
    		}
    		out.flush();
    		out.close();
    	}
    	catch (Exception ex)
    	{
   			toast(getResources().getString(R.string.msg_unable_save_file)+fileName);
    	}
    	return "";
    }

    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // These ids double as the request codes and as the context menu ids, so both menus send
        // the same id to the same action.
        menu.add(0, GeneralConst.IDM_NEW, 0, getResources().getString(R.string.menu_gall)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(0, GeneralConst.IDM_CAMR, 0, getResources().getString(R.string.menu_camr)).setIcon(R.drawable.ic_menu_camera);
        menu.add(0, GeneralConst.IDM_ABOU, 0, getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
        menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        	case GeneralConst.IDM_NEW:
        		ItemDialog();
        		break;
        	// IDM_SORT, IDM_FIND and IDM_TUNE are accepted and do nothing in both menus.
        	case GeneralConst.IDM_SORT:
        	case GeneralConst.IDM_FIND:
        	case GeneralConst.IDM_TUNE:
        		break;
        	case GeneralConst.IDM_ABOU:
        		About();
        		break;
        	case GeneralConst.IDM_EXIT:
        		finish();
        		break;
        	case GeneralConst.IDM_CAMR:
                CameraDialog();
                break;
        	default:
        		return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, GeneralConst.IDM_NEW, 0, getResources().getString(R.string.menu_gall)).setIcon(R.drawable.ic_menu_gallery);
        menu.add(0, GeneralConst.IDM_CAMR, 0, getResources().getString(R.string.menu_camr)).setIcon(R.drawable.ic_menu_camera);
        menu.add(0, GeneralConst.IDM_OPEN, 0, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_upload);
        menu.add(0, GeneralConst.IDM_EDIT, 0, getResources().getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit);
        menu.add(0, GeneralConst.IDM_DELE, 0, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(0, GeneralConst.IDM_ABOU, 0, getResources().getString(R.string.menu_abou)).setIcon(R.drawable.ic_menu_info_details);
        menu.add(0, GeneralConst.IDM_EXIT, 0, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
    }
   
    public boolean onContextItemSelected(MenuItem item) 
    {
		// The context menu was registered on the grid, so its info gives the adapter position of
		// the long-pressed photo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = info.position;
        switch (item.getItemId()) 
        {
        	case GeneralConst.IDM_NEW:
        		ItemDialog();
        		break;
        	case GeneralConst.IDM_OPEN:
        		ItemOpen(index);
        		break;
        	case GeneralConst.IDM_EDIT:
        		ItemEdit(index);
        		break;
        	case GeneralConst.IDM_DELE:
        		DeleDialog(index);
        		break;
        	case GeneralConst.IDM_SORT:
        	case GeneralConst.IDM_FIND:
        	case GeneralConst.IDM_TUNE:
        		break;
        	case GeneralConst.IDM_ABOU:
        		About();
        		break;
        	case GeneralConst.IDM_EXIT:
        		finish();
        		break;
        	case GeneralConst.IDM_CAMR:
                CameraDialog();
                break;
        	default:
        		return super.onContextItemSelected(item);
        }
        return true;
    }

    public void About() 
	{
		Intent intent = new Intent();
		intent.setClass(this, InfoDialog.class);
		startActivity(intent);
	}
	public void ItemDialog() 
	{
		// Both upper and lower case extensions are listed for the file browser's filter.
		String[] mask = {GeneralConst.MASKA_JPG, GeneralConst.MASKA_JPEG, GeneralConst.MASKA_PNG,
				GeneralConst.MASKB_JPG, GeneralConst.MASKB_JPEG, GeneralConst.MASKB_PNG};
		Intent intent = new Intent();
		intent.putExtra("type",1);
		intent.putExtra("mask",mask);
		intent.putExtra("path",GeneralValues.dlgPath);
		intent.putExtra("temp","");
		intent.setClass(this, FileBrowser.class);
		startActivityForResult(intent, 102);
	}
	/**
	 * The position is saved in selectView before the dialog opens, and the Yes button deletes
	 * whatever selectView holds when it is pressed.
	 */
	public void DeleDialog(int selected) 
	{
		selectView = selected;
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage(getResources().getString(R.string.msg_del_foto)+listMans.get(selected)); 
		ad.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int arg1) 
			{
				ItemDelete(selectView);
			}
		});
		ad.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int arg1) 
			{
				dialog.cancel();
			}
		});
		ad.setCancelable(false);
		ad.show();
	}
    public void ItemOpen(int selected)
    {
        selectView = selected;
    	// A negative position, such as the initial -1, starts nothing.
    	if (selected>=0) 
    	{
	    	Intent intent = new Intent();
	    	intent.putExtra("mans", listMans.get(selected));
	        intent.putExtra("note", listNote.get(selected));
			// The full path is sent as "foto" and the bare name as "mans"; the viewer sends the
			// name back, and onActivityResult compares it to detect a rename.
			intent.putExtra("foto", sPath+listMans.get(selected));
			intent.setClass(this, ViewFotoActivity.class);
			startActivityForResult(intent, 103);
    		toast(listMans.get(selected)+"\n"+listNote.get(selected));
    	}
    }
    public void ItemEdit(int selected)
    {
        selectView = selected;
    	if (selected>=0) 
    	{
	    	Intent intent = new Intent();
	    	intent.putExtra("mans", listMans.get(selected));
	        intent.putExtra("note", listNote.get(selected));
	        intent.setClass(this, InfoFotoDialog.class);
	        // Same request code as ItemOpen, so the same result branch applies the edited name and
	        // note.
	        startActivityForResult(intent, 103);
    	}
    }
    public void CameraDialog()
    {
		Intent intent = new Intent();
		// The camera is given the person's folder and returns the new file's name relative to it.
		intent.putExtra("foto",sPath);
		intent.setClass(this, CameraActivity.class);
		startActivityForResult(intent, GeneralConst.IDM_CAMR);
    }
    /**
     * Deletes the image file if present, removes the same position from all three lists and
     * rewrites the index; the position must be valid or the list access throws.
     */
    public void ItemDelete(int selected)
    {
        selectView = selected;
		String fn = sPath+listMans.get(selected);
   		toast(getResources().getString(R.string.msg_deld_foto)+listMans.get(selected));
		File f = new File(fn);
		if (f.exists()) f.delete();
		listFoto.remove(selected);
		listMans.remove(selected);
		listNote.remove(selected);
		SaveStringGrid(filePath);
		updateList();
    }
    
    /*** call back object, containing our running background task ***/
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The returned object is what getLastNonConfigurationInstance hands to handleRetainedTask
        // in the next onCreate.
        return mAsyncTaskManager.retainTask();
    }
    /*** called from AsyncTaskManager when task is complete ***/
    @Override
    public void onTaskComplete(Task task)
    {
        if (task.isCancelled())
            Toast.makeText(this, R.string.task_cancelled, Toast.LENGTH_LONG).show();
        else
        {
        	// The result stays null when get throws, and the message then shows the text "null".
        	Boolean result = null;
			try {
				result = task.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	// A failed copy leaves no photo, so the entry added for it is taken out again.
        	if (!Boolean.TRUE.equals(result))
        		ItemDelete(listMans.lastIndexOf(new File(GeneralValues.nameFileDst).getName()));
            Toast.makeText(this, getString(R.string.task_completed, result != null ? result.toString()
                            : "null"), Toast.LENGTH_LONG).show();
        }
    }
    public void toast(String m)
  {
  	    // Uses the application context, so the toast does not keep a reference to this activity.
  	    Toast toast = Toast.makeText(getApplicationContext(),m,Toast.LENGTH_SHORT);
  	    toast.show(); 	        	
  }
}
