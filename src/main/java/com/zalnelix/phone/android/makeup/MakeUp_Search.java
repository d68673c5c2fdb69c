package com.zalnelix.phone.android.makeup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalnelix.phone.android.yaodian.BaseActivity;
import com.zalnelix.phone.android.yaodian.views.MyListView;

import java.util.ArrayList;
import java.util.Random;

import unnamed.SuggestionAdapter;
import unnamed.KeywordTextWatcher;
import unnamed.ClearHistoryListener;
import unnamed.SearchClickListener;
import unnamed.BackClickListener;
import unnamed.HotWordAdapter;
import unnamed.HotWordItemClickListener;
import unnamed.HotWordTouchListener;
import com.zalnelix.phone.android.makeup.util.SearchHistory;

/**
 * Search screen: a hot-word list paged from R.array.hot_words and autocomplete over saved search
 * history.
 */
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
    private int                         pageIndex = 0;
    private ImageView                   backButton = null;

    // -----------------------------------------------------------------------
    // PRIVATE METHODS
    // -----------------------------------------------------------------------
    private void styleRandomly(TextView tv) {
        // Random styling.
        Random rand = new Random(System.currentTimeMillis());
        // Adds at most 0xFF * 0xFFFF = 0xFEFF01 to 0xFF0000FF, topping out at 0xFFFF0000, so alpha
        // stays 0xFF. Text size runs from 14 to 21.
        tv.setTextColor(0xFF0000FF + (int)(0xFF * 0xFFFF * rand.nextDouble()));
        tv.setTextSize(14 + (int)(rand.nextDouble() * 8));
    }

    /**
     * Always fills exactly PAGE_SIZE words, wrapping around the array: with 20 words, page 1 takes
     * indexes 15 to 19, then 0 to 9. An empty array throws ArithmeticException on the modulo.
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
     * allWords and keyword must be set before this runs; initHotWordList reads allWords.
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
        
        
        TextView footer = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, 
                FrameLayout.LayoutParams.WRAP_CONTENT);
        footer.setTextColor(0xFFFF0000);
        footer.setTextSize(20);
        container.addView(footer, params);
        
        clearButton.setVisibility(View.GONE);
        
        // Add listeners.
        searchInput.addTextChangedListener(new KeywordTextWatcher(this));

        // Handle the keyword parameter.
        if (!"".equals(keyword) && keyword != null) {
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
    
    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.top_bar_back_img);
        backButton.setOnClickListener(new BackClickListener(this));
    }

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
        
        hotWordList.setOnTouchListener(new HotWordTouchListener(this));
    }
    
    // -----------------------------------------------------------------------
    // IMPLEMENTS & OVERRIDES
    // -----------------------------------------------------------------------
    @Override
    public View getContentView() {
        return getLayoutInflater().inflate(R.layout.makeup_search, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // Read parameters from intent.
        Intent i = getIntent();
        // The layout has to be set before initBackButton looks up its views.
        setContentView(R.layout.makeup_search);

        // Init back button from title bar.
        initBackButton();

        // getStringExtra returns null when the extra is absent; initViews handles that case.
        keyword = i.getStringExtra("keyword");
        searchType = i.getIntExtra("type", 1);

        // Init views.
        allWords = getResources().getStringArray(R.array.hot_words);
        initViews();
    }

}
