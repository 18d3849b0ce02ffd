// Stand-in for the status text view of the ad SDK library (ads.AdTextView), not in this tree: a
// plain TextView.
package ads;

import android.content.Context;
import android.widget.TextView;

public class AdTextView extends TextView {

	public AdTextView(Context context) {
		super(context);
	}
}
