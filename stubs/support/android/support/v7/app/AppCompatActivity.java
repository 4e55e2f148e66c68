// Stand-in for the support library's AppCompatActivity, which no reachable registry serves: a
// plain framework Activity, so the screens keep their own header and theme.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
