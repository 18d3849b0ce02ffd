// Stand-in for the banner image view of the ad SDK library (ads.AdImageView), not in this tree: a
// plain ImageView.
package ads;

import android.content.Context;
import android.widget.ImageView;

public class AdImageView extends ImageView {

	public AdImageView(Context context) {
		super(context);
	}
}
