/*
 * Boots the vector editor, keeps it running and connects it to the Android platform. onCreate
 * shows a placeholder layout and stores any ACTION_SEND content, then createInit runs the slow
 * setup on a worker thread and installs the editor view on the UI thread. Most features reach the
 * activity through Message events: dialogs, mail, links, error reports, billing and shutdown.
 * asyncDestroy saves the drawing, view matrix and config to be restored at the next start. Shared
 * content is imported only after asyncCreationDone is set, and permission-gated actions wait in a
 * queue keyed by request code.
 */
package plasma.vector.editor.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import plasma.editor.ver2.DonateItem;
import plasma.editor.ver2.DonateItem.ItemListener;
import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.Modes;
import plasma.editor.ver2.NoSelectionException;
import plasma.editor.ver2.PropertiesBasedSharedPreferences;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.Config;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.editor.ver2.dialogs.AbstractDialog;
import plasma.editor.ver2.dialogs.BaseDialogs;
import plasma.editor.ver2.dialogs.HelpDialog;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.utils.Message.EventListener;
import plasma.graphics.vectors.svg.SVGReader;
import plasma.graphics.vectors.svg.SVGWriter;

/**
 * Main application activity
 *
 */
public class VectorEditorActivity extends Activity {
   /**
    * Stays null until the UI-thread step of createInit builds it, so nothing may use it during
    * startup.
    */
   private InterfaceView view;
   /**
    * Assigned during the asynchronous init. While it is null, onCreateDialog falls back to the
    * default Activity behaviour.
    */
   private BaseDialogs dialogProvider;
   
   /**
    * Guards against repeated mail requests. It is set once a mail intent is scheduled, cleared
    * when that intent has run or on resume, and while it is true openMail ignores calls that are
    * not forced.
    */
   private boolean emailRequestSubmitted;
   /**
    * Works like emailRequestSubmitted, but guards openExternalLink.
    */
   private boolean openExtRequestSubmitted;
   
   /**
    * Stream URI from the last ACTION_SEND intent, kept until processSendIntent has handled it.
    */
   protected Uri sentContent;
   /**
    * sentMimeType is the type declared by the sender and is the last fallback when
    * processSendIntent resolves the type. sentText is only logged.
    */
   protected String sentMimeType,sentText;
   
   /**
    * Only non-null between onServiceConnected and onServiceDisconnected. Each billing method
    * checks it first and does nothing while it is null.
    */
   private IInAppBillingService gpService;
   /**
    * Receives the results of billing queries. It is set by initBilling, so the "init" donate
    * command must come before "get_list".
    */
   private DonateItem.ItemListener donateListener;
   
   /**
    * Set only on the UI thread once the editor view is laid out. Until then processSendIntent()
    * keeps any pending shared content instead of importing it.
    */
   protected boolean asyncCreationDone;
   /**
    * The same connection object goes to bindService in initBilling and to unbindService in
    * closeBilling. Its callbacks are the only place gpService changes.
    */
   private ServiceConnection billingConn=new ServiceConnection() {
      @Override
      public void onServiceDisconnected(final ComponentName serviceObj) {
         Log.d("Donate", "Service disconnected");
         gpService=null;
      }

      @Override
      public void onServiceConnected(final ComponentName serviceObj, final IBinder binder) {
         Log.d("Donate", "Service connected");
         gpService=IInAppBillingService.Stub.asInterface(binder);
      }
   };
   
