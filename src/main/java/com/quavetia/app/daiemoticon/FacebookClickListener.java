/*
 * Opens the Facebook home page with an ACTION_VIEW intent when the attached view is clicked; the
 * intent is started from the context of the preference passed in.
 */
package com.quavetia.app.daiemoticon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class FacebookClickListener implements View.OnClickListener {
    final VersionPreference preference;

    FacebookClickListener(VersionPreference preference) {
        this.preference = preference;
    }

    /**
     * Opens the Facebook page in the browser.
     */
    @Override
    public final void onClick(View view) {
        preference.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/")));
    }
}
