/*
 * Runs a keyword search screen where the box autocompletes from the saved search history. Below
 * it, a list shows the words of R.array.hot_words fifteen at a time, and a sideways swipe moves on
 * to the next fifteen. onCreate reads the keyword and type extras and the hot-word array before
 * initViews wires the adapters and listeners. The search button and a tap on a hot word both end
 * in search, which trims the keyword, records it with SearchHistory, refills the history list in
 * place and opens the share screen chosen by the type. SearchKeyword pairs a keyword with a count,
 * ordered by count and equal by keyword.
 */
package com.zalnelix.phone.android.makeup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelix.phone.android.yaodian.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import com.zalnelix.phone.android.makeup.util.SearchHistory;

public class MakeUp_Search extends BaseActivity {

    // -----------------------------------------------------------------------
    // CONSTANTS
    // -----------------------------------------------------------------------
    public static final int     PAGE_SIZE = 15;

    public static final String LOG_TAG = "hahahahhahhah";

    // -----------------------------------------------------------------------
    // INTENT PARAMETERS
    // -----------------------------------------------------------------------
    private String        keyword = "";
    /**
     * From the "type" extra, default 1; 2 opens Share_MakeUp, and any other value opens
     * ShareGridView.
     */
    private int           searchType = 1;
    
    // -----------------------------------------------------------------------
    // FIELDS
    // -----------------------------------------------------------------------
    private FrameLayout                 container = null;
    private AutoCompleteTextView        searchInput = null;
    private RadioGroup                  typeGroup = null;
    private Button                      clearButton = null;
    private Button                      searchButton = null;
    private MyListView                  hotWordList = null;
    private ArrayAdapter                hotWordAdapter = null;
    private ArrayAdapter                suggestionAdapter = null;
    private ArrayList                   historyList = null;
    private ArrayList                   hotWords = null;
    private String[]                    allWords = null;
    /**
     * Grows by one on each swipe and is never reset; the modulo in fillHotWords makes the pages
     * wrap round the array.
     */
    private int                         pageIndex = 0;
    private ImageView                   backButton = null;

    // -----------------------------------------------------------------------
    // PRIVATE METHODS
    // -----------------------------------------------------------------------
    private void styleRandomly(TextView tv) {
        // Random styling.
        Random rand = new Random(System.currentTimeMillis());
        // The generator is seeded with the clock on each call, so views styled in the same
        // millisecond get the same colour and size. The added value stays below 0xFF*0xFFFF, so
        // the colour runs from opaque blue 0xFF0000FF at 0 up to just under 0xFFFF0000, and the
        // alpha byte stays 0xFF.
        tv.setTextColor(0xFF0000FF + (int)(0xFF * 0xFFFF * rand.nextDouble()));
        // Sizes run from 14 to 21, since the product stays below 8.
        tv.setTextSize(14 + (int)(rand.nextDouble() * 8));
    }

    /**
     * Replaces hotWords with fifteen words starting at pageIndex * PAGE_SIZE and wrapping round
     * the array; with 20 words, page 1 takes indexes 15-19 then 0-9, and a shorter array repeats
     * words. allWords must hold at least one word, since the index is taken modulo its length.
     */
    private void fillHotWords(int pageIndex) {
        hotWords.clear();

        final int allCnt = allWords.length;
        int start = pageIndex * PAGE_SIZE;
        int i = 0;
        while (i < PAGE_SIZE) {
            int index = (start + i) % allCnt;
            hotWords.add(allWords[index]);
            i++;
        }
    }

    /**
     * Needs allWords and keyword set first, since the hot-word list is filled from allWords and
     * the box is prefilled from keyword. historyList is the very list the suggestion adapter
     * shows, so later updates change it in place.
     */
    private void initViews() {
        container = (FrameLayout) findViewById(R.id.container);
        searchInput = (AutoCompleteTextView) findViewById(R.id.input);
        searchButton = (Button) findViewById(R.id.search);
        clearButton = (Button) findViewById(R.id.clear_history_btn);
        hotWordList = (MyListView) findViewById(R.id.hot_word_list);
        
        // Hot Word list.
        initHotWordList();

        // History list.
        historyList = SearchHistory.load(this);

        // AutoCompleteTextView adapter.
        suggestionAdapter = new SuggestionAdapter(this, this,
                0, historyList);

        searchInput.setAdapter(suggestionAdapter);
        
        
        // An empty red 20sp text view is added over the container.
        TextView footer = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                FrameLayout.LayoutParams.WRAP_CONTENT);
        footer.setTextColor(0xFFFF0000);
        footer.setTextSize(20);
        container.addView(footer, params);
        
