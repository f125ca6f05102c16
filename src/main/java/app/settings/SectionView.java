/*
 * Inflates a settings section header showing the given text and keeps its shade view in a public
 * field. It is tagged "section", which sets it apart from SettingItemView rows tagged "item".
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.dorvovio.dgvisualizer.R;

public final class SectionView extends FrameLayout {
    
    public View shade;

    public SectionView(Context context, String str) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.settings_section_view, this, true);
        ((TextView) root.findViewById(R.id.settings_section_view__tv)).setText(str);
        setTag("section");
        shade = root.findViewById(R.id.settings_section_view__shade);
    }
    
}
