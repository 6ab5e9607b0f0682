/*
 * Loads the bundled asset page info.html into the layout's WebView.
 */
package edu.torvomex.aupassport;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class InstructionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instructions);

        WebView webInstView = findViewById(R.id.instruction_view);

        webInstView.loadUrl("file:///android_asset/info.html");

    }
}
