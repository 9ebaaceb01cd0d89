package com.miretor.wingdriver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.miretor.wingdriver.data.client.CountryManager;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of countries with their calling codes; a tap returns the country (extra
 * "countryItem", a CountryItem) with RESULT_OK.
 */
public class CountryListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_select_country);
        CountryManager manager = CountryManager.getInstance(this);
        List<String> codes = manager.getCountryCodes();
        List<String> rows = new ArrayList<>();
        for (String code : codes) {
            rows.add(manager.getCountryName(code) + " (" + manager.getCountryItemByCode(code).getPhoneCode() + ")");
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("countryItem", manager.getCountryItemByCode(codes.get(position))));
            finish();
        });
        setContentView(list);
    }
}
