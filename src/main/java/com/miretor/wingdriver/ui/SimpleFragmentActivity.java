package com.miretor.wingdriver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;


import com.miretor.wingdriver.ui.delivery.dto.ViewContentType;
import com.thabit.driver.R;

/**
 * A plain screen showing one piece of content, chosen by its ViewContentType (the About page).
 */
public class SimpleFragmentActivity extends BaseActivity2 {

    private static final String CONTENT = "content";

    public static void start(Context context, ViewContentType type) {
        context.startActivity(new Intent(context, SimpleFragmentActivity.class).putExtra(CONTENT, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView content = findViewById(R.id.simple_content);
        switch ((ViewContentType) getSerializableParam(CONTENT)) {
            case ABOUT:
                setTitle(R.string.menu_about);
                content.setText(getString(R.string.about_text) + "\n\n" + getString(R.string.live_app_version, "1.6.5"));
                break;
        }
    }
}