        // Hidden at start; KeywordTextWatcher shows it on typing when history exists.
        clearButton.setVisibility(View.GONE);
        
        // Add listeners.
        searchInput.addTextChangedListener(new KeywordTextWatcher(this));

        // Handle the keyword parameter.
        if (!"".equals(keyword) && keyword != null) {
            // The watcher is already attached, so this setText runs it too. A null keyword from
            // getStringExtra fails the second test and lands in the else branch.
            searchInput.setText(keyword);
            searchButton.setEnabled(true);
        }
        else {
            searchButton.setEnabled(false);
        }

        // Handle actions user clicks the button.
        clearButton.setOnClickListener(new ClearHistoryListener(this));
        searchButton.setOnClickListener(new SearchClickListener(
                MakeUp_Search.this));
    }
    
    /**
     * Needs setContentView to have run, since it looks up the title bar's back image.
     */
    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.top_bar_back_img);
        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * pageIndex is still 0 here, so the list opens on the first fifteen words.
     */
    private void initHotWordList() {
        hotWords = new ArrayList();
        fillHotWords(pageIndex);
        hotWordAdapter = new HotWordAdapter(this, this, R.layout.hot_word_item,
                android.R.id.text1, hotWords);

        hotWordList.setAdapter(hotWordAdapter);

        // Handle click actions.
        hotWordList
                .setOnItemClickListener(new HotWordItemClickListener(this));
        
        Log.i(LOG_TAG, "aaaa");
        
        // Swipes are handled alongside item clicks; see HotWordTouchListener.
        hotWordList.setOnTouchListener(new HotWordTouchListener(this));
    }
    
    // -----------------------------------------------------------------------
    // IMPLEMENTS & OVERRIDES
    // -----------------------------------------------------------------------
    @Override
    public View getContentView() {
        // Inflates makeup_search without a parent for BaseActivity.
        return getLayoutInflater().inflate(R.layout.makeup_search, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // Read parameters from intent.
        Intent i = getIntent();
        // The layout is set before initBackButton and initViews look up their views.
        setContentView(R.layout.makeup_search);

        // Init back button from title bar.
        initBackButton();

        keyword = i.getStringExtra("keyword");
        // Extras are read before initViews, which uses keyword to prefill the box.
        searchType = i.getIntExtra("type", 1);

        // Init views.
        allWords = getResources().getStringArray(R.array.hot_words);
        // allWords is loaded just above because initHotWordList reads it.
        initViews();
    }

    /** Searches keyword: it is counted in the history, then the share gallery (type 2: the makeup shares) lists it. */
    static void search(MakeUp_Search activity, String keyword) {
        keyword = keyword.trim();
        // A blank or whitespace-only keyword returns before anything changes.
        if (keyword.length() == 0) {
            return;
        }
        activity.keyword = keyword;
        SearchHistory.add(activity, keyword);
        // Refilled in place rather than replaced, because the suggestion adapter holds this same
        // list.
        activity.historyList.clear();
        activity.historyList.addAll(SearchHistory.load(activity));
        activity.suggestionAdapter.notifyDataSetChanged();
        String screen = activity.searchType == 2 ? "Share_MakeUp" : "ShareGridView";
        // The target class name is the package plus the screen chosen by searchType, and it
        // receives the trimmed keyword in the "keyword" extra.
        activity.startActivity(new Intent().setClassName(activity, "com.zalnelix.phone.android.makeup." + screen)
                .putExtra("keyword", keyword));
    }

    /** The box suggests the searched keywords, most searched first. */
    static class SuggestionAdapter extends ArrayAdapter {
        SuggestionAdapter(Context context, MakeUp_Search activity, int resource, ArrayList history) {
            // Resource 0 falls back to the platform's one-line dropdown item.
            super(context, resource == 0 ? android.R.layout.simple_dropdown_item_1line : resource, history);
        }
    }

    /** The search button works only on a keyword; while one is typed, the history can be cleared. */
    static class KeywordTextWatcher implements TextWatcher {
        private final MakeUp_Search activity;
        KeywordTextWatcher(MakeUp_Search activity) { this.activity = activity; }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            // Whitespace alone keeps the button disabled, matching the trim in search.
            activity.searchButton.setEnabled(s.toString().trim().length() > 0);
            activity.clearButton.setVisibility(activity.historyList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** Forgets every searched keyword. */
    static class ClearHistoryListener implements View.OnClickListener {
        private final MakeUp_Search activity;
        ClearHistoryListener(MakeUp_Search activity) { this.activity = activity; }
        public void onClick(View v) {
            // Deletes the stored history file, then empties the in-memory list the box suggests
            // from.
            activity.deleteFile(SearchHistory.FILE);
            activity.historyList.clear();
            // the adapter filters a copy of the list once something was typed: it is emptied too
            activity.suggestionAdapter.clear();
            // v is the clear button itself, hidden until the watcher shows it again.
            v.setVisibility(View.GONE);
        }
    }

    /** Searches the box's keyword. */
    static class SearchClickListener implements View.OnClickListener {
        private final MakeUp_Search activity;
        SearchClickListener(MakeUp_Search activity) { this.activity = activity; }
        public void onClick(View v) {
            search(activity, activity.searchInput.getText().toString());
        }
    }

    /** The back image closes the search. */
    static class BackClickListener implements View.OnClickListener {
        private final MakeUp_Search activity;
        BackClickListener(MakeUp_Search activity) { this.activity = activity; }
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** The hot words, each in its own random colour and size. */
    static class HotWordAdapter extends ArrayAdapter {
        private final MakeUp_Search activity;
        HotWordAdapter(Context context, MakeUp_Search activity, int resource, int textViewId, ArrayList words) {
            super(context, resource, textViewId, words);
            this.activity = activity;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's android.R.id.text1 view must be a TextView, since it is cast to one.
            View view = super.getView(position, convertView, parent);
            // Styled on every getView call, so a word can change colour and size each time its row
            // is redrawn.
            activity.styleRandomly((TextView) view.findViewById(android.R.id.text1));
            return view;
        }
    }

    /** A hot word goes into the box and is searched. */
    static class HotWordItemClickListener implements AdapterView.OnItemClickListener {
        private final MakeUp_Search activity;
        HotWordItemClickListener(MakeUp_Search activity) { this.activity = activity; }
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String word = (String) activity.hotWords.get(position);
            // The word is also put in the box so it shows what was searched.
            activity.searchInput.setText(word);
            search(activity, word);
        }
    }

    /** A sideways swipe over the hot words shows the next page of them. */
    static class HotWordTouchListener implements View.OnTouchListener {
        private final MakeUp_Search activity;
        private float downX;
        HotWordTouchListener(MakeUp_Search activity) { this.activity = activity; }
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > v.getWidth() / 4) {
                // A swipe is a release more than a quarter of the view's width from the press
                // point, in either direction; on a 480-pixel list that is over 120 pixels, and
                // both directions advance to the next page.
                activity.fillHotWords(++activity.pageIndex);
                activity.hotWordAdapter.notifyDataSetChanged();
                // Returning true consumes the release so the list does not also treat it as an
                // item click; other events return false and reach the list as usual.
                return true;
            }
            return false;
        }
    }

    public static class SearchKeyword implements Serializable, Comparable {
    
        // -----------------------------------------------------------------------
        // FIELDS
        // -----------------------------------------------------------------------
        private static final long serialVersionUID = -3861386289366546824L;
        private String keyword;
        private int times;

        // -----------------------------------------------------------------------
        // PUBLIC METHODS
        // -----------------------------------------------------------------------
    
        public int compareTimes(SearchKeyword other) {
            // A count difference, so compareTo sorts by fewest searches first.
            return this.times - other.times;
        }
    
        public SearchKeyword(String keyword, int time) {
            this.keyword = keyword;
            this.times = time;
        }
    
        public String getKeyword() {
            return keyword;
        }
    
        public void setTimes(int times) {
            this.times = times;
        }
    
        public int getTimes() {
            return times;
        }
    
        // -----------------------------------------------------------------------
        // IMPLEMENTS & OVERRIDES
        // -----------------------------------------------------------------------
        @Override
        public int compareTo(Object another) {
            return compareTimes((SearchKeyword) another);
        }
    
        @Override
        public boolean equals(Object o) {
            // Equality and hashCode use only the keyword, so two entries for one keyword with
            // different counts are equal, while compareTo orders by count alone.
            return o instanceof SearchKeyword && this.keyword.equals(((SearchKeyword) o).keyword);
        }
    
        @Override
        public int hashCode() {
            return this.keyword.hashCode();
        }
    
        @Override
        public String toString() {
            return keyword.toString();
        }

    }
}
