/*
 * Hosts the main screen: a bottom radio group switches four tab fragments inside one container,
 * tracking the visible one in mContentFragment and hiding rather than removing the others, and
 * tells the floating button group which section is active. A second part drives the add-a-thing
 * input: each text change filters the things list from the launching intent or setAllThings by
 * name, and the adapter highlights each match. Enter or a list tap goes through addOrFindThing,
 * which first hides the keyboard when the layout listener judged it open, then opens the category
 * chooser for a new name or scrolls the things list to an existing entry. On resume, a thing left
 * in the application object by the chooser is appended and shown. A first back press arms a
 * three-second window in which a second press calls ActivityMap.finishAll.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wangjie.rapidfloatingactionbutton.listener.OnRapidFloatingButtonGroupListener;
import com.wangjie.rapidfloatingactionbutton.rfabgroup.RapidFloatingActionButtonGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.tenyears.things.R;
import me.tenyears.things.ThingsApplication;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.fragment.DynamicFragment;
import me.tenyears.things.fragment.PersonalFragment;
import me.tenyears.things.fragment.RankingFragment;
import me.tenyears.things.fragment.ThingsFragment;
import me.tenyears.things.utils.ActivityMap;
import me.tenyears.things.utils.ByteLengthFilter;
import me.tenyears.things.utils.EnterFilter;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;
import me.tenyears.things.views.RippleView;

public class MainActivity extends BaseThingsActivity implements
		OnRapidFloatingButtonGroupListener, View.OnKeyListener, TextWatcher,
		AdapterView.OnItemClickListener, AbstractAction.OnSuccessListener<ThingResult>,
		AbstractAction.OnFailListener<ThingResult> {

	/**
	 * Tags set on relayoutSchool and relayoutAdd in onCreate, so code holding either view can tell
	 * them apart by tag.
	 */
	public static final int SCHOOL_HOME_VIEW_TAG = 0;
	public static final int ADD_THINGS_VIEW_TAG = 1;
	/**
	 * The fragment currently shown; switchContent hides it on the next tab change and then
	 * replaces it.
	 */
	private Fragment mContentFragment;
	private ThingsFragment thingsFragment;
	private PersonalFragment personalFragment;
	private RankingFragment rankingFragment;
	private DynamicFragment dynamicFragment;
	/**
	 * Holds only the initial add made in initFragment; switchContent builds its own transaction.
	 */
	private FragmentTransaction transaction;
	private FrameLayout fragment_container;
	private RadioGroup radio_group;
	private RapidFloatingActionButtonGroup rfabGroup;
	private RippleView ripple;
	private RelativeLayout relayoutSchool;
	private RelativeLayout relayoutAdd;

	/**
	 * overridePendingTransition must follow startActivity to apply the right-to-left slide to this
	 * transition.
	 */
	public static void startActivity(final Activity currentActivity) {
		Intent data = new Intent(currentActivity, MainActivity.class);
		currentActivity.startActivity(data);
		currentActivity.overridePendingTransition(R.anim.in_rightleft,
				R.anim.out_rightleft);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are not restored: initFragment adds the things fragment anew, and the
		// restored tab button switches to its own fragment, so no fragment is there twice.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		relayoutSchool = (RelativeLayout) findViewById(R.id.relayoutSchool);
		relayoutSchool.setTag(SCHOOL_HOME_VIEW_TAG);
		rootLayout=(FrameLayout)findViewById(R.id.rootLayout);
		relayoutAdd = (RelativeLayout) findViewById(R.id.relayoutAdd);
		relayoutAdd.setTag(ADD_THINGS_VIEW_TAG);
		rfabGroup = (RapidFloatingActionButtonGroup) findViewById(R.id.rfab_group_sample_rfabg);
		ripple = (RippleView) findViewById(R.id.ripple);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		ripple.setRadioGroup(radio_group);
		// initFragment's tab listener uses radio_group and rfabGroup, so they must be found first.
		initFragment();
		initAddView();
		TenYearsUtil.checkUpdate(this, null);
	}

	/**
	 * Adds the things tab as the first content and records it in mContentFragment. Each other tab
	 * fragment is created on its first selection and reused after, and rfabGroup.setSection gets
	 * index 0 to 3 in the order radio_a to radio_d.
	 */
	private void initFragment() {

		if (thingsFragment == null) {
			thingsFragment = new ThingsFragment();
			mContentFragment = thingsFragment;
		}
		fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
		transaction = getFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
		transaction.add(R.id.fragment_container, thingsFragment);
		transaction.commit();

		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							final int checkedId) {
						// Ids other than the four tab buttons fall to default and change nothing.
						switch (checkedId) {
						case R.id.radio_a:
							if (thingsFragment == null) {
								thingsFragment = new ThingsFragment();
							}
							switchContent(mContentFragment, thingsFragment);
							rfabGroup.setSection(0);
							break;

						case R.id.radio_b:
							if (rankingFragment == null) {
								rankingFragment = new RankingFragment();
							}
							switchContent(mContentFragment, rankingFragment);
							rfabGroup.setSection(1);
							break;
						case R.id.radio_c:
							if (dynamicFragment == null) {
								dynamicFragment = new DynamicFragment();
							}
							switchContent(mContentFragment, dynamicFragment);
							rfabGroup.setSection(2);
							break;
						case R.id.radio_d:
							if (personalFragment == null) {
								personalFragment = new PersonalFragment();
							}
							switchContent(mContentFragment, personalFragment);
							rfabGroup.setSection(3);
							break;
						default:
							break;
						}
					}

				});

	}

	/**
	 * Does nothing when to is already current. Otherwise it hides from and either adds to on its
	 * first display or shows it again, so a tab keeps its view instead of being rebuilt. Callers
	 * pass mContentFragment as from; it is read into the argument before being overwritten on the
	 * next line.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (mContentFragment != to) {
			mContentFragment = to;
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction().setCustomAnimations(R.anim.fragment_in,
							R.anim.fragment_out);
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.fragment_container, to)
						.commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

	/**
	 * Returns the ripple bar under its LinearLayout type.
	 */
	public LinearLayout getButtomView() {
		return ripple;
	}

	public RapidFloatingActionButtonGroup getRfabGroup() {
		return rfabGroup;
	}

	@Override
	public void onRFABGPrepared(
			RapidFloatingActionButtonGroup rapidFloatingActionButtonGroup) {
	}

	public RelativeLayout getRelayoutSchool() {
		return relayoutSchool;
	}

	public RelativeLayout getRelayoutAdd() {
		return relayoutAdd;
	}

	/**
	 * True for EXIT_LIFECYCLE ms after a first back press; mExitTask sets it back to false.
	 */
	private boolean mInExitLifecycle = false;
	private static final int EXIT_LIFECYCLE = 3000;
	private static Handler sHandler = new Handler();
	private Runnable mExitTask = new Runnable() {

		@Override
		public void run() {
			mInExitLifecycle = false;
		}

	};
	FrameLayout rootLayout;
	@Override
	public void onBackPressed() {
		// The keyboard is hidden on each back press, before the exit check.
		hideOrShowSoftInput(null);
		// Example: a press at 0 ms shows the toast and posts the reset for 3000 ms; a press at
		// 2000 ms finishes all, while one at 3500 ms shows the toast again.
		if (mInExitLifecycle) {
			ActivityMap.getInstance().finishAll();
		} else {
			ToastUtil
					.showBottomToast(this, ResourceUtil
							.getString(this, R.string.hit_again_to_exit));
			mInExitLifecycle = true;
			sHandler.postDelayed(mExitTask, EXIT_LIFECYCLE);
		}
	}

	/**
	 * Add views ******************************************************
	 */

	private static final long SOFT_INPUT_HIDE_DELAY = 230L;
	private EditText txtInput;
	private TextView txtHint;
	private ListView listView;
	private ImageButton btnClose;
	/**
	 * Current filter matches from allThings; it backs the adapter and afterTextChanged rebuilds
	 * it.
	 */
	private List<Thing> existingThings;
	private ExistingThingAdapter adapter;
	/**
	 * The last input text, used by fillValue as the literal pattern to highlight.
	 */
	private String currentInput;
	private InputMethodManager imManager;
	private View contentView;
	// Keyboard is visible or not.
	private boolean softInputVisible;
	private String highlightColor;
	/**
	 * Set by the first finishAddView call and not reset in this class, so later calls skip hide.
	 */
	private boolean finished;
	private List<Thing> allThings;
	/**
	 * Cleared when this activity hides the keyboard and set again on the next change of the
	 * content view's bottom edge.
	 */
	private boolean showPrompt;

	private void initAddView() {

		showPrompt = true;
		highlightColor = ResourceUtil.toStringColor(
				ResourceUtil.getColor(this, R.color.main_green), false);
		existingThings = new ArrayList<Thing>();
		imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		contentView = TenYearsUtil.getContentView(this);
		// A drop of the bottom edge larger than 100 dp counts as the keyboard opening.
		final int deltaBottom = TenYearsUtil.dp2pxInt(this, 100);
		// Without a "ThingList" extra allThings stays null, and no match is listed until
		// setAllThings supplies one.
		allThings = (ArrayList<Thing>) getIntent().getSerializableExtra(
				"ThingList");

		// Monitor keyboard display or not.
		contentView
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left,
							int top, int right, int bottom,
							int oldLeft, int oldTop, int oldRight,
							int oldBottom) {

						// Only a change of the bottom edge updates the flag. Example: if 100 dp is
						// 300 px, bottom going from 1920 to 1100 is a drop of 820, so visible;
						// going back gives -820, so not visible.
						if (oldBottom != bottom) {
							softInputVisible = (oldBottom - bottom) > deltaBottom;
							if (!showPrompt) {
								showPrompt = true;
							}
						}
					}
				});

		initUI();
	}

	private void initUI() {
		txtInput = (EditText) findViewById(R.id.txtInput);
		txtHint = (TextView) findViewById(R.id.txtHint);
		listView = (ListView) findViewById(R.id.existingThingList);
		btnClose = (ImageButton) findViewById(R.id.btnClose);
		// Input passes EnterFilter, then a 64-byte limit that shows the out-of-size info in a
		// top-gravity toast.
		ByteLengthFilter byteLengthFilter = new ByteLengthFilter(this, 64);
		CharSequence info = Html.fromHtml(ResourceUtil.getString(this,
				R.string.thing_name_out_of_size_info));
		byteLengthFilter.setOutOfSizeInfo(info);
		byteLengthFilter.setToastProperty(new ToastUtil.ToastProperty(0, Gravity.TOP));
		txtInput.setFilters(new InputFilter[] { new EnterFilter(),
				byteLengthFilter });
		// The key listener handles Enter; the text watcher refilters on each change.
		txtInput.setOnKeyListener(this);
		txtInput.addTextChangedListener(this);

		listView.setAdapter(adapter = new ExistingThingAdapter());
		listView.setOnItemClickListener(this);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text runs afterTextChanged, which empties the match list and hides
				// this button.
				txtInput.setText("");
				hide();
			}
		});
	}

	@Override
	public void onFail(AbstractAction<ThingResult> action, int errorCode) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into existingThings, the adapter's backing list.
		addOrFindThing(existingThings.get(position));
	}

	/**
	 * Acts on Enter's key-up only, so one press runs addOrFindThing once; returning false leaves
	 * the event to the EditText's own handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				addOrFindThing(null);
			}
		}
		return false;
	}

	@Override
	public void onSuccess(AbstractAction<ThingResult> action,
			BaseResponse<ThingResult> response) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Rebuilds the matches: non-hidden things whose project name contains the input as a plain,
	 * case-sensitive substring, in allThings order. Example: input "run" matches "morning run" but
	 * not "Run". Empty input leaves the list empty and hides the close button; the hint shows only
	 * when at least one thing matches.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		currentInput = s.toString();
		existingThings.clear();
		if (s.length() > 0) {
			if (View.GONE == btnClose.getVisibility()) {
				btnClose.setVisibility(View.VISIBLE);
			}
			if (allThings != null && allThings.size() > 0) {
				for (Thing thing : allThings) {
					if (!thing.isHidden()) {
						if (thing.getProjectname().contains(s)) {
							existingThings.add(thing);
						}
					}
				}
			}
		} else {
			btnClose.setVisibility(View.GONE);
		}

		txtHint.setVisibility(existingThings.size() > 0 ? View.VISIBLE
				: View.INVISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lists existingThings, reusing convertView rows; a row's first child is the TextView that
	 * gets the highlighted name.
	 */
	private class ExistingThingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return existingThings.size();
		}

		@Override
		public Object getItem(int position) {
			return existingThings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as id, as items carry no id here.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.existing_thing_item, null);
			}
			TextView textView = (TextView) ((ViewGroup) convertView)
					.getChildAt(0);
			fillValue(textView, existingThings.get(position));

			return convertView;
		}

		/**
		 * Wraps each literal occurrence of currentInput in a font tag with highlightColor and
		 * renders it through Html.fromHtml. Matches are stored in reverse, so inserting at a later
		 * offset never shifts an earlier one, and for each match the closing tag goes in before
		 * the opening tag for the same reason. Example: name "abcab" with input "ab" is tagged at
		 * 3..5 first, then at 0..2.
		 */
		private void fillValue(TextView textView, Thing thing) {
			StringBuilder result = new StringBuilder(thing.getProjectname());
			// The input is matched literally, as in the list filter.
			Pattern p = Pattern.compile(Pattern.quote(currentInput));
			Matcher m = p.matcher(result);
			List<Position> positions = new ArrayList<Position>();
			while (m.find()) {
				positions.add(0, new Position(m.start(), m.end()));
			}

			for (Position position : positions) {
				result.insert(position.end, "</font>");
				result.insert(position.start, "<font color=\"" + highlightColor
						+ "\">");
			}

			textView.setText(Html.fromHtml(result.toString()));
		}
	}

	/**
	 * The start and end position of the string in textView.
	 */
	private class Position {

		private int start;
		private int end;

		private Position(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Replaces the list the filter searches; it takes effect on the next text change.
	 */
	public void setAllThings(List<Thing> allThings) {
		this.allThings = allThings;
	}

	/**
	 * Only the first call hides the keyboard.
	 */
	public void finishAddView() {
		if (!finished) {
			finished = true;
			hide();
		}
	}

	/**
	 * Acts only when the layout listener last judged the keyboard open.
	 */
	private void hide() {

		if (softInputVisible) {
			hideOrShowSoftInput(null);
		}
	}

	/**
	 * A null view hides the keyboard for the content view's window and clears showPrompt; a
	 * non-null view asks for the keyboard with SHOW_FORCED.
	 */
	public void hideOrShowSoftInput(View view) {
		if (view == null) {
			showPrompt = false;
			imManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		} else {
			imManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * 添加一个事项，或者直接在列表中滚动定位到本地查询到的
	 * 
	 * @param existingThing
	 *            不为空的时候，直接滚动定位到该事项。
	 */
	private void addOrFindThing(final Thing existingThing) {
		final StringBuilder input = new StringBuilder();
		// Because || stops early, the text is read only when existingThing is null; with an
		// existing thing the passed name stays empty. Empty text and no thing do nothing.
		if (existingThing != null || input.append(txtInput.getText()).length() > 0) {

			if (softInputVisible) {
				hideOrShowSoftInput(null);
				// With the keyboard up, the hide is requested first and the action runs
				// SOFT_INPUT_HIDE_DELAY (230 ms) later; otherwise it runs at once.
				contentView.postDelayed(new Runnable() {

					@Override
					public void run() {
						doAddOrFindThing(input.toString(), existingThing);
					}
				}, SOFT_INPUT_HIDE_DELAY);
			} else {
				doAddOrFindThing(input.toString(), existingThing);
			}
		}
	}

	/**
	 * A null thing means a new name, handed to the category chooser; an existing thing is located
	 * in the things list.
	 */
	private void doAddOrFindThing(String thingName, Thing existingThing) {
		if (existingThing == null) {
			// 新增事项
			ChooseThingsCategoryActivity.startActivity(this, thingName);
		} else {

			resultFinishAction(existingThing, false);
		}
	}

	/**
	 * Closes the add view and returns the things fragment to its home list. For an existing thing
	 * it calls switchFilter when the thing is complete, then scrolls to it. For a new thing from
	 * the chooser it appends it with a computed index, saves the list in the application,
	 * redisplays with the current filter and scrolls to the end.
	 */
	public void resultFinishAction(Thing thing, boolean startFromPlusBtn) {
		finishAddView();
		thingsFragment.clickBackSchoolHomeList();
		// The filter button's tag tells whether all things are shown; only the new-thing branch
		// uses it, to redisplay the same way.
		boolean isShowAll = (thingsFragment.getRapidFloatingActionButtonFilter()
				.getTag() == ThingsFragment.FilterType.ShowAll) ? true : false;
		if (!startFromPlusBtn) {
			if (thing.isComplete()) {
				thingsFragment.switchFilter();
			}
			// Example: the third displayed thing with one list header gives i = 2 and selection 3.
			// If no id matches, i ends one past the last item.
			int i = 0;
			for (Thing t : thingsFragment.getDisplayedThings()) {
				if (t != null && t.getId() == thing.getId()) {
					break;
				}
				i++;
			}
			thingsFragment.getListView()
					.setSelectionFromTop(
							i
									+ thingsFragment.getListView()
											.getHeaderViewsCount(), 0);
		} else {
			// Reads the last element of getThings(); with no things yet there is none.
			Thing topThing = thingsFragment.getThings().isEmpty() ? null : thingsFragment.getThings().get(
					thingsFragment.getThings().size() - 1);
			// The new thing is ordered after the last one, e.g. last index 4 gives 5. When there is
			// no last thing or it is marked top, the index starts at 1 instead.
			thing.setIndex((topThing == null || topThing.isTop()) ? 1 : topThing.getIndex() + 1);
			// The thing is appended after its index is set, so the saved list already holds the
			// index.
			thingsFragment.getThings().add(thing);

			ThingsApplication.getInstance().updateThings(
					thingsFragment.getThings());
			thingsFragment.displayThings(isShowAll);
			thingsFragment.updateThingsCount();
			thingsFragment.getAdapter().notifyDataSetChanged();
			// The adapter count as position moves the selection to the list's end, where the new
			// thing was appended.
			thingsFragment.getListView().setSelectionFromTop(
					thingsFragment.getAdapter().getCount(), 0);
		}
	}

	public RippleView getRipple() {
		return ripple;
	}

	public EditText getTxtInput() {
		return txtInput;
	}

	public RadioGroup getRadio_group() {
		return radio_group;
	}

	public FrameLayout getFragment_container() {
		return fragment_container;
	}

	public FrameLayout getRootLayout() {
		return rootLayout;
	}
	/**
	 * The chooser leaves a new thing in the application object; it is taken once here and cleared
	 * so a later resume adds nothing. Clearing the input also empties the match list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (ThingsApplication.getInstance().getAddNewThing() != null) {
			resultFinishAction(ThingsApplication.getInstance().getAddNewThing(),
					true);
			ThingsApplication.getInstance().setAddNewThing(null);
			txtInput.setText("");
		}
	}
	
}
