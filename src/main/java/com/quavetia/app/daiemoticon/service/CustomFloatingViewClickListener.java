/*
 * Toggles the emoticon overlay when the floating icon is tapped. If EmoticonOverlay reports itself
 * resumed, it is asked to hide by broadcast; otherwise the service starts it.
 */
package com.quavetia.app.daiemoticon.service;

import android.content.Intent;
import android.view.View;

import com.quavetia.app.daiemoticon.EmoticonOverlay;

final class CustomFloatingViewClickListener implements View.OnClickListener
{
    final CustomFloatingViewService service;

    CustomFloatingViewClickListener(final CustomFloatingViewService service)
    {
        this.service = service;
    }

    @Override
    public final void onClick(final View v)
    {
        if(EmoticonOverlay.overlayResumed)
        {
            // no direct call
            service.getApplicationContext().sendBroadcast(new Intent("hideEmoticonOverlay"));
        }
        else
            service.showEmoticonOverlay();
    }
}
