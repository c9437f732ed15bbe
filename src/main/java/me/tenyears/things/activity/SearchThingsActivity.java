/*
 * Lets the user filter a list of things handed in through the intent by typing part of a name, and
 * opens a detail screen for a tapped match. Every edit to the input box triggers afterTextChanged,
 * which rebuilds the shared existingThings list from allThings. The inner adapter renders that
 * same list, highlighting each occurrence of currentInput in the name. The close button clears the
 * text, which runs the same rebuild path, and then hides the keyboard.
 */
package me.tenyears.things.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.tenyears.things.R;
import me.tenyears.things.beans.Thing;
import me.tenyears.things.utils.ByteLengthFilter;
import me.tenyears.things.utils.EnterFilter;
import me.tenyears.things.utils.ResourceUtil;
import me.tenyears.things.utils.TenYearsUtil;
import me.tenyears.things.utils.ToastUtil;

public class SearchThingsActivity extends AppCompatActivity implements TextWatcher, AdapterView.OnItemClickListener {

	private View contentView;
	/**
	 * Full list read back from the "ThingList" extra in initView; it can be null when the extra is
	 * absent, which afterTextChanged checks before iterating.
	 */
	private List<Thing> allThings;
	/**
	 * Current matches, shared by reference with the adapter and onItemClick, so list positions in
	 * both always index into this one list; it is cleared and refilled on each edit.
	 */
	private List<Thing> existingThings;
	private InputMethodManager imManager;
	
	private EditText txtInput;
	private TextView txtHint;
	private ListView listView;
	private ImageButton btnClose;
	
	private ExistingThingAdapter adapter;
	/**
	 * Last text seen by afterTextChanged; fillValue highlights occurrences of it in each name.
	 */
	private String currentInput;
	/**
	 * Colour string inserted into the font tag that fillValue builds around each match.
	 */
	private String highlightColor;
	
