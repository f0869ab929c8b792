/*
 * A file and folder chooser activity with three modes: open a file, save under a typed name, or
 * pick a directory. The mode, file-name masks, starting path and default name all come from intent
 * extras. getDirs lists the current path into the parallel lists nameFiles and sizeFiles, sorts
 * them, and binds them to the list view through myAdapter, which picks each row's icon from the
 * MIME type. The home button, the back button and taps on folder rows change the static path
 * field, then post the reload runnable, which calls getDirs again. Every exit that returns
 * RESULT_OK also stores the current folder in GeneralValues.dlgPath.
 */
package ru.com.brivibex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FileBrowser extends Activity {
    /**
     * Mode values read from the EXT_TYPE extra.
     */
    public final static int TypeOpen = 1;
    public final static int TypeSave = 2;
    public final static int TypeDirs = 3;
    
    /**
     * All view and listing state is static, so it is shared by every instance and is reset in
     * onCreate and getDirs.
     */
    private static int type=TypeOpen;
    private static ListView listView;
    private static LinearLayout titleView;
    private static LinearLayout fileView;
    private static TextView title;
    private static String path;
    private static String template;
    private static ImageButton home;
    private static ImageButton back;
    private static ImageButton ok;
    private static EditText et;
    private static ArrayList<String> nameFiles;
    private static ArrayList<String> sizeFiles;
    /**
     * Lower-case name endings such as ".jpg" that decide which files are listed; when it is null,
     * only folders appear.
     */
    private static String fileType[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooserdialog);

        nameFiles = new ArrayList<String>();
        sizeFiles = new ArrayList<String>();
        
        Bundle extras = getIntent().getExtras();
        type = extras.getInt(GeneralConst.EXT_TYPE);
        fileType = extras.getStringArray(GeneralConst.EXT_MASK);
        path = extras.getString(GeneralConst.EXT_PATH);
        template = extras.getString(GeneralConst.EXT_TEMP);
       
        titleView = (LinearLayout) findViewById(R.id.dir_layout);
        fileView = (LinearLayout) findViewById(R.id.file_layout);
        title = new TextView(this);
        
        titleView.addView(title);
        title.setText(path);
        
        if (type==TypeOpen){
        	setTitle(getResources().getString(R.string.msg_open_file));
        }
        else if (type==TypeSave){
        	setTitle(getResources().getString(R.string.msg_save_file));

        	// Save mode adds a name field prefilled with the template; the width and height are in
        	// pixels.
        	et = new EditText(this);
        	et.setFilters(new InputFilter[] {new MansInputFilter()});
	        et.setWidth(240);
	        et.setHeight(70);
	        et.setGravity(Gravity.CENTER);
	        et.setPadding(0,2,0,0);
	        fileView.addView(et);
	        
	        et.setText(template);
        }
        else if (type==TypeDirs){
        	setTitle(getResources().getString(R.string.msg_dirs_file));
        	
        	// Directory mode uses the same field but without the name filter; leaving it blank
        	// selects the current folder itself.
        	et = new EditText(this);
	        et.setWidth(240);
	        et.setHeight(70);
	        et.setGravity(Gravity.CENTER);
	        et.setPadding(0,2,0,0);
	        fileView.addView(et);        	
	        
	        et.setText(template);
        }
        
        home = (ImageButton) findViewById(R.id.btn_home);
        back = (ImageButton) findViewById(R.id.btn_back);
        if (type==TypeSave||type==TypeDirs){
                ok = (ImageButton) findViewById(R.id.btn_ok);
                // The OK button exists only in save and directory modes. In save mode it always
                // returns path/typed-name. In directory mode it returns path/typed-name only when
                // the field is non-blank.
                ok.setOnClickListener(new OnClickListener() {
                        
    		public void onClick(View v) {
    			if (type==TypeSave){
    				GeneralValues.dlgPath = path;
    		        	
    		        Intent answerIntent = new Intent();
    		        	
    		        answerIntent.putExtra(GeneralConst.EXT_FILE,path+File.separator+et.getEditableText().toString());
    		        	
    			    setResult(RESULT_OK, answerIntent);
    			    finish();
    			}
    			else if (type==TypeDirs){
    				GeneralValues.dlgPath = path;
			        	
    				Intent answerIntent = new Intent();
			        	
    				if (et.getEditableText().toString().trim().length()>0)
    					answerIntent.putExtra(GeneralConst.EXT_FILE,path+File.separator+et.getEditableText().toString());
    				else
    					answerIntent.putExtra(GeneralConst.EXT_FILE,path);
    				    
    			    setResult(RESULT_OK, answerIntent);
    			    finish();
    			}
    		}
    	   });
        }
        else
        	findViewById(R.id.btn_ok).setVisibility(View.GONE);

        home.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// getRootDir always returns the separator, so Home shows the file-system root.
        		path = getRootDir();
        		title.setText(path);
        		// Posting reload to the main thread's queue runs the listing after this click
        		// handler returns.
        		new Handler().post(reload);
        	}
        });
        back.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		path = getParentDir(path);
        		title.setText(path);
        		new Handler().post(reload);        
        	}
        });        

        mAdapter = new myAdapter(FileBrowser.this);
        
        listView = (ListView) findViewById(R.id.list_dir);
        getDirs(path);
    }
    
    /**
     * Takes the text after the last dot as the extension, but only when that dot is not the first
     * character. "a.pdf" looks up "pdf", while ".nomedia" or a name without a dot gets
     * application/octet-stream. Unknown extensions fall back to the same value.
     */
    public static String get_mime_by_filename(String filename) {
    int i = filename.lastIndexOf(".");
    if( i > 0) {
        String ext = filename.substring(i+1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if( mime!=null){
            return mime;
        }
    }
    return "application/octet-stream";
}
    
    /**
     * Returns a micro-size video thumbnail, or null if creating it throws; a null bitmap leaves
     * the row's icon empty.
     */
    private Bitmap getVideoFrame(String videoPath) {
        try {
        	return ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Images.Thumbnails.MICRO_KIND);
        } catch (IllegalArgumentException ex) {
        	ex.printStackTrace();
        	return null;
        } catch (RuntimeException ex) {
        	ex.printStackTrace();
        	return null;
        }
  }
    
    /**
     * Shared by the home, back and row-tap handlers: it relists the current path and tells the
     * adapter the data changed.
     */
    Runnable reload = new Runnable() {
            public void run() {
                getDirs(path);
                mAdapter.notifyDataSetChanged();
            }
          };   
    myAdapter mAdapter;
    
    // пузырьковая сортировка списка по имени без учёта регистра
    private void SortFiles(){
    	// Bubble sort; it swaps through SwapFileDir so that each size stays next to its name.
    	// Folder names begin with the separator, which sorts after "." but before digits and
    	// letters. So ".." comes first, then folders, then files whose names begin with a digit or
    	// letter.
    	for (int j=0;j<nameFiles.size()-1;j++){
    		for (int i=0;i<nameFiles.size()-j-1;i++){
    			if (compareIgnoreCase(nameFiles.get(i),nameFiles.get(i+1))>0)
    				SwapFileDir(i,i+1);
    		}
    	}
    }
    
    public int compareIgnoreCase(String s1, String s2) {
        // Treats a null operand as equal, so a null entry is never moved.
        if ((s1 == null) || (s2 == null)) return 0;
        return s1.compareToIgnoreCase(s2);
    }

    /**
     * Swaps entries i and j in both nameFiles and sizeFiles, keeping the two lists index-aligned.
     */
    public void SwapFileDir(int i,int j){
    	String dat="";
    	
    	dat=nameFiles.get(i);
    	nameFiles.set(i, nameFiles.get(j));
    	nameFiles.set(j, dat);
    	
    	dat="";
    	
    	dat=sizeFiles.get(i);
    	sizeFiles.set(i, sizeFiles.get(j));
    	sizeFiles.set(j, dat);
    }
    
    private void getDirs(String Dir){
    	nameFiles.clear();
    	sizeFiles.clear();
    	
    	// listFiles returns null for a path it cannot list, such as a file or an unreadable
    	// folder; the list then holds only "..", so the user can step back up.
    	File[] files = new File(Dir).listFiles();
    	if(files == null) {
    		nameFiles.add("..");
    		sizeFiles.add("");
    	} else {
    		for (File file : files) {
    			if(file.isDirectory()){
    				String dat=file.toString();
    				int ind;

    				if ((ind=dat.lastIndexOf(File.separator))==0){
    					dat=file.toString();
    				}
    				else{
    					// Folder names keep their leading separator, so "/sdcard/Music" is stored
    					// as "/Music". The tap handler and getView rely on that leading separator
    					// to tell folders from files.
    					dat=dat.substring(ind,dat.length());
    				}

    				nameFiles.add(dat);
    				sizeFiles.add("");
    			}
    			if(file.isFile()&&fileType!=null){
  			      for (int i=0; i < fileType.length; i++) {
  				    // Compares the lower-cased end of the full path with each mask, so the mask
  				    // ".jpg" matches "IMG.JPG". The masks themselves must therefore be lower case.
  				    if (file.getPath().substring(file.getPath().length() - fileType[i].length()).toLowerCase().equals(fileType[i])) {
  					    // Stores the name relative to the current path, minus the separator: with
  					    // path "/sdcard", "/sdcard/a.txt" becomes "a.txt", and its size is the
  					    // length in bytes.
  					    nameFiles.add(file.toString().substring((path.length()+1), file.toString().length()));
  					    sizeFiles.add(Long.toString(file.length()));
  				    }
  			      }
  		        }
    		}
    	}
    	
    	// A folder with no listed entries still shows "..", so the list is never empty.
    	if (nameFiles.size()==0){
    		nameFiles.add("..");
    		sizeFiles.add("");
    	}
    	
    	SortFiles();
    	// The same adapter and listener are reattached on every listing.
    	listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClick);
	}
   
    private OnItemClickListener itemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			String dat = nameFiles.get(position);
			// ".." goes up one level, an entry starting with the separator goes down into that
			// folder, and any other entry is a file that is returned as path/name.
			if (dat.equals("..")) path = getParentDir(path);
			else if(dat.substring(0,1).equals(File.separator)){
				// A title one character long means the current path is the root "/". Using the
				// entry as-is there turns "/sdcard" into "/sdcard" rather than "//sdcard", while
				// elsewhere "/sdcard" plus "/Music" gives "/sdcard/Music".
				if (title.length()==1)
					path = dat;
				else
					path = path+dat;
			}
			else{
				GeneralValues.dlgPath = path;
		        	
		        Intent answerIntent = new Intent();
		        	
		        answerIntent.putExtra(GeneralConst.EXT_FILE,path+File.separator+dat);
		        	
			    setResult(RESULT_OK, answerIntent);
			    finish();
			}
				
			title.setText(path);
			new Handler().post(reload);
		}    	
    };
    
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return nameFiles.size();
        }

        public Object getItem(int position) {
            // Returns the row index rather than the name; getString gives the name.
            return position;
        }
        
        public String getString(int position) {
            return nameFiles.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.file_item, null);
            }
            // This full path is needed only by the image and video branches, which read the file
            // to draw a thumbnail.
            String file_path = path+File.separator+nameFiles.get(position);
            
            // Interned, so the == tests below match the string literals.
            String mime=get_mime_by_filename(nameFiles.get(position)).intern();
            
            ImageView icon = (ImageView)convertView.findViewById(R.id.iconfile);
            // The folder test comes before the MIME checks, so a folder name containing a dot
            // still gets the folder icon.
            if (nameFiles.get(position).substring(0,1).equals(File.separator))
           	    icon.setImageResource(R.drawable.folder);
            else if (mime=="text/plain")
            	icon.setImageResource(R.drawable.file_extension_txt);
            else if (mime=="text/html")
            	icon.setImageResource(R.drawable.file_extension_htm);
            else if (mime=="application/msword")
            	icon.setImageResource(R.drawable.file_extension_doc);
            else if (mime=="application/vnd.ms-excel")
            	icon.setImageResource(R.drawable.file_extension_xls);
            else if (mime=="application/pdf")
            	icon.setImageResource(R.drawable.file_extension_pdf);
            else if (mime=="application/zip")
            	icon.setImageResource(R.drawable.file_extension_zip);
            else if (mime=="application/rar")
            	icon.setImageResource(R.drawable.file_extension_rar);
            else if (mime=="application/tgz")
            	icon.setImageResource(R.drawable.file_extension_tgz);
            else if (mime=="image/jpeg")
                icon.setImageBitmap(GeneralImage.getResizedBitmap(file_path,GeneralConst.Icon32Width,GeneralConst.Icon32Height,GeneralConst.IconToSize));
            else if (mime=="image/png")
                icon.setImageBitmap(GeneralImage.getResizedBitmap(file_path,GeneralConst.Icon32Width,GeneralConst.Icon32Height,GeneralConst.IconToSize));
            else if (mime=="image/gif")
                icon.setImageBitmap(GeneralImage.getResizedBitmap(file_path,GeneralConst.Icon32Width,GeneralConst.Icon32Height,GeneralConst.IconToSize));
            else if (mime=="image/bmp")
            	icon.setImageResource(R.drawable.file_extension_bmp);
            else if (mime=="video/3gpp"){
                // 3GPP and MP4 rows show a frame from the video itself. JPEG, PNG and GIF rows
                // above show a scaled copy of the image, decoded each time a row is drawn.
                icon.setImageBitmap(getVideoFrame(file_path));
            }
            else if (mime=="video/mp4"){
                icon.setImageBitmap(getVideoFrame(file_path));
            }
            else if (mime=="video/flv"){
                icon.setImageResource(R.drawable.file_extension_flv);
            }
            else if (mime=="video/mp2"){
                icon.setImageResource(R.drawable.file_extension_mp2);
            }
            else if (mime=="video/mov"){
                icon.setImageResource(R.drawable.file_extension_mov);
            }
            else if (mime=="video/wmv"){
                icon.setImageResource(R.drawable.file_extension_wmv);
            }
            else if (mime=="video/mpg"){
                icon.setImageResource(R.drawable.file_extension_mpg);
            }
            else if (mime=="audio/wav"){
                icon.setImageResource(R.drawable.file_extension_wav);
            }

            else
           	    icon.setImageResource(R.drawable.files);
            
            TextView text = (TextView)convertView.findViewById(R.id.namefile);
            text.setText(nameFiles.get(position));
            
            text = (TextView)convertView.findViewById(R.id.sizefile);
            // The size column is empty for folders and "..", and shows a byte count for files.
            text.setText(sizeFiles.get(position));

            return convertView;
        }
    }

    private String getSDPath(){
        File mPath = null;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mPath = Environment.getExternalStorageDirectory();
        }
        // Null when external storage is not mounted.
        if (mPath == null) return null;
        return mPath.toString();
    }
    
    private String getRootDir(){
    	// Always returns the separator; the path it assigns is replaced by the caller's assignment
    	// of this return value.
    	String dat = File.separator;
    	path = getSDPath();
    	if (path==null) path = File.separator;
        return dat;
    }
    
    /**
     * Cuts at the last separator: "/sdcard/Music" gives "/sdcard". When that separator is the
     * first character, the result is "/": "/sdcard" gives "/", and "/" stays "/".
     */
    private String getParentDir(String Dir){
        int ind = Dir.lastIndexOf(File.separator);
        if (ind==0){
            Dir=File.separator;
        }
        else if (ind==Dir.length()){
            Dir = Dir.substring(0,Dir.length()-1);
            ind=Dir.lastIndexOf(File.separator);
        }
        
        String dat = Dir.substring(0,ind);
        
        // At a top-level path, the substring above is empty, so the root "/" is returned instead.
        if (ind==0) dat=Dir;
        
        return dat;
    } 
}