   /**
    * Runs the slow setup off the UI thread, then builds the view on the UI thread, where views
    * must be created. A third step waits for layout, then centres the viewport, checks the version
    * and imports pending shared content.
    */
   protected void createInit(){
      Thread initThread=new Thread(new Runnable() {
         @Override public void run() {
            onCreateAsyncInitSequence();
            
            runOnUiThread(new Runnable() {
               @Override public void run() {
                  view=interfaceViewInstance();
                  setContentView(view);
                  // Puts listeners into base mode once the view exists and can react to it.
                  Message.sync("mode_changed",Modes.BASE);
                  // Centring and imports measure the editor view, so they wait for its first
                  // layout.
                  view.post(new Runnable() {
                     @Override public void run() {
                        State.current.showViewPortCenter();
                        
                        checkVersion();
                        
                        // The flag must be set before processSendIntent(), which does nothing
                        // while it is false; content shared during startup waits here until the
                        // view is laid out.
                        asyncCreationDone=true;
                        processSendIntent();
                     }
                  });
               }
            });
         }
      });
      
      // Only errors thrown on the worker thread itself, which come from onCreateAsyncInitSequence,
      // reach this handler. The runnables posted to the UI thread run elsewhere. storeError shows
      // its dialog through runOnUiThread, so calling it from here is allowed.
      initThread.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
         public void uncaughtException(Thread thread, Throwable ex) {
            storeError(ex);
         }
      });
      
      initThread.start();
   }
   
   /**
    * Runs on every resume. On the first start it usually runs before the asynchronous init has
    * finished, so its processSendIntent call does nothing and the import is left to createInit. On
    * later resumes it imports content that onNewIntent stored.
    */
   protected void resumeInit(){
      emailRequestSubmitted=false;
      openExtRequestSubmitted=false;
      
      // Points the shared editor state at this activity before any resume listener runs.
      State.init(this);
      
      Message.sync("app_resume");
      
      processSendIntent();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      Log.i("MAIN","onCreate ["+this+"]");
      super.onCreate(savedInstanceState);
      try{
         // Placeholder shown until createInit replaces it with the editor view.
         setContentView(R.layout.starting);
         
         // The shared content is stored before init starts, so it is ready when the view finishes
         // layout.
         preProcessSendIntent(getIntent());
         
         createInit();
      } catch(Throwable tr){
         // Any failure during startup becomes an error report instead of a crash.
         storeError(tr);
      }
   }
   
   @Override
   protected void onNewIntent(Intent intent) {
      Log.i("MAIN","onNewIntent ["+this+"], ["+intent+"]");
      // Only stores the content. Android resumes the activity after delivering a new intent, and
      // resumeInit then imports it.
      preProcessSendIntent(intent);
   }
   
   @Override
   protected void onStart() {
      Log.i("MAIN","onStart ["+this+"]");
      super.onStart();
   }
   
   protected void preProcessSendIntent(Intent intent){
      // Cleared first, so an intent that is not a send also drops content that has not been
      // imported yet.
      sentContent=null;
      sentText=null;
      sentMimeType=null;
      
      if(intent!=null){
         String action = intent.getAction();
         String type = intent.getType();

         // Only a send with a declared type is accepted. If it has no EXTRA_STREAM, sentContent
         // stays null and nothing is imported.
         if (Intent.ACTION_SEND.equals(action) && type != null) {
            sentContent=intent.getParcelableExtra(Intent.EXTRA_STREAM);
            sentText=intent.getStringExtra(Intent.EXTRA_TEXT);
            sentMimeType=type;
         }
      }
   }
   
   private void logSharedContent(Uri uri){
      File cacheDir=State.context.getExternalCacheDir();
      File tmpFile=new File(cacheDir.getAbsolutePath()+"/tmpDir/data.dat");
      tmpFile.getParentFile().mkdirs();
      
      try{
         FileOutputStream fos=new FileOutputStream(tmpFile);
         InputStream is=getContentResolver().openInputStream(uri);
         
         byte[] buff=new byte[2048];
         while(true){
            int n=is.read(buff);
            if(n<=0) break;
            fos.write(buff, 0, n);
         }
         
         is.close();
         fos.close();
         
         Log.i("XXXX", "done ["+tmpFile+"]");
      } catch(Exception ex){
         Log.e("XXXX", "error ["+tmpFile+"]",ex);
      }
   }
   
   /**
    * Chooses the import route for sentContent. For file URIs it first derives the MIME type from
    * the extension, then asks the ContentResolver, then uses the type the sender declared. For
    * example, a content URI the resolver cannot type, sent as "image/png", goes to import_image.
    * Before asyncCreationDone is set, nothing happens and the content is kept.
    */
   protected void processSendIntent(){
      if(asyncCreationDone){
         if(sentContent!=null){
            String mime=null;
            
            if(sentContent.getScheme().startsWith("file")){ //For file URIs derive the mime type from the extension
               String fileName=sentContent.getPath();
               String extension=MimeTypeMap.getFileExtensionFromUrl(fileName);
               
               if(extension!=null){
                  mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
               }
            }
            
            if(mime==null){
               mime=getContentResolver().getType(sentContent);
            }
            
            // The type declared by the sender is used only when neither lookup gave a result.
            mime=(mime==null)?sentMimeType:mime;
            
            Log.i("MAIN","processSendIntent ["+mime+"] in [" + sentContent + "] txt ["+sentText+"] resolved mime ["+mime+"]");
            if(Config.fileLog)
               FileLog.d("processSendIntent ["+mime+"] in [" + sentContent + "] txt ["+sentText+"] resolved mime ["+mime+"]");

            // SVG must be tested first. "image/svg+xml" also starts with "image/", so it would
            // otherwise be sent to the bitmap import.
            if(mime!=null&&"image/svg+xml".equals(mime)){
               Message.sync("import_svg",sentContent);
            } else if(mime!=null&&mime.startsWith("image/")){
               Message.sync("import_image",sentContent);
            } else{
               Log.i("MAIN","processSendIntent Unrecognized mime ["+mime+"] in [" + sentContent + "], try to load as svg");
               
               Toast toast=Toast.makeText(this, R.string.shareImportUnrecognized, Toast.LENGTH_SHORT);
               toast.show();
            }
         }
         // Cleared whatever the outcome, including unrecognised types, so the same content is not
         // imported again on the next resume.
         sentContent=null;
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      try{
         resumeInit();
      } catch(Throwable tr){
         storeError(tr);
      }
   }
   
   /**
    * Opens the URL after a 200 ms delay. Further calls are ignored until that attempt finishes,
    * unless force is set. If no app can open it, an error dialog is shown instead. The finally
    * block clears the flag again, whether the attempt worked or not.
    */
   private void openExternalLink(final String url,boolean force){
      if(force)
         openExtRequestSubmitted=false;
      
      if(!openExtRequestSubmitted){
         Handler handler=new Handler();
         
         handler.postDelayed(new Runnable() {
            @Override public void run() {
               try{
                  Intent intent=new Intent(Intent.ACTION_VIEW);
   
                  intent.setData(Uri.parse(url));
                  
                  startActivity(intent);
               } catch(Throwable tr){
                  Builder builder=new Builder(VectorEditorActivity.this);
                  builder.setMessage(R.string.error_open_browser);
                  builder.setTitle(R.string.generic_error_title);
                  builder.setPositiveButton(R.string.common_ok, null);
                  
                  builder.create().show();
               } finally{
                  openExtRequestSubmitted=false;
               }
            }
         },200);
      }
      
      // Set after scheduling, and also when the call was ignored, so the flag stays raised until
      // the pending runnable clears it.
      openExtRequestSubmitted=true;
   }
   
   private void openMail(final String mail,final String subject,final String text,final String fileName,boolean force){
      if(force)
         emailRequestSubmitted=false;
      
      if(!emailRequestSubmitted){
         Handler handler=new Handler();
         handler.postDelayed(new Runnable() {
            @Override public void run() {
               try{
                  Intent i =new Intent(Intent.ACTION_SEND);
                  i.setType("text/plain").
                    putExtra(Intent.EXTRA_EMAIL, new String []{mail});
   
                  i.putExtra(Intent.EXTRA_SUBJECT, subject);
                  i.putExtra(Intent.EXTRA_TEXT, text);
                  
                  if(fileName!=null){
                     File f=new File(fileName);
                     if(f.exists()&&f.canRead()){
                        Uri uri=Uri.parse("file://"+f.getAbsoluteFile());
                        i.putExtra(Intent.EXTRA_STREAM, uri);
                     }
                  }
               
                  startActivity(i);
               } catch(Throwable tr){
                  Builder builder=new Builder(VectorEditorActivity.this);
                  builder.setMessage(R.string.error_open_mail);
                  builder.setTitle(R.string.generic_error_title);
                  builder.setPositiveButton(R.string.common_ok, null);
                  
                  builder.create().show();
               } finally{
                  emailRequestSubmitted=false;
               }
            }
         },200);
      }
      
      emailRequestSubmitted=true;
   }
   
   /**
    * Runs on the init worker thread. It registers listeners first, so events sent during the rest
    * of startup are handled. It then loads the config, restores the view matrix and creates the
    * SVG reader and writer. Last, it reloads the drawing that asyncDestroy saved.
    */
   protected void onCreateAsyncInitSequence(){
      Message.addEventListener("app_destroy", new EventListener() {
         @Override public void event(Object... args) {
            asyncDestroy();
         }
      });
      
      // Posts the process kill through a UI-thread Handler, so work already queued on the UI
      // thread runs before the process ends.
      Message.addEventListener("app_kill", new EventListener() {
         @Override
         public void event(Object... args) {
            runOnUiThread(new Runnable(){
               @Override public void run(){
                  Handler handler=new Handler();
                  handler.post(new Runnable() {
                     public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                     }
                  });
               }
            });
         }
      });
      
      // args[0] names the command, and the arguments that follow depend on it. Each command string
      // is tested on its own. A command this code does not recognise is ignored.
      Message.addEventListener("instruction_to_processor_activity", new EventListener() {
         @Override public void event(Object... args) {
            if("save_config".equals(args[0]))
               Config.save(VectorEditorActivity.this);
            if("external".equals(args[0])){
               openExternalLink((String)args[1],false);
            }
            if("mail".equals(args[0])){
               // Default recipient and subject. Each later position in args replaces a default
               // only if it is present and non-null, so ("mail", null, "Hi") keeps the default
               // address and uses the subject "Hi".
               String mail="feedback@mail.example"; //Fallback
               String subj=Config.longAppName;
               String text="";
               String attach=null;
               
               if(args.length>1&&args[1]!=null)
                  mail=args[1].toString();
               if(args.length>2&&args[2]!=null)
                  subj=args[2].toString();
               if(args.length>3&&args[3]!=null)
                  text=args[3].toString();
               if(args.length>4&&args[4]!=null)
                  attach=args[4].toString();
               
               openMail(mail,subj,text,attach,false);
            }
            if("error".equals(args[0])){
               storeError((Throwable)args[1]);
            }
            // args[1] selects the billing step. For "init" and "purchase", args[2] carries the
            // listener or the item.
            if("donate".equals(args[0])){
               if("init".equals(args[1]))
                  initBilling((ItemListener)args[2]);
               else if("get_list".equals(args[1]))
                  createDonateItemsList();
               else if("purchase".equals(args[1]))
                  proceedWithDonation((DonateItem)args[2]);
            }
         }
      });
      
      // args[0] is the dialog id and an optional args[1] Runnable is its callback. The callback is
      // stored under "dialog-<id>" before showDialog is called, because onPrepareDialog reads it
      // back from there. If no Runnable is passed, null is stored, which replaces any earlier
      // callback.
      Message.addEventListener("show_dialog", new EventListener() {
         @Override public void event(Object... args) {
            final int dialogId=((Number)args[0]).intValue();
            
            Runnable callback=null;
            if(args.length>1&&args[1] instanceof Runnable)
               callback=(Runnable)args[1];
            
            Message.getMessagesForSubscriber("dialog-"+dialogId).put("callback", callback);
            
            runOnUiThread(new Runnable() {
               public void run() {
                  // Does not show the dialog if the activity is already finishing.
                  if(!isFinishing())
                     showDialog(dialogId);
               }
            });
         }
      });
      
      // Created only here, so dialogs requested earlier are handled by the default Activity
      // behaviour.
      dialogProvider=dialogProviderInstance();
      
      // If loading the config fails, Config is filled from a new empty
      // PropertiesBasedSharedPreferences and the failure is reported.
      try{
         Config.init(this);
      } catch(Throwable tr){
         Log.e("Activity","Unable to load configuration",tr);
         
         PropertiesBasedSharedPreferences sp=new PropertiesBasedSharedPreferences();
         Config.read(sp);
         
         storeError(tr);
      }
      
      // The matrix is restored only if exactly nine values were saved, the 3x3 layout that
      // asyncDestroy writes with getValues.
      if(ControlsConfig.state_transform_matrix!=null&&ControlsConfig.state_transform_matrix.length==9){
         State.current.matrix_transform.setValues(ControlsConfig.state_transform_matrix);
         State.current.refreshCurrentMatrix();
      }
      
      State.current.svgReader=svgReaderInstance();
      State.current.svgWriter=svgWriterInstance();
      
      // Reloads the drawing that asyncDestroy wrote to the same cache path.
      State.current.svgReader.load(this, getCacheDir().getAbsolutePath()+"/tmp.svg");
      
      if(Config.fileLog)
         runOnUiThread(new Runnable() {
            public void run() {
               Builder builder=new Builder(VectorEditorActivity.this);
               builder.setMessage(R.string.sys_settings_logFileName_warn);
               builder.setTitle(R.string.common_warning);
               builder.setPositiveButton(R.string.common_ok, null);
               
               builder.create().show();
            }
         });
   }
   
   /**
    * Factory methods that subclasses can override to supply their own reader, writer, view or
    * dialog set.
    */
   protected SVGReader svgReaderInstance(){
      return new SVGReader();
   }
   
   protected SVGWriter svgWriterInstance(){
      return new SVGWriter();
   }
   
   protected InterfaceView interfaceViewInstance(){
      return new InterfaceView(this);
   }
   
   protected BaseDialogs dialogProviderInstance(){
      return new BaseDialogs();
   }
   
   /**
    * The legacy showDialog caches each created dialog by id, so init() runs once per id and
    * preShowInit() runs on every show. Any non-null dialog from the provider is cast to
    * AbstractDialog.
    */
   @Override protected Dialog onCreateDialog(int id) {
      Dialog dialog=null;
      if(dialogProvider!=null){
         dialog=dialogProvider.create(id, this);
         if(dialog!=null){
            ((AbstractDialog)dialog).init();
         }
      }
      return (dialog!=null)?dialog:super.onCreateDialog(id);
   }
   
   /**
    * Attaches the callback that the show_dialog listener stored for this id. That may be null when
    * none was given.
    */
   @Override protected void onPrepareDialog(int id, Dialog dialog) {
      if(dialog instanceof AbstractDialog){
         ((AbstractDialog)dialog).preShowInit();
         ((AbstractDialog)dialog).callBackListener=(Runnable)Message.getMessagesForSubscriber("dialog-"+id).get("callback");
      }
      super.onPrepareDialog(id,dialog);
   }
   
   /**
    * Triggered by app_destroy, by onDestroy and by the exit confirmation. It shows the
    * placeholder, then on a worker thread saves the drawing and matrix, saves the config, unbinds
    * billing and closes the file log. It broadcasts app_kill last, because that ends the process.
    */
   protected void asyncDestroy(){
      runOnUiThread(new Runnable() {
         public void run() {
            setContentView(R.layout.starting);
         }
      });
      
      Thread stopThread=new Thread(new Runnable() {
         @Override public void run() {
            State.current.svgWriter.write(getCacheDir().getAbsolutePath()+"/tmp.svg");
            
            // Each time a new nine-element array is made for Matrix.getValues to fill, which the
            // startup check then expects.
            ControlsConfig.state_transform_matrix=new float[9];
            State.current.matrix_transform.getValues(ControlsConfig.state_transform_matrix);
            
            Config.save(VectorEditorActivity.this);
            
            closeBilling();
            
            FileLog.close();

            Message.sync("app_pause");
            Message.sync("app_kill");
         }
      });
      stopThread.start();
   }
   
   @Override protected void onDestroy() {
      super.onDestroy();
      asyncDestroy();
   }
   
   @Override protected void onStop() {
      super.onStop();
   }

   @Override protected void onPause() {
      super.onPause();
      
      // Lets listeners react to the pause. asyncDestroy sends the same event before it kills the
      // process.
      Message.sync("app_pause");
   }
   
   /**
    * Compares the installed versionName with the stored one. When they differ, it opens the about
    * page once and records the new version. For example, stored "1.0" and installed "1.1" shows
    * the help page and sets appVersion to "1.1", which is saved with the config later. Errors are
    * only written to the file log.
    */
   protected void checkVersion(){
      try{
         PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
         String ver=pi.versionName;
         
         if(!ver.equals(Config.appVersion)){
            HelpDialog.showDialog("about.html#"+((Config.isPro)?"proVersion":"baseVersion"));
            
            Config.appVersion=ver;
         }
      } catch(Exception ex){
         if(Config.fileLog)
            FileLog.d("unable to check version", ex);
      }
   }
   
   /**
    * Editor state gets the key first, and the default handling runs only if the state does not
    * consume it.
    */
   @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
      return (State.current.processKey(keyCode, event))?true:super.onKeyUp(keyCode, event);
   }
   
   /**
    * Keys the editor does not consume go to the back-button logic. Action 0 asks for confirmation
    * and then runs asyncDestroy. Action 1 goes to the home screen and leaves the activity alive.
    * Other values, and all other keys, go to the default handling.
    */
   @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean result=true;
      if(!State.current.processKey(keyCode, event)){
         if(keyCode==KeyEvent.KEYCODE_BACK){
            if(ControlsConfig.backButtonAction==0){
               Builder builder=new Builder(VectorEditorActivity.this);
               builder.setTitle(R.string.common_warning);
               builder.setPositiveButton(R.string.common_yes, new OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                     asyncDestroy();
                  }
               });
               builder.setNegativeButton(R.string.common_no, new OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                  }
               });
               builder.setMessage(R.string.exitConfirmation);
               
               builder.create().show();
               return result;
            } else if(ControlsConfig.backButtonAction==1){
               Intent startMain=new Intent(Intent.ACTION_MAIN);
               startMain.addCategory(Intent.CATEGORY_HOME);
               startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               
               startActivity(startMain);
               return result;
            }
         }
         result=super.onKeyDown(keyCode, event);
      }
      return result;
   }
   
   /**
    * Central error sink. A NoSelectionException only resets the mode. Any other error becomes a
    * report with device, display, app and editor-state details plus the stack trace. A dialog then
    * offers to email the report. If building the report fails, that failure is only written to the
    * file log.
    */
   private void storeError(final Throwable tr){
      if(Config.fileLog)
         FileLog.d("uncaught error", tr);
      
      if(tr instanceof NoSelectionException){
         //Selection failed during asynchronous tap processing: reset the mode instead of reporting an error
         if(Config.fileLog)
            FileLog.d("Special case of asynchronous tap event processing");
         
         // A failed selection in video mode returns to the video base mode rather than the normal
         // one.
         if(State.current.currentMode.isVideoMode()){
            Message.sync("mode_changed",Modes.VIDEO_BASE);
         } else {
            Message.sync("mode_changed",Modes.BASE);
         }
         
         return;
      }
      
      try{
         ByteArrayOutputStream baos=new ByteArrayOutputStream();
         PrintStream ps=new PrintStream(baos);
         
         Resources res=getResources();
         ps.println("====================\n");
         ps.println("SDK code:"+Build.VERSION.SDK);
         ps.println("SDK name:"+Build.VERSION.CODENAME);
         ps.println("BRAND:"+Build.BRAND);
         ps.println("DEVICE:"+Build.DEVICE);
         ps.println("MANUFACTURER:"+Build.MANUFACTURER);
         ps.println("MODEL:"+Build.MODEL);
         ps.println("PRODUCT:"+Build.PRODUCT);
         
         Display d=getWindowManager().getDefaultDisplay();
         DisplayMetrics dm=new DisplayMetrics();
         d.getMetrics(dm);
         ps.println("DISPLAY dpi:"+dm.densityDpi);
         ps.println("DISPLAY width:"+dm.widthPixels);
         ps.println("DISPLAY height:"+dm.heightPixels);
         ps.println("DISPLAY scale:"+dm.density);
         
         PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
         ps.println("APP:"+pi.packageName);
         ps.println("VER code:"+pi.versionCode);
         ps.println("VER name:"+pi.versionName);
         
         ps.println("Current mode:"+State.current.currentMode);
         ps.println("Previous mode:"+State.current.previousMode);
         ps.println("Current scale:"+State.current.scale);
         
         ps.println("Thread name:"+Thread.currentThread().getName());
         
         tr.printStackTrace(ps);
         
         ps.println("\n====================\n");
         ps.println(res.getString(R.string.generic_error_details));
         ps.flush();
         
         final String errorMessage=baos.toString();
         
         runOnUiThread(new Runnable() {
            public void run() {
               Builder builder=new Builder(VectorEditorActivity.this);
               builder.setMessage(R.string.generic_error);
               builder.setTitle(R.string.generic_error_title);
               builder.setPositiveButton(R.string.generic_error_send, new OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                     // Forced, so an earlier mail request that is still pending cannot block the
                     // error report.
                     openMail("feedback@mail.example", "[ERROR] "+Config.longAppName, errorMessage, null, true);
                  }
               });
               builder.setNegativeButton(R.string.generic_error_skip, new OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                  }
               });
               builder.setOnCancelListener(new OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                     // Cancelling the error dialog also returns the editor to base mode.
                     Message.sync("mode_changed",Modes.BASE);
                  }
               });
               
               builder.create().show();
            }
         });
         
         baos.close();
      } catch(Throwable ex){
         if(Config.fileLog)
            FileLog.d("Unable to report an error", ex);
      }
   }

   /**
    * Queries the billing service for a fixed list of product ids on a worker thread, using API
    * version 3. On response code 0, the listener gets onStartSearch, one onItemFound for each
    * returned JSON entry, then onStopSearch. On any other code it gets no call.
    */
   private void createDonateItemsList(){
      if(gpService!=null){
         Thread t=new Thread(new Runnable() {

            @Override
            public void run() {
               Log.d("Donate", "Load list of donate options");

               ArrayList<String> idList=new ArrayList<>();
               idList.add("donate_001");
               idList.add("donate_002");
               idList.add("donate_003");
               idList.add("donate_005");
               idList.add("donate_010");
               idList.add("donate_025");
               idList.add("donate_050");
               
               Bundle queryList=new Bundle();
               queryList.putStringArrayList("ITEM_ID_LIST", idList);
               
               Log.d("Donate", "request result for id list ["+idList+"]");
               
               try{
                  String packName=getPackageName();
                  
                  Bundle details=gpService.getSkuDetails(3, packName, "inapp", queryList);
                  int code=details.getInt("RESPONSE_CODE");
                  Log.d("Donate", "request result for package ["+packName+"] "+code);
                  
                  if(code==0){
                     donateListener.onStartSearch();
                     ArrayList<String> responseList=details.getStringArrayList("DETAILS_LIST");

                     for (String response : responseList) {
                        Log.d("Donate", "product: " + response);
                        
                        JSONObject object=new JSONObject(response);
                        String id=object.getString("productId");
                        String price=object.getString("price");
                        String title=object.getString("title");
                        
                        donateListener.onItemFound(new DonateItem(id, title, price));
                     }
                     donateListener.onStopSearch();
                  }
               } catch(Exception ex){
                  Log.e("Donate", "unable to get products", ex);
               }
            }
         });
         
         t.start();
      }
   }
   
   /**
    * onServiceFound reports only whether binding started. gpService arrives later in
    * onServiceConnected, so "get_list" sent right after "init" may find it still null and do
    * nothing.
    */
   private void initBilling(ItemListener donateListener){
      this.donateListener=donateListener;
      
      Intent serviceIntent=new Intent("com.android.vending.billing.InAppBillingService.BIND");
      serviceIntent.setPackage("com.android.vending");
      boolean result=bindService(serviceIntent, billingConn, Context.BIND_AUTO_CREATE);
      Log.d("Donate", "billing APIs found ["+result+"]");
      
      donateListener.onServiceFound(result);
   }
   
   /**
    * Asks for a buy intent and starts it with request code 22001. onActivityResult matches that
    * code to finish the purchase.
    */
   private void proceedWithDonation(final DonateItem item){
      if(gpService!=null){
         Thread t=new Thread(new Runnable() {
            @Override public void run() {
               Log.d("Donate", "about to request billing ["+item+"]");
               try{
                  Bundle buyIntent=gpService.getBuyIntent(3, getPackageName(), item.id, "inapp", "developerPayload");
                  int code=buyIntent.getInt("RESPONSE_CODE");
                  
                  Log.d("Donate", "code ["+code+"]");
                  if(code==0){
                     PendingIntent pendingIntent=buyIntent.getParcelable("BUY_INTENT");
                     startIntentSenderForResult(pendingIntent.getIntentSender(), 22001, new Intent(), 0,0,0);
                  }
               } catch(Exception ex){
                  Log.e("Donate", "unable to donate", ex);
               }
            }
         });
         t.start();
      }
   }
   
   /**
    * Runs only while billing is bound. For a successful 22001 purchase, it thanks the user on the
    * UI thread, then consumes the purchase by its token, which lets the same donation be bought
    * again.
    */
   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      if(gpService!=null){
         Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
               Log.d("Donate", "requestCode ["+requestCode+"], resultCode ["+resultCode+"]");
               
               if(requestCode==22001){
                  int responseCode=data.getIntExtra("RESPONSE_CODE", 0);
                  String purchaseData=data.getStringExtra("INAPP_PURCHASE_DATA");
                  String dataSignature=data.getStringExtra("INAPP_DATA_SIGNATURE");
                        
                  Log.d("Donate", "buy responseCode ["+responseCode+"]");
                  
                  if(resultCode==RESULT_OK){
                     runOnUiThread(new Runnable() {
                        @Override public void run() {
                           Toast toast=Toast.makeText(VectorEditorActivity.this, R.string.donate_thanks, Toast.LENGTH_SHORT);
                           toast.show();
                        }
                     });
                     
                     try{
                        JSONObject jo=new JSONObject(purchaseData);
                        String orderId=jo.getString("orderId");
                        String token=jo.getString("purchaseToken");
                        String payload=jo.getString("developerPayload");
                        Log.d("Donate", "about to consume purchase");
                        
                        int response=gpService.consumePurchase(3, getPackageName(), token);
                        Log.d("Donate", "consume response code "+response);
                     } catch(Exception ex){
                        Log.e("Donate", "unable to donate", ex);
                     }
                  }
               }
            }
         });
         t.start();
      }
   }
   
   /**
    * Unbinds only while gpService is set, so it does nothing when billing was never connected.
    */
   private void closeBilling(){
      Log.d("Donate", "On destroy");
      if(gpService!=null){
         Log.d("Donate", "Unbind service");
         unbindService(billingConn);
      }
   }
   
   /**
    * Maps the explanation string id to the permission it stands for. Only the disk explanation is
    * mapped, and any other id gives null.
    */
   private String getPermissionString(int code){
      String result=null;
      if(R.string.permissionsExplainDisk==code){
         result=android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
      }
      return result;
   }
   
   /**
    * Request code for the next permission request. It increases with each request, so every queued
    * action has its own key.
    */
   private int permissionCode;
   private Map<Integer,Runnable> permissionQueue=new HashMap<Integer, Runnable>();
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
      // Removing the entry makes each action run at most once. Codes with nothing queued are
      // ignored.
      Runnable action=permissionQueue.remove(Integer.valueOf(requestCode));
       
      Log.i("MAIN","onRequestPermissionsResult "+Integer.toHexString(requestCode)+", action "+action+", grantResults="+Arrays.toString(grantResults));

      if(action!=null){
         // The action runs only if every result is a grant. An empty grantResults array means the
         // request was cancelled, and the action is dropped.
         if(grantResults.length==0){
            return;
         }
         for(int grantResult : grantResults){
            if(grantResult != PackageManager.PERMISSION_GRANTED){
               return;
            }
         }
         
         action.run();
      }
   }
   
   /**
    * Shows the rationale dialog when Android asks for one. Its OK button calls this method again
    * with dontExplain set, so the second pass goes straight to the request. Dismissing the dialog
    * any other way queues nothing.
    */
   private void requestDiskPermissions(boolean dontExplain,final int permissionResourceCode,final String permissionString,final Runnable action){
      if(!dontExplain&&ActivityCompat.shouldShowRequestPermissionRationale(this, permissionString)){
         Log.i("MAIN","requestDiskPermissions should explain");
         
         AlertDialog.Builder builder=new AlertDialog.Builder(this);
         builder.setMessage(permissionResourceCode);
         builder.setTitle(R.string.common_warning);
         builder.setPositiveButton(R.string.common_ok, new AlertDialog.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
               requestDiskPermissions(true,permissionResourceCode,permissionString,action);
            }
         });
         
         builder.show();
      } else{
         Log.i("MAIN","requestDiskPermissions just request");
         permissionQueue.put(permissionCode, action);
         // Post-increment makes the key in the queue equal the code sent. With permissionCode at
         // 0, the action is stored under 0, the request uses 0, and the field becomes 1.
         ActivityCompat.requestPermissions(VectorEditorActivity.this,new String[]{permissionString},permissionCode++);
      }
   }
   
   /**
    * Runs the action at once if the permission is already granted. Otherwise it runs later, from
    * onRequestPermissionsResult, and only if every result is a grant.
    */
   public void checkPermissionsAndExecute(int permissionResourceCode,Runnable action){
      String permissionString=getPermissionString(permissionResourceCode);
      int check=ContextCompat.checkSelfPermission(this, permissionString);
      boolean result=(check==PackageManager.PERMISSION_GRANTED);
      
      Log.i("MAIN","checkDiskPermissions "+permissionString+" permissions check ["+result+"]");
      
      if(result)
         action.run();
      else
         requestDiskPermissions(false, permissionResourceCode, permissionString, action);
   }
}
