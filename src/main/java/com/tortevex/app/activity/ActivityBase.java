/*
 * Builds the shared screen frame that other activities extend: a transparent overlay action bar, a
 * left navigation drawer and a content frame that holds one fragment. `refresh()` calls
 * `setContentView` on the base layout and then looks up the action bar and drawer views in it.
 * `initMenuItems()` builds the list of `MenuItemDescriptor` entries from the current car and
 * demo-mode state. `IconListAdapter` draws that list, and a tap runs the chosen entry's `Command`.
 * Subclasses plug in through `setupActivityComponent()`, `instantiateFragment()`,
 * `onFragmentViewCreated()` and `onDemoExit()`. An info overlay can be stacked into the info
 * container and cleared again.
 */
package com.tortevex.app.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.tortevex.app.NavigationHelper;
import com.tortevex.app.RCApplication;
import com.tortevex.app.model.CarData;
import com.tortevex.app.tools.GraphicTools;
import com.tortevex.app.tools.TextTools;
import com.tortevex.app.view.CustomDrawerLayout;
import com.tortevex.chiptuning.R;

import java.util.ArrayList;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityBase extends FragmentActivity {
	private IconListAdapter drawerListAdapter;
	/**
	 * Backing list for the drawer. The adapter reads it directly, so list order equals row
	 * position: index 0 is the icon-only header and index 1 is the profile or serial-number entry.
	 */
	private ArrayList<MenuItemDescriptor> _menuItems = new ArrayList<>();
	protected LinearLayout demoLayout;

	private CustomDrawerLayout drawerLayout;
	protected ListView drawerList;
	protected ActionBar actionBar;
	private ImageView menuIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this call comes before
		// `refresh()` calls `setContentView`.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// Subclass setup runs before the views are built, so it is in place when `refresh()`
		// inflates the layout.
		setupActivityComponent();

		refresh();

		Timber.d("Creating Activity %s", this.getClass().getSimpleName());
	}

	@Override
	protected void onPause()
	{
		unregisterBluetoothEvents();
		super.onPause();
		Timber.d("Pausing Activity %s", this.getClass().getSimpleName());
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the context with Calligraphy so custom fonts are applied to views inflated by this
		// activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public CustomDrawerLayout getDrawerLayout()
	{
		return drawerLayout;
	}

	/**
	 * Inflates the given layout into the info container and shows the container. Each call appends
	 * another view, and `hideInfo()` removes all of them at once. If the inflated layout has a
	 * close button, it gets `closeClickListener`; otherwise no close handler is attached.
	 */
	public void showInfo(@LayoutRes int info, View.OnClickListener closeClickListener)
	{
		View container = findViewById(R.id.container_info);
		if (container instanceof ViewGroup)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			ViewGroup viewGroup = (ViewGroup) container;
			View infoContentContainer = layoutInflater.inflate(info, viewGroup, false);
			viewGroup.addView(infoContentContainer);
			container.setVisibility(View.VISIBLE);

			View infoCloseButton = infoContentContainer.findViewById(R.id.button_info_close);
			if (infoCloseButton != null)
			{
				infoCloseButton.setOnClickListener(closeClickListener);
			}
		}
	}

	public void hideInfo()
	{
		View container = findViewById(R.id.container_info);
		if (container instanceof ViewGroup)
		{
			container.setVisibility(View.GONE);
			((ViewGroup) container).removeAllViews();
		}
	}

	/**
	 * Replaces the whole view tree, so every view reference is looked up again afterwards and the
	 * menu list is rebuilt. The content frame is also recreated, so callers must attach their
	 * fragment again after this call.
	 */
	public void refresh()
	{
		setContentView(R.layout.activity_base);
		initActionBar();

		initLeftMenu();
	}

	/**
	 * Locks the drawer closed as well as hiding the indicator, so the drawer can't be swiped open
	 * either.
	 */
	public void hideMenu()
	{
		((ImageView) findViewById(R.id.action_bar_menu)).setVisibility(View.INVISIBLE);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void showMenu()
	{
		((ImageView) findViewById(R.id.action_bar_menu)).setVisibility(View.VISIBLE);

		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	protected void refreshDrawerContent()
	{
		// Only runs once the header and profile entries exist. It relabels index 1 using the same
		// active-car test as `initMenuItems()`.
		if(_menuItems.size() >= 2)
		{
			_menuItems.get(1).setDescription(
					(RCApplication.getCarManager().getActiveCarData() != null && !RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) ? getString(R.string.fahrzeugprofil) : getString(R.string.sidemenu_manageserialnumbers));

			// Without this the visible drawer row would keep its old label.
			drawerListAdapter.notifyDataSetChanged();
			invalidateOptionsMenu();
		}
	}
	public void changeBackground(int resource)
	{
		if(drawerLayout != null)
		{
			drawerLayout.setBackgroundResource(resource);
		}
	}

	public void initLeftMenu()
	{
		initMenuItems();
		drawerLayout = (CustomDrawerLayout) findViewById(R.id.activity_base_drawer_layout);

		drawerList = (ListView) findViewById(R.id.activity_base_left_drawer);
		drawerListAdapter = new IconListAdapter(this);
		drawerList.setAdapter(drawerListAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		// drawer takes two thirds of the screen width
		int screenWidth = GraphicTools.getScreenWidthPx(this);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerList.getLayoutParams();
		// Integer arithmetic: a 1080 px wide screen gives a 720 px drawer.
		params.width = (screenWidth * 2) / 3;
		drawerList.setLayoutParams(params);

		// Both drawer events rebuild the options menu so it matches the drawer state.
		drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
		{
			public void onDrawerOpened(View drawerView)
			{
				invalidateOptionsMenu();
			}

			public void onDrawerClosed(View view)
			{
				ActivityBase.this.invalidateOptionsMenu();
			}
		});
	}

	protected void onDemoExit()
	{
	}

	/**
	 * Runs the subclass hook before demo mode is switched off. It then goes to drive settings if
	 * any car data exists, passing 1 when the car manager reports response control and 0
	 * otherwise. With no car data it goes to chip selection.
	 */
	public void demoModeExit()
	{
		onDemoExit();

		RCApplication.getDemoMode().setDemoMode(this, false);
		if(RCApplication.getCarManager().getAllCarData() != null && RCApplication.getCarManager().getAllCarData().size() > 0)
		{
			NavigationHelper.openDriveSettingsConnecting(this, false, true, false, RCApplication.getCarManager().hasResponseControl() ? 1 : 0);
		}
		else
		{
			NavigationHelper.openChooseChip(this, false, false);
		}
	}

	public Optional<FrameLayout> getInfoButton()
	{
		// Empty when the current layout has no info button.
		return Optional.ofNullable((FrameLayout) findViewById(R.id.action_bar_info));
	}

	public void onFragmentViewCreated(View view)
	{
	}

	/**
	 * The layout id travels in the fragment's arguments, which the framework keeps across
	 * recreation. `CustomFragment` inflates it from there. `replace` swaps out any fragment
	 * already in the content frame.
	 */
	public void setContentFragmentLayout(int contentLayoutId)
	{
		Fragment fragment = instantiateFragment();

		Bundle arguments = new Bundle();
		arguments.putInt(CustomFragment.ARG_LAYOUT_ID, contentLayoutId);
		fragment.setArguments(arguments);

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.activity_base_content_frame, fragment).commit();
	}

	public ViewGroup getContentContainer()
	{
		return (ViewGroup) findViewById(R.id.activity_base_content_frame);
	}

	protected void initActionBar()
	{
		// The action bar is made fully transparent with title, logo and home hidden. Together with
		// the overlay feature, content can draw beneath it.
		actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);

		demoLayout = (LinearLayout) findViewById(R.id.action_bar_demo_layout);

		// In demo mode the bar shows a tappable label that leaves demo mode. Otherwise the label
		// keeps its space but is invisible.
		if (RCApplication.getDemoMode().getDemoMode())
		{
			demoLayout.setVisibility(View.VISIBLE);
			demoLayout.setOnClickListener(view -> demoModeExit());
		}
		else
		{
			demoLayout.setVisibility(View.INVISIBLE);
		}

		TextTools.changeFonts(demoLayout, "fonts/Roboto-Light.ttf");

		menuIndicator = (ImageView) findViewById(R.id.action_bar_menu);
		// The menu icon toggles the start-side drawer.
		menuIndicator.setOnClickListener(view -> {
			if(drawerLayout.isDrawerOpen(GravityCompat.START))
				drawerLayout.closeDrawer(GravityCompat.START);
			else
				drawerLayout.openDrawer(GravityCompat.START);
		});
	}

	protected CustomFragment instantiateFragment()
	{
		// Refreshes the demo label before each fragment is created. Unlike `initActionBar()`, it
		// uses `GONE` here, so the label gives up its space outside demo mode.
		demoLayout = (LinearLayout) findViewById(R.id.action_bar_demo_layout);
		if(RCApplication.getDemoMode().getDemoMode())
			demoLayout.setVisibility(View.VISIBLE);
		else
			demoLayout.setVisibility(View.GONE);

		return new CustomFragment();
	}

	public static class CustomFragment extends Fragment
	{
		public final static String ARG_LAYOUT_ID = "layout_id";

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
								 final Bundle savedInstanceState)
		{
			// Requires `ARG_LAYOUT_ID` in the arguments, as set by `setContentFragmentLayout()`.
			return inflater.inflate(getArguments().getInt(ARG_LAYOUT_ID), container, false);
		}

		@Override
		public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);

			if (getActivity() instanceof ActivityBase)
			{
				ActivityBase activity = (ActivityBase) getActivity();
				// The hook is skipped while the activity is finishing.
				if (activity.isFinishing() == false && view != null)
					activity.onFragmentViewCreated(view);
			}
		}
	}

	private void selectItem(int position)
	{
		// The click position indexes `_menuItems` directly, so a tap on the header runs its empty
		// command.
		_menuItems.get(position).invoke();

	}

	private void initMenuItems()
	{
		// Clearing first keeps repeated `refresh()` calls from stacking duplicate entries.
		if (_menuItems != null && _menuItems.size() != 0)
			_menuItems.clear();

		final ActivityBase parent = this;

		// Header row: no text, only the drawable, and tapping it does nothing.
		_menuItems.add(new MenuItemDescriptor("", R.drawable.menu_top_icon, new Command(this) {
			@Override
			public void invoke() {

			}
		}));
		// The label and target depend on the active car. If there is a car whose type is not
		// response control, this entry opens `openFerzeungendaten`; otherwise, including when no
		// car is active, it opens the paired devices.
		_menuItems.add(new MenuItemDescriptor((RCApplication.getCarManager().getActiveCarData() != null && !RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl()) ? getString(R.string.fahrzeugprofil) : getString(R.string.sidemenu_manageserialnumbers), 0, new Command(this) {
			@Override
			public void invoke() {
				if (RCApplication.getCarManager().getActiveCarData() != null && !RCApplication.getCarManager().getActiveCarData().getTorteVexType().isResponseControl())
					NavigationHelper.openFerzeungendaten(parent, false, false);
				else
					NavigationHelper.openPairedDevices(ActivityBase.this);
			}
		}));

			_menuItems.add(new MenuItemDescriptor(getString(R.string.sidemenu_drivingsettings), 0, new Command(this) {
				@Override
				public void invoke() {
					if (RCApplication.getCarManager().getAllCarData() != null && RCApplication.getCarManager().getAllCarData().size() != 0)
					{
						CarData carData = RCApplication.getCarManager().getActiveCarData();
						// The connection flag passed here is true only outside demo mode. The last
						// argument is 1 only when an active car of response-control type exists.
						NavigationHelper.openDriveSettingsConnecting(ActivityBase.this, false, !RCApplication.getDemoMode().getDemoMode(), false, carData != null && carData.getTorteVexType().isResponseControl() ? 1 : 0);
					}
					else
						NavigationHelper.openChooseChip(ActivityBase.this, false, false);
				}
			}));


		// Entries added conditionally shift the positions of later rows. With every condition met
		// the list has 7 entries; with none met it has 5.
		if (RCApplication.getCarManager().getActiveCarData() != null)
		{
			_menuItems.add(new MenuItemDescriptor(getString(R.string.settings_settings), 0, new Command(this) {
				@Override
				public void invoke() {
					NavigationHelper.openEinstellungen(parent, false);
				}
			}));
		}

		_menuItems.add(new MenuItemDescriptor(getString(R.string.support), 0, new Command(this) {
			@Override
			public void invoke() {
				NavigationHelper.openSupport(parent, false);
			}
		}));
		_menuItems.add(new MenuItemDescriptor(getString(R.string.sidemenu_impressum), 0, new Command(this) {
			@Override
			public void invoke() {
				NavigationHelper.openImpressum(parent);
			}
		}));


		// Offered only outside demo mode. It turns demo mode on and then opens drive settings with
		// a last argument of 0.
		if (!RCApplication.getDemoMode().getDemoMode())
		{
			_menuItems.add(new MenuItemDescriptor(getString(R.string.demo), 0, new Command(this) {
				@Override
				public void invoke() {
					RCApplication.getDemoMode().setDemoMode(ActivityBase.this, true);
					NavigationHelper.openDriveSettingsConnecting(parent, false, false, false, 0);
				}
			}));
		}
	}

	private class DrawerItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectItem(position);
		}
	}

	private abstract class Command
	{
		protected ActivityBase _parent;

		public Command(ActivityBase parent)
		{
			this._parent = parent;
		}

		public abstract void invoke();
	}

	private class MenuItemDescriptor
	{
		private String _description;
		private Command _command;
		private int _iconResource;

		public MenuItemDescriptor(String description, int iconResource, Command command)
		{
			this._description = description;
			this._command = command;
			this._iconResource = iconResource;
		}

		public String toString()
		{
			return _description;
		}

		public void setDescription(String description)
		{
			this._description = description;
		}

		public void invoke()
		{
			_command.invoke();
		}

		public int getIconResource()
		{
			return _iconResource;
		}
	}

	private class IconListAdapter extends BaseAdapter
	{
		private LayoutInflater _inflater;
		private Context context;

		public IconListAdapter(Context context)
		{
			this.context = context;
			_inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return _menuItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than a descriptor.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates only when no recycled row is supplied.
			if (convertView == null)
				convertView = _inflater.inflate(R.layout.drawer_list_item, null);

			int screenHeight = GraphicTools.getScreenHeightPx(context);

			TextView text = (TextView) convertView.findViewById(R.id.text_drawer_list_item);
			ImageView image = (ImageView) convertView.findViewById(R.id.image_drawer_list_item);
			text.setText(_menuItems.get(position).toString());
			text.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.menu_text));
			text.setTypeface(TextTools.getFont(ActivityBase.this, "fonts/Roboto-Light.ttf"));
			LinearLayout layout = (LinearLayout) image.getParent();
			int iconResource = _menuItems.get(position).getIconResource();

			if (iconResource != 0)
				image.setImageResource(iconResource);
			if (position == 0)
			{
				// header item: only the icon is shown
				int iconSize = screenHeight / 8;
				image.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
				RelativeLayout relativeLayout = (RelativeLayout) text.getParent();
				relativeLayout.setBackgroundResource(R.color.menu_background);
				int headerSize = screenHeight / 4;
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(headerSize, headerSize);
				param.setMargins(0, 0, 0, 0);
				param.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layout.setLayoutParams(param);
				layout.setGravity(Gravity.CENTER);
				layout.setPadding(0, 0, 0, 0);
				for (int i = 0; i < layout.getChildCount(); i++)
				{
					layout.getChildAt(i).setVisibility(View.GONE);
				}

				image.setVisibility(View.VISIBLE);
			}
			else
			{
				// text size is 3% of the screen height
				image.setVisibility(View.GONE);
				// 3% of the screen height in pixels: 1920 px gives a 57.6 px text size, a 57 px
				// minimum height and a 77 px row.
				float textSize = (screenHeight * 3) / 100f;
				int textHeight = (int) textSize;
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, textHeight + 20);
				param.setMargins(0, 0, 0, 0);
				text.setLayoutParams(param);
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				text.setMinHeight(textHeight);
			}

			return convertView;
		}

	}

	private void unregisterBluetoothEvents()
	{
	}

	protected void setupActivityComponent() {
	}
}
