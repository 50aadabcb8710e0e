/*
 * Builds the file menu dialog and wires its eight buttons to actions for save-as, loading,
 * sharing, example files, image export, new document, about and import. Most actions either send
 * Message.sync events or open another dialog. Loading and export first go through
 * State.context.checkPermissionsAndExecute, and their disk work runs inside the Runnable passed to
 * it. Loading configures FileBrowseDialog through its static fields, then parses the chosen SVG on
 * a worker thread and reports success or failure to the user.
 */
package plasma.editor.ver2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.io.File;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.dialogs.files.FileBrowseDialog;
import plasma.editor.ver2.menus.MenuActions;
import plasma.graphics.utils.Message;
import plasma.vector.editor.app.common.R;

public class FileDialog extends AbstractDialog{
	
	/**
	 * Asks for the dialog through the message bus with the BaseDialogs.FILE key and no extra
	 * argument, rather than constructing it here.
	 */
	public static void showDialog(){
		Message.sync("show_dialog", BaseDialogs.FILE, null);
	}

	/**
	 * Left empty because the buttons are wired once in init and the dialog keeps no per-show state
	 * to reset.
	 */
	@Override
	public void preShowInit(){
	}
	
	public FileDialog(Context context){
	        super(context);
	    }
	    
	@Override
	public void init (){
		// requestWindowFeature must be called before setContentView, because Android rejects
		// window features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file);
        
        Button exampleButton = findViewById(R.id.fileLoadExample);
        Button loadButton = findViewById(R.id.fileLoadExternal);
        Button saveButton = findViewById(R.id.fileSaveExternal);
        Button shareButton = findViewById(R.id.fileShare);
        Button renderButton = findViewById(R.id.fileRenderImage);
        Button newButton = findViewById(R.id.fileNew);
        Button aboutButton = findViewById(R.id.fileAbout);
        Button importButton = findViewById(R.id.fileImport);

        saveButton.setOnClickListener(new MenuActions.SaveFileAsAction(this));
		loadButton.setOnClickListener(loadFileListener);
		shareButton.setOnClickListener(new MenuActions.ShareFileAction());
		exampleButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FileLoadExampleDialog.showDialog();
			}
			
		});
		
		renderButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Exporting needs disk access, so the export dialog opens only from the Runnable
				// given to the permission check, with permissionsExplainDisk as the explanation
				// text.
				State.context.checkPermissionsAndExecute(R.string.permissionsExplainDisk, new Runnable(){
					public void run(){
						FileExportDialog.showDialog();
					}
				});
			}
			
		});
		
		

		newButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        
		         // A new document discards the current one, so a confirmation alert comes first;
		         // Cancel has a null listener and only dismisses the alert.
		         AlertDialog.Builder builder = new AlertDialog.Builder(FileDialog.this.getContext());
		         builder.setTitle(R.string.common_warning)
		         	.setIcon(android.R.drawable.ic_dialog_alert);
		         builder.setMessage(R.string.fileNewWarning);
		         builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
		         	public void onClick(DialogInterface dialog, int which) {
					    // The steps run in order: leave any entered group, create the new file,
					    // redraw, drop cached images, then clear undo so undo cannot step back
					    // into the old document. Finally close this dialog.
					    Message.sync("group_exit_top");
						Message.sync("new_file");
						Message.sync("view_invalidated");
						Message.sync("imagecache_invalidated");
						Message.sync("clear_undo");
						FileDialog.this.cancel();
		         	}
		         });

		         builder.setNegativeButton(R.string.common_cancel, null);
		         builder.create().show();
			}
		});

		aboutButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				HelpDialog.showDialog("about.html");
			}
			
		});
		
		// Import is enabled only when Config.isPro is set; a click asks the menu manager for the
		// pro import dialog and closes this one.
		importButton.setEnabled(Config.isPro);

		importButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Message.sync("instruction_to_processor_menu_manager", "show_pro_dialog", "import");
				FileDialog.this.cancel();
			}
			
		});
	}		
	
    /**
     * Load handler: it checks disk permission, lets the user browse for an SVG, then loads the
     * chosen file off the UI thread.
     */
    private SafeOnClickListener loadFileListener =  new SafeOnClickListener(){
    	
    	@Override
    	public void realOnClick(View v){
    		State.context.checkPermissionsAndExecute(R.string.permissionsExplainDisk, new Runnable(){
				public void run() {
					// FileBrowseDialog reads its setup from static fields, so these must be set
					// before showDialog: the title, the last used folder, read-only browsing and
					// SVG files only.
					FileBrowseDialog.titleResId = R.string.fileLoadTitle;
					FileBrowseDialog.currentFolder = new File(Config.fileSaveCurrentFolder);
					FileBrowseDialog.readonly = true;
					FileBrowseDialog.filterType = FileBrowseDialog.SHOW_SVG_FILES;
					FileBrowseDialog.showDialog(new Runnable(){

						public void run(){
							// This callback runs when browsing ends; chosen is false if the user
							// backed out, and then nothing is loaded.
							if(FileBrowseDialog.chosen){
								SimpleProgressDialog.showDialog(R.string.fileLoading);
								// Parsing runs on a new thread so the UI can show the progress
								// dialog meanwhile; screen updates go out as Message.sync events.
								Thread t = new Thread(new Runnable(){

									@Override
									public void run() {
									 	// Folder and name are joined with "/", e.g. folder
									 	// "/sdcard/docs" and name "a.svg" give
									 	// "/sdcard/docs/a.svg".
									 	String fullPath = FileBrowseDialog.currentFolder.getAbsolutePath() + "/" + FileBrowseDialog.chosenFileNameString;
									 	boolean success = State.current.svgReader.load(FileDialog.this.getContext(),fullPath);
									 	
							        	if(success){
							        		// On success the path becomes the current file name,
							        		// the view leaves any group, returns to base mode and
							        		// recenters, and the caches and view are refreshed;
							        		// storing the folder makes the next browse start
							        		// there.
							        		Config.currentFileName = fullPath;				            		
						                    Message.sync("group_exit_top");
						                    Message.sync("mode_changed", Modes.BASE);
						                    State.current.showViewPortCenter();
						                    Message.sync("imagecache_invalidated");
						            		Message.sync("view_invalidated");
						            		SimpleProgressDialog.close();
						            		SimpleAlertDialog.showDialog(R.string.fileLoadOk);
						            		Config.fileSaveCurrentFolder = FileBrowseDialog.currentFolder.getAbsolutePath();
						            		FileDialog.this.cancel();
							        	}
							        	else {
							        		SimpleProgressDialog.close();
								        	// The failure alert is built inside a runnable sent
								        	// with "post_runnable" instead of on this worker
								        	// thread.
								        	Message.sync("post_runnable", new Runnable() {
												@Override
												public void run() {
									            	AlertDialog.Builder builder = new AlertDialog.Builder(FileDialog.this.getContext());
									            	builder.setTitle(R.string.common_warning)
									            		.setIcon(android.R.drawable.ic_dialog_alert);
									            	builder.setMessage(R.string.fileSimplectorLoadError);
									            	builder.setPositiveButton(R.string.common_cancel, null);
									            	// The neutral button depends on the edition: without
									            	// pro it opens the store page for the pro app, with
									            	// pro it opens the import dialog.
									            	if (!Config.isPro)
									            		builder.setNeutralButton(R.string.msgBuySimplectorPro, new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																Message.sync("instruction_to_processor_activity", "external", 
																		"market://details?id=plasma.vector.editor.app.pro");
															}
														});
									            	else
									            		builder.setNeutralButton(R.string.file_import_title, new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog, int which) {
																Message.sync("instruction_to_processor_menu_manager", "show_pro_dialog", "import");
															}
														});
									            	
									            	builder.create().show();
												}
								        	});
							        	}							        	
									}
									
								});
								t.start();
							}
						}

					});	
				}
    		});
    	}
    };
	
}
