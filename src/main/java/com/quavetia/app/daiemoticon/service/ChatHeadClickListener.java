/*
 * Handles taps on the chat head icon that ChatHeadService inflates. It keeps a reference to that
 * service so it can look up a string resource on each click.
 */
package com.quavetia.app.daiemoticon.service;

import android.view.View;

import com.quavetia.app.daiemoticon.R;

final class ChatHeadClickListener implements View.OnClickListener {

    final ChatHeadService service;

    ChatHeadClickListener(final ChatHeadService service) {
        this.service = service;
    }

    @Override
    public final void onClick(final View v) {
        final String msg = service.getString(R.string.chathead_click_message);
    }
}
