/*
 * Clickable text span that, when tapped, starts an ACTION_VIEW intent from the InfoActivity for
 * its URL string. The system picks the handler for the parsed Uri.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import ru.dorvovio.dgvisualizer.InfoActivity;

public final class LinkSpan extends ClickableSpan {
    public final InfoActivity activity;
    public final String url;

    public LinkSpan(InfoActivity activity, String url)
    {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
