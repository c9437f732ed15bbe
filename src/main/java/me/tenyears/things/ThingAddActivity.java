package me.tenyears.things;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.tenyears.things.activity.BaseThingsActivity;
import me.tenyears.things.actions.AbstractAction;
import me.tenyears.things.actions.ThingAddAction;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.beans.ThingResult;
import me.tenyears.things.beans.User;
import me.tenyears.things.beans.responses.BaseResponse;
import me.tenyears.things.utils.ByteLengthFilter;
import me.tenyears.things.utils.EnterFilter;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

public class ThingAddActivity extends BaseThingsActivity implements View.OnClickListener, View.OnKeyListener, TextWatcher,
		AdapterView.OnItemClickListener, AbstractAction.OnSuccessListener<ThingResult>,
		AbstractAction.OnFailListener<ThingResult> {
	private static final long DURATION_MILLIS = 200;
	/**
	 * The extra 30ms after the 200ms animation (230ms in all) gives the keyboard time to close
	 * before the screen is left or a result is sent.
	 */
	private static final long SOFT_INPUT_HIDE_DELAY = DURATION_MILLIS + 30;
	private EditText txtInput;
	private TextView txtHint;
	private ListView listView;
	private ExistingThingAdapter adapter;
	private InputMethodManager imManager;
	private View contentView;
	private ImageButton btnClose;
	private String currentInput;
	private boolean softInputVisible;
	private boolean finished;
	private String highlightColor;
	private List<Thing> allThings;
	private List<Thing> existingThings;
	private boolean showPrompt;

	public static void startActivity(Activity currentActivity, float startY, ArrayList<Thing> allThings) {
		Intent data = new Intent(currentActivity, ThingAddActivity.class);
		data.putExtra("StartY", startY);
		data.putExtra("ThingList", allThings);

		currentActivity.startActivityForResult(data, 1);
		// No window transition is used, so only the slide started in show() is seen.
		currentActivity.overridePendingTransition(0, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_thing);
		showPrompt = true;
		highlightColor = ResourceUtil.toStringColor(ResourceUtil.getColor(this, R.color.main_green), false);
		existingThings = new ArrayList<Thing>();
		imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		contentView = TenYearsUtil.getContentView(this);
		final int deltaBottom = TenYearsUtil.dp2pxInt(this, 100);
		Intent data = this.getIntent();
		float startY = data.getFloatExtra("StartY", 0);
		allThings = (ArrayList<Thing>) data.getSerializableExtra("ThingList");
		contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				if (oldBottom != bottom) {
					boolean oldSoftInputVisible = softInputVisible;
					// The keyboard counts as shown only when the bottom of the content moved up by
					// more than 100dp, so small layout changes do not flip the flag.
					softInputVisible = oldBottom - bottom > deltaBottom;
					// Only show "add" prompt when press "back" button
					// do NOT show "add" prompt after app is on foreground
					if (!showPrompt) {
						showPrompt = true;
					} else {
						if (oldSoftInputVisible && !softInputVisible) {
							ToastUtil.showTopToast(ThingAddActivity.this, R.string.press_enter_to_add);
						}
					}
				}
			}
		});

		initUI();
		show(startY);
	}

	@Override
	protected void onResume() {
		showPrompt = false;
		super.onResume();
	}

	@Override
	public void finish() {
		// The flag makes a second finish call do nothing while the delayed hide is still pending.
		if (!finished) {
			finished = true;
			hide();
		}
	}

	private void finish(Thing thing, boolean add) {
		Intent data = new Intent();
		data.putExtra("Thing", thing);
		data.putExtra("Add", add);
		setResult(Activity.RESULT_OK, data);

		finish();
	}

	private void initUI() {
		txtInput = (EditText) findViewById(R.id.txtInput);
		txtHint = (TextView) findViewById(R.id.txtHint);
		listView = (ListView) findViewById(R.id.existingThingList);
		btnClose = (ImageButton) findViewById(R.id.btnClose);

		ByteLengthFilter byteLengthFilter = new ByteLengthFilter(this, 64);
		CharSequence info = Html.fromHtml(ResourceUtil.getString(this, R.string.thing_name_out_of_size_info));
		byteLengthFilter.setOutOfSizeInfo(info);
		byteLengthFilter.setToastProperty(new ToastUtil.ToastProperty(Gravity.NO_GRAVITY, Gravity.TOP));
		txtInput.setFilters(new InputFilter[] { new EnterFilter(), byteLengthFilter });
		txtInput.setOnKeyListener(this);
		txtInput.addTextChangedListener(this);
		btnClose.setOnClickListener(this);
		listView.setAdapter(adapter = new ExistingThingAdapter());
		listView.setOnItemClickListener(this);
	}

	private void show(float startY) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, startY, 0);
		animation.setDuration(DURATION_MILLIS);
		contentView.startAnimation(animation);
		contentView.setVisibility(View.VISIBLE);
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The keyboard is requested only after the slide-in has run its full duration.
				hideOrShowSoftInput(txtInput);
			}
		}, DURATION_MILLIS);
	}

	private void hide() {
		if (softInputVisible) {
			hideOrShowSoftInput(null);
			contentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					doHide();
				}
			}, SOFT_INPUT_HIDE_DELAY);
		} else {
			doHide();
		}
	}

	private void doHide() {
		// Calls the base finish, since this class's finish only starts hide().
		super.finish();
		ThingAddActivity.this.overridePendingTransition(0, R.anim.out_topbottom);
	}

	private void hideOrShowSoftInput(View view) {
		if (view == null) {
			// Closing the keyboard from code shrinks the layout too, so the prompt is turned off
			// to keep this from showing the "press enter" toast.
			showPrompt = false;
			imManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		} else {
			imManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	private void addOrFindThing(Thing thing) {
		final StringBuilder input = new StringBuilder();
		// Because of short-circuit evaluation the text is read only when no existing thing was
		// picked. It is copied now, before any delay. Nothing happens when the input is empty.
		if (thing != null || input.append(txtInput.getText()).length() > 0) {
			final Thing dest = thing;
			if (softInputVisible) {
				hideOrShowSoftInput(null);
				contentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						doAddOrFindThing(input.toString(), dest);
					}
				}, SOFT_INPUT_HIDE_DELAY);
			} else {
				doAddOrFindThing(input.toString(), dest);
			}
		}
	}

	private void doAddOrFindThing(String name, Thing thing) {
		// Only typed text creates a new thing, via a server request; the result comes back through
		// onSuccess. A picked thing is returned at once with Add false.
		boolean add = (thing == null);
		if (add) {
			Thing newThing = new Thing();
			newThing.setProjectname(name);
			User user = ThingsApplication.getInstance().getCurrentUser();
			ThingAddAction action = new ThingAddAction(newThing, this, this, this);
			StringRequest request = action.execute(user.getSchoolid(), user.getId(), name, 0);

			TenYearsUtil.addRequest(this, request);
		} else {
			finish(thing, add);
		}
	}

	@Override
	public void onFail(AbstractAction<ThingResult> action, int errorCode) {
	}

	@Override
	public void onSuccess(AbstractAction<ThingResult> action, BaseResponse<ThingResult> response) {
		Thing thing = ((ThingAddAction) action).getThing();
		// The id given by the server is set on the thing that was sent, and the caller gets it
		// with Add true.
		thing.setId(response.getData().getProjectid());
		finish(thing, true);
	}

	@Override
	public void onClick(View view) {
		if (view == btnClose) {
			btnClose.setEnabled(false);
			// This calls hide() directly, not finish(), so the finished flag does not guard it.
			// Disabling the button stops repeat taps from hiding twice.
			ThingAddActivity.this.hide();
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Acts only on key release, so one press adds once. Returning false lets the key event go
		// on to the view.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			addOrFindThing(null);
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		addOrFindThing(existingThings.get(position));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		currentInput = s.toString();
		existingThings.clear();
		if (s.length() > 0) {
			for (Thing thing : allThings) {
				// The match is literal and case-sensitive, like the highlight in fillValue.
				// allThings comes from the "ThingList" extra set in startActivity.
				if (thing.getProjectname().contains(s)) {
					existingThings.add(thing);
				}
			}
		}
		// The hint is shown only while at least one thing matches.
		txtHint.setVisibility(existingThings.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		adapter.notifyDataSetChanged();
	}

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
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ThingAddActivity.this).inflate(R.layout.existing_thing_item, null);
			}

			// The item layout's first child must be the TextView.
			TextView textView = (TextView) ((ViewGroup) convertView).getChildAt(0);
			fillValue(textView, existingThings.get(position));

			return convertView;
		}

		private void fillValue(TextView textView, Thing thing) {
			StringBuilder result = new StringBuilder(thing.getProjectname());
			// The input is matched literally, like the contains() filter
			Pattern p = Pattern.compile(Pattern.quote(currentInput));
			Matcher m = p.matcher(result);
			List<Position> positions = new ArrayList<Position>();
			while (m.find()) {
				positions.add(0, new Position(m.start(), m.end()));
			}
			// The matches are marked first and become tags once the name is escaped, so the name's
			// own <, > and & show as they are
			for (Position position : positions) {
				result.insert(position.end, '\u0002');
				result.insert(position.start, '\u0001');
			}
			textView.setText(Html.fromHtml(TextUtils.htmlEncode(result.toString())
					.replace("\u0001", "<font color=\"" + highlightColor + "\">").replace("\u0002", "</font>")));
		}
	}

	private class Position {
		private int start;
		private int end;

		private Position(int start, int end) {
			this.start = start;
			this.end = end;
		}
	}
}
