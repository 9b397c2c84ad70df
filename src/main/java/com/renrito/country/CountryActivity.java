/*
 * Builds a fixed list of countries with their calling codes, sorted by upper-case name, and shows
 * it in a ListView whose adapter reads the shown list. Each change in the search box runs filter,
 * which rebuilds shown from countries and refreshes the adapter. A row tap reads shown at the
 * tapped position, so the result matches the row on screen. The activity then finishes with the
 * chosen name and code.
 */
package com.renrito.country;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.cc.CCBaseActivity;
import com.renrito.cc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Country picker, started for a result. A tapped row returns RESULT_OK with the String extras
 * countryName and countryNumber ("+NN"). The search box matches the name, its initials or the code.
 */
public class CountryActivity extends CCBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Each entry is a name and then its calling code, and two names may share a code, as Canada
     * and United States both do with +1. Names must be separated by single spaces, because
     * sortToken takes the first letter of each space-separated word.
     */
    private static final String[][] COUNTRIES = {
            {"Australia", "+61"}, {"Brazil", "+55"}, {"Canada", "+1"}, {"China", "+86"},
            {"France", "+33"}, {"Germany", "+49"}, {"Hong Kong", "+852"}, {"India", "+91"},
            {"Indonesia", "+62"}, {"Italy", "+39"}, {"Japan", "+81"}, {"Macau", "+853"},
            {"Malaysia", "+60"}, {"Netherlands", "+31"}, {"New Zealand", "+64"}, {"Russia", "+7"},
            {"Singapore", "+65"}, {"South Korea", "+82"}, {"Spain", "+34"}, {"Taiwan", "+886"},
            {"Thailand", "+66"}, {"United Kingdom", "+44"}, {"United States", "+1"}, {"Vietnam", "+84"}};

    /**
     * countries is the full sorted list and is not changed after onCreate; shown is the subset the
     * adapter displays.
     */
    List<CountryModel> countries = new ArrayList<CountryModel>();
    List<CountryModel> shown = new ArrayList<CountryModel>();
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        for (String[] c : COUNTRIES) {
            countries.add(new CountryModel(c[0], c[1], c[0].toUpperCase(Locale.US)));
        }
        // Sorting on the Locale.US upper-case name makes the order independent of letter case and
        // of the order of the table.
        Collections.sort(countries, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                return a.countrySortKey.compareTo(b.countrySortKey);
            }
        });
        // Before any search, shown holds every country.
        shown.addAll(countries);

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public CountryModel getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are recycled and inflated only when none is handed back, so both texts
                // must be set on every bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_country, parent, false);
                }
                CountryModel country = shown.get(position);
                ((TextView) convertView.findViewById(R.id.tv_country_name)).setText(country.countryName);
                ((TextView) convertView.findViewById(R.id.tv_country_number)).setText(country.countryNumber);
                return convertView;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        EditText edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    // The spellings a search is matched against: the whole name and its initials, in lower case.
    private CountrySortToken sortToken(CountryModel country) {
        CountrySortToken token = new CountrySortToken();
        token.chName = country.countryName;
        // Each word adds itself to the whole spelling and its first letter to the initials. For
        // example, "united kingdom" gives "unitedkingdom" and "uk".
        for (String word : country.countryName.toLowerCase(Locale.US).split(" ")) {
            token.wholeSpell += word;
            token.simpleSpell += word.charAt(0);
        }
        return token;
    }

    private void filter(String text) {
        // The query is trimmed, lower-cased and stripped of spaces, so "Hong Kong" becomes
        // "hongkong" and matches the whole spelling.
        String query = text.trim().toLowerCase(Locale.US).replace(" ", "");
        shown.clear();
        for (CountryModel country : countries) {
            CountrySortToken token = sortToken(country);
            // A row matches when the query is empty, appears anywhere in the whole spelling,
            // begins the initials, or begins the code once '+' is dropped from both sides. For
            // example, "uk" begins "uk", the initials of United Kingdom. "86" matches a code whose
            // digits begin with 86. A query of just "+" becomes empty on the code side and keeps
            // every row.
            if (query.length() == 0 || token.wholeSpell.contains(query) || token.simpleSpell.startsWith(query)
                    || country.simpleCountryNumber.replace("+", "").startsWith(query.replace("+", ""))) {
                shown.add(country);
            }
        }
        // Without this call the ListView would keep showing the old count and rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes shown, the filtered list, not countries.
        CountryModel country = shown.get(position);
        Intent intent = new Intent();
        intent.putExtra("countryName", country.countryName);
        intent.putExtra("countryNumber", country.countryNumber);
        setResult(RESULT_OK, intent);
        finish();
    }
}
