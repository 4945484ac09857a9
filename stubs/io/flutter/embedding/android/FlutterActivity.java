// Stand-in for Flutter's host activity: onCreate makes a FlutterEngine and hands it to
// configureFlutterEngine; the Flutter UI itself is a plain black view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View flutterView = new View(this);
        flutterView.setBackgroundColor(Color.BLACK);
        flutterView.setFocusable(true);
        setContentView(flutterView);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
