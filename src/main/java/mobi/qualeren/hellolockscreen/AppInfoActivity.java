/*
 * Shows a screen built from the app picker's layout, with nothing set up beyond inflating it.
 */
package mobi.qualeren.hellolockscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import mobi.qualeren.hilocker.R;

public class AppInfoActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_app_picker);
  }
}
