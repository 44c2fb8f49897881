// Stand-in for the support library's AppCompatActivity, which no registry here serves:
// a plain platform Activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