	/**
	 * Stores the list under "ThingList" as a Serializable, the key initView reads back, so the
	 * runtime list must be serializable; the slide animation here is reversed in finish.
	 */
	public static void startActivity(Activity currentActivity, List<Thing> things){
		Intent intent = new Intent(currentActivity, SearchThingsActivity.class);
		intent.putExtra("ThingList", (Serializable)things);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.in_rightleft, R.anim.out_rightleft);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_things);
		initView();
	}

	private void initView() {
		highlightColor = ResourceUtil.toStringColor(ResourceUtil.getColor(this, R.color.main_green), false);
		existingThings = new ArrayList<Thing>();
		imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		contentView = TenYearsUtil.getContentView(this);
		allThings = (ArrayList<Thing>)getIntent().getSerializableExtra("ThingList");
		
		txtInput = (EditText)findViewById(R.id.txtInput);
		txtHint = (TextView)findViewById(R.id.txtHint);
		listView = (ListView)findViewById(R.id.existingThingList);
		btnClose = (ImageButton)findViewById(R.id.btnClose);
		// Filters run in array order, so line breaks are handled by EnterFilter before the
		// byte-length check; the ByteLengthFilter gets the limit 64, an HTML message and a
		// top-gravity toast property for over-long input.
		ByteLengthFilter byteLengthFilter = new ByteLengthFilter(this, 64);
		CharSequence info = Html.fromHtml(ResourceUtil.getString(this, R.string.thing_name_out_of_size_info));
		byteLengthFilter.setOutOfSizeInfo(info);
		ToastUtil.ToastProperty tp = new ToastUtil.ToastProperty(0, Gravity.TOP);
		byteLengthFilter.setToastProperty(tp);
		
		txtInput.setFilters(new InputFilter[]{
				new EnterFilter(),
				byteLengthFilter
		});
		txtInput.addTextChangedListener(this);
		
		listView.setAdapter(adapter = new ExistingThingAdapter());
		listView.setOnItemClickListener(this);
		
		// Clearing the text fires afterTextChanged, which empties the matches and hides this
		// button, before the keyboard is hidden.
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtInput.setText("");
				hideOrShowSoftInput(null);
			}
		});
	}
	
	/**
	 * A null view hides the keyboard using the window token of the content view; any other view
	 * gets a forced show.
	 */
	public void hideOrShowSoftInput(View view){
		if (view == null) {
			//隐藏
			imManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
		}else {
			//显示
			imManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position comes from the adapter, whose count is existingThings.size(), so it is
		// always a valid index here.
		toDetail(existingThings.get(position));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Rebuilds the matches on every edit. Example: input "ab" against names "lab", "Ab" and
	 * "about" keeps "lab" and "about", because contains is case-sensitive; hidden things are never
	 * listed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		currentInput = s.toString();
		existingThings.clear();
		
		if (s.length() > 0) {
			if (btnClose.getVisibility() == View.GONE) {
				btnClose.setVisibility(View.VISIBLE);
			}
			
			if (allThings != null && allThings.size() > 0) {
				for (Thing thing : allThings) {
					if (thing.isHidden()) {
						continue;
					}
					if (thing.getProjectname().contains(s)) {
						existingThings.add(thing);
					}
				}
			}
		}else {
			// With empty input the list stays empty, so fillValue never runs with an empty
			// currentInput.
			btnClose.setVisibility(View.GONE);
		}
		
		// INVISIBLE rather than GONE keeps the hint's layout space, so the list does not shift as
		// matches appear.
		txtHint.setVisibility(existingThings.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		// The adapter reads existingThings directly, so it must be notified only after the list
		// has been fully rebuilt.
		adapter.notifyDataSetChanged();
	}
	
	private void toDetail(Thing thing){
		ThingDetailActivity.startActivity(this, thing);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the animation used when the screen was opened.
		overridePendingTransition(R.anim.in_leftright, R.anim.out_leftright);
	}
	
	public void onBackClick(View view){
		finish();
	}
	
	/**
	 * Holds no data of its own; count, items and rows all come from the outer existingThings.
	 */
	private class ExistingThingAdapter extends BaseAdapter{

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
				convertView = LayoutInflater.from(SearchThingsActivity.this).inflate(R.layout.existing_thing_item, null);
			}
			// Assumes the row layout's first child is the TextView that shows the name.
			TextView textView = (TextView)((ViewGroup)convertView).getChildAt(0);
			fillValue(textView, existingThings.get(position));
			return convertView;
		}
		
		/**
		 * Wraps every literal occurrence of currentInput in a coloured font tag, then renders the
		 * result as HTML.
		 */
		private void fillValue(TextView textView, Thing thing){
			StringBuilder result = new StringBuilder(thing.getProjectname());
			// The input is matched literally, as in the search itself
			Pattern p = Pattern.compile(Pattern.quote(currentInput));
			Matcher m = p.matcher(result);
			
			List<Position> positions = new ArrayList<Position>();
			while (m.find()) {
				// Adding at index 0 reverses the list, so later matches are processed first.
				positions.add(0, new Position(m.start(), m.end()));
			}
			
			// Inserting from the last match backwards keeps earlier offsets valid, and inserting
			// end before start keeps start unchanged. Example: "abcab" with input "ab" gives
			// matches (3,5) and (0,2); tags go in at 5 and 3, then at 2 and 0.
			for (Position position : positions) {
				result.insert(position.end, "</font>");
				result.insert(position.start, "<font color=\"" + highlightColor +"\">");
			}
			
			textView.setText(Html.fromHtml(result.toString()));
		}
	}
	
	//位置结构
	private class Position {
		private Position(int start, int end) {
			this.start = start;
			this.end = end;
		}
		/**
		 * Start is the match's first index and end the index after it, as returned by
		 * Matcher.start and end.
		 */
		private int start;
		private int end;
	}
}
