/*
 * Shows the list of apps excluded from closing, lets the user add to it through a multi-select
 * dialog of installed apps, and controls the closing service through a start button, an activate
 * switch and two switches for user and system apps. Exceptions are written to ExceptionAppDB by
 * ItemSelectionListenerImp, and refreshList then forces the loader so TargetAppsLoader's result
 * reaches TargetAppsAdapter. RunningAppsTask counts the apps that the current switches would
 * target, minus the exceptions, and writes the count into mAppsView. The close flags and the
 * activation flag live in App.settings() and are shared with the start button, the switches and
 * the task. Listener registration is paired by lifecycle: the prefs listener runs from onStart to
 * onStop, and EventBus delivery runs from onResume to onPause.
 */
package com.privenex.batmax.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.batmax.App;
import com.privenex.batmax.MainActivity;
import com.privenex.batmax.R;
import com.privenex.batmax.db.AppEntity;
import com.privenex.batmax.db.ExceptionAppDB;
import com.privenex.batmax.events.ExceptionListChangeddEvent;
import com.privenex.batmax.logic.IClientController;
import com.privenex.batmax.logic.ServerManager;
import com.privenex.batmax.logic.SystemUtil;
import com.privenex.batmax.permission.OverlayPermission;
import com.privenex.batmax.prefs.SettingsHelper;
import com.privenex.batmax.pro.ProHelper;
import com.privenex.batmax.shared.DividerItemDecoration;
import com.privenex.batmax.ui.listDialog.DefaultListDialog;
import com.privenex.batmax.ui.listDialog.Entry;
import com.privenex.batmax.utils.BasePrefsHelper;
import com.privenex.batmax.utils.FeatureUtil;
import com.privenex.batmax.utils.PermissionManager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives loader callbacks with a raw List, which is handed to the adapter without any check on
 * its element type.
 */
public class MainFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<List>
{

  /**
   * One id is used for initLoader, getLoader and destroyLoader, so all three refer to the same
   * loader.
   */
  protected static final int LOADER_ID = 1;

  /**
   * Application context, taken in onCreate before the factory and the selection listener are
   * built, because their constructors copy it from the fragment.
   */
  Context mContext;
  protected Handler mUiHandler;
  protected RecyclerView mListView;
  protected FloatingActionButton mAddBtn;
  protected DefaultListDialog mInstalledAppsDialog;

  protected TargetAppsAdapter mAdapter;
  protected InstalledAppsFactory mInstalledAppsFactory;
  protected ItemSelectionListenerImp mItemSelectionListener;
  


  /**
   * Both permission dialogs are created once in onCreate. They are hidden in onPause and dismissed
   * only in onDestroy, so the same instances are reused across resumes.
   */
  protected AppCompatDialog mRequestAccessibilityPermissionDialog;
  AppCompatDialog mRequestOverlayPermissionDialog;
  /**
   * The hosting activity cast in onCreate; a host that does not implement IClientController makes
   * that cast throw.
   */
  protected IClientController mClientController;

 /**
  * Found in the activity's layout rather than in this fragment's root, so that view must already
  * exist when initView runs.
  */
 SwitchCompat mActivateBtn;
 protected ImageView mStartBtn;
 ArcProgress mBatteryProgress;
 TextView mAppsView;

 /**
  * Holds the latest counting task so that readRunningApps can cancel it and detach it before
  * starting a new one.
  */
 RunningAppsTask mReadRunningAppsTask;

  public static String TAG = MainFragment.class.getSimpleName();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    LogHelper.log(TAG, "onCreate");

    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    mContext = getActivity().getApplicationContext();

    mUiHandler = new Handler();
    mInstalledAppsFactory = new InstalledAppsFactory(this);
    mItemSelectionListener = new ItemSelectionListenerImp(this);
    mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(this);
    mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(this);
    // The upgrade path for the system-apps switch goes through this controller.
    mClientController = (IClientController) getActivity();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {

    View root = inflater.inflate(R.layout.fragment_main,
      container, false);
    initView(root);

    return root;
  }

