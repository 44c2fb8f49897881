// Stand-in for the support library's FragmentActivity, which no registry here serves. Glide 3.7.0
// checks for it; the app's activities are not of this type.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
