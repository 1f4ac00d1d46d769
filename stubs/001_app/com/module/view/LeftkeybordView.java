/*
 * Stand-in for the host IPTV app's search keyboard panel (com.module.view.LeftkeybordView), which is not in the tree.
 * VoiceSearch finds it by class name above the search input and runs its search at once through its handler
 * nfHandler and run(). Typing searches 400 ms after the last change, the search button mBtKeySearch at once; run
 * lists the catalog's channels whose VoiceSearch.searchName matches the text.
 */
package com.module.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.elvolia.VoiceSearch;

import c8.f;

import com.request.result.Channel;
import com.xuper.wiwyxuper.R;

import java.util.Locale;

public class LeftkeybordView extends LinearLayout implements Runnable {
    private final Handler nfHandler = new Handler(Looper.getMainLooper());
    private final EditText input;
    /** The channels found, one "number name" line each. */
    public final TextView results;

    public LeftkeybordView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(9, 12, 28));
        input = new EditText(context);
        input.setSingleLine(true);
        addView(input, LayoutParams.MATCH_PARENT, 120);
        Button search = new Button(context);
        search.setId(R.id.mBtKeySearch);
        search.setText("Buscar");
        search.setOnClickListener(view -> run());
        addView(search);
        results = new TextView(context);
        results.setTextColor(Color.WHITE);
        addView(results);
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override public void afterTextChanged(Editable s) {
                nfHandler.removeCallbacks(LeftkeybordView.this);
                nfHandler.postDelayed(LeftkeybordView.this, 400);
            }
        });
    }

    @Override
    public void run() {
        String query = input.getText().toString().trim();
        StringBuilder found = new StringBuilder();
        for (Channel channel : f.a.i()) {
            String name = VoiceSearch.searchName(channel, query).toLowerCase(Locale.ROOT);
            if (!query.isEmpty() && name.contains(query.toLowerCase(Locale.ROOT))) {
                found.append(found.length() == 0 ? "" : "\n")
                        .append(channel.getChannelNumber()).append(' ').append(channel.getName());
            }
        }
        results.setText(found);
    }
}