  protected void initView(View root)
  {

    mListView = root.findViewById(R.id.apps_list);
    mAddBtn = root.findViewById(R.id.add_btn);
    mStartBtn = root.findViewById(R.id.start_btn);

    final SwitchCompat userAppsSw = root.findViewById(R.id.user_apps_sw);
    SwitchCompat systemAppsSw = root.findViewById(R.id.system_apps_sw);
    // getActivity().findViewById returns the activity's view, not one from the inflated fragment
    // layout.
    mActivateBtn = getActivity().findViewById(R.id.activate_btn);

    mBatteryProgress = root.findViewById(R.id.progress);

    mAppsView = root.findViewById(R.id.apps_count);

    TextView list_title_txt = root.findViewById(R.id.list_title_txt);

    mAdapter = new TargetAppsAdapter(getActivity());

    mListView.setAdapter(mAdapter);
    mListView.setHasFixedSize(true);
    // Using the current context for the linear layout manager
    mListView.setLayoutManager(new LinearLayoutManager(mContext));
    mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    registerForContextMenu(mListView);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Small caps for the list title
      list_title_txt.setFontFeatureSettings("smcp");
    }


    mAddBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v)
      {
        selectApp();
      }
    });

    mStartBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v)
      {
        // Permissions are checked in order, overlay first and then accessibility, so each click
        // shows at most one dialog. Only when both are present can the action start.
        if (!OverlayPermission.hasOverlayPermissionGranted()) {
          mRequestOverlayPermissionDialog.show();
        } else if (!FeatureUtil.isAccessibilityServiceEnabled()) {
          mRequestAccessibilityPermissionDialog.show();
        } else {
          // If neither close flag is set, user apps are switched on first. setChecked(true) fires
          // the user switch's listener, which stores the flag again and recounts running apps.
          if (!App.settings().getCloseSystemApps() && !App.settings().getCloseUserApps()) {
            App.settings().setCloseUserApps(true);
            userAppsSw.setChecked(true);
          }
          ServerManager.startActions();
        }

      }
    });

    // Ensures at least one close flag is stored as on before the switches read their initial
    // state.
    if (!App.settings().getCloseSystemApps() && !App.settings().getCloseUserApps()) {
      App.settings().setCloseUserApps(true);
    }

    // Initial checked states are set before the listeners are attached, so restoring them writes
    // no settings and starts no count.
    userAppsSw.setChecked(App.settings().getCloseUserApps());
    // Without pro, the system switch is shown off whatever is stored; the stored flag itself is
    // left unchanged here.
    if (!App.isPro()) {
      systemAppsSw.setChecked(false);

    } else {
      systemAppsSw.setChecked(App.settings().getCloseSystemApps());

    }


    userAppsSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        App.settings().setCloseUserApps(isChecked);
        readRunningApps();
      }
    });

    systemAppsSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // A non-pro user turning the switch on gets the restriction alert with an upgrade action,
        // and the switch is reverted. The revert fires this listener again with false, which
        // stores false and recounts.
        if (isChecked && !App.isPro()) {
          ProHelper.alertProFeatureRestriction(getActivity(), new Runnable() {
            @Override
            public void run()
            {
              mClientController.upgrader().upgrade();
            }
          });
          buttonView.setChecked(false);
        } else {
          App.settings().setCloseSystemApps(isChecked);
          readRunningApps();
        }
      }
    });

    // The server is activated directly when the stored flag is on. Setting the checked state
    // before attaching the listener keeps it from being activated a second time.
    if (App.settings().getActivateServer()) {
      ServerManager.activate();
    }
    mActivateBtn.setChecked(App.settings().getActivateServer());
    mActivateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        // Activation needs both permissions. Reverting with setChecked(false) re-enters this
        // listener with false, which reaches the else branch and calls ServerManager.deactivate().
        if (isChecked && !OverlayPermission.hasOverlayPermissionGranted()) {
          mRequestOverlayPermissionDialog.show();
          buttonView.setChecked(false);

        } else if (isChecked
            && !FeatureUtil.isAccessibilityServiceEnabled()) {
          mRequestAccessibilityPermissionDialog.show();
          buttonView.setChecked(false);
        } else if (isChecked) {
          ServerManager.activate();
        } else {
          ServerManager.deactivate();
        }
      }
    });


    // A maximum of 100 lets the battery percentage be passed to setProgress unscaled.
    mBatteryProgress.setMax(100);

  }

  /**
   * Only reacts when activation turns off elsewhere, by unchecking the switch. That in turn fires
   * the switch listener, which deactivates. Turning the flag on does not check the switch here.
   */
  BasePrefsHelper.PrefsListener mPrefsListener = new BasePrefsHelper.PrefsListener()
  {
    @Override
    public void onPrefChanged(String key)
    {
      if (key.equals(SettingsHelper.KEY_PREF_ACTIVATE_SERVER)) {
        if (!SettingsHelper.i().getActivateServer() && mActivateBtn != null) {
          if (mActivateBtn.isChecked()) {
            mActivateBtn.setChecked(false);
          }
        }
      }

    }
  };

  /**
   * The sticky event is removed so that the next registerSticky in onResume does not deliver it
   * again; then the list reloads and the count is redone.
   */
  public void onEvent(ExceptionListChangeddEvent event) {
    EventBus.getDefault().removeStickyEvent(event);
    refreshList();
    readRunningApps();
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    LogHelper.log(TAG, "onActivityCreated");

    ((AppCompatActivity) getActivity()).getSupportActionBar();
    getActivity().setTitle(ProHelper.getAppTitle(mContext));

    // initLoader must come before refreshList, because refreshList looks the loader up by id and
    // only logs when it finds none.
    getLoaderManager().initLoader(LOADER_ID, null, this);

    refreshList();

    // When the activity is started with ACTION_CHECK_PERMISSIONS, the first missing permission's
    // dialog is shown at once; the boolean result is not used.
    Intent intent = getActivity().getIntent();
    if (intent != null) {
      String action = intent.getAction();
      if (MainActivity.ACTION_CHECK_PERMISSIONS.equals(action)) {
        checkCleanConstraints();
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    SettingsHelper.i().addPrefsListener(mPrefsListener);

    // Recounts on every start, because settings or exceptions may have changed while the fragment
    // was stopped.
    readRunningApps();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    LogHelper.log(TAG, "onResume");

    // Battery level is read once per resume and is not updated while the fragment stays resumed.
    mBatteryProgress.setProgress(SystemUtil.getBatteryPercentage());

    // The dialog from an earlier selectApp gets the selection listener attached again.
    if (mInstalledAppsDialog != null) {
      mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
    }

    // A sticky ExceptionListChangeddEvent posted while paused is delivered here on resume.
    EventBus.getDefault().registerSticky(this);
  }

  @Override
  public void onPause()
  {
    // Permission dialogs are hidden so they can be shown again. The installed-apps dialog is
    // dismissed because selectApp builds a new one each time.
    if (mRequestAccessibilityPermissionDialog.isShowing()) {
      mRequestAccessibilityPermissionDialog.hide();
    }
    if (mRequestOverlayPermissionDialog.isShowing()) {
      mRequestOverlayPermissionDialog.hide();
    }
    if (mInstalledAppsDialog != null && mInstalledAppsDialog.isShowing()) {
      mInstalledAppsDialog.dismiss();
    }
    super.onPause();
    LogHelper.log(TAG, "onPause");

    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    LogHelper.log(TAG, "onStop");
    SettingsHelper.i().removePrefsListener(mPrefsListener);
  }


  @Override
  public void onDestroy()
  {
    super.onDestroy();
    LogHelper.log(TAG, "onDestroy");
    mRequestAccessibilityPermissionDialog.dismiss();
    mRequestOverlayPermissionDialog.dismiss();
    getLoaderManager().destroyLoader(LOADER_ID);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.main_frag, menu);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {

    return super.onOptionsItemSelected(item);

  }

  /**
   * Returns true only when both overlay and accessibility permissions are present. Otherwise it
   * shows the dialog for the first missing one and returns false.
   */
  public boolean checkCleanConstraints()
  {
    boolean ok = false;
    if (!OverlayPermission.hasOverlayPermissionGranted()) {
      mRequestOverlayPermissionDialog.show();
    } else if (!FeatureUtil.isAccessibilityServiceEnabled()) {
      mRequestAccessibilityPermissionDialog.show();
    } else {
      ok = true;
    }
    return ok;
  }

  /**
   * True only while the fragment is attached to a live activity; selectApp uses it before showing
   * the dialog through the fragment manager.
   */
  boolean isUiAvailable()
  {
    Activity activity = getActivity();
    return activity != null && !activity.isFinishing()
        && !isDetached() && !isRemoving() && isAdded();
  }

  /******************************
   * LIST
   *****************************/
  protected static final Comparator ALPHA_COMPARATOR = new Comparator()
  {
    // The Collator is obtained once for the default locale at class initialisation, and entries
    // are ordered by title through it.
    private Collator sCollator = Collator.getInstance();

    @Override
    public int compare(Object object1, Object object2)
    {
      // Both arguments must be Entry; any other type makes the cast throw ClassCastException.
      return sCollator.compare(((Entry) object1).getTitle(),
        ((Entry) object2).getTitle());
    }
  };

  /**
   * Reloads through the existing loader. Before initLoader has run, nothing is reloaded and only a
   * log line is written.
   */
  protected void refreshList()
  {
    if (getLoaderManager().getLoader(LOADER_ID) != null)
      getLoaderManager().getLoader(LOADER_ID).forceLoad();
    else {
      LogHelper.log(TAG, "getLoader null");
    }
  }

  /**
   * A new dialog is built on every call with multiple selection. If the UI is unavailable it is
   * stored but not shown.
   */
  protected void selectApp()
  {

    int theme = ThemeHelper.getResourceId(getActivity(),
      R.attr.batmaxListDialogTheme);
    String title = mContext.getResources().getString(R.string.select_app);

    mInstalledAppsDialog = new DefaultListDialog(title,
      mInstalledAppsFactory);
    mInstalledAppsDialog.setTheme(theme);
    mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
    mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);
    if (isUiAvailable())
      mInstalledAppsDialog.show(getFragmentManager(), null);
  }

  /**
   * Stores an AppEntity for a non-null package and otherwise does nothing. It returns true in both
   * cases, so the loop in onItemsSelected never stops early.
   */
  protected boolean addApp(String packageName)
  {
    ExceptionAppDB.getAll().size();

    if (packageName != null) {
      AppEntity app = new AppEntity(packageName);
      ExceptionAppDB.add(app);

    }
    return true;
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args)
  {
    LogHelper.log("onCreateLoader");
    return new TargetAppsLoader(getActivity());
  }

  @Override
  public void onLoadFinished(Loader<List> loader,
      List data)
  {
    LogHelper.log("onLoadFinished");
    mAdapter.setData(data);
  }

  @Override
  public void onLoaderReset(Loader<List> loader)
  {
    mAdapter.setData(null);
  }


  /**
   * Posts to the handler created in onCreate, so each task is created and executed on that thread.
   * Any previous task is cancelled and its listener cleared, which stops a stale count from
   * overwriting mAppsView.
   */
  final void readRunningApps()
  {
    mUiHandler.post(new Runnable(){

      @Override
      public void run()
      {
        if(mReadRunningAppsTask != null)
        {
          mReadRunningAppsTask.cancel(true);
          mReadRunningAppsTask.setListener(null);
        }
        mReadRunningAppsTask = new RunningAppsTask();
        mReadRunningAppsTask.setListener(MainFragment.this);
        mReadRunningAppsTask.execute();
      }
    });


  }


  /**
   * Builds the entries for the installed-apps dialog. It holds the fragment through a
   * WeakReference and returns null icons or entries once the fragment is gone or detached.
   */
  static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {
    Context mContext;
    WeakReference mOuterPtr;

    public InstalledAppsFactory(MainFragment outer){
      mContext = outer.mContext;
      mOuterPtr = new WeakReference(outer);
    }

    @Override
    public Drawable buildIcon(Entry entry) {
      Drawable icon = null;
      MainFragment outer = (MainFragment)mOuterPtr.get();

      // Package names are the entry ids, so the icon is looked up by package.
      if(outer != null && outer.isAdded()) {
        String appPackage = (String)entry.getId();
        icon = PackageHelper.getAppIcon(outer.mContext, appPackage);
      }
      return icon;
    }

    @Override
    public Drawable buildEndIcon(Entry entry) {
      return null;
    }


    @Override
    public List buildEntries() {
      MainFragment outer = (MainFragment)mOuterPtr.get();
      if(outer == null || !outer.isAdded()) {
        return null;
      }

      List result =  new ArrayList<Entry>();

      List userApps = new ArrayList<Entry>();
      List systemApps = new ArrayList<Entry>();
      List<String> installedUserApps = SystemUtil.getUserApps(mContext, true);
      List<String> installedSystemApps = SystemUtil.getSystemApps(mContext, true);
      // Exception packages are copied into a list of strings so each installed package can be
      // tested with contains.
      List<AppEntity> exceptions = ExceptionAppDB.getAll();
      List<String>exceptionsPkgs = new ArrayList<String>();
      for(AppEntity appEntity : exceptions)
        exceptionsPkgs.add(appEntity.getPackage());

      Entry titleEntry = new Entry(mContext.getString(R.string.user_apps));
      result.add(titleEntry);
      for(int i=0; i< installedUserApps.size(); i++) {
        String pkg = installedUserApps.get(i);
        if(pkg != null && exceptionsPkgs.contains(pkg))
          continue;
        if(pkg != null ) {
          String label = PackageHelper.getAppLabel(mContext, pkg);
          if(label.isEmpty())
            label = pkg;
          userApps.add(new Entry(pkg, label));
        }
      }
      Collections.sort(userApps, MainFragment.ALPHA_COMPARATOR);
      result.addAll(userApps);

      titleEntry = new Entry(mContext.getString(R.string.system_apps));
      result.add(titleEntry);
      for(int i=0; i< installedSystemApps.size(); i++) {
        String pkg = installedSystemApps.get(i);
        if(pkg != null && exceptionsPkgs.contains(pkg))
          continue;
        if(pkg != null ) {
          String label = PackageHelper.getAppLabel(mContext, pkg);
          if(label.isEmpty())
            label = pkg;
          systemApps.add(new Entry(pkg, label));
        }
      }
      Collections.sort(systemApps, MainFragment.ALPHA_COMPARATOR);
      result.addAll(systemApps);

      return result;
    }
  }


  /**
   * Turns dialog selections into exceptions. Through its weak reference it ignores selections once
   * the fragment is gone, and it refreshes the list after adding.
   */
  static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener
  {
    Context mContext;
    WeakReference mOuterPtr;

    public ItemSelectionListenerImp(MainFragment outer)
    {
      mContext = outer.mContext;
      mOuterPtr = new WeakReference(outer);
    }

    @Override
    public void onItemSelected(Entry entry)
    {
      String appPackage = (String) entry.getId();
      LogHelper.log("onItemSelected " + appPackage);
      MainFragment mainFragment = (MainFragment) mOuterPtr.get();
      if (mainFragment == null || !mainFragment.isAdded())
        return;

      mainFragment.addApp(appPackage);
      mainFragment.refreshList();
    }

    @Override
    public void onItemsSelected(List entries)
    {
      LogHelper.log("onItemsSelected ");

      MainFragment mainFragment = (MainFragment) mOuterPtr.get();
      if (mainFragment == null || !mainFragment.isAdded())
        return;

      // Each selected package is added in turn, and the list is refreshed once after the loop
      // rather than per entry.
      for (Object entry : entries) {
        String appPackage = (String) ((Entry) entry).getId();
        if (mainFragment.addApp(appPackage) == false)
          break;
      }
      mainFragment.refreshList();
    }
  }


  /**
   * Counts target apps off the UI thread: the packages of each enabled category, minus exceptions.
   * Example: user apps [a, b], system apps [c] with both flags on and exception b give a count of
   * 2.
   */
  static class RunningAppsTask extends AsyncTask<Void, Void, Void>
  {
    
    /**
     * A strong reference to the fragment, cleared by readRunningApps when this task is replaced.
     */
    MainFragment listener;
    int appsCount = 0;
    public void setListener(MainFragment fragment)
    {
      listener = fragment;
    }

    @Override
    protected void onPreExecute()
    {
      if(listener != null) {
        // Shows 0 while the count is computed.
        listener.mAppsView.setText("0");
      }
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      List<String> list = new ArrayList<>();
      if(App.settings().getCloseUserApps())
        list.addAll(SystemUtil.getUserApps(App.getContext(), false));
      
      if(App.settings().getCloseSystemApps()) 
        list.addAll(SystemUtil.getSystemApps(App.getContext(), false));

      for(AppEntity app : ExceptionAppDB.getAll())
        {

          // remove(Object) deletes only the first match, so a package present in both category
          // lists would still be counted once.
          list.remove(app.getPackage());
        }
        appsCount = list.size();
      return null;
    }

    @Override
    protected void onPostExecute(Void res)
    {
      // Skips the update when the listener was cleared because a newer task replaced this one.
      if(listener != null)
         listener.mAppsView.setText(""+appsCount);
    }
  }


}
