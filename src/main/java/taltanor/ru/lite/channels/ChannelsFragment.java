/*
 * Shows the channel set in a two-page pager with list and grid pages, plus a collapsible search
 * box, drag-and-drop of channel items, a rating dialog and a feedback dialog. The adapter gets
 * channels from the arguments and later from setChannels, addChannel and removeChannel. It reports
 * favourite changes and drag starts back through ChannelAdapterListener, and the fragment forwards
 * menu, favourite, refresh and config events to its Listener. onCreateView wires the views and
 * adapter and starts the config check. onResume applies the theme, which also fixes the drag icon
 * tint and background that later drags use.
 */
package taltanor.ru.lite.channels;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Patterns;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import data.model.channel.Channel;
import data.model.channel.ChannelList;
import taltanor.ru.lite.R;
import taltanor.ru.lite.adapter.ChannelsPagerAdapter;
import taltanor.ru.lite.net.ChannelLoader;
import taltanor.ru.lite.net.FeedbackSender;
import taltanor.ru.lite.net.InfoRequest;
import taltanor.ru.lite.util.DeviceInfo;
import taltanor.ru.mathlibrary.ConfigCache;
import taltanor.ru.mathlibrary.CustomViewPager;
import taltanor.ru.mathlibrary.ProfileMatcher;
import taltanor.ru.mathlibrary.SettingsStore;
import taltanor.ru.mathlibrary.ThemeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsFragment extends Fragment implements ChannelsPagerAdapter.ChannelAdapterListener {

	/**
	 * When true, refreshList skips adapter.reload. A favourite change sets it, and
	 * setReloadPending can set or clear it.
	 */
	private boolean reloadPending = false;
	/**
	 * Kept here as well as in the adapter, because filterChannels searches this copy by name.
	 */
	private ChannelList channels;
	private AppBarLayout appBar;
	private CustomViewPager viewPager;
	private ImageView backButton;
	private ImageView toggleButton;
	private ImageView filterButton;
	private SearchView searchView;
	private LinearLayout focusView;
	/**
	 * Last mode applied by applyTheme. The drag listener reads it to re-tint the drag icon. Modes
	 * other than dark and standard leave the icon untinted.
	 */
	private ThemeHelper.ThemeMode theme;
	private Listener listener;
	private ImageView dragIcon;
	private RelativeLayout dropZone;
	private RelativeLayout dragTarget;
	private RelativeLayout hintOverlay;
	/**
	 * App bar height, sampled at each drag start. Drag positions at or above it count as over the
	 * header.
	 */
	private int headerHeight;
	/**
	 * Background given to the dragged view. applyTheme sets it, so it is only non-null once
	 * onResume has run.
	 */
	private Drawable dragBackground;
	/**
	 * Last drag position reported by ACTION_DRAG_LOCATION, relative to dragTarget. It decides
	 * where ACTION_DRAG_ENDED drops the item.
	 */
	private float dragX;
	private float dragY;
	private Context context;
	/**
	 * Mirrors the focus state of focusView, not of the search text field. isSearchFocused reports
	 * it.
	 */
	private boolean searchFocused = false;
	private ChannelsPagerAdapter adapter;
	/**
	 * False means page 0 (list) is shown and true means page 1 (grid). The toggle button is the
	 * only thing that flips it.
	 */
	private boolean gridMode = false;
	/**
	 * Read once in onCreateView, so setShowHint must be called before the view is created to have
	 * any effect.
	 */
	private boolean showHint = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle holding a serializable ChannelList under the key
		// "channels". A null value simply leaves channels null.
		channels = (ChannelList) getArguments().getSerializable("channels");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_channels, container, false);


		viewPager = v.findViewById(R.id.pager);
		// Swiping between pages is disabled, so only the toggle button changes the page.
		viewPager.setPagingEnabled(false);

		appBar = v.findViewById(R.id.app_bar);

		backButton = v.findViewById(R.id.menu_button);
		toggleButton = v.findViewById(R.id.toggle_button);
		filterButton = v.findViewById(R.id.filter_button);
		dragIcon = v.findViewById(R.id.drag_icon);
		dropZone = v.findViewById(R.id.drop_zone);
		dragTarget = v.findViewById(R.id.drag_target);
		hintOverlay = v.findViewById(R.id.hint_overlay);


		searchView = v.findViewById(R.id.search_view);
		focusView = v.findViewById(R.id.focus_view);

		// Cached here because the dialogs, the config load and the theme drawables all need it
		// after this point.
		context = getContext();

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Widens the search box to fill the bar while it is expanded. The close listener
				// below shrinks it back.
				searchView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				searchView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				// Returning false lets SearchView perform its default collapse after the width is
				// restored.
				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Filtering runs only on submit. Text changes are consumed without filtering.
				filterChannels(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}
		});

		focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchFocused = hasFocus;
			}
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// When the query field loses focus, it is made unfocusable and the hidden
				// focusView takes focus. This stops the search box from grabbing focus again by
				// itself until setSearchFocusable re-enables it.
				if(!hasFocus)
				{
					searchView.setFocusable(false);
					focusView.setFocusable(true);
					focusView.requestFocus();
				}

			}
		});

		// Must run after viewPager and searchView are found, because refreshList inside it uses
		// both.
		setupAdapter();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assumes setListener was called before the user can tap the menu button.
				listener.onMenuClick();
			}
		});

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The icon always shows the mode the next tap will switch to. For example, in list
				// mode the tap moves to page 1 and shows the grid icon.
				if(!gridMode)
				{
					viewPager.setCurrentItem(1);
					toggleButton.setImageResource(R.drawable.ic_grid);
				}
				else
				{
					viewPager.setCurrentItem(0);
					toggleButton.setImageResource(R.drawable.ic_list);
				}
				gridMode = !gridMode;
			}
		});

		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showRatingDialog();
			}
		});

		// Runs after context is assigned above, since fetchConfig and loadRemoteConfig read it.
		fetchConfig();

		if(showHint)
		{
			hintOverlay.setVisibility(View.VISIBLE);
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					hideHintOverlay();
				}
			};
			// The hint stays visible for 5000 ms and then fades out through hideHintOverlay.
			handler.postDelayed(r, 5000);
		}

		return v;
	}

	public void setShowHint(boolean showHint){
		this.showHint = showHint;
	}
	public static ChannelsFragment newInstance(){

		// Sets no arguments, so onCreate's getArguments() call needs a bundle supplied by the
		// caller before the fragment is attached.
		return new ChannelsFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so a theme changed elsewhere is picked up when the user returns.
		applyTheme(ThemeHelper.getThemeMode(getContext()));
	}

	public void setChannels(ChannelList channels){

		// Needs onCreateView to have run, since the adapter is created there.
		this.channels = channels;
		adapter.setChannels(channels);
	}

	@Override
	public void onChannelFavouriteChanged(Channel channel, boolean selected, int position) {
		listener.onFavouriteChanged(channel, selected, position);
		// Prevents the next refreshList from reloading the adapter right after a favourite toggle.
		reloadPending = true;
	}

	@Override
	public void onStartDrag(View view, int max) {
		// Coordinates start from zero for each new drag, so a previous drag's last position is not
		// reused.
		dragX = 0.0F;
		dragY = 0.0F;
		dropZone.setVisibility(View.VISIBLE);
		// The clip content is an empty label and text. The drop target only uses drag positions,
		// not the payload.
		ClipData data = ClipData.newPlainText("", "");
		headerHeight = appBar.getHeight();
		android.view.View.DragShadowBuilder shadowBuilder = new android.view.View.DragShadowBuilder(view);
		// API 24 and later use startDragAndDrop. Older versions use the older startDrag call with
		// the same arguments.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			view.startDragAndDrop(data, shadowBuilder, null, 0);
		} else {
			view.startDrag(data, shadowBuilder, null, 0);
		}
		view.setBackground(dragBackground);

		// Thresholds for auto-scroll use integer maths. With a 2000 px screen, positions above
		// 1500 scroll down and positions at or below 500 scroll up.
		final int screenHeight = getResources().getDisplayMetrics().heightPixels;

		// A new listener replaces the old one on each drag start, so max and screenHeight always
		// belong to the current drag.
		dragTarget.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction()) {
					case DragEvent.ACTION_DRAG_STARTED:
						// Do nothing
						break;
					case DragEvent.ACTION_DRAG_ENTERED:
						break;
					case DragEvent.ACTION_DRAG_EXITED:
						break;
					case DragEvent.ACTION_DROP:
						break;
					case DragEvent.ACTION_DRAG_ENDED:
						// The drop zone is hidden and the icon restored on every drag end, whether
						// or not a drop happened.
						dropZone.setVisibility(View.GONE);
						dragIcon.setImageResource(R.drawable.ic_drag);
						if (theme == ThemeHelper.ThemeMode.dark) {
							dragIcon.getDrawable().setColorFilter(getResources().getColor(R.color.colorOnDark), PorterDuff.Mode.SRC_ATOP);
						} else if (theme == ThemeHelper.ThemeMode.standard) {
							dragIcon.getDrawable().setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
						}
						// The drop is decided from the last location seen. With headerHeight 168
						// and max 1500, dragY 100 drops on the header, 900 drops at that spot, and
						// 1600 drops nothing.
						if (dragY <= headerHeight) {
							adapter.dropOnHeader();
						} else if (dragY <= max) {
							adapter.dropAt(dragX, dragY);
						}
						break;
					case DragEvent.ACTION_DRAG_LOCATION:
						dragX = event.getX();
						dragY = event.getY();
						// Over the header, the icon switches to the favourite variant without a
						// tint. Elsewhere, the plain icon is restored and re-tinted for the
						// current theme.
						if (dragY <= headerHeight) {
							adapter.dragOverHeader();
							dragIcon.setImageResource(R.drawable.ic_drag_favourite);
						} else {
							adapter.dragOver(dragX, dragY);
							dragIcon.setImageResource(R.drawable.ic_drag);
							if (theme == ThemeHelper.ThemeMode.dark) {
								dragIcon.getDrawable().setColorFilter(getResources().getColor(R.color.colorOnDark), PorterDuff.Mode.SRC_ATOP);
							} else if (theme == ThemeHelper.ThemeMode.standard) {
								dragIcon.getDrawable().setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
							}
						}
						// Dragging into the bottom or top quarter of the screen scrolls the list
						if (dragY > screenHeight * 3 / 4) {
							adapter.scrollDown();
						} else if (dragY <= screenHeight / 4) {
							adapter.scrollUp();
						}
						break;
					default:
						break;
				}
				// Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
				// receiving the rest of the drag's events.
				return true;
			}
		});
	}

	public void addChannel(Channel channel){
		adapter.addChannel(channel);
	}

	public void removeChannel(Channel channel){
		adapter.removeChannel(channel);
	}

	private void applyTheme(ThemeHelper.ThemeMode theme) {
		this.theme = theme;

		// Any other mode stores the value but changes no colours.
		if (theme == ThemeHelper.ThemeMode.dark) {
			applyDarkTheme();
		} else if (theme == ThemeHelper.ThemeMode.standard) {
			applyStandardTheme();
		}
	}

	private void applyStandardTheme() {

		appBar.setBackgroundColor(getResources().getColor(R.color.colorBarLight));
		backButton.setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
		filterButton.setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
		toggleButton.setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
		// The inner views of SearchView are reached by the AppCompat ids, because it exposes no
		// setters for their colours.
		EditText search_src_text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
		search_src_text.setTextColor(getResources().getColor(R.color.colorDark));
		search_src_text.setHintTextColor(getResources().getColor(R.color.colorHint));
		((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon)).setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
		((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);

		viewPager.setBackgroundColor(getResources().getColor(R.color.colorLight));
		dropZone.setBackgroundColor(getResources().getColor(R.color.colorBarLight));
		dragIcon.getDrawable().setColorFilter(getResources().getColor(R.color.colorDark), PorterDuff.Mode.SRC_ATOP);
		// Loaded per theme so the next onStartDrag paints the dragged view to match.
		dragBackground = context.getResources().getDrawable(R.drawable.bg_drag_standard);
	}

	private void applyDarkTheme() {

		appBar.setBackgroundColor(getResources().getColor(R.color.colorDark));
		backButton.setColorFilter(getResources().getColor(R.color.colorLight), PorterDuff.Mode.SRC_ATOP);
		filterButton.setColorFilter(getResources().getColor(R.color.colorLight), PorterDuff.Mode.SRC_ATOP);
		toggleButton.setColorFilter(getResources().getColor(R.color.colorLight), PorterDuff.Mode.SRC_ATOP);
		EditText search_src_text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
		search_src_text.setTextColor(getResources().getColor(R.color.colorLight));
		search_src_text.setHintTextColor(getResources().getColor(R.color.colorHint));
		((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_mag_icon)).setColorFilter(getResources().getColor(R.color.colorLight), PorterDuff.Mode.SRC_ATOP);
		((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.colorOnDark),PorterDuff.Mode.SRC_ATOP);

		viewPager.setBackgroundColor(getResources().getColor(R.color.colorDark));
		dropZone.setBackgroundColor(getResources().getColor(R.color.colorDark));
		dragIcon.getDrawable().setColorFilter(getResources().getColor(R.color.colorOnDark), PorterDuff.Mode.SRC_ATOP);
		dragBackground = context.getResources().getDrawable(R.drawable.bg_drag_dark);
	}

	private void fetchConfig(){

		// Three outcomes follow. No saved profile loads the remote config with cached false. A
		// saved profile that matches the current one loads nothing. A saved profile that differs
		// loads with cached true.
		String savedProfile = ConfigCache.getSavedProfile(context);
		boolean cached = false;

		if(savedProfile != null) {
			if (ProfileMatcher.matches(savedProfile, SettingsStore.getProfile(context)))
				return;
			cached = true;
		}

		loadRemoteConfig(cached);
	}

	private void hideHintOverlay() {

		// The overlay is only set to GONE in onAnimationEnd, so it stays in place until the fade
		// finishes.
		final Animation animation = AnimationUtils.loadAnimation(context, mir.tv.ru.R.anim.fade_out);
		hintOverlay.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hintOverlay.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private void loadRemoteConfig(final boolean cached){

		ChannelLoader channelLoader = new ChannelLoader();
		channelLoader.setListener(new ChannelLoader.LoadListener() {
			@Override
			public void onSuccess(String config) {
				try {
					// Assumes listener is set. A body that is not valid JSON is only printed and
					// reaches no listener method.
					listener.onConfigLoaded(new JSONObject(config));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e) {
				// A null listener means the result is simply dropped.
				if (listener != null) {
					listener.onDefaultLoaded(cached);
				}
			}

			@Override
			public void onFinished() {
				if (listener != null) {
					listener.onDefaultLoaded(cached);
				}
			}
		});
		// Used as is when there is no context. Otherwise it is replaced by the profile text before
		// the first colon, so "5:abc" gives "5" and a profile with no colon is used whole.
		String subscriptionCount = "3";
		boolean hasUiMessage = false;
		if(context != null){
			String partnerTag = SettingsStore.getProfile(context);
			subscriptionCount = partnerTag.split(":")[0];
			hasUiMessage = SettingsStore.hasUiMessage(context);
		}

		channelLoader.loadChannels(DeviceInfo.getAppUid(context), subscriptionCount, hasUiMessage);
	}

	private void filterChannels(String searchQuery){
		if(channels != null & adapter != null){
			if(searchQuery != null) {
				// Keys are copied to a list so entries can be visited by index. The loop runs
				// getCount() times over that list.
				List<String> keys = new ArrayList<>(channels.getChannels().keySet());
				List<String> ids = new ArrayList<>();
				for (int i = 0; i < channels.getCount(); i++) {
					// The match is a case-insensitive substring test, so the query "news" matches
					// a channel named "Sky News".
					if (channels.getChannels().get(keys.get(i)).getName().toLowerCase().contains(searchQuery.toLowerCase()))
						ids.add(keys.get(i));
				}
				// Passes the query length along with the matching keys. A null query clears the
				// filter with length 0 and no ids.
				adapter.applyFilter(searchQuery.length(), ids);
			} else {
				adapter.applyFilter(0, null);
			}
		}
	}

	public boolean isSearchFocused(){
		return searchFocused;
	}

	/**
	 * Builds and shows a five-star dialog. All stars start full, matching the default rating of 5.
	 * Sending uses the rating field, which each star click sets.
	 */
	public void showRatingDialog(){

		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_rating);
			// The dialog is shown before its views are looked up. Any missing view raises the
			// NullPointerException caught at the end, which only prints it.
			dialog.show();

			final ImageView star1 = dialog.findViewById(R.id.star_one);
			final ImageView star2 = dialog.findViewById(R.id.star_two);
			final ImageView star3 = dialog.findViewById(R.id.star_three);
			final ImageView star4 = dialog.findViewById(R.id.star_four);
			final ImageView star5 = dialog.findViewById(R.id.star_five);

			resetStarIcon(star1);
			resetStarIcon(star2);
			resetStarIcon(star3);
			resetStarIcon(star4);
			resetStarIcon(star5);

			Button close_button = dialog.findViewById(R.id.close_button);
			final Button report_button = dialog.findViewById(R.id.send_button);
			LinearLayout layout = dialog.findViewById(R.id.main_layout);
			TextView title = dialog.findViewById(R.id.title);

			ThemeHelper.ThemeMode theme = ThemeHelper.getThemeMode(getContext());

			// Any non-dark mode gets the light colours here.
			if (theme == ThemeHelper.ThemeMode.dark) {
				layout.setBackgroundColor(getResources().getColor(R.color.colorDark));
				close_button.setTextColor(getResources().getColor(R.color.colorOnDark));
				report_button.setTextColor(getResources().getColor(R.color.colorOnDark));
				title.setTextColor(getResources().getColor(R.color.colorOnDark));
			} else {
				layout.setBackgroundColor(getResources().getColor(R.color.colorBarLight));
				close_button.setTextColor(getResources().getColor(R.color.colorDark));
				report_button.setTextColor(getResources().getColor(R.color.colorDark));
				title.setTextColor(getResources().getColor(R.color.colorDark));
			}


			close_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


			report_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// Ratings 4 and 5 send a report and open the store page after a 1000 ms delay.
					// Ratings 1 to 3 open the feedback form instead.
					if(rating > 3) {

						// Read now: the rating is reset to 5 below, before the request answers.
						final String rated = "" + rating;
						InfoRequest infoRequest = new InfoRequest();
						infoRequest.setListener(new InfoRequest.Listener() {
							@Override
							public void onSuccess(String response) {
								// The rating text is passed as the first argument of sendRating,
								// so it ends up in sendFeedback's channel_uid slot.
								sendRating(rated, response);
							}

							@Override
							public void onError(Exception e) {
								sendRating(rated, "Error info");
							}

							@Override
							public void onFinished() {
								sendRating(rated, "Error info");
							}

						});

						infoRequest.execute();

						Handler handler = new Handler();
						Runnable r=new Runnable() {
							public void run() {
								dialog.dismiss();
								openMarket();
							}
						};

						handler.postDelayed(r, 1000);

					}
					else {
						dialog.dismiss();
						showFeedbackDialog("" + rating);
					}

					// Restores the default, so the next dialog, whose stars all start full, starts
					// at 5 again.
					rating = 5;
				}
			});

			star1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flags fill from the left up to the clicked star. Here only the first of five
					// is full, giving rating 1.
					boolean[] stars = makeStarFlags(true, false, false, false, false);
					setStarIcons(star1, star2, star3, star4, star5, stars);
					rating = 1;
				}

			});
			star2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean[] stars = makeStarFlags(true, true, false, false, false);
					setStarIcons(star1, star2, star3, star4, star5, stars);
					rating = 2;
				}

			});
			star3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean[] stars = makeStarFlags(true, true, true, false, false);
					setStarIcons(star1, star2, star3, star4, star5, stars);
					rating = 3;
				}

			});
			star4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean[] stars = makeStarFlags(true, true, true, true, false);
					setStarIcons(star1, star2, star3, star4, star5, stars);
					rating = 4;
				}

			});
			star5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean[] stars = makeStarFlags(true, true, true, true, true);
					setStarIcons(star1, star2, star3, star4, star5, stars);
					rating = 5;
				}

			});

		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	/**
	 * Shared between showRatingDialog's click listeners and read when sending. It is
	 * package-visible and starts at 5.
	 */
	int rating = 5;

	private void setupAdapter() {

		// Uses the channel list from the arguments. Later changes go through setChannels.
		adapter = new ChannelsPagerAdapter(getContext(), getChildFragmentManager(), channels);
		adapter.setListener(this);
		viewPager.setAdapter(adapter);
		// Loads the page that is current right after the adapter is set, normally page 0.
		refreshList();
	}

	private void setStarIcon(ImageView star, boolean full){

		star.setImageResource(full ? R.drawable.ic_star_full : R.drawable.ic_star_empty);
		star.setColorFilter(star.getContext().getResources().getColor(R.color.colorStar), PorterDuff.Mode.SRC_ATOP);
	}

	private void resetStarIcon(ImageView star){
		star.setImageResource(R.drawable.ic_star_full);
		star.setColorFilter(star.getContext().getResources().getColor(R.color.colorStar), PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Flag order matches the star order, with index 0 for the first star through index 4 for the
	 * fifth.
	 */
	private boolean[] makeStarFlags(boolean star1, boolean star2, boolean star3, boolean star4, boolean star5){
		return new boolean[]{star1, star2, star3, star4, star5};
	}

	private void setStarIcons(ImageView star1, ImageView star2, ImageView star3, ImageView star4, ImageView star5, boolean[] stars){

		setStarIcon(star1, stars[0]);
		setStarIcon(star2, stars[1]);
		setStarIcon(star3, stars[2]);
		setStarIcon(star4, stars[3]);
		setStarIcon(star5, stars[4]);
	}

	private boolean isValidEmail(CharSequence target) {
		// Uses Android's built-in email address pattern, which must match the whole input.
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Despite its name, channel_uid receives the rating text from showRatingDialog and is passed
	 * through unchanged to sendFeedback.
	 */
	private void showFeedbackDialog(final String channel_uid){

		try {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_feedback);

			LinearLayout mainLayout = dialog.findViewById(R.id.main_layout);
			TextView title = dialog.findViewById(R.id.title);
			final EditText user_email = dialog.findViewById(R.id.email);
			final EditText user_text = dialog.findViewById(R.id.text);

			Button close_button = dialog.findViewById(R.id.close_button);
			Button next_button = dialog.findViewById(R.id.send_button);

			close_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			next_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String app_uid = DeviceInfo.getAppUid(context);
					String client_uid = "";
					String email = user_email.getText().toString();
					String text = user_text.getText().toString();

					// The email is optional. An empty field skips validation. A badly formed one
					// shows a toast and returns, leaving the dialog open for correction.
					if(email.length() > 0){
						if(!isValidEmail(email)){
							Toast.makeText(context, "Неверный формат EMAIL", Toast.LENGTH_LONG).show();
							return;
						} else
							client_uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					} else {
						client_uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					}

					// ANDROID_ID can come back null, and an empty string is sent in that case.
					if(client_uid == null)
						client_uid = "";

					sendFeedback(channel_uid, client_uid, email, text, app_uid);

					dialog.dismiss();
				}
			});

			ThemeHelper.ThemeMode theme = ThemeHelper.getThemeMode(getContext());


			// Only dark and standard modes are coloured here. Any other mode keeps the layout's
			// own colours.
			if (theme == ThemeHelper.ThemeMode.dark) {
				mainLayout.setBackgroundColor(getResources().getColor(R.color.colorDark));
				title.setTextColor(getResources().getColor(R.color.colorOnDark));
				close_button.setTextColor(getResources().getColor(R.color.colorOnDark));
				next_button.setTextColor(getResources().getColor(R.color.colorOnDark));
				user_email.setTextColor(getResources().getColor(R.color.colorOnDark));
				user_text.setTextColor(getResources().getColor(R.color.colorOnDark));
			} else if (theme == ThemeHelper.ThemeMode.standard) {
				mainLayout.setBackgroundColor(getResources().getColor(R.color.colorBarLight));
				title.setTextColor(getResources().getColor(R.color.colorDark));
				close_button.setTextColor(getResources().getColor(R.color.colorDark));
				next_button.setTextColor(getResources().getColor(R.color.colorDark));
				user_email.setTextColor(getResources().getColor(R.color.colorDark));
				user_text.setTextColor(getResources().getColor(R.color.colorDark));
			}

			dialog.show();

		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	private void openMarket(){

		try {
			String packageName = context.getPackageName();

			try {
				// Tries the market: scheme first. If no app handles it, it falls back to the web
				// store page for the same package name.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendFeedback(final String channel_uid, final String client_uid, final String client_email, final String comment, final String app_uid){

		// Device info is fetched first, and the feedback is sent from its callbacks. The comment
		// text is built as the info response, then the date and time, then the user's comment, or
		// "Error info" in place of the response.
		InfoRequest infoRequest = new InfoRequest();
		infoRequest.setListener(new InfoRequest.Listener() {
			@Override
			public void onSuccess(String response) {
				FeedbackSender.send(channel_uid, client_uid, client_email, response + DeviceInfo.getDateTime() + comment, app_uid);
			}

			@Override
			public void onError(Exception e) {
				FeedbackSender.send(channel_uid, client_uid, client_email, "Error info" + DeviceInfo.getDateTime() + comment, app_uid);
			}

			@Override
			public void onFinished() {
				FeedbackSender.send(channel_uid, client_uid, client_email, "Error info" + DeviceInfo.getDateTime() + comment, app_uid);
			}

		});

		infoRequest.execute();
	}

	private void sendRating(final String channel_uid, final String comment){

		String app_uid = DeviceInfo.getAppUid(context);
		// The rating report has no email, and the same null-to-empty rule for ANDROID_ID applies
		// as in the feedback form.
		String client_uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(client_uid == null) client_uid = "";

		sendFeedback(channel_uid, client_uid, "", comment, app_uid);
	}

	public void refreshList() {
		// Clearing focus first hands it to focusView through the query focus listener.
		searchView.clearFocus();
		// toggleButton is used as a check that onCreateView has run. The current page index (0
		// list, 1 grid) tells the adapter which view to reload.
		if(toggleButton != null){
			int pagerState = viewPager.getCurrentItem();
			if(!reloadPending)
				adapter.reload(pagerState);
		}
	}

	public void setReloadPending(boolean reload){
		reloadPending = reload;
		// Setting the flag to true tells the listener that refreshing stopped. The following
		// refreshList then clears search focus but skips adapter.reload, because the flag is now
		// true.
		if(reload){
			if(listener != null)
				listener.onRefreshChanged(false);
			refreshList();
		}
	}

	public void setSearchFocusable(boolean focusable){
		// Reverses the focus block set when the query field loses focus.
		searchView.setFocusable(focusable);
	}

	public void setListener(Listener listener){
		this.listener = listener;
	}

	public void setSearchIconified(boolean iconified){
		// Expanding or collapsing is followed by a focus request so the field can take input at
		// once.
		searchView.setIconified(iconified);
		searchView.requestFocus();
	}

	/**
	 * Callbacks to the host. Menu, favourite and config-success calls expect a listener to be set,
	 * while refresh and default-config calls check for null first.
	 */
	public interface Listener{

		void onMenuClick();

		void onRefreshChanged(boolean refresh);

		void onFavouriteChanged(Channel channel, boolean is_favourite, int position);

		void onConfigLoaded(JSONObject config);

		/**
		 * cached is true when a saved profile existed but no longer matched the current one.
		 */
		void onDefaultLoaded(boolean cached);
	}
}
