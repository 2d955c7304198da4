/*
 * Shows the rec layout with two image buttons. The ivRec button hands a fixed package id to
 * UpdateChecker.openMarket and then finishes the activity, while the ivClose button only finishes
 * it.
 */
package com.beltenex.solitaire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.beltenex.solitaire.R;
import com.beltenex.solitaire.util.UpdateChecker;

public class RecActivity extends Activity{
    ImageView recButton, closeButton;

    public void openStore(){
        UpdateChecker.openMarket("blue.panda.studios.piano.gametiles");
    }

    public void closeScreen(){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rec);

        // Views exist only after setContentView, so these lookups must come after it; if the
        // layout lacked ivRec, findViewById would return null and setting the listener would
        // throw.
        recButton = (ImageView) findViewById(R.id.ivRec);
        recButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
                closeScreen();
            }
        });
        closeButton = (ImageView) findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });
    }
}
