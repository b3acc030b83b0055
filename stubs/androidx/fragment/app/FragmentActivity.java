// Stand-in for androidx.fragment's FragmentActivity, which this Maven build can't use: a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
}
