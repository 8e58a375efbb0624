// Stand-in for nk.mobileapps.spinnerlib (no registry serves it): only the Spinner type that
// Constants.setSPError takes; the app shows no multi-choice spinner.
package nk.mobileapps.spinnerlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableMultiSpinner extends Spinner {

    public SearchableMultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
